/*
 * Plays the tracks of a playlist on the player screen. It keeps one mutable PlayModel for the
 * current track, a private playlist copy with an index into it, and an integer state that moves
 * between the state constants. For each track it picks one of four bound engine services by format
 * type and by whether a local file exists, or first fetches a stream URL. Results from the URL
 * fetcher and other components come back as Messages on the main-thread handler, which updates
 * state and the PlayDC view. A polling thread wakes every 500 ms while playing, and either drives
 * decoding or reports the position back through the handler. The static pApplication is published
 * only after all four engine services have connected.
 */
package com.ralnenix.player;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralnenix.Utils.Json;
import com.ralnenix.Utils.LogInfo;
import com.ralnenix.Utils.Utils;
import com.ralnenix.dc.PlayDC;
import com.ralnenix.dc.PlayEquaView;
import com.ralnenix.engine.DBEngine;
import com.ralnenix.engine.GetUrlEngine;
import com.ralnenix.engine.PlayDBEngine;
import com.ralnenix.engine.PlayDownEngine;
import com.ralnenix.engine.PlayEngine;
import com.ralnenix.engine.PlayMacEngine;
import com.ralnenix.engine.PlayMp3Engine;
import com.ralnenix.engine.PlayOtherEngine;
import com.ralnenix.engine.PlayRecEngine;
import com.ralnenix.manager.VideoManger;
import com.ralnenix.model.CoverModel;
import com.ralnenix.model.DownModel;
import com.ralnenix.model.LocalModel;
import com.ralnenix.model.PlayModel;
import com.ralnenix.p2m.ISpaceBinder;
import com.ralnenix.p2m.ITaskBinder;
import com.ralnenix.widget.TlcySeekBar;
import com.ralnenix.widget.TlcyTipDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PlayApplication extends Activity implements Runnable,
		TlcySeekBar.OnSeekListener, PlayEquaView.EqualizerListener {
	/**
	 * Set when a ringing or off-hook call paused playback, so that the idle call state resumes
	 * only playback the call itself interrupted; play() clears it.
	 */
	boolean pauseByPhone = false;

	/**
	 * Kept in a field so that onDestroy can unregister the same listener instance.
	 */
	TelListener telListener;
	/**
	 * Track length in the same unit as position; -1 marks it unknown after a stop or error, so
	 * that getDuration and the polling thread read it again from the engine.
	 */
	int duration = 0;
	/**
	 * Last position pushed through onPlaying; reset to 0 on stop, on network error and at track
	 * end.
	 */
	int position = 0;
	/**
	 * Snapshot of model taken by playBuildList before model is overwritten; play(list, index)
	 * compares against it to avoid restarting the same track.
	 */
	PlayModel oldModel;

	/**
	 * Updated field by field instead of replaced, so that isPlaying and every other reader always
	 * see the same object holding the current track.
	 */
	public PlayModel model = new PlayModel();

	/**
	 * The polling thread reads it to decide whether to advance the engine; the handler cases,
	 * click paths and the phone listener write it.
	 */
	public int state = 0;
	public final int stateNone = 0;
	public final int stateConnect = 1;
	public final int stateBuffer = 2;
	public final int statePlay = 3;
	public final int statePause = 4;
	public final int stateStop = 5;
	public final int stateError = 6;
	public final int stateFileError = 7;
	/**
	 * Private copy of the playlist; playBuildList replaces its contents, and playIndex and
	 * tmpIndex index into it.
	 */
	public ArrayList<PlayModel> mainList = new ArrayList<PlayModel>();
	/**
	 * Rebuilt by getMainDC when it is null or when the stored skin value changed.
	 */
	PlayDC playDC;
	/**
	 * Decides whether type 2 (MP3) tracks go to the MP3 engine (true) or to the other engine
	 * (false); onCreate loads it from PREFS_NAME with false as the default.
	 */
	public boolean isEqua = true;

	TelephonyManager mTelephonyMgr;

	/**
	 * Runs run(); the loop ends once isLive is false.
	 */
	Thread timePro = null;
	boolean isLive = true;

	/**
	 * Saved when a network error (message 7) stops a track, so that replaying the same id resumes
	 * there; toStartPlay clears all three after they are used.
	 */
	int errPosion = 0;
	int errPer = 0;
	String errId = "";
	/**
	 * Set by whichever engine setter brings engineNumber to zero, and cleared in onDestroy; the
	 * static helpers below return defaults while it is null.
	 */
	public static PlayApplication pApplication = null;
	PlayDBEngine DB;
	/**
	 * Index in mainList of the track held in model.
	 */
	int playIndex = 0;
	/**
	 * Scratch value for prev and next, kept as a field so that the dialog listeners in onClicked
	 * can write it.
	 */
	int index;
	// time of the last user interaction
	long l;

	/**
	 * Last answer from the task service; isOnlyLocal returns it unchanged when the remote call
	 * throws.
	 */
	boolean isLocalOnly = false;

	/**
	 * Held by play(list, index) around play(), so that callers of that entry point start engines
	 * one at a time.
	 */
	public Object lock = new Object();
	/**
	 * Folder used for lyric files that are named after the track's file when no lyric file exists
	 * yet.
	 */
	private String lrcPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/RalnenixPlayer/lrc";
	/**
	 * Static so that the shown panel survives recreation of playDC and of the activity; it is
	 * copied from playDC before the view is replaced or left.
	 */
	static int lastShow = 0;

	/**
	 * Created during field initialisation on the main thread, so it binds to that thread's Looper
	 * and every case below runs on the UI thread.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Fetched URL without a lyric link; obj is {url, lyricUrl, id#type}, and a result
			// whose key no longer matches the current track is dropped because the user moved on.
			case 1:
				String[] urlsStrings = (String[]) msg.obj;
				if ((model.id + "#" + model.type).equals(urlsStrings[2])) {
					onGetUrlResult(urlsStrings[0], null);
				}
				break;
			// Same as case 1, but the lyric link in obj[1] is kept.
			case 2:
				urlsStrings = (String[]) msg.obj;
				if ((model.id + "#" + model.type).equals(urlsStrings[2])) {
					onGetUrlResult(urlsStrings[0], urlsStrings[1]);
				}
				break;
			case 0:
				onConnecting();
				break;
			// Failure with no request key, so it is applied to whatever track is current.
			case 3:
				toMainDo(6);
				onGetUrlResult(getString(R.string.errOnlineLink));
				break;
			// Failure whose error text is in obj[0]; it is applied only if the key still matches
			// the current track.
			case 4:
				toMainDo(6);
				urlsStrings = (String[]) msg.obj;
				if ((model.id + "#" + model.type).equals(urlsStrings[2])) {
					onGetUrlResult(urlsStrings[0]);
				}
				break;
			// Network error while playing: saves where playback stopped. Example: position 90 of
			// duration 300 gives errPer 90 * 100 / 300 = 30; with the duration not yet known
			// errPer stays 0, and play() then starts the MAC download from the beginning.
			case 7:
				toMainDo(6);
				Toast.makeText(PlayApplication.this, " 网络连接错误",
						Toast.LENGTH_SHORT).show();
				errId = model.id;
				errPosion = position;
				errPer = duration > 0 ? errPosion * 100 / duration : 0;
				LogInfo.LogOut("网络连接错误," + model.name + " errPosion="
						+ errPosion + " errPer=" + errPer);
				position = 0;
				if (playEngine != null) {
					playEngine.stop();
				}
				if (model.isOnline) {
					downEngine.stopDown();
				}
				// Marks the length unknown so that it is read again on the next start.
				duration = -1;
				onError();
				break;
			// The engine reported a missing local file; playback is stopped as a user stop would
			// be.
			case 6:
				toMainDo(6);
				onStopClicked();
				Toast.makeText(PlayApplication.this, "本地文件不存在",
						Toast.LENGTH_SHORT).show();
				break;
			// Unsupported format: only the state and the view change here, and the engine itself
			// is not stopped.
			case 5:
				toMainDo(6);
				Toast.makeText(PlayApplication.this, "不支持的文件格式",
						Toast.LENGTH_SHORT).show();
				onFileError();
				break;

			case 8:
				onBuffering();
				break;
			case 12:
				onStartPlay();
				break;
			// Engine ready: sets statePlay and seeks back to any position saved by a network
			// error.
			case 9:
				toStartPlay();
				break;
			case 10:
				onPlayOver();
				break;
			// arg1 is a seek percentage from 0 to 100.
			case 11:
				onSeek(msg.arg1);
				break;
			// Position tick posted by the polling thread for engines that play on their own.
			case 101:
				onPlaying(msg.arg1);
				break;
			// Stops playback and forwards code 23 to Application.toManager.
			case 100:
				toMainDo(6);
				onStopClicked();
				Application.toManager(23);
				break;
			case 2008:
				if (playDC != null) {
					playDC.playCoverAdapter.notifyDataSetChanged();
				}
				break;
			// arg1 1 means covers are available; otherwise noCover counts the replies, and because
			// it is never reset the toast appears only on the first miss for this activity
			// instance.
			case 2009:
				if (msg.arg1 == 1) {
					if (playDC != null) {
						playDC.playCoverAdapter.notifyDataSetChanged();
					}
				} else {
					noCover++;
					if (noCover == 1) {
						Toast.makeText(PlayApplication.this, "暂无封面..",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// Stops playback only when Utils reports no free space on the SD card, alerting in the
			// view when one exists.
			case 13:
				if (!Utils.isSDCardFree()) {
					if (playDC != null) {
						playDC.showAlert(getString(R.string.noSDCARDmem));
					} else {
						Toast.makeText(PlayApplication.this,
								getString(R.string.noSDCARDmem),
								Toast.LENGTH_SHORT).show();
					}
					onStopClicked();
				}
				break;
			case 102:
				onConnecting();
				break;
			// Moves the current track to the other engine and sets type 4, so that later play()
			// calls treat it as a generic format.
			case 99:
				playEngine.stop();
				playEngine = playOtherEngine;
				model.type = 4;
				playEngine.start();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Engine in use, one of the four bound services; null until the first play().
	 */
	PlayEngine playEngine;
	GetUrlEngine getUrlEngine;
	PlayDownEngine downEngine;
	PlayMacEngine playMacEngine;
	PlayMp3Engine playMp3Engine;
	PlayOtherEngine playOtherEngine;
	PlayRecEngine playRecEngine;
	/**
	 * Id recorded when a download dialog is shown; startDown passes it to the task service.
	 */
	String downId = "";
	/**
	 * Target index waiting for confirmation; onItemConfirmClicked reads it.
	 */
	int tmpIndex = 0;
	private int noCover;

	/**
	 * State before a seek; onSeek restores it.
	 */
	public int lastState = state;

	/**
	 * Counts down from 4 as each engine service connects; reaching zero means all four setters
	 * have run.
	 */
	int engineNumber = 4;

	/**
	 * Bound lazily by buildSpace; null until that connection completes.
	 */
	public static ISpaceBinder SPACE_SERVICE;

	/**
	 * Preference file holding isEqua and defaultEqua.
	 */
	String PREFS_NAME = "EquaPrefsFile";
	/**
	 * Skin value the current playDC was built with; getMainDC compares it with isChangeSkin to
	 * detect a change.
	 */
	int lastSkin = 0;
	/**
	 * Remote task service; null until bound and after a disconnect, so callers either check it or
	 * catch the exception.
	 */
	public ITaskBinder mService;
	/**
	 * Set only when getMainDC replaces an existing view, so that the new view reloads the stored
	 * web page.
	 */
	private boolean isLoadUrl = false;
	public static int skin = 0;
	/**
	 * Tracks the task service binder used by most remote calls in this class.
	 */
	ServiceConnection taskServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = ITaskBinder.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	// 0: decoded by the own engines, 2: mp3 played by the other engine
	public static int play_type = 0;

	/**
	 * Each engine connection passes the local service instance from its binder to the matching
	 * setter; a disconnect is ignored, so the old reference stays in place.
	 */
	ServiceConnection macEngineConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			setPlayMacEngine(((PlayMacEngine.ListenBinder) service).getService());
		}
	};

	ServiceConnection mp3EngineConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			setPlayMp3Engine(((PlayMp3Engine.ListenBinder) service).getService());
		}
	};

	ServiceConnection otherEngineConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			setPlayOtherEngine(((PlayOtherEngine.ListenBinder) service)
					.getService());
		}
	};

	ServiceConnection recEngineConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			setPlayRecEngine(((PlayRecEngine.ListenBinder) service).getService());
		}
	};

	/**
	 * Publishes or clears the static space service binder.
	 */
	ServiceConnection spaceServiceConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			SPACE_SERVICE = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			SPACE_SERVICE = ISpaceBinder.Stub.asInterface(service);
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags and requestWindowFeature have to be set before setContentView below,
		// because a window feature cannot be requested after content is added.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// A missing key gives false, so the MP3 equalizer engine is off until the user turns it
		// on.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		isEqua = settings.getBoolean("isEqua", false);

		DB = new PlayDBEngine();
		// Builds playDC; buildInitNotShow further down needs it.
		setContentView(getMainDC());
		// Creates the app folders on external storage one level each, since mkdir makes only the
		// last directory; exceptions here, including from DBEngine.create, are swallowed so that
		// the screen still opens.
		try {
			File tlcySdCard = new File(Configs.tlcyPath);
			if (!tlcySdCard.isDirectory()) {
				tlcySdCard.mkdir();
			}
			File tlcyLrcFile = new File(Configs.tlcyLrcPath);
			if (!tlcyLrcFile.isDirectory()) {
				tlcyLrcFile.mkdir();
			}
			File tlcyMusicFile = new File(Configs.tlcyMusicPath);
			if (!tlcyMusicFile.isDirectory()) {
				tlcyMusicFile.mkdir();
			}
			DBEngine.create();
		} catch (Exception e) {

		}

		registerReceiver(new CmdForPlay(), new IntentFilter(CmdForPlay.action));

		// Started before any engine is bound; run() touches playEngine only while state is
		// statePlay, which needs a started engine.
		timePro = new Thread(this);
		timePro.start();

		// The URL engine reports back through handler messages 1 to 4.
		getUrlEngine = new GetUrlEngine(handler);
		downEngine = new PlayDownEngine(this);
		// Binding is asynchronous: each callback later calls a setter that counts engineNumber
		// down.
		bindService(new Intent(
				"com.ralnenix.engine.playermacengine").setPackage(getPackageName()),
				macEngineConnection, Context.BIND_AUTO_CREATE);
		bindService(new Intent(
				"com.ralnenix.engine.playermp3engine").setPackage(getPackageName()),
				mp3EngineConnection, Context.BIND_AUTO_CREATE);
		bindService(new Intent(
				"com.ralnenix.engine.playerotherengine").setPackage(getPackageName()),
				otherEngineConnection, Context.BIND_AUTO_CREATE);
		bindService(new Intent(
				"com.ralnenix.engine.playerrecengine").setPackage(getPackageName()),
				recEngineConnection, Context.BIND_AUTO_CREATE);
		bindService(new Intent("com.ralnenix.p2m.playercallmain").setPackage(getPackageName()),
				taskServiceConnection, Context.BIND_AUTO_CREATE);
		playDC.buildInitNotShow(lastShow);

		telListener = new TelListener();
		mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyMgr.listen(telListener, PhoneStateListener.LISTEN_CALL_STATE);
		// Connection callbacks cannot have run yet during onCreate, so unless another instance has
		// published pApplication the main Application screen is launched as well.
		if (pApplication == null) {
			Intent intent = new Intent(PlayApplication.this, Application.class);
			startActivity(intent);
		}
		SharedPreferences mainActivityPrefs = PlayApplication.this
				.getSharedPreferences("TlPrefsFile", Context.MODE_PRIVATE);
		// Resetting activitystack to 0 makes the next onResume show this player screen.
		mainActivityPrefs.edit().putInt("activitystack", 0).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences mainActivityPrefs = PlayApplication.this
				.getSharedPreferences("TlPrefsFile", Context.MODE_PRIVATE);
		int activityStak = mainActivityPrefs.getInt("activitystack", 0);
		if (activityStak == 0) {
			Utils.updateNotify(this, this.getClass());
			LogInfo.LogOut(this.getClass().getName() + "onResume");
			try {
				if (playDC != null) {
					// Saves the shown panel before getMainDC may replace the view.
					lastShow = playDC.lastShow;
				}
				// Calling setContentView again picks up a skin change, because getMainDC returns a
				// new PlayDC only when the skin changed.
				setContentView(getMainDC());
				l = System.currentTimeMillis();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Class<?> cls = null;
			if (activityStak == 1) {
				cls = Application.class;
			} else if (activityStak == 2) {
				cls = SpaceActivity.class;
			} else if (activityStak == 3) {
				cls = MyAlbumActivity.class;
			} else if (activityStak == 4) {
				cls = MyPhotoctivity.class;
			} else if (activityStak == 5) {
				cls = MyPhotoUploadActivity.class;
			} else {
				cls = Application.class;
			}
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			mainIntent.setClass(PlayApplication.this, cls);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(mainIntent);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops call-state callbacks before teardown so that the listener no longer drives
		// playback.
		mTelephonyMgr.listen(telListener, PhoneStateListener.LISTEN_NONE);
		lastShow = playDC.lastShow;

		unbindService(taskServiceConnection);
		unbindService(macEngineConnection);
		unbindService(mp3EngineConnection);
		unbindService(otherEngineConnection);
		unbindService(recEngineConnection);
		PlayApplication.pApplication = null;

		// Ends the polling loop; System.exit then ends the whole process.
		isLive = false;
		super.onDestroy();
		System.exit(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Records the interaction time; the back key is consumed and returns true, and other keys
		// go to the default handling.
		l = System.currentTimeMillis();
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void showThreeButton(boolean isShow) {
		if (isShow) {
			playDC.showThreeButton();
		} else {
			playDC.hiddenThreeButton();
		}
	}

	public void toMainDo(int to) {
		if (mService == null) {
			Intent todo = new Intent(CmdForMain.action);
			todo.putExtra("todo", to);
			sendBroadcast(todo);
		} else {
			try {
				mService.todo(to);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Forwards the code, saves the shown panel and brings Application to the front with a slide to
	 * the left.
	 */
	void toManager(int type) {
		toMainDo(type);
		lastShow = playDC.lastShow;
		Intent intent = new Intent(PlayApplication.this, Application.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
	}

	void quitToMainDC() {
		toMainDo(10);
		Intent intent = new Intent(PlayApplication.this, Application.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(R.anim.slideinleft, R.anim.slideoutright);
		// Runs 500 ms later so that the buttons are shown again after the screen transition has
		// started.
		handler.postDelayed(new Runnable() {
			public void run() {
				playDC.showThreeButton();
			}
		}, 500);
	}

	/**
	 * Goes to SpaceActivity only when inHasJiePang is false and inFromSpace is true; otherwise,
	 * including when mService is null and the call throws, it goes to Application, and then sends
	 * code 3.
	 */
	public void back() {
		lastShow = playDC.lastShow;
		boolean isFromSpace = false;
		try {
			if (!mService.inHasJiePang()) {
				isFromSpace = mService.inFromSpace();
			} else {
				isFromSpace = false;
			}
		} catch (Exception e) {

		}
		Intent intent = new Intent(PlayApplication.this,
				isFromSpace ? SpaceActivity.class : Application.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(R.anim.slideinleft, R.anim.slideoutright);
		toMainDo(3);
		handler.postDelayed(new Runnable() {
			public void run() {
				playDC.showThreeButton();
			}
		}, 500);
	}

	public void playBuildList(ArrayList<PlayModel> list, int playIndex) {
		mainList.clear();

		for (PlayModel m : list) {
			mainList.add(m);
		}
		// With an out-of-range index only playIndex is updated: it points at the entry that
		// matches model by id and type, or, for ids -1 and -2, by url; if nothing matches
		// playIndex keeps its old value and model is left as it is.
		if (playIndex < 0 || playIndex >= mainList.size()) {
			for (int i = 0; i < mainList.size(); i++) {
				PlayModel m = mainList.get(i);
				if ((m.id.equals(model.id) && m.type == model.type)
						|| (m.id.equals("-1") || m.id.equals("-2"))
						&& m.url.equals(model.url)) {
					this.playIndex = i;
					break;
				}
			}
		} else {
			// Snapshot first, because the next lines overwrite model with the chosen entry.
			doOldModel();
			model.id = mainList.get(playIndex).id;
			model.name = mainList.get(playIndex).name;
			model.type = mainList.get(playIndex).type;
			model.url = mainList.get(playIndex).url;
			model.lrcUrl = mainList.get(playIndex).lrcUrl;
			model.path1 = mainList.get(playIndex).path1;
			model.path2 = mainList.get(playIndex).path2;
			model.artist = mainList.get(playIndex).artist;
			model.hasMV = mainList.get(playIndex).hasMV;
			model.mvsize = mainList.get(playIndex).mvsize;
			model.album = mainList.get(playIndex).album;
			LogInfo.LogOut("=============================== model.album = "
					+ model.album);
			this.playIndex = playIndex;
			// Type 0 is worked out again from the file type of the url.
			if (model.type == 0) {
				model.type = Utils.fileType2Int(Utils.buildFileType(model.url));
			}
		}
		playDC.buildList(isChangeSkin());
	}

	/**
	 * Copies model field by field and normalises type 0 in the same way as playBuildList, so that
	 * the comparison in play(list, index) sees comparable types.
	 */
	private void doOldModel() {
		oldModel = null;
		oldModel = new PlayModel();
		if (model != null) {
			oldModel.id = model.id;
			oldModel.name = model.name;
			oldModel.type = model.type;
			oldModel.url = model.url;
			oldModel.lrcUrl = model.lrcUrl;
			oldModel.path1 = model.path1;
			oldModel.path2 = model.path2;
			oldModel.artist = model.artist;
			oldModel.hasMV = model.hasMV;
			oldModel.mvsize = model.mvsize;
			oldModel.album = model.album;
			if (oldModel.type == 0) {
				oldModel.type = Utils
						.fileType2Int(Utils.buildFileType(oldModel.url));
			}
		}
	}

	/**
	 * playBuildList has already loaded the chosen entry into model; an out-of-range index stops
	 * here after only resyncing playIndex.
	 */
	public void play(ArrayList<PlayModel> list, int playIndex) {
		playBuildList(list, playIndex);
		if (playIndex < 0 || playIndex >= mainList.size()) {
			return;
		}
		int type = list.get(playIndex).type;
		if (type == 0) {
			type = Utils.fileType2Int(Utils.buildFileType(list.get(playIndex).url));
		}
		// the same song is already selected
		if (oldModel != null
				&& oldModel.id != null
				&& ((!oldModel.id.equals("-1") && !oldModel.id.equals("-2")
						&& oldModel.id.trim().equals(list.get(playIndex).id) && oldModel.type == type) || (oldModel.url != null && oldModel.url
						.equals(list.get(playIndex).url)))) {
			return;
		}
		// Stops the old engine and any download before a new one starts, and clears the position
		// display.
		if (playEngine != null) {
			position = 0;
			state = stateStop;
			if (playEngine != null) {
				playEngine.stop();
			}
			if (model.isOnline) {
				downEngine.stopDown();
			}
			if (playDC != null) {
				playDC.onPlaying(0, 0);
				playDC.buildTextVoid();
				playDC.setSeekable(false);
			}
			duration = -1;
		}
		long nowTime = System.currentTimeMillis();
		// The log records how long the caller waited for the lock.
		synchronized (lock) {
			LogInfo.LogOut("锁定的时间(毫秒)="
					+ (System.currentTimeMillis() - nowTime));
			play();
		}
	}

	/**
	 * Picks and starts an engine for model. Type 0 plays a local file through the rec engine; type
	 * 3 always uses the other engine with the equalizer disabled. Other types play locally when
	 * the final path built from id and url exists, fetch a URL when none is known, or else stream
	 * an http url through the download engine. play_type 2 marks MP3 handed to the other engine,
	 * which makes run() poll the position instead of decoding.
	 */
	private void play() {
		pauseByPhone = false;
		play_type = 0;
		if (playEngine != null && state != statePause) {
		}
		if (playDC != null) {
			playDC.setAudioName(model.name == null ? "" : model.name);
			playDC.setKalaOk(model.hasMV);
		}
		if (model.type == 0) {
			if (Utils.isFileExist(model.url)) {
				model.isOnline = false;
				playEngine = playRecEngine;
				playEngine.start();
			} else {
				toMainDo(6);
				onStopClicked();
				Toast.makeText(PlayApplication.this, "本地文件不存在",
						Toast.LENGTH_SHORT).show();
			}
		} else if (model.type == 3) {
			model.isOnline = false;
			playEngine = playOtherEngine;
			playEngine.start();
			playDC.cantEqua();
		} else {
			// The final path is built from the id and either the url or, with no url, a file type
			// derived from model.type.
			if (Utils.isFileExist(Utils.buildFinalFilePath(
					model.id,
					model.url == null ? Utils
							.fileInt2Type(model.type) : model.url))) {// 是本地文件两个条件.1.有后缀.2.文件存在
				model.isOnline = false;
				model.url = Utils
						.buildFinalFilePath(
								model.id,
								model.url == null ? Utils.fileInt2Type(model.type)
										: model.url);
				// Without a lyric found beside the file, the name is taken from the file name of the
				// final path. Example: ".../song.mp3" gives lrcPath + "/song.lrc". The substring
				// throws if the last "." comes before the last "/".
				if (!Utils.isFileExist(model.lrcUrl)) {
					model.lrcUrl = lrcPath
							+ model.url.substring(model.url.lastIndexOf("/"),
									model.url.lastIndexOf(".")) + ".lrc";
				}
				if (model.type == 1) {
					playEngine = playMacEngine;
					playEngine.start();
				} else if (model.type == 2) {
					if (getEquaState()) {// 用播放引擎
						playEngine = playMp3Engine;
						play_type = 0;
						playEngine.start();
					} else {
						playEngine = playOtherEngine;
						play_type = 2;
						playEngine.start();
					}
				} else {
					playEngine = playOtherEngine;
					playEngine.start();
				}
			} else {
				// No url yet: the request goes to getUrlEngine, and its reply comes back as a
				// handler message whose onGetUrlResult calls play() again with url set.
				if (model.url == null) {// 第一次
					playDC.buildTextVoid();
					onConnecting();
					model.isOnline = true;
					getUrlEngine.getUrl(model.id, model.type);
				} else {// 继续播&seekTo.当前播放列表中存了mp3的路径
					// A url that is neither a local file nor an http url is treated like a missing
					// local file.
					if (!model.url.toLowerCase().startsWith("http://")) {
						toMainDo(6);
						onStopClicked();
						Toast.makeText(PlayApplication.this, "本地文件不存在",
								Toast.LENGTH_SHORT).show();
						return;
					}
					model.isOnline = true;
					// A paused track that is started again keeps statePause instead of showing
					// buffering.
					if (state != statePause) {
						onBuffering();
					}
					if (model.type == 1) {
						playEngine = playMacEngine;
						LogInfo.LogOut("在线播放MAC开始," + model.name + " errPosion="
								+ errPosion + " errPer=" + errPer
								+ " playEngine.getPosition="
								+ playEngine.getPosition());
						// After a network error on the same id, the MAC download resumes at the
						// saved percentage (errPer 30 gives seekTo(30)); otherwise it starts from
						// the beginning.
						if (errId.equals(model.id) && errPer > 0) {
							downEngine.seekTo(errPer);
						} else {
							downEngine.startDown(true);
						}
					} else if (model.type == 2) {
						if (getEquaState()) {// 用播放引擎
							playEngine = playMp3Engine;
						} else {
							playEngine = playOtherEngine;
						}
						downEngine.startDown(false);
					} else {
						playEngine = playOtherEngine;
					}
					playEngine.start();
				}
			}
		}
	}

	/**
	 * Stores the fetched url and lyric link and sets the type from the url, checking REC, MAC, MP3
	 * and 3GP in that order, with 4 for anything else. The type is copied to the playlist entry at
	 * playIndex, and play() runs again unless the user stopped meanwhile.
	 */
	private void onGetUrlResult(String url, String lrcUrl) {
		model.url = url;
		model.lrcUrl = lrcUrl;

		int index = playIndex;
		if (Utils.isREC(url)) {
			model.type = 0;
		} else if (Utils.isMAC(url)) {
			model.type = 1;
		} else if (Utils.isMP3(url)) {
			model.type = 2;
		} else if (Utils.is3GP(url)) {
			model.type = 3;
		} else {
			model.type = 4;
		}
		mainList.get(index).type = model.type;
		if (state != stateStop) {
			play();
		}
	}

	/**
	 * Error reply from the URL fetch: sets the error state, shows the message and clears the
	 * position display.
	 */
	private void onGetUrlResult(String errorCode) {
		state = stateError;
		if (playDC != null) {
			if (isChangeSkin() == 0) {
				playDC.setPlayStatus(state);
			} else {
				playDC.setPlayStatusSkin(state);
			}
			playDC.showAlert(errorCode);

			playDC.onPlaying(0, 0);
		}
	}

	/**
	 * Asks the task service to resume downloading downId, then shows the resumed-download alert.
	 */
	public void startDown() {
		if (mService != null) {
			try {
				mService.startDown(downId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		playDC.showAlert("已恢复下载");
	}

	/**
	 * Refreshes Configs.isLogin from the task service and keeps the old value if the call throws,
	 * which includes an unbound service. Logged-out users go to the manager with code 11; others
	 * get the MV queued and see an alert for success or failure.
	 */
	public void addToDown() {
		try {
			Configs.isLogin = mService.isLogin();
		} catch (Exception e) {

		}
		if (!Configs.isLogin) {
			Toast.makeText(PlayApplication.this, "请登录..", Toast.LENGTH_SHORT)
					.show();
			toManager(11);
		} else {
			boolean add = false;
			try {
				add = mService.addDown(model.album, model.artist, model.id,
						model.name, model.mvsize);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (add) {
				playDC.showAlert(getString(R.string.cgDownAddMVOk));
			} else {
				playDC.showAlert(getString(R.string.cgDownAddMVNo));
			}
		}

	}

	/**
	 * True when the service reports 1; also true when the service is unbound or the call throws.
	 * The two gates below behave the same way.
	 */
	public boolean isBBOn() {
		if (mService != null) {
			try {
				return mService.isBBOn() == 1 ? true : false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	public boolean isJPOn() {
		if (mService != null) {
			try {
				return mService.isJPOn() == 1 ? true : false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	public boolean isPosterOn() {
		if (mService != null) {
			try {
				return mService.isPosterOn() == 1 ? true : false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Dispatch for the player buttons. For prev, play/pause and next, when the service reports
	 * local-only mode and the current track has no local file, a dialog runs the action only after
	 * confirmation and onlyLocal(); otherwise the action runs directly.
	 */
	public void onClicked(int id) {
		switch (id) {
		case R.id.pPrev:
			if (isOnlyLocal()
					&& !Utils
							.isFileExist(Utils
									.buildFinalFilePath(
											model.id,
											model.url == null ? Utils
													.fileInt2Type(model.type)
													: model.url))) {// 是本地文件两个条件.1.有后缀.2.文件存在
				final TlcyTipDialog dialog = new TlcyTipDialog(playDC, this);
				dialog.setMessageText(getString(R.string.onlyUerLocationTip));
				dialog.setPositiveMethod(getString(R.string.userOK),
						getString(R.string.userCancel),
						new View.OnClickListener() {
							public void onClick(View v) {
								onlyLocal();
								// Wraps backwards: playIndex 0 in a list of 5 gives index 4.
								index = playIndex - 1;
								index = index < 0 ? (mainList.size() - 1)
										: index;
								onItemClicked(index);
								dialog.cancleDialog();
							}
						}, null);
				dialog.show();
			} else {
				// With a single entry it stops first, because onItemClicked ignores the current
				// index while something plays; after the stop isPlaying is null and the track
				// starts again.
				if (mainList.size() == 1) {
					onStopClicked();
					onItemClicked(playIndex);
				} else {
					index = playIndex - 1;
					index = index < 0 ? (mainList.size() - 1) : index;
					onItemClicked(index);
				}
			}
			break;
		case R.id.pStop:
			// Stop acts only once a track has been started at least once, that is while the state
			// is not stateNone.
			if (state != 0) {
				toMainDo(6);
				onStopClicked();
			}
			break;
		case R.id.pPlyPsu:
			if (isOnlyLocal()
					&& !Utils
							.isFileExist(Utils
									.buildFinalFilePath(
											model.id,
											model.url == null ? Utils
													.fileInt2Type(model.type)
													: model.url))) {
				final TlcyTipDialog dialog = new TlcyTipDialog(playDC, this);
				dialog.setMessageText(getString(R.string.onlyUerLocationTip));
				dialog.setPositiveMethod(getString(R.string.userOK),
						getString(R.string.userCancel),
						new View.OnClickListener() {
							public void onClick(View v) {
								onlyLocal();
								if (state == statePause) {
									onGoOnClicked();
								} else if (state == stateConnect
										|| state == stateBuffer
										|| state == statePlay) {
									onPauseClicked();
								} else if (state == stateStop
										|| state == stateError) {
									LogInfo.LogOut("开始按钮被点击,"
											+ model.name + " errPosion="
											+ errPosion + " errPer=" + errPer);
									onStartClicked();
								}
								dialog.cancleDialog();
							}
						}, null);
				dialog.show();
			} else {
				// Paused resumes; connecting, buffering or playing pauses; stopped or error starts
				// again; any other state, such as the file-error state, does nothing.
				if (state == statePause) {
					onGoOnClicked();
				} else if (state == stateConnect || state == stateBuffer
						|| state == statePlay) {
					onPauseClicked();
				} else if (state == stateStop || state == stateError) {
					LogInfo.LogOut("开始按钮被点击," + model.name + " errPosion="
							+ errPosion + " errPer=" + errPer);
					onStartClicked();
				}
			}
			break;
		case R.id.pNext:
			if (isOnlyLocal()
					&& !Utils
							.isFileExist(Utils
									.buildFinalFilePath(
											model.id,
											model.url == null ? Utils
													.fileInt2Type(model.type)
													: model.url))) {// 是本地文件两个条件.1.有后缀.2.文件存在
				final TlcyTipDialog dialog = new TlcyTipDialog(playDC, this);
				dialog.setMessageText(getString(R.string.onlyUerLocationTip));
				dialog.setPositiveMethod(getString(R.string.userOK),
						getString(R.string.userCancel),
						new View.OnClickListener() {
							public void onClick(View v) {
								onlyLocal();
								index = playIndex + 1;
								index = index >= mainList.size() ? 0 : index;
								onItemClicked(index);
								dialog.cancleDialog();
							}
						}, null);
				dialog.show();
			} else {
				if (mainList.size() == 1) {
					onStopClicked();
					onItemClicked(playIndex);
				} else {
					// Wraps forwards: playIndex 4 in a list of 5 gives index 0.
					index = playIndex + 1;
					index = index >= mainList.size() ? 0 : index;
					onItemClicked(index);
				}
			}
			break;
		case R.id.pModel:
			// Toggles between mode 0 (onPlayOver steps to the next entry) and mode 1 (onPlayOver
			// picks a random other entry), saves it and updates the icon.
			if (Configs.getPlayMode(PlayApplication.this) == 0) {
				Configs.setPlayMode(PlayApplication.this, 1);
				if (isChangeSkin() == 0) {
					playDC.changePlayMode(1);
				} else {
					playDC.changePlayModeSkin(1);
				}
				Toast.makeText(PlayApplication.this, getString(R.string.pMode2Tip),
						Toast.LENGTH_SHORT).show();
			} else {
				Configs.setPlayMode(PlayApplication.this, 0);
				if (isChangeSkin() == 0) {
					playDC.changePlayMode(0);
				} else {
					playDC.changePlayModeSkin(0);
				}
				Toast.makeText(PlayApplication.this, getString(R.string.pMode1Tip),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.change:
			if (isChangeSkin() == 0) {
				playDC.changeButton();
			} else {
				playDC.changeButtonSkin();
			}
			break;
		case R.id.tcp100:
			Uri uri2 = Uri.parse("http://www.top100.cn");
			Intent intent2 = new Intent(Intent.ACTION_VIEW, uri2);
			startActivity(intent2);
			break;
		// isDowning result: 1 shows a please-wait alert, 0 offers to start the download, and -1
		// plays a stored video for this id through the service when VideoManger has one or else
		// offers to add a download. If the call throws, success stays 0, and any other value does
		// nothing.
		case R.id.pKalaok:
			if (state != stateNone) {
				int success = 0;
				try {
					success = mService.isDowning(model.id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (success == 1) {
					playDC.showAlert("正在下载卡拉ok,请下载完毕后再使用本功能");
				} else if (success == 0) {
					downId = model.id;
					playDC.showStartDownConfirm();
				} else if (success == -1) {
					HashMap<String, LocalModel> vedios = new VideoManger(this)
							.getAllVedios();
					if (vedios.containsKey(model.id)) {
						onStopClicked();
						LocalModel lModel = vedios.get(model.id);
						try {
							mService.playKala(lModel.album, lModel.artist,
									lModel.id, lModel.name, lModel.lrcPath,
									lModel.path, lModel.path1, lModel.path2);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						downId = model.id;
						playDC.showAddDownConfirm(model.name, model.mvsize);
					}
				}
			}
			break;
		// The list, cover, lyric and equalizer buttons each only switch the button panel; the
		// skinned variant also calls hidejiantou.
		case R.id.pList:
			if (isChangeSkin() == 0) {
				playDC.changeButton();
			} else {
				playDC.changeButtonSkin();
				playDC.hidejiantou();
			}
			break;
		case R.id.pCover:
			if (isChangeSkin() == 0) {
				playDC.changeButton();
			} else {
				playDC.changeButtonSkin();
				playDC.hidejiantou();
			}
			break;
		case R.id.pLrc:
			if (isChangeSkin() == 0) {
				playDC.changeButton();
			} else {
				playDC.changeButtonSkin();
				playDC.hidejiantou();
			}
			break;
		case R.id.pEqua:
			if (isChangeSkin() == 0) {
				playDC.changeButton();
			} else {
				playDC.changeButtonSkin();
				playDC.hidejiantou();
			}
			break;
		case R.id.pBack:
			back();
			break;
		// When the gate is open, AsynCheckUser checks the user in the background and reads the
		// gate again before going on.
		case R.id.pJiePang:
			if (isBBOn()) {
				AsynCheckUser checkBaobei = new AsynCheckUser();
				checkBaobei.execute("baobei");
			} else {
				playDC.showAlert("此功能暂不能使用");
			}
			break;
		case R.id.pGuangGuang:
			if (isPosterOn()) {
				AsynCheckUser checkGuangGuang = new AsynCheckUser();
				checkGuangGuang.execute("poster");
			} else {
				playDC.showAlert("此功能暂不能使用");
			}
			break;
		case R.id.pHome:
			// An error here, including one from an unbound service, is ignored so that the screen
			// still returns home.
			try {
				mService.finishSpace();
			} catch (Exception e) {

			}
			quitToMainDC();
			break;
		case R.id.pBaoBei:
			// Sharing needs a current track and a login; ids -1 and -2 cannot be shared, and the
			// others open the share view in SpaceActivity with music and user JSON.
			if (model.id == null || model.name == null) {
				Toast.makeText(PlayApplication.this, "您当前没有播放任何音乐",
						Toast.LENGTH_LONG).show();
			} else {
				if (isLoginOn()) {
					LogInfo.LogOut("xxxxxxxxxxxxxxxxxxxxxxxxxxxxx model.album = "
							+ model.album);
					if (model.id.equals("-1") || model.id.equals("-2")) {
						Toast.makeText(PlayApplication.this,
								"对不起，本歌曲不支持在线分享！",
								Toast.LENGTH_LONG).show();
					} else {
						String musicInfo = getCurrentMusicInfo();
						String userInfo = getUserInfo();
						intoSpacShareDc(musicInfo, userInfo);
					}
				} else {
					Toast.makeText(PlayApplication.this, "您还没有登录",
							Toast.LENGTH_LONG).show();
					toManager(11);
				}

			}

			break;

		default:
			break;
		}
	}

	/**
	 * While something plays, a different index asks for confirmation and the current index does
	 * nothing; when idle the entry plays at once. Indexes past the end are ignored here, and
	 * onItemConfirmClicked checks both bounds again.
	 */
	public void onItemClicked(int pIndex) {
		tmpIndex = pIndex;
		if (mainList.size() > pIndex) {
			if (isPlaying() != null) {
				if (playIndex != pIndex) {
					playDC.showPlayConfirm(pIndex, isChangeSkin());
				}
			} else {
				if (mainList != null) {
					onItemConfirmClicked();
				}
			}
		}
	}

	/**
	 * Stops the current track, copies the chosen entry into model field by field and starts it
	 * through play().
	 */
	public void onItemConfirmClicked() {
		if (mainList.size() > tmpIndex && tmpIndex >= 0) {
			if (playDC != null) {
				playDC.setFocus(tmpIndex);
			}
			onStopClicked();
			playIndex = tmpIndex;
			model.id = mainList.get(tmpIndex).id;
			model.name = mainList.get(tmpIndex).name;
			model.type = mainList.get(tmpIndex).type;
			model.url = mainList.get(tmpIndex).url;
			model.lrcUrl = mainList.get(tmpIndex).lrcUrl;
			model.artist = mainList.get(tmpIndex).artist;
			model.hasMV = mainList.get(tmpIndex).hasMV;
			model.mvsize = mainList.get(tmpIndex).mvsize;
			model.album = mainList.get(tmpIndex).album;
			model.path1 = mainList.get(tmpIndex).path1;
			model.path2 = mainList.get(tmpIndex).path2;
			LogInfo.LogOut("onItemConfirmClicked");
			play();
		}
	}

	/**
	 * This and the three status setters below set state and then copy it to the plain or skinned
	 * status view.
	 */
	private void onConnecting() {
		state = stateConnect;
		if (playDC != null) {
			if (isChangeSkin() == 0) {
				playDC.setPlayStatus(state);
			} else {
				playDC.setPlayStatusSkin(state);
			}
		}
	}

	public void onBuffering() {
		LogInfo.LogOut("onBuffering");
		state = stateBuffer;
		if (playDC != null) {
			if (isChangeSkin() == 0) {
				playDC.setPlayStatus(state);
			} else {
				playDC.setPlayStatusSkin(state);
			}
		}
	}

	private void onError() {
		state = stateError;
		if (playDC != null) {
			if (isChangeSkin() == 0) {
				playDC.setPlayStatus(state);
			} else {
				playDC.setPlayStatusSkin(state);
			}
		}
	}

	private void onFileError() {
		state = stateFileError;
		if (playDC != null) {
			if (isChangeSkin() == 0) {
				playDC.setPlayStatus(state);
			} else {
				playDC.setPlayStatusSkin(state);
			}
		}
	}

	/**
	 * Does not change state. It enables seeking and rebuilds the covers or the text when panel 3
	 * or panel 0 is shown.
	 */
	private void onStartPlay() {
		LogInfo.LogOut("onStartPlay");
		if (playDC != null) {
			playDC.setSeekable(true);
			if (isChangeSkin() == 0) {
				playDC.setPlayStatus(state);
			} else {
				playDC.setPlayStatusSkin(state);
			}
			if (playDC.lastShow == 3) {
				playDC.buildCovers();
			} else if (playDC.lastShow == 0) {
				playDC.buildText();
			}
		}
	}

	private void toStartPlay() {
		LogInfo.LogOut("toStartPlay");
		state = statePlay;
		// For types 1 and 2 on the own engines the view refresh is skipped here and only the state
		// changes.
		if ((model.type == 1 || model.type == 2) && play_type != 2) {

		} else {
			onStartPlay();
		}
		// Resumes at the position saved by a network error on the same id, for example errPosion
		// 90 gives seekByUser(90), and then clears the saved values so that they are used only
		// once.
		if (errId.equals(model.id) && errPosion > 0) {
			playEngine.seekByUser(errPosion);
		}
		errId = "";
		errPer = 0;
		errPosion = 0;
	}

	/**
	 * Advances only if the track ended while playing, so a stop before the end does not move on.
	 */
	private void onPlayOver() {
		LogInfo.LogOut("onPlayOver");
		position = 0;
		if (state == statePlay) {
			// Mode 0 steps forward and wraps: playIndex 4 of 5 becomes 0.
			if (Configs.getPlayMode(PlayApplication.this) == 0) {
				playIndex++;
				playIndex = playIndex < mainList.size() ? playIndex : 0;
				tmpIndex = playIndex;
			} else {
				// In random mode a different index is drawn until it differs from playIndex; a
				// list with fewer than two entries replays the same index.
				if (mainList.size() < 2) {
					tmpIndex = playIndex;
				} else {
					tmpIndex = playIndex;
					while (tmpIndex == playIndex) {
						tmpIndex = (int) (mainList.size() * Math.random());
					}
				}
			}
			onItemConfirmClicked();
		}
	}

	/**
	 * Passes download progress to the engine only for the current track.
	 */
	public void onDowning(DownModel tModel) {
		if (model.id.equals(tModel.id)) {
			playEngine.onDowning(tModel);
		}
	}

	public void onPlaying(int seconds) {
		position = seconds;
		// The view is updated only once the duration is known.
		if (duration > 0) {
			if (playDC != null) {
				playDC.onPlaying(seconds, duration);
			}
		}
	}

	@Override
	public void onSeek(int per) {
		lastState = state;
		state = statePause;
		int seconds = 1;
		if (per < 99) {
			seconds = per + 1;
		} else {
			seconds = 99;
		}
		seconds = seconds * duration / 100;
		if (model.isOnline) {
			LogInfo.LogOut("seekByUser.downEngine.seekTo=" + per);
			downEngine.seekTo(per);
		}
		playEngine.seekByUser(seconds);
		// State was set to pause for the seek; it is restored unless the seek left it buffering
		// while the track had not been paused before.
		if (lastState == statePause || state != stateBuffer) {
			state = lastState;
		}
	}

	/**
	 * Shows playing if the engine is ready and connecting otherwise, and then play() chooses the
	 * engine again from scratch.
	 */
	private void onStartClicked() {
		if (playEngine != null && !playEngine.isBuffering()) {
			state = statePlay;
		} else {
			state = stateConnect;
		}
		if (isChangeSkin() == 0) {
			playDC.setPlayStatus(state);
		} else {
			playDC.setPlayStatusSkin(state);
		}
		play();
	}

	/**
	 * Blocks the calling thread 300 ms after engine.stop(); callers such as onItemConfirmClicked
	 * start the next track right after this returns.
	 */
	private void onStopClicked() {
		position = 0;
		state = stateStop;
		if (playEngine != null) {
			playEngine.stop();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (model.isOnline) {
			downEngine.stopDown();
		}
		if (playDC != null) {
			if (isChangeSkin() == 0) {
				playDC.setPlayStatus(state);
			} else {
				playDC.setPlayStatusSkin(state);
			}
			playDC.onPlaying(0, 0);
			playDC.buildTextVoid();
			playDC.setSeekable(false);
		}
		duration = -1;
	}

	private void onPauseClicked() {
		state = statePause;
		if (isChangeSkin() == 0) {
			playDC.setPlayStatus(state);
		} else {
			playDC.setPlayStatusSkin(state);
		}
		if (playEngine != null) {
			playEngine.pause();
		}
	}

	/**
	 * When the engine is still buffering, only the buffering state is shown and the engine is not
	 * resumed here.
	 */
	private void onGoOnClicked() {
		if (playEngine != null && playEngine.isBuffering() == false) {
			state = statePlay;
			if (isChangeSkin() == 0) {
				playDC.setPlayStatus(state);
			} else {
				playDC.setPlayStatusSkin(state);
			}
			playEngine.goon();
		} else {
			state = stateBuffer;
			if (isChangeSkin() == 0) {
				playDC.setPlayStatus(state);
			} else {
				playDC.setPlayStatusSkin(state);
			}
		}
	}

	/**
	 * Returns model while connecting, buffering, playing or paused, and null otherwise; callers
	 * use it as a yes-or-no answer.
	 */
	public PlayModel isPlaying() {
		return (state == statePlay || state == statePause
				|| state == stateConnect || state == stateBuffer) ? model
				: null;
	}

	public ArrayList<PlayModel> getPlayList() {
		return mainList;
	}

	/**
	 * Reads the duration from the engine lazily when it is -1 and the engine has got past
	 * connecting.
	 */
	public int getDuration() {
		if (duration == -1) {
			if (state != stateNone && state != stateConnect) {
				if (playEngine != null) {
					duration = playEngine.getDuration();
				}
			}
		}

		return duration;
	}

	public ArrayList<CoverModel> getCovers(String id) {
		return DB.getCovers(id, handler, this);
	}

	public int getPlayListIndex() {
		return playIndex;
	}

	public SurfaceHolder getSurface() {
		return playDC.getSurfaceView().getHolder();
	}

	/**
	 * Each engine setter registers this activity with the engine and counts engineNumber down; the
	 * fourth one publishes pApplication.
	 */
	public void setPlayMp3Engine(PlayMp3Engine o) {
		this.engineNumber--;
		playMp3Engine = o;
		playMp3Engine.setManager(this);
		if (this.engineNumber == 0) {
			PlayApplication.pApplication = this;
		}
	}

	public void setPlayOtherEngine(PlayOtherEngine o) {
		this.engineNumber--;
		playOtherEngine = o;
		playOtherEngine.setManager(this);
		if (this.engineNumber == 0) {
			PlayApplication.pApplication = this;
		}
	}

	public void setPlayMacEngine(PlayMacEngine o) {
		this.engineNumber--;
		playMacEngine = o;
		playMacEngine.setManager(this);
		if (this.engineNumber == 0) {
			PlayApplication.pApplication = this;
		}
	}

	public void setPlayRecEngine(PlayRecEngine o) {
		this.engineNumber--;
		playRecEngine = o;
		playRecEngine.setManager(this);
		if (this.engineNumber == 0) {
			PlayApplication.pApplication = this;
		}
	}

	/**
	 * Preset index saved by onSetDefault, 0 when none is stored.
	 */
	@Override
	public int getEquaDefault() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		int defaultEqua = settings.getInt("defaultEqua", 0);
		return defaultEqua;
	}

	@Override
	public boolean getEquaState() {
		return isEqua;
	}

	@Override
	public void onEquaClose() {
		useNoSoft();
	}

	/**
	 * For MP3 a dialog asks first, because switching engines restarts the track; other types only
	 * save the flag, since play() checks it only for type 2.
	 */
	@Override
	public void onEquaOpen(final PlayEquaView view) {
		if (model.type == 2) {
			useSoft(view);
		} else {
			isEqua = true;
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			settings.edit().putBoolean("isEqua", isEqua).commit();
			view.changeOffButtonState(isEqua);
		}
	}

	/**
	 * On confirmation it saves the flag and restarts the track only if it was playing: stop, then
	 * onStartClicked, whose play() now picks the MP3 engine.
	 */
	private void useSoft(final PlayEquaView view) {
		final TlcyTipDialog dialog = new TlcyTipDialog(playDC, this, lastSkin);
		dialog.setMessageText(getString(R.string.EqualizerOnOrOff));
		dialog.setPositiveMethod(getString(R.string.userOK),
				getString(R.string.userCancel),
				new View.OnClickListener() {
					public void onClick(View v) {
						dialog.cancleDialog();
						view.changeOffButtonState(true);
						isEqua = true;
						SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
						settings.edit().putBoolean("isEqua", isEqua).commit();

						int ls = state;
						onStopClicked();
						if (ls == statePlay) {
							onStartClicked();
						}
					}
				}, null);
		dialog.show();
	}

	/**
	 * Turns the flag off at once; a playing MP3 track is restarted so that play() moves it to the
	 * other engine.
	 */
	private void useNoSoft() {
		isEqua = false;
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		settings.edit().putBoolean("isEqua", isEqua).commit();

		if (model.type == 2) {
			int ls = state;
			onStopClicked();
			if (ls == statePlay) {
				onStartClicked();
			}
		}
	}

	@Override
	public void onSetDefault(int pos) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		settings.edit().putInt("defaultEqua", pos).commit();
	}

	/**
	 * Builds a new view only when none exists or the skin changed, carrying over seekability and
	 * reloading the stored web page when it replaces one. The new view is then synced with the
	 * current state, focus, play mode, buttons and panels. Otherwise the existing view is returned
	 * unchanged.
	 */
	public PlayDC getMainDC() {
		int s = isChangeSkin();
		if (playDC == null || lastSkin != s) {
			boolean isSeekable = false;
			if (playDC != null) {
				isSeekable = playDC.isS;
				isLoadUrl = true;
			}
			playDC = new PlayDC(this, R.layout.player);
			// A first build skips the page load, because isLoadUrl is set only when an old view
			// existed.
			if (isLoadUrl) {
				String url = getWapUrl();
				playDC.loadURL(url);
				isLoadUrl = false;
				
			}
			playDC.setSeekable(isSeekable);
			lastSkin = s;
			if (isChangeSkin() == 0) {
				playDC.setPlayStatus(state);
			} else {
				playDC.setPlayStatusSkin(state);
			}
			if (mainList.size() > 0) {
				playDC.setFocus(playIndex);
			}
			if (Configs.getPlayMode(PlayApplication.this) == 0) {
				if (isChangeSkin() == 0) {
					playDC.changePlayMode(0);
				} else {
					playDC.changePlayModeSkin(0);
				}
			} else {
				if (isChangeSkin() == 0) {
					playDC.changePlayMode(1);
				} else {
					playDC.changePlayModeSkin(1);
				}
			}
			if (isChangeSkin() == 0) {
				playDC.changeButton();
			} else {
				playDC.changeButtonSkin();
			}
			if (isChangeSkin() == 0) {
				playDC.setTlcySeekBar();
			} else {
				playDC.setTlcySeekBarSkin();
			}
			// Active states show the pause icon, and every other state shows the continue icon.
			if (state == stateBuffer || state == stateConnect
					|| state == statePlay) {
				if (isChangeSkin() == 0) {
					playDC.changeStartViewCanPause();
				} else {
					playDC.changeStartViewCanPauseSkin();
				}
			} else {
				if (isChangeSkin() == 0) {
					playDC.changeStartViewCanContinue();
				} else {
					playDC.changeStartViewCanContinueSkin();
				}
			}
			playDC.setEquaListenerSkin(isChangeSkin());
			playDC.buildInitIconNotShow(lastShow);
			playDC.buildList(isChangeSkin());
			playDC.buildMainShow(lastShow);
			playDC.setAudioName(model.name == null ? "" : model.name);
			playDC.setKalaOk(model.hasMV);
		}
		return playDC;
	}

	@Override
	public void run() {
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
		while (isLive) {
			try {
				Thread.sleep(500);
				if (state == statePlay) {
					if (duration <= 0) {
						duration = playEngine.getDuration();
					}
					if (model.type <= 2 && play_type != 2) {
						playEngine.DecodeAndPlay();
					} else {
						duration = playEngine.getDuration();
						handler.sendMessage(handler.obtainMessage(
								101,
								playEngine.getPosition(), 0));
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Pauses active playback on a ringing or off-hook call. On idle it resumes only what the call
	 * paused, restarting instead if an error happened meanwhile.
	 */
	class TelListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int st, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			if (model != null) {
				LogInfo.LogOut("PlayApplication.listener..state=" + state);
				switch (st) {
				case TelephonyManager.CALL_STATE_OFFHOOK:
				case TelephonyManager.CALL_STATE_RINGING:
					if (state == stateConnect || state == stateBuffer
							|| state == statePlay) {
						pauseByPhone = true;
						if (playEngine != null) {
							onPauseClicked();
						}
					}
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					if (pauseByPhone && playEngine != null) {
						pauseByPhone = false;
						if (state == stateError) {
							onStartClicked();
						} else {
							onGoOnClicked();
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Remote check; on any failure, including an unbound service, it returns the cached value.
	 */
	public boolean isOnlyLocal() {
		try {
			isLocalOnly = mService.isLocalOnly();
		} catch (Exception e) {

		}
		return isLocalOnly;
	}

	public void onlyLocal() {
		if (mService != null) {
			try {
				mService.todo(4);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			toMainDo(4);
		}
	}

	/**
	 * Blocking remote call; AsynCheckUser runs it off the main thread.
	 */
	public void checkUser() {
		if (mService != null) {
			try {
				mService.checkUser();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows a progress dialog, runs checkUser in the background, then reads the gate again for the
	 * key passed in ("baobei" or "poster"). It either goes to the manager with code 7 or 8 or
	 * shows an alert, and dismisses the dialog in both cases.
	 */
	private class AsynCheckUser extends AsyncTask<String, String, String> {

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPreExecute() {
			playDC.showDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			checkUser();
			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("baobei")) {
				if (isBBOn()) {
					playDC.dismissDialog();
					toManager(7);
				} else {
					playDC.dismissDialog();
					playDC.showAlert("此功能暂不能使用");
				}
			} else if (result.equals("poster")) {
				if (isPosterOn()) {
					playDC.dismissDialog();
					toManager(8);
				} else {
					playDC.dismissDialog();
					playDC.showAlert("此功能暂不能使用");
				}
			}
		}

	}

	/**
	 * Read from preferences on every call, with 0 as the default; each plain-or-skinned branch in
	 * this class depends on it.
	 */
	public int isChangeSkin() {
		SharedPreferences setting = getSharedPreferences("TlPrefsFile",
				Context.MODE_PRIVATE);
		skin = setting.getInt("skin", 0);
		return skin;
	}

	/**
	 * Defaults to true when the service is unbound or the call throws.
	 */
	public boolean isLoginOn() {
		boolean isLogin = true;
		if (mService != null) {
			try {
				isLogin = mService.isLogin();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isLogin;
	}

	public String getUserInfo() {
		String userInfo = null;
		if (mService != null) {
			try {
				Json json = new Json();
				json.put("todo", "getUserInfo");
				userInfo = mService.doAction(json.toNormalString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return userInfo;
	}

	/**
	 * Builds the id, name, artist and album JSON that the share path sends to SpaceActivity.
	 */
	public String getCurrentMusicInfo() {
		Json json = new Json();
		json.put("id", model.id);
		json.put("name", model.name);
		json.put("artist", model.artist);
		json.put("album", model.album);
		LogInfo.LogOut("---------------------------model.album = "
				+ model.album);
		return json.toNormalString();
	}

	/**
	 * Static, so it works through pApplication; userInfo must hold skin, userid and username, or
	 * the catch logs the error and nothing opens. When hasSpace is false it binds the space
	 * service and passes the share data as extras; otherwise it sends a spacShareDc action to the
	 * running service, and in both cases SpaceActivity is brought to the front.
	 */
	public static void intoSpacShareDc(String musicInfo, String userInfo) {
		try {
			Intent intent = new Intent(PlayApplication.pApplication,
					SpaceActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			Json json = new Json(userInfo);
			intent.putExtra("skin", json.getInt("skin"));
			if (!hasSpace()) {
				PlayApplication.pApplication.buildSpace();

				intent.putExtra("spacShareMusic", true);
				intent.putExtra("musicInfo", musicInfo);
				intent.putExtra("loginid", json.getString("userid"));
				intent.putExtra("loginname", json.getString("username"));
			} else {
				Json action2 = new Json();
				action2.put("todo", "spacShareDc");
				action2.put("musicInfo", musicInfo);
				action2.put("loginid", json.getString("userid"));
				action2.put("loginname", json.getString("username"));
				SPACE_SERVICE.doAction(action2.toNormalString());
			}
			PlayApplication.pApplication.startActivity(intent);
			PlayApplication.pApplication.overridePendingTransition(
					R.anim.slideinright, R.anim.slideoutleft);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binding is asynchronous, so SPACE_SERVICE is still null right after this returns.
	 */
	public void buildSpace() {
		bindService(new Intent("com.ralnenix.p2m.maincallspace").setPackage(getPackageName()),
				spaceServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * False when the service is unbound or the query fails; otherwise it is the service's "result"
	 * answer.
	 */
	public static boolean hasSpace() {
		boolean result = false;
		if (SPACE_SERVICE != null) {
			try {
				if (SPACE_SERVICE != null) {
					Json action2 = new Json();
					action2.put("todo", "queryExist");
					Json json = new Json(
							SPACE_SERVICE
									.doAction(action2.toNormalString()));
					result = json.getBoolean("result");
				} else {
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Reads isOnline from the showWap preferences with true as the default; false when no instance
	 * is published.
	 */
	public static boolean getIsOnline() {
		if (PlayApplication.pApplication != null) {
			SharedPreferences settings = PlayApplication.pApplication
					.getSharedPreferences("showWap", Context.MODE_PRIVATE);
			return settings.getBoolean("isOnline", true);
		} else {
			return false;
		}
	}

	/**
	 * Empty when no instance is published or no page is stored.
	 */
	public static String getWapUrl() {
		if (PlayApplication.pApplication == null) {
			return "";
		} else {
			SharedPreferences settings = PlayApplication.pApplication
					.getSharedPreferences("showWap", Context.MODE_PRIVATE);
			return settings.getString("wapUrl", "");
		}
	}

	/**
	 * Shows the web view and hides its back button; it loads the stored page only when nothing is
	 * loaded yet, so repeated calls keep the current page.
	 */
	public void loadWapUrl() {
		playDC.web.setVisibility(View.VISIBLE);
		playDC.tomingTv.setVisibility(View.VISIBLE);
		playDC.wabBack.setVisibility(View.GONE);
		
		if (playDC.web.getUrl()==null || playDC.web.getUrl().equals("")) {
			playDC.loadURL(PlayApplication.getWapUrl());
		}
	}
}
