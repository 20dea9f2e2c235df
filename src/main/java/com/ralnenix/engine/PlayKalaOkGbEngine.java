/*
 * Plays a single audio track from model.path2 together with an optional muted video from model.url
 * inside a bound Service. It follows the same prepare-then-start scheme as PlayKalaOkEngine but
 * has no track switching or recording. start() releases earlier players, creates new ones and
 * issues prepareAsync for each, counting them in preparedFlag; onPrepared starts them together
 * when the count returns to zero. The KalaApplication receives message 5 for failures, 6 for a
 * missing audio file, 10 at completion and 9 when playback starts.
 */
package com.ralnenix.engine;

import com.ralnenix.player.Configs;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Binder;
import android.os.IBinder;
import android.view.SurfaceHolder;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.Utils.Utils;
import com.ralnenix.player.KalaApplication;

public class PlayKalaOkGbEngine extends Service implements OnCompletionListener,OnPreparedListener,OnBufferingUpdateListener,OnInfoListener,OnErrorListener,OnVideoSizeChangedListener  {

    /**
     * The only audio player; completion, duration and position all come from it.
     */
    MediaPlayer mediaPlayerAudio2;
    MediaPlayer mediaPlayerVedio;
    boolean isPrepared=false;
    /**
     * Count of pending prepareAsync calls: 2 with a video file, 1 without.
     */
    int preparedFlag=0;
    KalaApplication manager;
    public static int smpRate=44100;
    public static int channel=2;
    AudioRecord audioRecord;
    int bufferSizeInBytes;

    public void start()
    {
        LogInfo.LogOut("PlayKalaGbEngine.start1");
        isPrepared=false;
        preparedFlag=0;
        try
        {
            // stop() leaves both fields null, so new players are built below.
            stop();



            if(mediaPlayerAudio2!=null)
            {
                mediaPlayerAudio2.reset();

            }
            else
            {

                mediaPlayerAudio2=new MediaPlayer();
            }

            if(mediaPlayerVedio!=null)
            {
                mediaPlayerVedio.reset();

            }
            else
            {

                mediaPlayerVedio=new MediaPlayer();
            }

        }
        catch(Exception err)
        {
            err.printStackTrace();
        }


        try
        {

            // Without the audio file nothing is prepared and message 6 is sent.
            if(!Utils.isFileExist(manager.model.path2))
            {
                manager.handler.sendEmptyMessage(6);
                return;
            }
            preparedFlag++;
            mediaPlayerAudio2.setDataSource(Configs.serverUrl(manager.model.path2));
            mediaPlayerAudio2.setOnPreparedListener(this);
            // Only the audio player reports completion, so its end ends the song.
            mediaPlayerAudio2.setOnCompletionListener(this);
            mediaPlayerAudio2.setOnInfoListener(this);
            mediaPlayerAudio2.setOnErrorListener(this);
            mediaPlayerAudio2.prepareAsync();

            // When the video file is missing, preparedFlag stays at 1 and onPrepared starts the
            // audio without waiting for the surface.
            if(Utils.isFileExist(manager.model.url))
            {
                preparedFlag++;
                mediaPlayerVedio.setDataSource(Configs.serverUrl(manager.model.url));
                mediaPlayerVedio.setDisplay(manager.getSurface());
                mediaPlayerVedio.setAudioStreamType(AudioManager.STREAM_MUSIC);
                manager.getSurface().addCallback( manager);
                manager.getSurface().setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );
                mediaPlayerVedio.setOnPreparedListener(this);
                mediaPlayerVedio.setOnInfoListener(this);
                mediaPlayerVedio.setOnErrorListener(this);
                mediaPlayerVedio.setOnVideoSizeChangedListener(this);
                mediaPlayerVedio.prepareAsync();
            }

        }
        catch(Exception err)
        {
            err.printStackTrace();
            // Setup failures are reported here as message 5, where PlayKalaOkEngine uses 12.
            manager.handler.sendEmptyMessage(5);
        }


        LogInfo.LogOut("PlayKalaGbEngine.start2");

    }

    /**
     * Each release sits in a finally, so it runs even when stop() throws, and each player has its
     * own try, so an audio failure does not skip the video. Unlike start(), this leaves isPrepared
     * unchanged.
     */
    public void stop()
    {


        try
        {
            if (mediaPlayerAudio2!=null)
            {
                try
                {
                    mediaPlayerAudio2.stop();
                }
                finally
                {
                    mediaPlayerAudio2.release();
                }

            }
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }
        try
        {
            if (mediaPlayerVedio!=null)
            {


                try
                {
                    mediaPlayerVedio.stop();
                }
                finally
                {
                    mediaPlayerVedio.release();
                }
            }
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }


        mediaPlayerAudio2=null;
        mediaPlayerVedio=null;

    }

    /**
     * Pauses each existing player separately and prints any failure.
     */
    public void pause()
    {


        try
        {
            if (mediaPlayerAudio2!=null)
            {
                mediaPlayerAudio2.pause();

            }
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }
        try
        {
            if (mediaPlayerVedio!=null)
            {


                mediaPlayerVedio.pause();

            }
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }
    }

    /**
     * Resumes each existing player and returns true even if a start call failed.
     */
    public boolean goon()
    {


        try
        {
            if (mediaPlayerAudio2!=null)
            {
                mediaPlayerAudio2.start();

            }
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }
        try
        {
            if (mediaPlayerVedio!=null)
            {


                mediaPlayerVedio.start();

            }
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }

        return true;
    }

    public void setVolume(float v)
    {
    }

    /**
     * Clears isPrepared so that seeks do nothing after the audio track ends.
     */
    public void onCompletion(MediaPlayer mp)
    {
        isPrepared=false;
        manager.handler.sendEmptyMessage(10);
    }

    /**
     * When preparedFlag reaches zero with the surface ready, the audio starts at full volume and
     * the video starts muted. isPrepared then enables seeking, and message 9 reports the start.
     * Without a video file nothing waits for the surface.
     */
    public void onPrepared(MediaPlayer mp)
    {
        LogInfo.LogOut("PlayKalaGbEngine.prepared");
        // start all players together once every one of them has been prepared
        preparedFlag--;
        // Example with a video: start() sets preparedFlag to 2, the first callback leaves 1 and
        // the second reaches 0. Playback begins here only if manager.isSurface is true at that
        // moment.
        if(preparedFlag==0&&(manager.isSurface||!Utils.isFileExist(manager.model.url)))
        {


            try
            {
                if (mediaPlayerAudio2!=null)
                {
                        mediaPlayerAudio2.setVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
                    mediaPlayerAudio2.start();
                }
            }
            catch(Exception err)
            {
                err.printStackTrace();
            }


            try
            {
                if (mediaPlayerVedio!=null)
                {
                    mediaPlayerVedio.setVolume(0.0f,0.0f);
                    mediaPlayerVedio.start();
                }
            }
            catch(Exception err)
            {
                err.printStackTrace();
            }
            isPrepared=true;
            manager.handler.sendEmptyMessage(9);
        }

    }

    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
    }

    /**
     * Only errors before playback starts are reported; returning true keeps MediaPlayer from also
     * calling onCompletion.
     */
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        LogInfo.LogOut("onError   what="+what+"  extra="+extra);
        if(!isPrepared)
        {
            manager.handler.sendEmptyMessage(5);
        }
        return true;
    }

    public boolean onInfo(MediaPlayer mp, int what, int extra)
    {
        LogInfo.LogOut("onInfo   what="+what+"  extra="+extra);
        return true;
    }

    public void onCreate()
    {

        LogInfo.LogOut("onCreate"+this.getClass().getName());
    }

    /**
     * Each bind returns a new binder whose getService gives back this instance.
     */
    public IBinder onBind(Intent i)
    {

        return new ListenBinder();
    }

    public class ListenBinder extends Binder
    {
        public PlayKalaOkGbEngine getService()
        {
            return PlayKalaOkGbEngine.this;
        }
    }

    /**
     * Releases both players on unbind; returning false means onRebind is not requested.
     */
    public boolean onUnbind(Intent arg0)
    {
        this.stop();
        return false;
    }

    public void onDestroy()
    {
        this.stop();
        super.onDestroy();
    }


    /**
     * s is in seconds, so 45 seeks both players to 45000 ms. This happens only after onPrepared
     * has set isPrepared.
     */
    public void seekByUser(int s)
    {
        if(isPrepared)
        {
            try
            {
                if (mediaPlayerAudio2!=null)
                {
                    mediaPlayerAudio2.seekTo(s*1000);
                }
            }
            catch(Exception err)
            {
                err.printStackTrace();
            }

            try
            {
                if (mediaPlayerVedio!=null)
                {
                    mediaPlayerVedio.seekTo(s*1000);
                }
            }
            catch(Exception err)
            {
                err.printStackTrace();
            }
        }

    }

    /**
     * Duration of the audio track in whole seconds, truncated; returns 0 while the track is not
     * playing, including when it is paused.
     */
    public int getDuration()
    {
        int result=0;
        if(mediaPlayerAudio2!=null&&mediaPlayerAudio2.isPlaying())
        {
            try
            {

                    result=mediaPlayerAudio2.getDuration();
                result=result/1000;
            }
            catch(Exception err)
            {
                err.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Current audio position in whole seconds, or 0 when the audio player is not playing.
     */
    public int getPosition()
    {
        int result=0;
        if(mediaPlayerAudio2!=null&&mediaPlayerAudio2.isPlaying())
        {
            try
            {

                    result=mediaPlayerAudio2.getCurrentPosition();
                result=result/1000;
            }
            catch(Exception err)
            {
                err.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Must be called before start(), since start() and every callback use manager.
     */
    public void setManager(KalaApplication m)
    {
        this.manager=m;
    }






    /**
     * Uses the player's own reported size and sets the surface only when both dimensions are
     * non-zero, which means the size is known.
     */
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
    {
        int mVideoWidth = mp.getVideoWidth();
        int mVideoHeight = mp.getVideoHeight();
        LogInfo.LogOut("onVideoSizeChanged  w="+width+"  h="+height+"  mW="+mVideoWidth+"  mH="+mVideoHeight);
        if (mVideoWidth != 0 && mVideoHeight != 0)
        {
            manager.getSurface().setFixedSize(mVideoWidth, mVideoHeight);
        }
    }



}
