/*
 * Handles the settings menu screen: each message's what is either the end-of-back-out signal or
 * the id of a clicked item, and each item opens another screen through Application.toManager, some
 * only when the location-only mode and login state allow it. The screen's DC is created lazily by
 * getMainDC, always replaced by getLastDC, and cleared when back-out ends.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.SettingCtrlDC;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;

public class SettingCtrlManager extends BaseManager {
	SettingCtrlDC settingCtrlDC;

	public SettingCtrlManager(Context c) {
		super(c);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_BACK_OUT_END:
			// Dropping the DC makes the next getMainDC build a new one.
			settingCtrlDC = null;
			break;
		case R.id.back:
			back();
			break;
		case R.id.home:
			quitToMainDC();
			break;
		case R.id.userManagement:
			// Skipped entirely in location-only mode.
			if (!Application.settingManager.isOnlyLocation())
				Application.toManager(Application.TO_USERMANAGEMENT);
			break;

		case R.id.functionSetting:
			Application.toManager(Application.TO_SETTING);
			break;

		case R.id.prepaidActivation:
			// Not logged in shows a toast and opens manager 10; logged in opens 21 unless in
			// location-only mode.
			if(!Configs.isLogin)
			{
				Toast.makeText(context, "请先登录..", Toast.LENGTH_SHORT).show();
				Application.toManager(10);
			}
			else
			{
				if (!Application.settingManager.isOnlyLocation())
					Application.toManager(21);
			}
			break;

		case R.id.aboutHelp:
			Application.toManager(Application.TO_ABOUT);
			break;
		case R.id.accountSync:
			// Location-only mode opens sync regardless of login; otherwise a login is required.
			if (Application.settingManager.isOnlyLocation()) {
				Application.toManager(Application.TO_SETTING_SYN);
			} else {
				if (!Application.settingManager.isNotLogin())
					Application.toManager(Application.TO_SETTING_SYN);
			}

			break;
		case R.id.UserGuiderInfo:
			Application.toManager(Application.TO_USER_GUIDER_INFO);
			break;
		case R.id.skinSetting:
			Application.toManager(Application.TO_SETTING_SKIN);
			break;

		default:
			break;
		}
	}

	@Override
	public BaseDC getMainDC() {
		if (settingCtrlDC == null)
			settingCtrlDC = new SettingCtrlDC(context,
					Application.getLayoutId(R.layout.settingctrl),
					SettingCtrlManager.this);
		return settingCtrlDC;
	}

	@Override
	public BaseDC getLastDC() {
		// Unlike getMainDC, this always builds a new DC, replacing any cached one.
		settingCtrlDC = new SettingCtrlDC(context,
				Application.getLayoutId(R.layout.settingctrl),
				SettingCtrlManager.this);
		return settingCtrlDC;
	}

	@Override
	public boolean back() {
		// Leaves the manager before the base back handling runs.
		Application.leaveManager();
		return super.back();
	}

}
