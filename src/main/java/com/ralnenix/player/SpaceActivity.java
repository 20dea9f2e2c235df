/*
 * Hosts the user's space screen. onCreate reads the login id and the mode extras from the
 * launching intent and configures a MySpaceManager. intoMySpace then builds the screen by handing
 * the manager's main view to the Space_DCEngine and installing the engine's content view. After
 * that, onCreate binds the main player service and the chat service. Static fields let other
 * classes reach the live instance, its engine and the main service; backAndFinish, quitAndFinish
 * and freeAll clear them. The back key goes first to leaving mood editing, then to dcEngine.back,
 * and only when the engine has nothing left does it leave through back().
 */
package com.ralnenix.player;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.ralnenix.Utils.Json;
import com.ralnenix.Utils.LogInfo;
import com.ralnenix.common.AdminData;
import com.ralnenix.engine.Space_DCEngine;
import com.ralnenix.engine.Utils;
import com.ralnenix.manager.CommonManager;
import com.ralnenix.manager.MoodEditManager;
import com.ralnenix.manager.MoodViewManager;
import com.ralnenix.manager.MySpaceManager;
import com.ralnenix.p2m.ITaskBinder;
import com.ralnenix.service.IFriendService;
import com.ralnenix.service.XMPPService;

public class SpaceActivity extends Activity {

	
	/**
	 * Set to the running instance in onCreate and reset to null by backAndFinish, quitAndFinish
	 * and freeAll, so photoChanged and freeAll reach whichever instance is live.
	 */
	public static SpaceActivity application;


	/**
	 * Recreated on each onCreate; intoMySpace gives it the manager's main view and installs its
	 * content view as the window content.
	 */
	public static Space_DCEngine dcEngine;

	Context context;

	String userID = "";

	// 后台服务
	public static ITaskBinder MAIN_SERVICE = null;

	public MySpaceManager mySapce;

	/**
	 * Read from the "skin" extra, default 0, in onCreate and again in intoSpace; onCreate also
	 * copies it into Configs.skin.
	 */
	public static int skin = 0;

	public String otherUserId;

	public String otherUserName;

	

	/**
	 * The window flags and the no-title request come before intoMySpace, because
	 * requestWindowFeature has to run before setContentView.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Configs.typeAndVsersion = getIntent().getStringExtra("typeAndVsersion");
		try {
			if (AdminData.loadingDialog != null) {
				AdminData.loadingDialog.dismiss();
				AdminData.loadingDialog = null;
			}

		} catch (Exception e) {
		}
		
		
		application = this;
		context = this;
		dcEngine = new Space_DCEngine(context);
		// Without a "loginid" extra the activity finishes at once, so mySapce stays null and
		// neither service is bound; intoSpace and intoMySpace depend on that setup.
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("loginid") != null) {
			userID = getIntent().getExtras().getString("loginid");
			mySapce = new MySpaceManager(context);
			AdminData.loginUserID = null;
			mySapce.setLoginUserID(userID);
			mySapce.setLoginUserName(getIntent().getExtras().getString("loginname"));
			mySapce.setUserID(userID);
			boolean isOther = getIntent().getBooleanExtra("other", false);
			boolean isShareMusic = getIntent().getBooleanExtra("spacShareMusic", false);
			skin = getIntent().getIntExtra("skin", 0);
			Configs.skin = skin;
			if (isOther) {
				otherUserId = getIntent().getStringExtra("userid");
				otherUserName = getIntent().getStringExtra("username");
				// When the target id equals the login id, the manager keeps the login id and is
				// not flagged as visiting another user. For example, loginid "a" with userid "a"
				// still runs showOtherUserDC, but on the user's own data.
				if (!otherUserId.equals(userID)) {
					mySapce.setUserID(otherUserId);
					mySapce.setOtherIntoSpace(true);
					MySpaceManager.isCategoryIntoSpace = true;
				}

				intoMySpace();
				mySapce.showOtherUserDC();
				
			} else {
				if (isShareMusic) {
					MySpaceManager.isCategoryIntoSpace = false;
					// In share mode the screen is built first, then the "musicInfo" string is
					// passed to showShareDc.
					String musicInfo = getIntent().getExtras().getString("musicInfo");
					mySapce.setOtherIntoSpace(false);
					intoMySpace();
					mySapce.showShareDc(musicInfo);
					
					
				} else {
					MySpaceManager.isCategoryIntoSpace = false;
					mySapce.setOtherIntoSpace(false);
					intoMySpace();
					mySapce.showDC();
					
					
				}
			}
			
			// Limiting the action intent to this package means only this app's service can answer
			// the bind.
			bindService(new Intent("com.ralnenix.p2m.playercallmain").setPackage(getPackageName()),
					mainServiceConnection, BIND_AUTO_CREATE);
			// The chat service signs in on its start; the friend screens wait for its binding.
			startService(new Intent(this, XMPPService.class));
			bindService(new Intent(this, XMPPService.class), xmppServiceConnection, BIND_AUTO_CREATE);
		} else {
			finish();
			
		}
	}

	
	/**
	 * Other screens call this after a photo change; it does nothing when no SpaceActivity is live.
	 * It sets update type 1 on the manager and then posts a message to it.
	 */
	public static void photoChanged(){
		if(application != null && application.mySapce != null){
			application.mySapce.setUpdateType(1);
			application.mySapce.sendEmptyMessage(61466);
		}
		
	}

	ServiceConnection mainServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// MAIN_SERVICE stays null until this callback runs and again after a disconnect;
			// backAndFinish and quitAndFinish skip their notice while it is null.
			MAIN_SERVICE = ITaskBinder.Stub.asInterface(service);

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			MAIN_SERVICE = null;
		}
	};

	ServiceConnection xmppServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			CommonManager.setFriendService(IFriendService.Stub.asInterface(service));
			// AdminData.hadService tracks whether CommonManager currently holds a friend service.
			AdminData.hadService = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			AdminData.hadService = false;
			CommonManager.setFriendService(null);
		}
	};

	/**
	 * Rereads loginid and skin from the launching intent, so it needs the same extras onCreate
	 * needed. A visit to another user goes through Utils.intoOtherUserSpace; the own-space path
	 * rebuilds the screen with intoMySpace.
	 */
	public void intoSpace(boolean isOther, String id, String name) {
		userID = getIntent().getExtras().getString("loginid");
		skin = getIntent().getIntExtra("skin", 0);
		if (isOther) {
			if (!id.equals(userID)) {

				mySapce.setUserID(id);
				mySapce.setOtherIntoSpace(true);
				MySpaceManager.isCategoryIntoSpace = true;
			}
			intoOtherSpace(id, name);
		} else {
			MySpaceManager.isCategoryIntoSpace = false;
			mySapce.setOtherIntoSpace(false);

			intoMySpace();
			mySapce.showDC();
			
		}
	}

	public void intoMySpace() {
		// initData and initDC must run before getMainDC so that the engine receives a built view;
		// each call replaces the whole window content.
		mySapce.initData();
		mySapce.initDC();
		dcEngine.setMainDC(mySapce.getMainDC());
		setContentView(dcEngine.getContentView());
		
	}

	public void intoOtherSpace(String id, String name) {
		Utils.intoOtherUserSpace(id, mySapce, context);
		
	}

	/**
	 * Menu and volume keys keep their default handling. Back and key code 73 share one path, and
	 * every other key is consumed by returning true.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 捕获返回键

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == 73) {
			if (mySapce == null)
				return true;
			// While a mood edit came from the player or has changes, back leaves the share screen
			// instead of navigating.
			if (MoodEditManager.isFromPlayer
					|| (mySapce.getMoodEditManager() != null && mySapce
							.getMoodEditManager().isChange()))
				mySapce.leaveShareDc();
			else {
				if(mySapce.all_toast != null)
					mySapce.all_toast.cancel();

				// A false result from dcEngine.back means there is no inner screen to return to,
				// so the activity is left. When it returns true and the delete flag is set, the
				// flag is cleared and a message goes to MoodViewManager.Me.
				if (!dcEngine.back()) {

					back();

				} else if(MoodViewManager.deleteBtnPressedFlag){
					MoodViewManager.deleteBtnPressedFlag = false;
					Message Msg = new Message();
					Msg.what = 61460;
					Msg.arg1 = 161;
					MoodViewManager.Me.sendMessage(Msg);
				}

			}
			return true;

		}
		// 其他按键均被消费
		return true;
		
	}

	protected void onRestart() {
		LogInfo.LogOut("SpaceActivity onRestart-------------------------------------");
		super.onRestart();

	}

	protected void onStop() {
		super.onStop();
		
	}

	protected void onResume() {
		super.onResume();
		com.ralnenix.Utils.Utils.updateNotify(this, this.getClass());
		
		
	}

	public static int getLayoutId(int id) {
		return id;

	}

	public static int getSkin() {

		return skin;
	}

	// 描述 : 返回键
	public void back() {
		backAndFinish();

	}

	// 描述 : 返回键
	public void backAndFinish() {
		// The statics are cleared first so that photoChanged sees no live instance. The
		// Application activity is then brought to the front, this one finishes, and the slide
		// animation is set right after finish.
		MySpaceManager.guide_flag_cancelOrnot = false;
		application = null;
		dcEngine = null;
		mySapce = null;

		try {
			if (AdminData.loadingDialog != null) {
				AdminData.loadingDialog.dismiss();
				AdminData.loadingDialog = null;
			}

		} catch (Exception e) {
		}
		Intent intent = new Intent(context, com.ralnenix.player.Application.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		context.startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slideinleft, R.anim.slideoutright);
		if (null != MAIN_SERVICE) {
			try {
				Json action = new Json();
				action.put("todo", "backToMain");
				MAIN_SERVICE.doAction(action.toNormalString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	// 描述：退出
	public void quit() {
		quitAndFinish();

	}

	// 描述：退出
	public void quitAndFinish() {
		// Same steps as backAndFinish; only the "quitToMain" action sent to the main service
		// differs.
		MySpaceManager.guide_flag_cancelOrnot = false;
		application = null;
		dcEngine = null;
		mySapce = null;
		try {
			if (AdminData.loadingDialog != null) {
				AdminData.loadingDialog.dismiss();
				AdminData.loadingDialog = null;
			}

		} catch (Exception e) {
		}
		Intent intent = new Intent(context, com.ralnenix.player.Application.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		context.startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slideinleft, R.anim.slideoutright);
		if (null != MAIN_SERVICE) {
			try {
				Json action = new Json();
				action.put("todo", "quitToMain");
				MAIN_SERVICE.doAction(action.toNormalString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// 描述 : activity内存空间释放
	public void freeAll() {
		
		// Clears the shared login id and the expression list, then finishes through the static
		// reference. If application is already null, the catch absorbs the exception and the
		// fields below are still cleared.
		AdminData.loginUserID = null;
		if (AdminData.expressionList != null) {
			AdminData.expressionList.clear();
			AdminData.expressionList = null;
		}
		
		try {
			if (AdminData.loadingDialog != null) {
				AdminData.loadingDialog.dismiss();
				AdminData.loadingDialog = null;
			}
			application.finish();


		} catch (Exception e) {
		}
		application = null;
		dcEngine = null;
		mySapce = null;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Ends the process this activity runs in once it is destroyed.
		System.exit(0);
	}

}
