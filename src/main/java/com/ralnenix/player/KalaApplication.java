/*
 * Drives a karaoke playback screen: it binds two playback engine services, builds the PlayKalaokDC
 * view, and turns user clicks, phone-call changes, screen-off and timer broadcasts into engine
 * calls plus view updates. The integer state field is shared by all paths and gates which action a
 * control performs: pause only from play, resume only from pause, start only from stop. Engines
 * report back through the public handler, whose message codes drive start, progress, end, errors
 * and the outcome of the recording dialog. A background TimePro loop polls the position every half
 * second while playing. isAAC picks which engine receives each start, pause, resume and seek call.
 */
package com.ralnenix.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.Utils.Utils;
import com.ralnenix.dc.PlayKalaokDC;
import com.ralnenix.engine.PlayKalaOkEngine;
import com.ralnenix.engine.PlayKalaOkGbEngine;
import com.ralnenix.model.LocalModel;
import com.ralnenix.model.PlayModel;
import com.ralnenix.widget.TlcySeekBar;

import java.io.File;

public class KalaApplication extends Activity implements
		TlcySeekBar.OnSeekListener,SurfaceHolder.Callback {

	/**
	 * Static, so it is shared by all instances; set from the "skin" extra in onCreate, where 0
	 * selects the default view methods and any other value the ...Skin variants.
	 */
	public static int skin = 0;
	
	
	/**
	 * Pauses playback when a call rings and resumes it once the line is idle again, but only if
	 * this listener did the pausing, as tracked by pauseByPhone.
	 */
	class TelListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) { // 电话状态
			super.onCallStateChanged(state, incomingNumber);
			if (model != null) {
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					// Off-hook does nothing, so a call that is answered and then ended still
					// resumes here, because the flag set on ringing stays true.
					if (pauseByPhone) {
						pauseByPhone = false;
						onGoOnClicked();
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					if (KalaApplication.this.state == statePlay) {
						pauseByPhone = true;
						onPauseClicked();
					}
					break;
				}
			}
		}
	}

	/**
	 * Polls the active engine every 500 ms on a worker thread and posts message 101 with the
	 * current position; the handler passes it to onPlaying on the UI thread.
	 */
	class TimePro extends AsyncTask<Void, Void, Void> {
		boolean isStop = false;

		@Override
		protected Void doInBackground(Void... params) {
			while (!isStop) {
				try {
					Thread.sleep(500);
					// Only type 3 models are polled, and the intent defaults type to 3; duration
					// is fetched lazily here because it stays unknown until the engine has
					// started.
					if (state == statePlay && model.type == 3) {
						if (duration <= 0) {
							if (isAAC) {
								duration = playKalaOkEngine.getDuration();
							} else {
								duration = playKalaGbEngine.getDuration();
							}
						}
						// 101: 播放进度
						if (isAAC) {
							handler.sendMessage(handler.obtainMessage(
									101,
									playKalaOkEngine.getPosition(), 0));
						} else {
							handler.sendMessage(handler.obtainMessage(
									101,
									playKalaGbEngine.getPosition(), 0));
						}
					}
				} catch (Exception e) {
					// An exception in one poll is printed and the loop keeps running until stop()
					// is called.
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * Setting isStop ends the loop at its next check; cancel(true) also interrupts the sleep,
		 * so the thread exits without waiting out the 500 ms.
		 */
		public void stop() {
			isStop = true;
			super.cancel(true);
		}

		public boolean isFinished() {
			return (getStatus() == Status.FINISHED) ? true : false;
		}
	}

	boolean pauseByPhone = false;
	/**
	 * Cached engine duration; -1 or 0 means unknown, and onPlaying draws nothing until it is
	 * positive. onStopClicked resets it to -1 so the next start refetches it.
	 */
	int duration = 0;
	public PlayModel model = new PlayModel();
	// 播放状态(状态变更时要操作,状态变更后不用再操作)
	public int state = 0;
	/**
	 * The state values are instance ints compared with ==; onClicked treats play, pause and stop
	 * as the states its buttons move between.
	 */
	public int stateNone = 0;
	public int statePlay = 3;
	public int statePause = 4;
	public int stateStop = 5;
	public int stateError = 6;
    
	
	//是否为伴唱
    public boolean isKalaOK = false;
    //是否录音
    public boolean isRec = false;
    public boolean isSurface = false;
    /**
     * True routes engine calls to playKalaOkEngine, false to playKalaGbEngine; message 12 sets it
     * to false.
     */
    boolean isAAC = true;
    
    TimePro timePro;
    TelephonyManager mTelephonyMgr;
    TelListener telListener;
	PlayKalaOkEngine playKalaOkEngine;
	PlayKalaOkGbEngine playKalaGbEngine;
	PlayKalaokDC playKalaokDC;
	/**
	 * From the "isPlay" extra; when true, playback starts on its own once both engine services are
	 * connected.
	 */
	boolean toPlay = false;
	
	/**
	 * Receives engine callbacks on the UI thread: 9 playback started, 101 position tick, 10
	 * finished, 11 seek percent, 5 and 6 error toasts that also stop playback, 1 and 2 save or
	 * delete the recording, 12 fall back to the GB engine in accompaniment mode.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:
				onStartPlay();
				break;

			case 101:
				onPlaying(msg.arg1);
				break;

			case 10:
				onPlayOver();
				break;
			case 11:
				onSeek(msg.arg1);
				break;
			case 5:
				Toast.makeText(KalaApplication.this, "不支持的文件格式", Toast.LENGTH_SHORT).show();
				onStopClicked();
				break;
			case 6:
				Toast.makeText(KalaApplication.this, "本地文件不存在", Toast.LENGTH_SHORT).show();
				onStopClicked();
				break;
			// Once the recording dialog is answered, any back or upload that onClicked deferred
			// because recording was active is completed here, and its flag is cleared.
			case 1:
				onSaveRecClicked();
				if (isBack) {
					back();
					isBack = false;
				}
				if(isUpload){
					toOriginal();
					isUpload = false;
				}
				break;
			case 2:
				onDelRecClicked();
				if (isBack) {
					back();
					isBack = false;
				}
				if(isUpload){
					toOriginal();
					isUpload = false;
				}
				break;
			// Sends every later engine call to playKalaGbEngine, forces accompaniment, and
			// restarts playback on that engine.
			case 12:
				isAAC = false;
				isKalaOK = true;
				playKalaokDC.onBanChang();
				play();
				break;
			}
		}
	};

	boolean isBack = false;
	boolean isUpload = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// -1 marks the duration as unknown, so getDuration will query the engine.
		duration = -1;
		registerReceiver(tiemSwithOffReceiver, new IntentFilter(
				Configs.SETTING_SWITCHOFF_INTENT_ACTION));
		// Binding is asynchronous, so both engine fields stay null until the ServiceConnection
		// callbacks run.
		bindService(new Intent("com.ralnenix.engine.playerkalaokengine").setPackage(getPackageName()), kalaOkConnection,
				Context.BIND_AUTO_CREATE);
		bindService(new Intent("com.ralnenix.engine.playerkalagbengine").setPackage(getPackageName()), kalaGbConnection,
				Context.BIND_AUTO_CREATE);
		Intent intent = getIntent();
		try {
			model.id = intent.getStringExtra("id");
			model.name = intent.getStringExtra("name");
			model.type = intent.getIntExtra("type", 3);
			model.url = intent.getStringExtra("url");
			model.lrcUrl = intent.getStringExtra("lrcUrl");
			model.path1 = intent.getStringExtra("path1");
			model.path2 = intent.getStringExtra("path2");
			model.artist = intent.getStringExtra("artist");
			model.hasMV = intent.getBooleanExtra("hasMV", true);
			toPlay = intent.getBooleanExtra("isPlay", false);
			skin = intent.getIntExtra("skin", 0);
			// Without isPlay the screen opens stopped; otherwise state stays stateNone until
			// play() runs after both services connect.
			if (!toPlay) {
				state = stateStop;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		int layoutId = R.layout.playerkalaok;
		if (playKalaokDC == null) {
			playKalaokDC = new PlayKalaokDC(KalaApplication.this, layoutId);
		}
		// 更新初始化控件数据

		if(skin == 1){
			playKalaokDC.initSeekBar();
		}
		
		// Here state is either stateNone or stateStop, never statePlay, so this block and the next
		// both run, leaving the view showing stopped and paused with zero progress.
		if (state != statePlay) {
			playKalaokDC.setPlayStatus(state);
			if(skin == 0){
			playKalaokDC.onStop();
			}else{
				//换肤2
				playKalaokDC.onStopSkin();
			}
			playKalaokDC.onPlaying(0, 0);
		}

		if (state != statePlay) {
			playKalaokDC.setPlayStatus(state);
			if(skin==0){
				playKalaokDC.onPause();
			}else{
				//换肤2
				playKalaokDC.onPauseSkin();
			}
		}

		this.setContentView(playKalaokDC);

		telListener = new TelListener();
		mTelephonyMgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Lets an incoming call pause playback that starts later; the listener is removed in
		// onDestroy.
		mTelephonyMgr.listen(telListener, PhoneStateListener.LISTEN_CALL_STATE);

		timePro = new TimePro();
		timePro.execute();
		registerReceiver(swithOffReceiver, new IntentFilter(
				Intent.ACTION_SCREEN_OFF));

	}

	/**
	 * Starts the selected engine only when both model.path1 and model.path2 exist; seeking stays
	 * disabled until the engine confirms with message 9, which calls onStartPlay. Clearing
	 * pauseByPhone keeps a later idle call state from resuming over an explicit start.
	 */
	void play() {
		pauseByPhone = false;
		if (Utils.isFileExist(model.path1)
				&& Utils.isFileExist(model.path2)){
			state = statePlay;
			if (playKalaokDC != null) {
				playKalaokDC.setSeekable(false);
				playKalaokDC.buildMainView();
			}
			if (isAAC) {
				playKalaOkEngine.start();
			} else {
				playKalaGbEngine.start();
			}
		} else {
			Toast.makeText(this, "本地文件不存在", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Runs on message 9: re-enables seeking and brings every view indicator (vocal mode, play
	 * button, recording button) in line with the current flags, using the skin variant that skin
	 * selects.
	 */
	void onStartPlay() {
		LogInfo.LogOut("onStartPlay");
		state = statePlay;
		if (playKalaokDC != null) {
			playKalaokDC.setSeekable(true);
			playKalaokDC.setPlayStatus(state);
			if (isKalaOK) {
				playKalaokDC.onBanChang();
			} else {
				playKalaokDC.onYuanChang();
			}
			
			if(skin == 0){
			playKalaokDC.onStart();
			playKalaokDC.onGoon();
			}else{
				playKalaokDC.onStart();
				playKalaokDC.onGoonSkin();
			}

			if (isRec) {
				if(skin == 0){
				playKalaokDC.onRecStart();
				}else{
					playKalaokDC.onRecStartSkin();
				}
			} else {
				if(skin == 0){
					playKalaokDC.onRecStop();
					}else{
						playKalaokDC.onRecStopSkin();
					}
			}
		}
	}

	/**
	 * Runs on message 10; only a playing state moves to stop, but the view is reset to stopped and
	 * shown either way.
	 */
	void onPlayOver() {
		LogInfo.LogOut("onPlayOver");
		if (state == statePlay) {
			state = stateStop;
			if (playKalaokDC != null) {
				playKalaokDC.setPlayStatus(state);
			}
		}
		if (playKalaokDC != null) {
			if(skin == 0){
			playKalaokDC.onStop();
			playKalaokDC.onPause();
			}else{
				playKalaokDC.onStopSkin();
				playKalaokDC.onPauseSkin();
			}
			playKalaokDC.show();
		}

	}

	public void onPlaying(int position) {
		if (duration > 0 && playKalaokDC != null) {
			playKalaokDC.onPlaying(position, duration);
		}
	}

	/**
	 * Converts a seek-bar percentage into an engine position: with duration 240000 and percent 25,
	 * pos = 240000 * 25 / 100 = 60000. state is held at statePause during the call, so TimePro
	 * posts no ticks meanwhile, and is restored afterwards. When already paused no tick would
	 * arrive, so the bar is updated directly with pos.
	 */
	@Override
	public void onSeek(int percent) {
		int cur_state = state;
		state = statePause;
		int pos = duration * percent / 100;
		if (isAAC) {
			playKalaOkEngine.seekByUser(pos);
		} else {
			playKalaGbEngine.seekByUser(pos);
		}
		if (cur_state == statePause) {
			onPlaying(pos);
		}
		state = cur_state;
	}

	/**
	 * Recording needs free SD card space; otherwise an alert is shown and isRec stays false.
	 * Recording goes through playKalaOkEngine whichever engine is playing.
	 */
	void onOpenRecClicked() {
		if (playKalaokDC != null) {
			if (Utils.isSDCardFree()) {
				isRec = true;
				if(skin == 0){
				playKalaokDC.onRecStart();
				}else{
					playKalaokDC.onRecStartSkin();
				}
				playKalaOkEngine.startRec();
			} else {
				playKalaokDC.showAlert(getString(R.string.noSDCARDmem));
			}
		}
	}

	/**
	 * Stops recording and asks whether to keep it; the answer comes back as message 1 (save) or 2
	 * (delete).
	 */
	void onCloseRecClicked() {
		isRec = false;
		if (playKalaokDC != null) {
			if(skin == 0){
				playKalaokDC.onRecStop();
				}else{
					playKalaokDC.onRecStopSkin();
				}
			playKalaokDC.showRecAlert("录音完毕,是否保存并添加到<原创音乐管理>?",skin);
		}
		playKalaOkEngine.stopRec();
	}

	void onSaveRecClicked() {
		LocalModel m = new LocalModel();
		m.id = "-2";
		m.name = model.name;
		m.path = playKalaOkEngine.filePath;
		m.year = playKalaOkEngine.fileName;
		Intent intent = new Intent(CmdForMain.action);
		intent.putExtra("todo", 2);
		intent.putExtra("id", m.id);
		intent.putExtra("name", m.name);
		intent.putExtra("path", m.path);
		intent.putExtra("year", m.year);
		sendBroadcast(intent);
		Toast.makeText(this, "已添加到<原创音乐管理>:" + m.name, Toast.LENGTH_SHORT).show();
	}

	void onDelRecClicked() {
		File f = new File(playKalaOkEngine.filePath);
		if (f.exists()) {
			f.delete();
		}
	}

	void onOpenKalaClicked() {
		isKalaOK = true;
		if (playKalaokDC != null) {
			playKalaokDC.onBanChang();
		}
		playKalaOkEngine.openKalaOK();
	}

	/**
	 * On the GB engine original vocals are unavailable, so only an alert is shown and isKalaOK
	 * stays true.
	 */
	void onCloseKalaClicked() {
		if (!isAAC && playKalaokDC != null) {
			playKalaokDC.showAlert("您的设备暂不支持原唱");
		} else {

			isKalaOK = false;
			if (playKalaokDC != null) {
				playKalaokDC.onYuanChang();
			}
			playKalaOkEngine.closeKalaOK();
		}
	}

	/**
	 * Marks the view as playing up front when the files exist; play() checks the files again and
	 * shows the toast when they are missing, leaving state unchanged.
	 */
	void onStartClicked() {
		if (Utils.isFileExist(model.path1)
				&& Utils.isFileExist(model.path2)) {
			state = statePlay;
			if (playKalaokDC != null) {
				playKalaokDC.setPlayStatus(state);
				playKalaokDC.onStart();
			}
		}
		play();
	}

	/**
	 * Stops both engines whichever one is active and resets progress; duration returns to -1 so
	 * the next start refetches it.
	 */
	void onStopClicked() {
		state = stateStop;
		if (playKalaOkEngine != null) {
			playKalaOkEngine.stop();
		}
		if (playKalaGbEngine != null) {
			playKalaGbEngine.stop();
		}
		if (playKalaokDC != null) {
			playKalaokDC.setPlayStatus(state);
			if(skin == 0){
			playKalaokDC.onStop();
			}else{
				playKalaokDC.onStopSkin();
			}
			playKalaokDC.onPlaying(0, 0);
		}
		duration = -1;
	}

	void onPauseClicked() {
		state = statePause;
		if (playKalaokDC != null) {
			playKalaokDC.setPlayStatus(state);
			if(skin == 0){
				playKalaokDC.onPause();
				}else{
					playKalaokDC.onPauseSkin();
				}
		}
		if (isAAC) {
			playKalaOkEngine.pause();
		} else {
			playKalaGbEngine.pause();
		}
	}

	void onGoOnClicked() {
		state = statePlay;
		if (playKalaokDC != null) {
			playKalaokDC.setPlayStatus(state);
			if(skin == 0){
				playKalaokDC.onGoon();
				}else{
					playKalaokDC.onGoonSkin();
				}
		}
		if (isAAC) {
			playKalaOkEngine.goon();
		} else {
			playKalaGbEngine.goon();
		}
	}

	/**
	 * Returns the model while playing or paused and null otherwise.
	 */
	public PlayModel isPlaying() {
		return (state == statePlay || state == statePause) ? model : null;
	}

	/*
	 * 当无法获得是返回-1
	 */
	public int getDuration() {
		// Queries the engine only while duration is still -1 and state has left stateNone; once
		// cached, later calls return the stored value.
		if (duration == -1 && state != stateNone) {
			if (isAAC) {
				duration = playKalaOkEngine.getDuration();
			} else {
				duration = playKalaGbEngine.getDuration();
			}
		}
		return duration;
	}

	void toOriginal() {
		Intent intent = new Intent(CmdForMain.action);
		intent.putExtra("todo", 0);
		sendBroadcast(intent);
		Intent appintent = new Intent(this, com.ralnenix.player.Application.class);
		appintent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(appintent);
		finish();
	}

	public void back() {
		Intent intent = new Intent(this,Application.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(intent);
		
		Intent brintent = new Intent(CmdForMain.action);
		brintent.putExtra("todo", 1);
		sendBroadcast(brintent);
		finish();
	}

	/**
	 * Screen-off and the timer switch-off broadcast both take the back path, which stops playback
	 * and leaves the screen.
	 */
	private final BroadcastReceiver swithOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onClicked(R.id.back);
		}
	};

	private final BroadcastReceiver tiemSwithOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onClicked(R.id.back);
		}
	};
	private final String ACT_SCREEN_OFF = "android.intent.action.SCREEN_OFF";

	/**
	 * Leaving the foreground ends the session: an active recording is stopped and saved without
	 * asking, playback is stopped and the activity finishes.
	 */
	@Override
	protected void onStop() {
		
		if (isRec) {
			isRec = false;
			playKalaOkEngine.stopRec();
			onSaveRecClicked();
		}
		onStopClicked();
		
		super.onStop();
		finish();
		}

	/**
	 * Removes the call listener, stops the poll loop and unbinds both services; System.exit(0)
	 * then ends the whole process.
	 */
	@Override
	protected void onDestroy() {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mTelephonyMgr.listen(telListener, PhoneStateListener.LISTEN_NONE);
		if (timePro != null) {
			timePro.stop();
			timePro = null;
		}
		unbindService(kalaOkConnection);
		unbindService(kalaGbConnection);
		super.onDestroy();
		playKalaokDC = null;
		System.exit(0);
	}

	/**
	 * isBack blocks repeated back handling while the recording dialog is pending. For back and
	 * upload during recording, navigation waits for message 1 or 2 from the dialog instead of
	 * running at once.
	 */
	public void onClicked(int viewId) {
		switch (viewId) {
		case R.id.back:
			if (!isBack) {
				onStopClicked();
				if (isRec) {
					onCloseRecClicked();
					isBack = true;
				}else{
					back();
				}
			}
			break;
		case R.id.uploadVedio:
			playKalaokDC.showAlert("此功能暂不支持");
			
			return;
		case R.id.pSurfaceView:
		case R.id.pLayoutShow:
			playKalaokDC.reSizeSurface();
			return;
		case R.id.kalaStop:
			if (isRec) {
				onCloseRecClicked();
			}
			if (state != stateStop) {
				onStopClicked();
			}
			break;
		case R.id.kalaRecCls:
			if (isRec) {
				onCloseRecClicked();
			} else {
				onOpenRecClicked();
			}
			break;
		// kalaClsOpn moves play to pause, pause to play and stop to start; kalaPlyPsu below only
		// toggles between play and pause.
		case R.id.kalaClsOpn:
			if (state == statePlay) {
				onPauseClicked();
			} else if (state == statePause) {
				onGoOnClicked();
			} else if (state == stateStop) {
				onStartClicked();
			}
			break;
		case R.id.kalaPlyPsu:
			if (state == statePlay) {
				onPauseClicked();
			} else if (state == statePause) {
				onGoOnClicked();
			}
			break;
		// Each vocal button acts only when it would change the current mode.
		case R.id.yuanchang:
			if (isKalaOK) {
				onCloseKalaClicked();
			}
			break;
		case R.id.kalaYcBc:
			if (!isKalaOK) {
				onOpenKalaClicked();
			}
			break;
		case R.id.kalaUpload:
			onStopClicked();
			if (isRec) {
				onCloseRecClicked();
				isUpload = true;
				break;
			}
			toOriginal();
			break;
		default:
			break;
		}
	}

	/**
	 * Hardware back takes the same path as the on-screen back button, so an active recording
	 * prompts before the screen closes.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onClicked(R.id.back);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public SurfaceHolder getSurface() {
		return playKalaokDC.getSurfaceView().getHolder();
	}

	ServiceConnection kalaOkConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			LogInfo.LogOut("s4.ComponentName=" + name + "  service=" + service);
			setPlayKalaOkEngine(((PlayKalaOkEngine.ListenBinder) service)
					.getService());
		}
	};

	ServiceConnection kalaGbConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			LogInfo.LogOut("s5.ComponentName=" + name + "  service=" + service);
			setPlayKalaGbEngine(((PlayKalaOkGbEngine.ListenBinder) service)
					.getService());
		}
	};
	/**
	 * Set by whichever engine connects first; the second connection finds it true and, if toPlay,
	 * starts playback, so play() runs only once both engines exist.
	 */
	boolean isConnected = false;

	public void setPlayKalaOkEngine(PlayKalaOkEngine em) {
		playKalaOkEngine = em;
		playKalaOkEngine.setManager(this);
		if (isConnected && toPlay) {
			play();
		}
		isConnected = true;
	}

	public void setPlayKalaGbEngine(PlayKalaOkGbEngine gb) {
		playKalaGbEngine = gb;
		playKalaGbEngine.setManager(this);
		if (isConnected && toPlay) {
			play();
		}
		isConnected = true;
	}

	/**
	 * Fixes the buffer size to the new surface dimensions.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		LogInfo.LogOut("PlayKalaOkEngine.surfaceChanged format=" + format + "  width=" + width + "  height=" + height);
		holder.setFixedSize(width, height);
	}

	/**
	 * Each time the surface is created while state is not stopped, the active engine's start() is
	 * called, so a recreated surface restarts playback; isSurface records whether the surface
	 * exists.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogInfo.LogOut("PlayKalaOkEngine.surfaceCreated");
		try {
			if(state!=stateStop){
				if (isAAC) {
					playKalaOkEngine.start();
				} else {
					playKalaGbEngine.start();
				}
			}
			isSurface = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogInfo.LogOut("PlayKalaOkEngine.surfaceDestroyed");
		isSurface = false;
	}
	
}
