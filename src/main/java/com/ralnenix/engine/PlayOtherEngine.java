/*
 * Wraps Android's MediaPlayer behind the PlayEngine interface and reports to the shared
 * PlayApplication through numbered handler messages. start() resets or creates the player, checks
 * the source and calls prepareAsync. onPrepared then applies the stored volume, starts playback
 * and sets isPrepared, which goon() requires before it resumes. For model type 3 the player draws
 * to the manager's surface and this class becomes that surface's callback, so a recreated surface
 * calls start() again. Times cross the interface in whole seconds and are converted to and from
 * the player's milliseconds. setManager must run before start() or any callback, because they read
 * manager without a null check.
 */
package com.ralnenix.engine;

import com.ralnenix.player.Configs;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.view.SurfaceHolder;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.model.DownModel;
import com.ralnenix.player.PlayApplication;

public class PlayOtherEngine extends Service implements MediaPlayer.OnCompletionListener , MediaPlayer.OnPreparedListener , MediaPlayer.OnBufferingUpdateListener , MediaPlayer.OnInfoListener , MediaPlayer.OnErrorListener , PlayEngine , SurfaceHolder.Callback {
	
	MediaPlayer mediaPlayer ;
	PlayApplication manager  ;
	
	/**
	 * Set only by onPrepared and cleared by start, stop and onCompletion; goon() refuses to resume
	 * while it is false.
	 */
	boolean isPrepared = false ;
	boolean isSurface = false ;
	/**
	 * Kept here so that a level set before the player exists can be applied in onPrepared.
	 */
	float volume = 1.0f ;
	
	@Override
	public void start() {
		LogInfo.LogOut("PlayOtherEngine.start1") ;
		isPrepared = false ;
		isSurface = false ;
		// reset() returns a reused player to the idle state so that a new data source can be set.
		if ( mediaPlayer != null ){
			mediaPlayer.reset() ;
		}else {
			mediaPlayer = new MediaPlayer();
		}
		try {
			if ((manager.model.url.toLowerCase().indexOf("http://") == -1)
					&& !com.ralnenix.Utils.Utils.isFileExist(manager.model.url)) {
				manager.handler.sendEmptyMessage(6);
				return;
			} 
			mediaPlayer.setDataSource(Configs.serverUrl(manager.model.url));
			// Only type 3 attaches the display; other types play without a surface.
			if( manager.model.type == 3 ){
				mediaPlayer.setDisplay(manager.getSurface());
				manager.getSurface().addCallback(this) ;
				manager.getSurface().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS) ;
			}
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this) ;
			mediaPlayer.setOnInfoListener(this) ;
			mediaPlayer.setOnErrorListener(this);
			// Preparation finishes later in onPrepared or onError; anything thrown before this
			// point sends message 5 instead.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			manager.handler.sendEmptyMessage(5);
		}
		LogInfo.LogOut("PlayOtherEngine.start2") ;
	}

	@Override
	public void stop() {
		if( mediaPlayer != null )
		try {
			isPrepared = false ;
			try {
				// stop() has its own try so that release() still runs when stop fails in the
				// player's current state; the null field then makes the next start() build a new
				// player.
				mediaPlayer.stop() ;
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaPlayer.release() ;
			mediaPlayer = null ;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void pause() {
		if( mediaPlayer != null )
		try {
			mediaPlayer.pause() ;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean goon() {
		if( mediaPlayer != null )
		try {
			// Before onPrepared, or after completion, this returns false without touching the
			// player.
			if( isPrepared ){
				mediaPlayer.start();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false ;
	}

	@Override
	public void DecodeAndPlay() {
		LogInfo.LogOut( this.getClass().getName() +"DecodeAndPlay error,this methed unusable") ;
	}

	@Override
	public void setVolume(float value) {
		volume = value ;
		if ( mediaPlayer != null )
		try {
			mediaPlayer.setVolume(volume, volume) ;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Clearing the flag stops goon() from restarting a finished track; start() must be called
		// again.
		isPrepared = false ;
		manager.handler.sendEmptyMessage(10);
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		LogInfo.LogOut("PlayOtherEngine.prepared");
		// Pushes a volume that was stored while no player existed.
		setVolume(volume) ;
		if( manager.model.type == 4 ){
			mp.start();
			LogInfo.LogOut("PlayOtherEngine.prepared----------1");
			manager.handler.sendEmptyMessage(9);
		}else if (mp != null ){
			mp.start();
			LogInfo.LogOut("PlayOtherEngine.prepared----------2");
			manager.handler.sendEmptyMessage(9);
			int videoWidth = mp.getVideoWidth();  
			int videoHeight = mp.getVideoHeight(); 
			LogInfo.LogOut("vedio width="+videoWidth+"  height="+videoHeight) ;
			// A width or height of 0 means the player reports no video size, so the surface is
			// left as it is.
			if( videoWidth != 0 && videoHeight != 0 ){
				try {
					manager.getSurface().setFixedSize(videoWidth, videoHeight);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		isPrepared = true ;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}
	
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogInfo.LogOut("onError   what="+what+"  extra="+extra) ;
		// Every error other than -38 sends message 5. Returning true marks the error as handled,
		// so MediaPlayer does not follow it with onCompletion.
		if( what != -38 )
			manager.handler.sendEmptyMessage(5);
		return true;
	}
	
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		 LogInfo.LogOut("onInfo   what="+what+"  extra="+extra) ;
         return true; 
	}
	
	public void onCreate() {
        LogInfo.LogOut("onCreate" + getClass().getName());  
    } 
	
	public IBinder onBind(Intent intent) {
		return new ListenBinder();  
	}
	
	public class ListenBinder extends Binder {  
        public PlayOtherEngine getService() {  
            return PlayOtherEngine.this;  
        }  
  
    }
	
	public boolean onUnbind(Intent intent) {
		// Releases the player when clients unbind; returning false asks for no onRebind call.
		stop() ;
		return false;
	}
	
	public void onDestroy() {
		stop() ;
		super.onDestroy() ;
	}

	@Override
	public void seekByUser(int position) {
		if( mediaPlayer != null )
		try {
			// Seconds from the caller become milliseconds, e.g. 75 becomes 75000.
			mediaPlayer.seekTo(position*1000) ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public int getDuration() {
		int duration = 0 ;
		if( mediaPlayer != null )
		try {
			duration = mediaPlayer.getDuration();
			// Integer division truncates, e.g. 125900 ms reports 125 s; the result is 0 when no
			// player exists or the call throws.
			duration = duration/1000;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return duration ;
	}

	@Override
	public int getPosition() {
		int position = 0 ;
		if( mediaPlayer != null )
		try {
			position = mediaPlayer.getCurrentPosition() ;
			position = (int) (position/1000) ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return position ;
	}

	@Override
	public void setManager(PlayApplication manager) {
		this.manager = manager ;
	}

	@Override
	public boolean isBuffering() {
		return false;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		LogInfo.LogOut("surfaceChanged format="+format+"  width="+width+"  height="+height) ;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogInfo.LogOut("surfaceCreated") ;
		// Unless the manager is in state 5, a new surface restarts playback from the beginning
		// through start().
		if( manager.state != 5 ){
			start();
		}
		isSurface = true ;
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogInfo.LogOut("surfaceDestroyed") ;
		isSurface = false ;
	}

	@Override
	public void openKalaOK() {
		
	}

	@Override
	public void closeKalaOK() {
		
	}

	@Override
	public void onDowning(DownModel model) {
		LogInfo.LogOut( this.getClass().getName() +"onDowning error,this methed unusable") ;
	}
	
}
