/*
 * Drives the main menu screen: it builds MainDC lazily, sends icon clicks to other managers, and
 * reacts to handler messages. showAd and loginChange only post message codes 0 and 2, so the view
 * work runs later in handleMessage, where a null mainDC is skipped. When the enter or back-in
 * animation ends, the view is refreshed and an ad is requested if Configs.ADS is set. When the
 * enter-out animation ends, the view is dropped so that getMainDC builds a new one. The Top icon
 * runs AsynCheckUser off the UI thread before choosing between navigation and a notice.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.ralnenix.Utils.Json;
import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.MainDC;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;
import com.ralnenix.widget.TlcyDialog;
import com.ralnenix.widget.TlcyTipDialog;

public class MainManger extends BaseManager {

	/**
	 * Null until getMainDC or getLastDC builds it, and set back to null when MSG_ENTER_OUT_END
	 * arrives.
	 */
	public MainDC	mainDC;
	private TlcyDialog	alert;

	public MainManger(Context context) {
		super(context);
	}

	@Override
	public void initData() {
	}

	public void loginChange() {
		sendEmptyMessage(2);
	}

	/**
	 * 显示广告
	 */
	public void showAd() {
		sendEmptyMessage(0);
	}

	@Override
	public void showDC() {
		// Passes the current reference as it is, and it is only non-null once getMainDC or
		// getLastDC has run.
		Application.dcEngine.setMainDC(mainDC);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			if (mainDC != null) {
				mainDC.shoAd();
			}
		}
		else if (msg.what == 1) {
			Application.loginManager.logout();
		}
		else if (msg.what == 2) {
			if (mainDC != null) {
				mainDC.onShow();
			}
		}
		else if (msg.what == MSG_ENTER_OUT_END) {
			if (mainDC != null) {
				// Clears the background before dropping the reference, so the next getMainDC
				// starts from a new MainDC.
				mainDC.setBackgroundResource(0);
				mainDC = null;
			}
		}
		else if (msg.what == MSG_ENTER_IN_END || msg.what == MSG_BACK_IN_END) {
			mainDC.onShow();
			// The ad goes through message 0, so it is shown on a later handler pass after onShow.
			if (Configs.ADS != null) {
				showAd();
			}
		}
	}

	@Override
	public void onClicked(int id) {
		switch (id) {
			case R.id.mainIconOnline: // 在线音乐
				Application.toManager(Application.TO_CATEGORY);
				break;
			case R.id.mainIconPlayer: // 我的播放器
				Application.playManager.enterToPlayDC();
				break;
			case R.id.mainIconLocal: // 本地音乐
				Application.toManager(Application.TO_MEDIA);
				break;

			case R.id.mainIconSetting: // 设置
				Application.toManager(Application.TO_SETTING_CTRL);
				break;
			case R.id.mainIconTop:
				// With juhuasuan 0 only a notice is shown; any other value starts AsynCheckUser,
				// which reads the flag again after checkUser.
				if (Configs.juhuasuan == 0) {
					alert = new TlcyDialog(context);
					alert.setTitleText("提示");
					alert.setMessageText("此功能暂不能使用");
					alert.setOnlyOkPositiveMethod(
						context.getString(R.string.userOK));
					alert.show();
				}
				else {
					AsynCheckUser check;
					check = new AsynCheckUser();
					check.execute();
				}

				break;
			case R.id.mainIconNotice: // 通知事件
				if (!Application.settingManager.isOnlyLocation()) {
					Application.toManager(Application.TO_BULLETIN);
				}
				break;
			case R.id.mainIconMySpace: // 我的窝
				// Logged-out users go to the login screen. Logged-in users outside only-location
				// mode get SpaceActivity, with the userid read from the typeAndVsersion JSON.
				if (!Configs.isLogin) {
					Application.toManager(Application.TO_LOGIN);
					Toast.makeText(context, "请先登录...", Toast.LENGTH_LONG)
						.show();
				}
				else {
					if (!Application.settingManager.isOnlyLocation()) {
						Application.application.buildSpace();
						Intent intent = new Intent(context, SpaceActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						intent.putExtra("skin", Configs.skin);
						intent.putExtra("loginname", Configs.userName);
						intent.putExtra("typeAndVsersion", Configs.typeAndVsersion);
						intent.putExtra(
							"loginid",
							new Json(Configs.typeAndVsersion).getString("userid"));
						context.startActivity(intent);
						Application.application.overridePendingTransition(
							R.anim.slideinright,
							R.anim.slideoutleft);
					}
				}
				break;
			case R.id.mainIconLogin: // 用户
				if (Configs.isLogin) {
					if (!Application.settingManager.isOnlyLocation()) {
						// With isDowning() equal to 1, confirming posts message 1 (logout in
						// handleMessage), stops the download and closes the dialog. The cancel
						// button has no listener.
						if (Application.downloadManager.isDowning() == 1) {
							final TlcyTipDialog dialog = new TlcyTipDialog(
									mainDC,
									context);
							dialog.setTitleText(
								context.getString(R.string.userTip));
							dialog.setMessageText("您正在进行下载任务，若注销则会中断下载任务，您确认注销吗");
							dialog.setPositiveMethod(
								context.getString(R.string.userTipOk),
								context.getString(R.string.userTipCancel),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										sendEmptyMessage(1);
										Application.downloadManager.stopDown();
										dialog.cancleDialog();
									}
								},
								null);
							dialog.show();
						}
						else {
							mainDC.showAlert();
						}
					}
				}
				else {
					Application.toManager(Application.TO_LOGIN);
				}
				System.gc();
				break;
			default:
				break;
		}
	}

	@Override
	public BaseDC getMainDC() {
		// Built on first request only; later calls return the same view until it is dropped.
		if (mainDC == null) {
			mainDC = new MainDC(
					context,
					Application.getLayoutId(R.layout.main),
					this);
		}
		return mainDC;
	}

	@Override
	public BaseDC getLastDC() {
		getMainDC();
		return mainDC;
	}

	@Override
	public boolean back() {
		return super.back();
	}

	/**
	 * Shows the progress dialog, runs checkUser off the UI thread and ignores the returned string.
	 * onPostExecute dismisses the dialog in both branches, and only juhuasuan 1 navigates.
	 */
	private class AsynCheckUser extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			Application.showDialog();
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected String doInBackground(String... params) {

			Application.userManager.checkUser();

			return "";
		}

		protected void onPostExecute(final String result) {
			if (Configs.juhuasuan == 1) {
				Application.dismissDialog();
				Application.toManager(Application.TO_JVHUASUAN);
			}
			else {
				Application.dismissDialog();
				mainDC.showTipDialog("此功能暂不能使用");
			}

		}
	}
}
