/*
 * Runs the system settings screen: it builds the settings screen, handles the messages for logging
 * out and going back, and offers two login prompts plus storage and cancellation of the switch-off
 * timer. The login state lives in the shared Configs.isLogin flag, which message code 1 clears and
 * isNotLogin reads. back() reads the floor field to decide between returning to the settings
 * screen and leaving the manager.
 */
package com.ralnenix.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.View;

import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.SettingsDC;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

// *****************************************************************************
// * 介绍: 系统设置的Manager
// *****************************************************************************
public class SettingsManager extends BaseManager {// dc Manager 可以处理dc的引擎

	/**
	 * 系统主界面
	 */
	public SettingsDC mainDC = null;
	/**
	 * 存储数据的SharedPreferences
	 */
	public SharedPreferences sharedPreferences = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public SettingsManager(Context context) {
		super(context);
	}

	/**
	 * 对消息分发处理
	 * 
	 * @param msg
	 *            消息
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Code 1 marks the user as logged out, code 3 goes back, and other codes are ignored.
		case 1:
			Configs.isLogin = false;
			break;
		case 3:// 返回
			back();
			break;
		}
	}

	/**
	 * 得到主界面
	 * 
	 * @return 主界面的DC
	 */
	@Override
	public BaseDC getMainDC() {
		// Builds a new settings screen on every call, so mainDC always points to the latest one,
		// which is the screen back() returns to.
		mainDC = new SettingsDC(this.context,
				Application.getLayoutId(R.layout.settings), this);
		return mainDC;
	}

	/**
	 * 返回上一层
	 * 
	 * @return 主界面的DC
	 */
	@Override
	public BaseDC getLastDC() {
		return getMainDC();
	}

	/**
	 * Depth inside this manager: at 1 back() returns to mainDC, at any other value it leaves the
	 * manager.
	 */
	int floor = 0;

	@Override
	public boolean back() {
		if (floor == 1) {
			floor = 0;
			backSubDC(mainDC);
		} else {
			Application.leaveManager();
		}
		return super.back();
	}

	public boolean isOnlyLocation() {
		return false;
	}

	/**
	 * Returns true and shows the login prompt when no user is logged in; callers can use the
	 * result to stop their action.
	 */
	public boolean isNotLogin() {
		if (!Configs.isLogin) {
			showRequestLogin1();
			return true;
		}
		return false;
	}

	/**
	 * Each prompt method keeps its own dialog, built only once with its own message and OK action.
	 */
	TlcyTipDialog alert = null;
	private TlcyTipDialog loginAlert = null;

	public void showRequestLogin() {

		// The dialog is built only when a content view exists; without one nothing is shown, and
		// the next call tries again.
		if (alert == null) {
			if (Application.dcEngine.getContentView() == null)
				return;
			alert = new TlcyTipDialog(Application.dcEngine.getContentView(),
					context);
			alert.setTitleText(context.getString(R.string.userTip));
			alert.setPositiveMethod(context.getString(R.string.userOK),
					context.getString(R.string.userCancel), new View.OnClickListener() {
						public void onClick(View arg0) {
							// OK clears the local-only mode flag.
							Configs.isLocalOnly = false;
							alert.cancleDialog();
						}
					}, null);
			alert.setMessageText(context.getString(R.string.onlyUerLocationTip));
		}
		alert.show();
	}

	/**
	 * localByUserDC
	 */
	public void showRequestLogin1() {

		if (loginAlert == null) {
			loginAlert = new TlcyTipDialog(Application.dcEngine.getContentView(),
					context);
			loginAlert.setTitleText(context.getString(R.string.userTip));
			loginAlert.setPositiveMethod(context.getString(R.string.userOK),
					context.getString(R.string.userCancel), new View.OnClickListener() {
						public void onClick(View arg0) {
							// OK switches to the login manager.
							Application.toManager(Application.TO_LOGIN);
							loginAlert.cancleDialog();
						}
					}, null);
			loginAlert.setMessageText("您还没登陆，请先登录！");
		}
		loginAlert.show();
	}

	/**
	 * 存储定时器时间
	 * 
	 * @param time
	 *            定时时间
	 */
	public void savaSettingTime(String time) {
		// Stores the time under the key "settingTime" in the preferences file of the same name;
		// commit writes it synchronously.
		SharedPreferences preferences = context.getSharedPreferences(
				"settingTime", 0x8000);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("settingTime", time);
		editor.commit();
	}

	/**
	 * 关闭定时器
	 */
	public void offSettingTime() {
		// AlarmManager.cancel removes alarms whose PendingIntent matches this one (same action,
		// request code 0), after which the stored time is reset to "00:00".
		Intent intent = new Intent(Configs.SETTING_SWITCHOFF_INTENT_ACTION);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				0);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		savaSettingTime("00:00");
	}
}
