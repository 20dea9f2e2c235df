/*
 * Hosts the whole player UI as one full-screen activity. In onCreate it builds every screen
 * manager as a static singleton, binds the engine services and loads each manager's data on a
 * background task, then shows the main manager. Navigation runs through a static stack of
 * BaseManager. toManager(int) and the to* helpers push a manager unless it is already on top, and
 * ask dcEngine to show one of its views with a mode of 0, 1 or 2. leaveManager pops the stack and
 * restores whatever is now on top, while currentManager separately tracks the manager on screen.
 * The back key on the main screen, the call key and the timer broadcast all end in onDestroy,
 * which tears everything down and exits the process.
 */
package com.ralnenix.player;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralnenix.Utils.Json;
import com.ralnenix.Utils.LogInfo;
import com.ralnenix.Utils.Utils;
import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.InitDC;
import com.ralnenix.engine.DBEngine;
import com.ralnenix.engine.DCEngine;
import com.ralnenix.engine.PostersEngine;
import com.ralnenix.manager.AboutManager;
import com.ralnenix.manager.ActiveManager;
import com.ralnenix.manager.BaoBeiManager;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.manager.BulletinManager;
import com.ralnenix.manager.CategoryDetailManager;
import com.ralnenix.manager.CategoryManager;
import com.ralnenix.manager.DefineManager;
import com.ralnenix.manager.DownloadManager;
import com.ralnenix.manager.FavoritesManager;
import com.ralnenix.manager.FindPassManger;
import com.ralnenix.manager.JVGroupManager;
import com.ralnenix.manager.LocalManager;
import com.ralnenix.manager.LoginManager;
import com.ralnenix.manager.MainManger;
import com.ralnenix.manager.MediaManager;
import com.ralnenix.manager.OriginalManger;
import com.ralnenix.manager.PlayKalaokManager;
import com.ralnenix.manager.PlayManager;
import com.ralnenix.manager.PostersManager;
import com.ralnenix.manager.RegisterManger;
import com.ralnenix.manager.SettingCtrlManager;
import com.ralnenix.manager.SettingSynManager;
import com.ralnenix.manager.SettingsManager;
import com.ralnenix.manager.UpdPassManager;
import com.ralnenix.manager.UserGuideInfoManager;
import com.ralnenix.manager.UserManagementManager;
import com.ralnenix.manager.UserManager;
import com.ralnenix.manager.VideoManger;
import com.ralnenix.model.LocalModel;
import com.ralnenix.p2m.IPlayBinder;
import com.ralnenix.p2m.ISpaceBinder;
import com.ralnenix.widget.TlcyDialog;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Static fields make the activity and every manager reachable from any class without a reference.
 * They are assigned in onCreate, so the static navigation methods must not run before onCreate
 * has.
 */
public class Application extends Activity {

	/**
	 * Back stack of managers, whose bottom entry is normally mainManger. Push sites check peek()
	 * so a manager is never pushed twice in a row, but the same manager can still sit at several
	 * depths, for example main, play, login, play.
	 */
	private static Stack<BaseManager> managerStack = new Stack<BaseManager>();

	/**
	 * The manager whose view is on screen. This can differ from the stack top:
	 * toManager(BaseManager,int) sets it without touching the stack, and toTheLastManager sets it
	 * without showing a view. onKeyDown sends back presses here.
	 */
	public static BaseManager currentManager = null;
	/** The manager that last called back() or quit(). */
	public static BaseManager lastManager;

	/**
	 * Dialog built by the most recent showAlert call; each call replaces it.
	 */
	private static TlcyDialog alert;

	public static MainManger mainManger;

	public static CategoryManager categoryManager;

	public static CategoryDetailManager categoryDetailManager;

	public static BaoBeiManager baoBeiManager;

	public static PostersManager postersManager;

	// 用户管理
	public static UserManager userManager;

	public static DownloadManager downloadManager;
	public static PlayManager playManager;
	public static PlayKalaokManager playKalaokManager;

	public static LocalManager localManager;

	public static LoginManager loginManager;

	public static VideoManger videoManger;
	public static BulletinManager bulletinManager;
	public static OriginalManger originalManger;
	public static RegisterManger registerManger;
	public static UpdPassManager updPassManager;
	public static FindPassManger findPassManger;
	public static SettingsManager settingManager;
	public static SettingCtrlManager settingCtrlManager;
	public static ActiveManager activeManager;
	public static UserManagementManager userMManager;
	public static FavoritesManager favoritesManager;
	public static AboutManager aboutManager;
	public static SettingSynManager settingSynManager;
	public static MediaManager mediaManager;
	public static DefineManager defineManager;
	public static UserGuideInfoManager userGuideInfoManager;

	/**
	 * Set to this activity in onCreate. Static helpers such as intoOtherSpac use it to start
	 * activities and bind services.
	 */
	public static Application application;
	/**
	 * Owns the content view. Every screen change here goes through its showDC(view, mode, from,
	 * to), with the mode 0, 1 or 2 in this class.
	 */
	public static DCEngine dcEngine;
	public static JVGroupManager jVGroupManager;
	
	/**
	 * 通知管理器
	 */
	NotificationManager mNM;
	/**
	 * true:正在调起淘宝登录，false:未调起
	 */
	static boolean isLogining = false;
	/**
	 * Spinner shown by tiemSwithOffReceiver. progressHandler advances it and finally dismisses it.
	 */
	ProgressDialog progress;
	/**
	 * 计时动画用
	 */
	long timeForAnimator;
	
	/**
	 * Shared by showDialog and dismissDialog. dismissDialog dereferences it, so showDialog must
	 * have run at least once first.
	 */
	static ProgressDialog progressDialog;
	/**
	 * 跳转到主管理器
	 */
	public static final int TO_MAIN = 0;
	/**
	 * 跳转播放管理器
	 */
	public static final int TO_PLAY = 1;
	/**
	 * TO节排
	 */
	public static final int TO_JIEPANG = 3;
	/**
	 * 跳转到宝贝管理器
	 */
	public static final int TO_BAOBEI = 4;
	/**
	 * toManager(int) routes this code to postersManager.
	 */
	public static final int TO_GUANGGUANG = 5;
	/**
	 * 跳转分类
	 */
	public static final int TO_CATEGORY = 6;
	/**
	 * Pushes categoryManager like TO_CATEGORY but shows its top view instead of its main view.
	 */
	public static final int TO_CATEGORY_TOP = 7;
	public static final int TO_CATEGORY_DETAIL = 8;
	public static final int TO_BULLETIN = 9;
	public static final int TO_LOGIN = 10;
	public static final int TO_MEDIA = 11;
	public static final int TO_DOWNLOAD = 12;
	public static final int TO_LOCAL = 13;
	public static final int TO_ORIGINAL = 14;
	public static final int TO_VEDIO = 15;
	/**
	 * 自定义列表
	 */
	public static final int TO_DEFINE = 16;
	/**
	 * 键盘控制界面
	 */
	public static final int TO_SETTING_CTRL = 17;
	/**
	 * 同步设置界面
	 */
	public static final int TO_SETTING_SYN = 18;
	/**
	 * 设置
	 */
	public static final int TO_SETTING = 19;
	public static final int TO_ABOUT = 20;
	public static final int TO_ACTIVE = 21;
	public static final int TO_USER = 22;
	/**
	 * Shares activeManager with TO_ACTIVE but shows its probation view.
	 */
	public static final int TO_PROBATION = 23;
	public static final int TO_FINDPASS = 24;
	public static final int TO_REGISTER = 26;
	public static final int TO_UPDPASS = 27;
	public static final int TO_USERMANAGEMENT = 28;
	/**
	 * These codes are only compared for equality in toManager(int). The value 25 is out of
	 * sequence but still unique among the TO_ codes.
	 */
	public static final int TO_KALAOK = 25;
	/**
	 * 宝贝
	 */
	public static final int BACK_BAOBEI_WINDOW = 1;
	/**
	 * 海报
	 */
	public static final int BACK_POSTER_WINDOW = 2;
	/**
	 * 节歪同步设置中的授权登入页
	 */
	public final static int TO_SETTING_SYN_FROMJIEPANG = 30;
	/**
	 * 宝贝同步设置中的授权登入页
	 */
	public final static int TO_SETTING_SYN_FROMBAOBEI = 29;
	/**
	 * 聚划算
	 */
	public static final int TO_JVHUASUAN = 31;
	public static final int TO_SETTING_SKIN = 32;
	// 返回到聚划算界面
	public static final int BACK_JVHUASUAN_WINDOW = 3;

	/**
	 * toManager(int) routes this code to userGuideInfoManager.
	 */
	public final static int TO_USER_GUIDER_INFO = 33;

	/**
	 * The same object as application. Static methods build their dialogs and toasts on it.
	 */
	static Context context;

	/**
	 * 屏幕高
	 */
	private static int screenHeight;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full screen and no title are requested before setContentView further down, because
		// requestWindowFeature fails once content has been set.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The hardware volume keys then adjust the music stream. onKeyDown passes volume keys on
		// to the superclass so this setting takes effect.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		WindowManager manage = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Stored for getLayoutId, which picks a main layout variant by exact height.
		screenHeight = manage.getDefaultDisplay().getHeight();

		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// The static handles are set before the managers and dialogs below are created, because
		// showAlert and the other static helpers build on context.
		application = this;
		context = this;
		// Stops TLCYClearService's worker through its static flag and an interrupt. That service
		// is started by onDestroy, so it may still be running from an earlier exit.
		stopServiceRun(this);
		Utils.doDefaultTaoBaoSid(this);
		Configs.initTypeAndVsersion();
		SharedPreferences sp = getSharedPreferences("TlPrefsFile",
				Context.MODE_PRIVATE);
		// The skin index defaults to 0 when nothing is saved. intoOtherSpac forwards it to
		// SpaceActivity.
		Configs.skin = sp.getInt("skin", 0);
		dcEngine = new DCEngine(application);
		setContentView(dcEngine.getContentView());
		dcEngine.setInitDC(new InitDC(this));
		this.registerReceiver(new CmdForMain(), new IntentFilter(
				CmdForMain.action));
		PlayManager.setIsOnline(false);
		Configs.setWapUrl("");

		// Every manager is constructed here on the UI thread before the task below calls initData
		// on them from a background thread. onPostExecute and the navigation methods depend on
		// these static fields being set.
		mainManger = new MainManger(this);
		categoryManager = new CategoryManager(this);
		categoryDetailManager = new CategoryDetailManager(this);
		userManager = new UserManager(this);
		playManager = new PlayManager(this);
		downloadManager = new DownloadManager(this);
		playKalaokManager = new PlayKalaokManager(this);
		mediaManager = new MediaManager(this);
		localManager = new LocalManager(this);
		defineManager = new DefineManager(this);
		loginManager = new LoginManager(this);
		registerManger = new RegisterManger(this);
		findPassManger = new FindPassManger(this);
		updPassManager = new UpdPassManager(this);
		videoManger = new VideoManger(this);
		originalManger = new OriginalManger(this);
		favoritesManager = new FavoritesManager(this);
		activeManager = new ActiveManager(this);
		userMManager = new UserManagementManager(this);
		userMManager = new UserManagementManager(this);
		settingManager = new SettingsManager(this);
		aboutManager = new AboutManager(this);
		settingSynManager = new SettingSynManager(this);
		settingCtrlManager = new SettingCtrlManager(this);
		userGuideInfoManager = new UserGuideInfoManager(this);
		postersManager = new PostersManager(this);
		baoBeiManager = new BaoBeiManager(this);
		jVGroupManager = new JVGroupManager(this);
		bulletinManager = new BulletinManager(this);
		
		/**
		 * 定时退出广播
		 */
		registerReceiver(tiemSwithOffReceiver, new IntentFilter(
				Configs.SETTING_SWITCHOFF_INTENT_ACTION));

		// BIND_AUTO_CREATE starts each engine service if needed and keeps it alive while bound.
		// setPackage restricts the implicit action to this app's own package. onDestroy unbinds
		// these four engine connections.
		bindService(new Intent("com.ralnenix.engine.playermacengine").setPackage(getPackageName()),
				macEngineConnection, Context.BIND_AUTO_CREATE);
		bindService(new Intent("com.ralnenix.engine.playermp3engine").setPackage(getPackageName()),
				mp3EngineConnection, Context.BIND_AUTO_CREATE);
		bindService(new Intent("com.ralnenix.engine.playerotherengine").setPackage(getPackageName()),
				otherEngineConnection, Context.BIND_AUTO_CREATE);
		bindService(new Intent("com.ralnenix.engine.playerrecengine").setPackage(getPackageName()),
				recEngineConnection, Context.BIND_AUTO_CREATE);
		// This is the only binding that hands on its binder: playBinderConnection gives it to
		// playManager once connected, which happens after onCreate has returned.
		bindService(new Intent("com.ralnenix.p2m.maincallplayer").setPackage(getPackageName()),
				playBinderConnection, Context.BIND_AUTO_CREATE);
		// Start time for the splash delay. doInBackground sleeps until at least 1000 ms have
		// passed since this point.
		timeForAnimator = System.currentTimeMillis();
		sp = context.getSharedPreferences("tongbuUsers",
				Context.MODE_APPEND);
		sp.edit().putString("taoBaoUser", "true").commit();

		// doInBackground always returns null, so onPostExecute receives null and ignores it. The
		// first screen is built in onPostExecute on the UI thread.
		AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					// Creates the app folder before the lyric and music folders. mkdir makes only
					// one level, so this order matters if those folders lie inside the first.
					File file = new File(Configs.tlcyPath);
					if (!file.isDirectory()) {
						file.mkdir();
					}
					file = new File(Configs.tlcyLrcPath);
					if (!file.isDirectory()) {
						file.mkdir();
					}

					file = new File(Configs.tlcyMusicPath);
					if (!file.isDirectory()) {
						file.mkdir();
					}

					DBEngine.create();
					mainManger.initData();
					categoryManager.initData();
					categoryDetailManager.initData();
					userManager.initData();
					playManager.initData();
					downloadManager.initData();
					playKalaokManager.initData();
					mediaManager.initData();
					localManager.initData();
					defineManager.initData();
					loginManager.initData();
					registerManger.initData();
					findPassManger.initData();
					updPassManager.initData();
					videoManger.initData();
					originalManger.initData();
					bulletinManager.initData();
					favoritesManager.initData();
					activeManager.initData();
					userMManager.initData();
					settingManager.initData();
					aboutManager.initData();
					settingSynManager.initData();
					settingCtrlManager.initData();
					userGuideInfoManager.initData();
					// Example: if setup took 300 ms, the thread sleeps 700 ms, so the splash lasts
					// at least one second. If setup took over 1000 ms, there is no sleep.
					long t = System.currentTimeMillis() - timeForAnimator;
					if (t < 1000) {
						Thread.sleep(1000 - t);
					}

				} catch (Exception ex) {
					// An exception anywhere above skips every later initData call and the splash
					// sleep. onPostExecute still runs and shows the main screen.
					ex.printStackTrace();
				}

				return null;
			}

			protected void onPostExecute(String result) {

				SharedPreferences spr = getSharedPreferences("rempassword",
						Context.MODE_PRIVATE);
				// The flag is stored as a string. Anything other than "true", including a missing
				// key, leads to the user check instead of auto-login.
				String status = spr.getString("isAutoLogin", "false");

				if (status.equals("true")) {
					// The return value is unused. The next line relies on loginManager.mainDC
					// being non-null after this call, and the field is cleared once login has been
					// started.
					loginManager.getMainDC();
					loginManager.mainDC.login(new Message());
					loginManager.mainDC = null;
				} else {
					// checkUser runs on a new plain thread, off the UI thread.
					new Thread() {
						public void run() {
							userManager.checkUser();
						};
					}.start();
				}
				BaseDC baseDC = mainManger.getMainDC();
				// mainManger becomes the bottom of the stack and the current manager before any
				// navigation, so a back press on it opens the exit dialog.
				managerStack.push(mainManger);
				dcEngine.showDC(baseDC, 0, mainManger, mainManger);
				currentManager = mainManger;
				// 如果是第一次进入登录淘宝
				if (PostersEngine.isFirst()) {
					new Thread() {
						public void run() {
							loginTaoBao();
						};
					}.start();
				}

			}
		};

		// There are three outcomes. With a card and free space, loading runs normally. With no
		// card, loading never starts and a dialog's OK calls onDestroy. With a card but too little
		// space, loading runs and a dialog offers onDestroy through its second listener slot, the
		// opposite slot from showExit.
		if ((Utils.isSDCard() && Utils.isSDCardFree())) {

			task.execute();
		} else if (!Utils.isSDCard()) { // 如果没有插入sd卡
			TlcyDialog dialog = new TlcyDialog(context);
			dialog.setTitleText(context.getString(R.string.userTip));
			dialog.setMessageText(context.getString(R.string.noSDCARD));
			dialog.setOnlyOkPositiveMethod(getString(R.string.userTipOk),
					new TlcyDialog.TlcyDialogListener() {
						@Override
						public void onClick() {
							onDestroy();
						}
					});
			dialog.show();

		} else { // sd卡空间不足

			task.execute();

			TlcyDialog dialog = new TlcyDialog(context);
			dialog.setTitleText(context.getString(R.string.userTip));
			String msg = getString(R.string.noSDCARDmem)
					+ getString(R.string.noSDCARDmemConfirm);
			dialog.setMessageText(msg);
			dialog.setPositiveMethod(getString(R.string.userTipOk),
					getString(R.string.userTipCancel), null,
					new TlcyDialog.TlcyDialogListener() {
						@Override
						public void onClick() {
							onDestroy();
						}
					});
			dialog.show();
		}

	}

	/**
	 * Menu and volume keys go to the superclass, and every other key is consumed by returning
	 * true, whether or not it is handled. Back closes the guide toast and then opens the exit
	 * dialog on the main screen, or elsewhere asks the current manager to go back. The call key
	 * asks to quit.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			b = super.onKeyDown(keyCode, event);
		} else if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
				&& keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (userGuideInfoManager.all_toast != null) {
					userGuideInfoManager.all_toast.cancel();
				}
				if (currentManager != null) {
					if (currentManager == mainManger) {
						showExit();
					} else {

						// A back press is acted on only when more than 500 ms have passed since
						// the last accepted one and dcEngine reports no running animation.
						// Example: presses 300 ms apart trigger back() only once.
						if (Math.abs(System.currentTimeMillis() - lastKeyDown) > 500
								&& dcEngine.notAnimition()) {
							// 两次返回键间隔须超过500ms才执行
							lastKeyDown = System.currentTimeMillis();
							// The karaoke manager goes back through its own back-button click
							// handler rather than back().
							if (currentManager == playKalaokManager) {
								currentManager.onClicked(R.id.back);
							} else {
								currentManager.back();
							}
						}
					}
				}
			} else if (keyCode == KeyEvent.KEYCODE_CALL) {

				// The listener sits in the first slot, so confirming the dialog calls onDestroy
				// and ends the process.
				TlcyDialog dialog = new TlcyDialog(context);
				dialog.setTitleText(context.getString(R.string.userTip));
				dialog.setMessageText(getString(R.string.callTip));
				dialog.setPositiveMethod(getString(R.string.userTipOk),
						getString(R.string.userTipCancel),
						new TlcyDialog.TlcyDialogListener() {
							@Override
							public void onClick() {
								onDestroy();
							}
						}, null);

				dialog.show();

			}
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	/**
	 * 用来限制两次keydown之间至少间隔500ms，防止一次按键被执行2次。
	 */
	long lastKeyDown=0L;

	@Override
	protected void onResume() {
		super.onResume();

		Utils.updateNotify(this, application.getClass());
		LogInfo.LogOut(this.getClass().getName() + "onResume");
		// Resetting the time here makes onKeyDown ignore a back press in the first 500 ms after
		// resuming.
		lastKeyDown=System.currentTimeMillis();
	}

	/**
	 * Menu and search key events are consumed at dispatch, before onKeyDown or any view receives
	 * them.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
				|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * All trackball input is consumed and ignored.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return true;
	}

	@Override
	protected void onStop() {
		// Karaoke stops whenever the activity leaves the screen, before the superclass step runs.
		playKalaokManager.justStopKalaOk();
		super.onStop();
	}

	/**
	 * 服务连接停掉
	 * 
	 * @param context
	 */
	public void stopServiceRun(Context context) {
		// Clears the static run flag first, then interrupts TLCYClearService's thread if there is
		// one. A failure to interrupt is ignored.
		TLCYClearService.isGoOn = false;
		if (TLCYClearService.thread != null) {
			try {
				TLCYClearService.thread.interrupt();
			} catch (Exception ex) {
			}
		}
	}

	TlcyDialog exitDialog = null;

	/**
	 * Confirming saves the timer setting as "00:00" and then calls onDestroy. Cancel has no
	 * listener and just closes the dialog.
	 */
	void showExit() {
		exitDialog = new TlcyDialog(context);
		exitDialog.setTitleText(context.getString(R.string.userTip));
		exitDialog.setMessageText(context.getString(R.string.exitTip));
		exitDialog.setPositiveMethod(context.getString(R.string.userTipOk),
				context.getString(R.string.userTipCancel),
				new TlcyDialog.TlcyDialogListener() {

					@Override
					public void onClick() {
						settingManager.savaSettingTime("00:00");
						onDestroy();
					}
				}, null);
		if (!exitDialog.isShowing())
			exitDialog.show();
	}

	/**
	 * The four engine connections keep no binder. Being bound is what keeps those services running
	 * while the activity lives.
	 */
	ServiceConnection macEngineConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// 连接成功，服务被绑定
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

	};

	ServiceConnection mp3EngineConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// 连接成功，服务被绑定
		}

	};

	ServiceConnection otherEngineConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// 连接成功，服务被绑定
		}

	};
	ServiceConnection recEngineConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// 连接成功，服务被绑定
		}

	};

	@Override
	public void onDestroy() {
		try {
			finishSpace();
			settingManager.offSettingTime();
			Intent i = new Intent(this, TLCYClearService.class);
			startService(i);
			unregisterReceiver(tiemSwithOffReceiver);
			mNM.cancel(R.layout.main);
			unbindService(macEngineConnection);
			unbindService(mp3EngineConnection);
			unbindService(otherEngineConnection);
			unbindService(recEngineConnection);

			Intent intent_switchoff = new Intent(CmdForPlay.action);
			intent_switchoff.putExtra("todo", 0);
			sendBroadcast(intent_switchoff);
			super.onDestroy();
		} catch (Exception ex) {
		}
		// Reached even when a step above threw, so every path through onDestroy ends the process.
		System.exit(0);
	}

	// 被系统回收后恢复时直接结束进程
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Instead of restoring state, the activity finishes, runs the full onDestroy teardown and
		// kills its own process. The System.exit inside onDestroy normally ends the process before
		// killProcess is reached.
		super.onRestoreInstanceState(savedInstanceState);
		finish();
		onDestroy();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Only R.layout.main has variants: a screen height of exactly 854 gives main_854, and exactly
	 * 400 gives main_400. Any other height or id comes back unchanged. Example: R.layout.main on a
	 * 480-pixel-high screen returns R.layout.main.
	 */
	public static int getLayoutId(int id) {
		int viewId = id;
		if (id == R.layout.main) {
			if (screenHeight == 854) {
				viewId = R.layout.main_854;
			}
			if (screenHeight == 400) {
				viewId = R.layout.main_400;
			}
		}
		return viewId;
	}

	/**
	 * Needs context from onCreate. Each call builds a new dialog with only an OK button.
	 */
	public static void showAlert(String msg) {
		alert = new TlcyDialog(context);
		alert.setMessageText(msg);
		alert.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
		alert.show();

	}

	/**
	 * Null until spaceBinderConnection connects after buildSpace, and set back to null on
	 * disconnect. Every space helper checks it, either directly or through hasSpace.
	 */
	public static ISpaceBinder SPACE_SERVICE;

	/**
	 * Saves the timer setting as "00:00", shows a cancelable spinner and starts progressHandler
	 * ticking. Dismissing the spinner, whether by the handler or by the user cancelling it, calls
	 * onDestroy.
	 */
	private final BroadcastReceiver tiemSwithOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			settingManager.savaSettingTime("00:00");
			progress = new ProgressDialog(context);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setIndeterminate(false);
			progress.setTitle("提醒");
			progress.setMessage("定时时间到，程序正在退出...");
			progress.setCancelable(true);
			progress.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					onDestroy();
				}
			});
			progress.setMax(3);
			progress.setProgress(1);
			progress.show();
			progressHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * Counts ticks for progressHandler. It starts at 0 and is never reset, so the countdown runs
	 * once per process.
	 */
	public int progressValue = 0;

	/**
	 * Each message adds one tick and reposts itself 100 ms later. At 100 ticks it dismisses the
	 * spinner. Example: starting from 0, that takes about 100 × 100 ms, or 10 seconds, before
	 * exit.
	 */
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressValue == 100) {
				progress.dismiss();
			} else {
				progressValue++;
				progress.incrementProgressBy(1);
				progressHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};

	/**
	 * 连接淘宝登录
	 */
	public static void loginTaoBao() {
		// Runs only after onCreate has set application, while no other call is in progress, and
		// when Configs.baobei or Configs.poster equals 1.
		if (application != null && !isLogining
				&& (Configs.baobei == 1 || Configs.poster == 1)) {
			isLogining = true;
			// 随机数用来决定随机调用
			long index = System.currentTimeMillis() % 3;
			if (index == 0) {
				loginByBB();
			} else {
				if (index == 1) {
					loginByHB();
				} else {
					loginByYG();
				}
			}
			// Cleared after the chosen test returns, so the flag guards only while that call runs.
			isLogining = false;
		}
	}

	/**
	 * 宝贝登录
	 */
	private static void loginByBB() {
		baoBeiManager.toConnTest();
	}

	/**
	 * 海报登录
	 */
	private static void loginByHB() {
		postersManager.toConnTest();
	}

	/**
	 * 聚划算登录
	 */
	private static void loginByYG() {
		jVGroupManager.toConnTest();
	}

	/**
	 * 从淘宝界面回来
	 */
	public static void toTheLastManager(int type) {
		// Pops the top manager and sends it MSG_BACK_OUT_END, then makes the new top current
		// without showing any view. The type then lets the matching manager continue through
		// toNext. At least two entries are needed, because peek on an emptied stack throws.
		managerStack.pop().sendEmptyMessage(BaseManager.MSG_BACK_OUT_END);
		currentManager = managerStack.peek();
		switch (type) {
		case BACK_BAOBEI_WINDOW:
			baoBeiManager.toNext();
			break;
		case BACK_POSTER_WINDOW:
			postersManager.toNext();
			break;
		case BACK_JVHUASUAN_WINDOW:
			jVGroupManager.toNext();
			break;

		default:
			break;
		}

	}

	/**
	 * Modes 0 and 1 show the manager's main view and mode 2 its last view; the mode is also passed
	 * on to showDC. The stack is not touched here, so callers push first. Any other mode changes
	 * nothing, and a null view still makes the manager current.
	 */
	protected static void toManager(BaseManager baseManager, int rightleft) {
		if (rightleft == 0) {
			BaseDC baseDC = baseManager.getMainDC();
			if (baseDC != null)
				dcEngine.showDC(baseDC, 0, currentManager, baseManager);

			currentManager = baseManager;
		} else if (rightleft == 1) {
			BaseDC baseDC = baseManager.getMainDC();
			if (baseDC != null)
				dcEngine.showDC(baseDC, 1, currentManager, baseManager);

			currentManager = baseManager;
		} else if (rightleft == 2) {
			BaseDC baseDC = baseManager.getLastDC();
			if (baseDC != null)
				dcEngine.showDC(baseDC, 2, currentManager, baseManager);

			currentManager = baseManager;
		}

	}

	/**
	 * An empty stack is seeded with mainManger so that peek below cannot throw. Most cases push
	 * the target only if it is not already on top, then show it. Several targets are skipped
	 * entirely when settingManager.isOnlyLocation() is true. TO_MAIN and unknown codes change
	 * nothing.
	 */
	public static void toManager(int msg) {
		if (managerStack.size() == 0) {
			managerStack.push(mainManger);
		}
		switch (msg) {
		case TO_MAIN:
			break;
		case TO_PLAY:
			if (managerStack.peek() != playManager) {
				managerStack.push(playManager);
			}
			toManager(playManager, 1);
			break;
		case TO_KALAOK:
			if (managerStack.peek() != playKalaokManager) {
				managerStack.push(playKalaokManager);
			}
			toManager(playKalaokManager, 1);
			break;
		// Shows nothing itself. It only redirects to login with a toast when not restricted to
		// local use and not logged in.
		case TO_JIEPANG:
			if (!settingManager.isOnlyLocation() && !Configs.isLogin) {
				toManager(TO_LOGIN);
				Toast.makeText(context, "请先登录...", Toast.LENGTH_LONG).show();
			}
			break;
		case TO_JVHUASUAN:
			if (!settingManager.isOnlyLocation()) {
				if (managerStack.peek() != jVGroupManager) {
					managerStack.push(jVGroupManager);
				}
				toManager(jVGroupManager, 1);
			}
			break;
		case TO_BAOBEI:
			if (!settingManager.isOnlyLocation()) {
				if (managerStack.peek() != baoBeiManager) {
					managerStack.push(baoBeiManager);
				}
				// Uses mode 0 like TO_GUANGGUANG, where most other cases use mode 1.
				toManager(baoBeiManager, 0);
			}
			break;
		case TO_GUANGGUANG:
			if (!settingManager.isOnlyLocation()) {
				if (managerStack.peek() != postersManager) {
					managerStack.push(postersManager);
				}
				toManager(postersManager, 0);
			}
			break;
		case TO_CATEGORY:
			if (!settingManager.isOnlyLocation()) {
				if (managerStack.peek() != categoryManager) {
					managerStack.push(categoryManager);
				}
				toManager(categoryManager, 1);
			}
			break;
		case TO_CATEGORY_TOP:
			if (!settingManager.isOnlyLocation()) {
				if (managerStack.peek() != categoryManager) {
					managerStack.push(categoryManager);
				}
				// Calls showDC directly with the top view, bypassing toManager(BaseManager,int).
				BaseDC baseDC = categoryManager.getTopDC();
				dcEngine.showDC(baseDC, 1, currentManager, categoryManager);

				currentManager = categoryManager;
			}
			break;
		case TO_CATEGORY_DETAIL:
			if (!settingManager.isOnlyLocation()) {
				if (managerStack.peek() != categoryDetailManager) {
					managerStack.push(categoryDetailManager);
				}
				toManager(categoryDetailManager, 1);
			}
			break;
		case TO_BULLETIN:
			if (managerStack.peek() != bulletinManager) {
				managerStack.push(bulletinManager);
			}
			toManager(bulletinManager, 1);
			break;
		case Application.TO_LOGIN:
			if (managerStack.peek() != loginManager) {
				managerStack.push(loginManager);
			}
			toManager(loginManager, 1);
			break;
		case Application.TO_MEDIA:
			if (managerStack.peek() != mediaManager) {
				managerStack.push(mediaManager);
			}
			toManager(mediaManager, 1);
			break;
		case Application.TO_DOWNLOAD:
			if (managerStack.peek() != downloadManager) {
				managerStack.push(downloadManager);
			}
			toManager(downloadManager, 1);
			break;
		case Application.TO_LOCAL:
			if (managerStack.peek() != localManager) {
				managerStack.push(localManager);
			}
			toManager(localManager, 1);
			break;
		case Application.TO_DEFINE:
			if (managerStack.peek() != defineManager) {
				managerStack.push(defineManager);
			}
			toManager(defineManager, 1);
			break;
		case Application.TO_ORIGINAL:
			if (managerStack.peek() != originalManger) {
				managerStack.push(originalManger);
			}
			toManager(originalManger, 1);
			break;
		case Application.TO_VEDIO:
			if (managerStack.peek() != videoManger) {
				managerStack.push(videoManger);
			}
			toManager(videoManger, 1);
			break;
		case Application.TO_SETTING_CTRL:
			if (managerStack.peek() != settingCtrlManager) {
				managerStack.push(settingCtrlManager);
			}
			toManager(settingCtrlManager, 1);
			break;
		case Application.TO_SETTING_SYN:
			if (managerStack.peek() != settingSynManager) {
				managerStack.push(settingSynManager);
			}
			toManager(settingSynManager, 1);
			break;
		case Application.TO_SETTING:
			if (managerStack.peek() != settingManager) {
				managerStack.push(settingManager);
			}
			toManager(settingManager, 1);
			break;
		case Application.TO_ABOUT:
			if (managerStack.peek() != aboutManager) {
				managerStack.push(aboutManager);
			}
			toManager(aboutManager, 1);
			break;
		case Application.TO_ACTIVE:
			if (managerStack.peek() != activeManager) {
				managerStack.push(activeManager);
			}
			toManager(activeManager, 1);
			break;
		case Application.TO_USER:
			if (managerStack.peek() != userManager) {
				managerStack.push(userManager);
			}
			toManager(userManager, 1);
			break;
		case Application.TO_PROBATION:
			if (managerStack.peek() != activeManager) {
				managerStack.push(activeManager);
			}
			// Same stack handling as TO_ACTIVE, but the probation view is shown instead of the
			// main view.
			BaseDC baseDC = activeManager.showProbationDC();
			dcEngine.showDC(baseDC, 1, currentManager, activeManager);
			currentManager = activeManager;
			break;
		case Application.TO_FINDPASS:
			if (managerStack.peek() != findPassManger) {
				managerStack.push(findPassManger);
			}
			toManager(findPassManger, 1);
			break;
		case Application.TO_REGISTER:
			if (managerStack.peek() != registerManger) {
				managerStack.push(registerManger);
			}
			toManager(registerManger, 1);
			break;
		case Application.TO_UPDPASS:
			if (managerStack.peek() != updPassManager) {
				managerStack.push(updPassManager);
			}
			toManager(updPassManager, 1);
			break;
		case Application.TO_USERMANAGEMENT:
			if (managerStack.peek() != userMManager) {
				managerStack.push(userMManager);
			}
			toManager(userMManager, 1);
			break;
		case Application.TO_SETTING_SYN_FROMBAOBEI:
			if (managerStack.peek() != settingSynManager) {
				managerStack.push(settingSynManager);
			}
			// Both settingSynManager entry codes push the same manager and differ only in which of
			// its views is shown.
			BaseDC baseDC1 = settingSynManager.showSettingTaobLoginFromBaobei();

			dcEngine.showDC(baseDC1, 1, currentManager, settingSynManager);
			currentManager = settingSynManager;
			break;
		case Application.TO_SETTING_SYN_FROMJIEPANG:
			if (managerStack.peek() != settingSynManager) {
				managerStack.push(settingSynManager);
			}
			BaseDC baseDC2 = settingSynManager
					.showSettingSynJiepPangDCFromJiePang();

			dcEngine.showDC(baseDC2, 1, currentManager, settingSynManager);
			currentManager = settingSynManager;
			break;
		case TO_USER_GUIDER_INFO:
			if (managerStack.peek() != userGuideInfoManager) {
				managerStack.push(userGuideInfoManager);
			}
			toManager(userGuideInfoManager, 1);
			break;
		default:
			break;
		}

	}

	/**
	 * Pops the current entry, then reveals what is now on top. Karaoke restores itself, the player
	 * is shown through backToPlayDC, and any other manager gets mode 2, its last view. An empty
	 * stack falls back to the main view. Exceptions are swallowed.
	 */
	public static void leaveManager() {
		try {
			if (managerStack.size() != 0) {
				managerStack.pop();

			} else {
				BaseDC baseDC = mainManger.getMainDC();
				if (baseDC != null)
					dcEngine.showDC(baseDC, 0, currentManager, mainManger);

				currentManager = mainManger;

			}
			if (managerStack.size() != 0) {
				BaseManager baseManager = managerStack.peek();

				if (baseManager == playKalaokManager) {
					playKalaokManager.restore();
				} else if (baseManager == playManager) {
					// currentManager is still the manager being left here, so the delayed
					// MSG_BACK_OUT_END reaches it 500 ms later, after the player has been shown.
					currentManager.sendMessageDelayed(currentManager
							.obtainMessage(BaseManager.MSG_BACK_OUT_END), 500l);
					playManager.backToPlayDC();
					currentManager = playManager;
				} else {
					toManager(baseManager, 2);
				}
			} else {
				BaseDC baseDC = mainManger.getMainDC();
				if (baseDC != null)
					dcEngine.showDC(baseDC, 0, currentManager, mainManger);

				currentManager = mainManger;
			}
		} catch (Exception ex) {
		}
	}

	public static void spaceStartPlay1() {
		if (SPACE_SERVICE != null) {
			try {
				Json json = new Json();
				json.put("todo", "starplay1");
				json.put("typeAndVsersion", Configs.typeAndVsersion);
				SPACE_SERVICE.doAction(json.toNormalString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static void spaceStartPlay2() {
		if (SPACE_SERVICE != null) {
			try {
				Json json = new Json();
				json.put("todo", "starplay2");
				SPACE_SERVICE.doAction(json.toNormalString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Binding is asynchronous, so SPACE_SERVICE stays null until spaceBinderConnection is called
	 * back.
	 */
	public void buildSpace() {
		bindService(new Intent("com.ralnenix.p2m.maincallspace").setPackage(getPackageName()),
				spaceBinderConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Without a live space, it binds the service and passes the target user and the login data to
	 * SpaceActivity as extras. With one, it sends an intoSpace command to the service and starts
	 * SpaceActivity with only the skin extra. loginid is the userid field of
	 * Configs.typeAndVsersion parsed as JSON.
	 */
	public static void intoOtherSpac(String userid, String userName) {
		Intent i = new Intent(application, SpaceActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		i.putExtra("skin", Configs.skin);
		if (!hasSpace()) {
			application.buildSpace();
			i.putExtra("other", true);
			i.putExtra("userid", userid);
			i.putExtra("username", userName);
			i.putExtra("loginname", Configs.userName);
			i.putExtra("typeAndVsersion", Configs.typeAndVsersion);
			Json j = new Json(Configs.typeAndVsersion);
			i.putExtra("loginid", j.getString("userid"));
		} else {
			try {
				Json json = new Json();
				json.put("todo", "intoSpace");
				json.put("other", true);
				json.put("userid", userid);
				json.put("username", userName);
				SPACE_SERVICE.doAction(json.toNormalString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		application.startActivity(i);
		// The slide animation is set right after startActivity, which overridePendingTransition
		// requires.
		application.overridePendingTransition(R.anim.slideinright,
				R.anim.slideoutleft);
	}

	/**
	 * Sends queryExist and returns the response's result boolean. Returns false when the service
	 * is unbound or the call throws.
	 */
	public static boolean hasSpace() {
		boolean b = false;
		if (SPACE_SERVICE != null) {
			try {
				if (SPACE_SERVICE != null) {
					Json json = new Json();
					json.put("todo", "queryExist");
					Json response = new Json(SPACE_SERVICE.doAction(json
							.toNormalString()));
					if (response.getBoolean("result")) {
						b = true;
					} else
						b = false;
				} else {
					b = true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return b;
	}

	public static boolean hasJiePang() {
		if (managerStack != null && managerStack.size() > 0) {
		}
		return false;
	}

	/**
	 * Compares with the stack top, not currentManager, and the two can differ. Returns false on an
	 * empty stack.
	 */
	public static boolean isNowManager(BaseManager baseManager) {
		if (managerStack != null && managerStack.size() > 0) {
			if (managerStack.peek() == baseManager) {
				return true;
			}

		}
		return false;
	}

	/**
	 * The isEmpty check lets this run before the stack is seeded. Mode 0 shows the main view.
	 */
	public static void toCgDetail_from_space() {
		if (managerStack.isEmpty()
				|| managerStack.peek() != categoryDetailManager) {
			managerStack.push(categoryDetailManager);
		}
		toManager(categoryDetailManager, 0);
	}

	/**
	 * Sends MSG_BACK_OUT_END to each stacked manager except the current and main ones, then resets
	 * the stack to mainManger alone and shows its main view. A manager stacked twice receives the
	 * message twice.
	 */
	public static void toMain_from_space() {
		Iterator<BaseManager> iter = managerStack.iterator();
		while (iter.hasNext()) {
			BaseManager baseManager = iter.next();
			if (baseManager != currentManager && baseManager != mainManger) {

				baseManager.sendEmptyMessage(BaseManager.MSG_BACK_OUT_END);
			}
		}
		managerStack.clear();
		managerStack.push(mainManger);
		BaseDC baseDC = mainManger.getMainDC();
		if (baseDC != null)
			dcEngine.showDC(baseDC, 0, currentManager, mainManger);

		currentManager = mainManger;
	}

	/**
	 * Updates only the stack and currentManager. No view is shown here.
	 */
	public static void toPlay() {
		if (managerStack.isEmpty() || managerStack.peek() != playManager) {
			managerStack.push(playManager);
		}
		currentManager = playManager;
	}

	/**
	 * Like toPlay, for the karaoke manager.
	 */
	public static void toKalaOk() {
		if (managerStack.isEmpty()
				|| managerStack.peek() != playKalaokManager) {
			managerStack.push(playKalaokManager);
		}
		currentManager = playKalaokManager;
	}	

	/**
	 * Performs the same steps as toMain_from_space.
	 */
	public static void toMainManager() {
		Iterator<BaseManager> iter = managerStack.iterator();
		while (iter.hasNext()) {
			BaseManager baseManager = iter.next();
			if (baseManager != currentManager && baseManager != mainManger) {

				baseManager.sendEmptyMessage(BaseManager.MSG_BACK_OUT_END);
			}
		}
		managerStack.clear();
		managerStack.push(mainManger);
		BaseDC baseDC = mainManger.getMainDC();
		if (baseDC != null)
			dcEngine.showDC(baseDC, 0, currentManager, mainManger);

		currentManager = mainManger;
	}

	// 从播放界面来，或栈中没有分类界面时，回到主界面
	public static void quitToMainFromSpace() {
		// Does nothing when the stack is exactly mainManger alone. Otherwise it returns to main if
		// playManager is anywhere in the stack, or if categoryManager is not. Example: main,
		// category, detail stays as is, while main, category, play is reset.
		if (managerStack.size() != 1 || managerStack.peek() != mainManger) {
			boolean fromPlay = false;
			Iterator<BaseManager> iter = managerStack.iterator();
			while (iter.hasNext()) {
				BaseManager baseManager = iter.next();
				if (baseManager == playManager) {
					fromPlay = true;
				}
			}
			if (!fromPlay) {
				iter = managerStack.iterator();
				boolean fromCourse = false;
				while (iter.hasNext()) {
					BaseManager baseManager = iter.next();
					if (baseManager == categoryManager) {
						fromCourse = true;
						break;
					}
				}
				if (!fromCourse) {
					toMain_from_space();
				}

			} else {
				toMain_from_space();
			}
		}
	}

	/**
	 * Shows login's main view with mode 0, after pushing it unless it is already on top.
	 */
	public static void toLoginManager() {
		if (managerStack.isEmpty() || managerStack.peek() != loginManager) {
			managerStack.push(loginManager);
		}
		BaseDC baseDC = loginManager.getMainDC();
		dcEngine.showDC(baseDC, 0, currentManager, loginManager);
		currentManager = loginManager;
	}

	/**
	 * 导航到自定义列表
	 * 
	 * @param addSongs
	 */
	public static void toDefineAdd(List<LocalModel> addSongs) {
		// The songs list is handed to defineManager, which builds the view shown here with mode 1.
		if (managerStack.isEmpty() || managerStack.peek() != defineManager) {
			managerStack.push(defineManager);
		}
		BaseDC baseDC = defineManager.enterDefineAddSongsDC(addSongs);
		dcEngine.showDC(baseDC, 1, currentManager, defineManager);
		currentManager = defineManager;
	}

	/**
	 * 导航到自定义列表
	 * 
	 * @param addSongs
	 */
	public static void toDefineSongs(List<LocalModel> addSongs) {
		if (managerStack.isEmpty() || managerStack.peek() != defineManager) {
			managerStack.push(defineManager);
		}
		BaseDC baseDC = defineManager.enterDefineSongsDC(addSongs);
		dcEngine.showDC(baseDC, 1, currentManager, defineManager);
		currentManager = defineManager;
	}

	/**
	 * 导航到自定义列表
	 */
	public static void toDefineAddSongs() {
		// Pushes without checking the top, so repeated calls stack defineManager more than once.
		managerStack.push(defineManager);
		BaseDC baseDC = defineManager.getDefineAddDC();
		dcEngine.showDC(baseDC, 1, currentManager, defineManager);
		currentManager = defineManager;
	}

	/**
	 * Coming from registration, the register manager is popped and sent MSG_BACK_OUT_END. Login is
	 * then shown with mode 2, its last view, and given the name through mainDC.onReg, which needs
	 * loginManager.mainDC to be set.
	 */
	public static void toLogin(String name) {
		if (!managerStack.isEmpty() && managerStack.peek() == registerManger) {
			managerStack.pop();
			registerManger.sendEmptyMessage(BaseManager.MSG_BACK_OUT_END);
		}
		if (managerStack.isEmpty() || managerStack.peek() != loginManager) {
			managerStack.push(loginManager);
		}

		toManager(loginManager, 2);
		loginManager.mainDC.onReg(name);
	}

	public static void tolocalAudio(boolean isSpecial) {
		if (managerStack.isEmpty() || managerStack.peek() != localManager) {
			managerStack.push(localManager);
		}
		// Shows the local audio view with mode 1 and makes localManager current.
		BaseDC baseDC = localManager.getLocalAudioDC();
		dcEngine.showDC(baseDC, 1, currentManager, localManager);
		currentManager = localManager;

	}

	/**
	 * type is passed straight on as the toManager mode, so only 0, 1 or 2 shows anything. Without
	 * a login, it redirects to login with a toast.
	 */
	public static void toTaoBaoWithSpecilType(int type) {
		if (!settingManager.isOnlyLocation()) {

			if (!Configs.isLogin) {
				toManager(TO_LOGIN);
				Toast.makeText(context, "请先登录...", Toast.LENGTH_LONG).show();
			} else {
				if (managerStack.peek() != baoBeiManager) {
					managerStack.push(baoBeiManager);
				}
				toManager(baoBeiManager, type);
			}
		}
	}

	/**
	 * Builds a new spinner dialog on each call and stores it for dismissDialog.
	 */
	public static void showDialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setMessage("正在请求数据.....");
		progressDialog.setMax(1000);
		progressDialog.setProgress(1);
		progressDialog.show();
	}

	public static void dismissDialog() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

	/**
	 * Returns true only when the exit command was sent without throwing.
	 */
	public static boolean finishSpace() {
		boolean hasBack = false;
		try {
			if (SPACE_SERVICE != null) {
				Json json = new Json();
				json.put("todo", "exit");
				SPACE_SERVICE.doAction(json.toNormalString());
				hasBack = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return hasBack;
	}

	/**
	 * The only place SPACE_SERVICE is assigned. The disconnect callback clears it, so the space
	 * helpers stop calling it.
	 */
	ServiceConnection spaceBinderConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			SPACE_SERVICE = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// 这里返回给 SPACE_SERVICE 的是唯一的ISpaceBinder
			SPACE_SERVICE = ISpaceBinder.Stub.asInterface(service);
		}

	};
	/**
	 * Gives the play service's interface to playManager. A disconnect leaves the interface in
	 * place.
	 */
	ServiceConnection playBinderConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			playManager.setService(IPlayBinder.Stub.asInterface(service));
		}

	};

}
