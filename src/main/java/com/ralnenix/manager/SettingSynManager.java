/*
 * Drives the account-binding screens: a main sync screen, a JP account sub-screen, a Taobao login
 * page and a JP registration screen. Clicks arrive in onClicked and start requests on a
 * SettingSynengine, and results come in as Messages to handleMessage, whose codes update the
 * screens, the isSuccuss flag or navigation. The floor field records the navigation depth, and
 * back() uses it to pick the screen to return to or to leave the manager: 0 is the main level, 1
 * is a sub-screen, 2 is a level below the JP screen. The type field decides where a successful
 * Taobao binding returns to.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.SettingJiePRegDC;
import com.ralnenix.dc.SettingSynJiePangDC;
import com.ralnenix.dc.SettingSynMainDC;
import com.ralnenix.dc.SettingSynTaoBDC;
import com.ralnenix.engine.SettingSynengine;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

/**
 * 同步
 */
public class SettingSynManager extends BaseManager {
	/**
	 * 同步控制总界面
	 */
	public SettingSynMainDC settingSysMainDC;
	/**
	 * JP同步界面
	 */
	public SettingSynJiePangDC settingSynJiePangDC;
	/**
	 * 淘宝同步界面
	 */
	public SettingSynTaoBDC settingSynTaoBDC;
	/**
	 * JP注册界面
	 */
	public SettingJiePRegDC settingJiePRegDC;
	/**
	 * 注册登录错误或成功的标志
	 */
	public String isSuccuss = "false";
	/**
	 * Built in the constructor with this manager and its context; it runs the binding, login,
	 * registration and unbinding requests started from this class.
	 */
	public SettingSynengine settingSynengine;

	public SettingSynManager(Context context) {
		super(context);

		settingSynengine = new SettingSynengine(this, this.context);

	}

	private long lastTime = 0;
	/**
	 * 0 means a successful binding returns with back(); any other value is passed to
	 * Application.toTheLastManager and then reset to 0.
	 */
	int type = 0;// 进入taobao同步传入的标志

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			Toast.makeText(context, "帐号绑定成功..", Toast.LENGTH_SHORT).show();
			back();
			break;
		// Codes 1 and 2 store the result string in isSuccuss; showTip's OK button later compares
		// it with "true" to decide whether to go back.
		case 1:
			isSuccuss = ((String) msg.obj);
			break;
		// Code 2 also shows the text stored under the Bundle key "info".
		case 2:
			showJPRegisterInfo(msg.getData().getString("info"));
			isSuccuss = (String) msg.obj;
			break;
		// Code 3 carries the login page URL as a String in obj.
		case 3:
			loadTaobaoLoginURL(msg);
			break;
		// Code 4 carries the binding result text. Only the two exact success texts, after
		// trimming, navigate away; any other text is just shown as a toast. A null obj only closes
		// the loading dialog.
		case 4:
			if (settingSynTaoBDC != null)
				settingSynTaoBDC.dismissDialog();
			String info = (String) msg.obj;
			if (info != null) {
				Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
				if (info.trim().equals("账号绑定成功")
						|| info.trim().equals("账号已经绑定")) {
					if (type == 0) {
						back();
					} else {
						// A binding entered from another manager returns there, and type is
						// cleared so a later binding started from this screen goes back normally.
						Application.toTheLastManager(type);
						type = 0;
						JVGroupManager.isFirst = false;
					}
				}

			}
			break;
		case 5:
			deletUserToBuInfo();
			break;
		// After the exit finishes, the Taobao screen is released and the main screen reference
		// dropped, so getMainDC builds a new one next time.
		case MSG_BACK_OUT_END:
			outEnd();

			settingSysMainDC = null;
			break;

		// The JP screen is released only at floor 0; the registration screen is always released.
		case MSG_BACK_SELF_END:

			if (floor == 0)
				settingSynJiePangDC = null;
			settingJiePRegDC = null;
			outEnd();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClicked(int resid) {
		switch (resid) {

		case R.id.home:
			quitToMainDC();
			break;
		case R.id.jpRegist:
			registJiePang();
			break;
		case R.id.jpSynBtn2:
			showSettingSynJiepPangDC();
			break;
		case R.id.taobaoSynBtn2:
			showSettingTaobLogin();
			break;
		case R.id.back:// 返回
			back();
			break;
		case R.id.bangding:// 绑定账号
			// The bind button acts only while the Taobao screen exists; its loading dialog stays
			// until message code 4 dismisses it.
			if (settingSynTaoBDC != null) {
				lastTime = System.currentTimeMillis();
				settingSynTaoBDC.showDialog("正在获取数据......");
				settingSynengine.bangdingAccount();
			}
			break;
		}

	}

	/**
	 * Releases the Taobao login screen and refreshes the main screen if it is still held.
	 */
	private void outEnd() {

		if (settingSynTaoBDC != null) {
			settingSynTaoBDC.clearSelf();
			settingSynTaoBDC = null;
		}

		if (settingSysMainDC != null)
			settingSysMainDC.onShow();
	}

	/**
	 * obj must be a String; it is shown in a single-button tip dialog attached to the Taobao
	 * screen.
	 */
	public void showTaoBaoBingdingInfo(Message msg) {
		TlcyTipDialog dialog = new TlcyTipDialog(settingSynTaoBDC, context);
		dialog.setTitleText(context.getString(R.string.userTip));
		dialog.setMessageText((String) msg.obj);
		dialog.setOnlyOkPositiveMethod(null);
		dialog.show();
	}

	@Override
	public BaseDC getMainDC() {
		// Creates the main screen once and reuses it until handleMessage sets it to null on exit.
		if (settingSysMainDC == null)
			settingSysMainDC = new SettingSynMainDC(this.context,
					Application.getLayoutId(R.layout.settingsynmain), this);

		return settingSysMainDC;
	}

	@Override
	public BaseDC getLastDC() {
		return getMainDC();
	}

	int floor = 0;

	@Override
	public boolean back() {
		// From floor 2 it returns to the JP screen, recreating it if it was released. From floor 1
		// it returns to the main screen and clears both sub-screens, or leaves the manager if the
		// main screen is gone. Example: after showSettingSynJiepPangDC floor is 1, so back sets it
		// to 0 and shows the main screen.
		if (floor == 2) {
			floor = 1;
			if (settingSynJiePangDC == null)
				settingSynJiePangDC = new SettingSynJiePangDC(this.context,
						Application.getLayoutId(R.layout.settingsynjiepang),
						this);
			backSubDC(settingSynJiePangDC);

		} else if (floor == 1) {
			floor = 0;
			if (settingSysMainDC != null) {
				backSubDC(settingSysMainDC);
				if (settingSynJiePangDC != null)
					settingSynJiePangDC.clearSelf();
				if (settingSynTaoBDC != null)
					settingSynTaoBDC.clearSelf();
			} else {
				Application.leaveManager();
			}
		} else {
			Application.leaveManager();
		}

		return super.back();
	}

	/**
	 * Records where a successful binding returns; setType has the same effect.
	 */
	public void toTaoBaoSys(int type) {
		this.type = type;
	}

	/**
	 * 进入JP同步设置
	 */
	public void showSettingSynJiepPangDC() {
		// Builds a new JP screen on every call, replacing any earlier one, and enters it one level
		// deep.
		settingSynJiePangDC = new SettingSynJiePangDC(this.context,
				Application.getLayoutId(R.layout.settingsynjiepang), this);
		floor = 1;
		enterSubDC(settingSynJiePangDC);
	}

	/**
	 * Returns a JP screen for a caller to show itself; floor 0 makes back() leave the manager
	 * instead of showing the main screen.
	 */
	public BaseDC showSettingSynJiepPangDCFromJiePang() {
		settingSynJiePangDC = new SettingSynJiePangDC(this.context,
				Application.getLayoutId(R.layout.settingsynjiepang), this);
		floor = 0;
		return settingSynJiePangDC;
	}

	/**
	 * 注册jp账号
	 */
	public void registJiePang() {
		// Shows the progress indicator first; showJPRegisterInfo dismisses it when the result text
		// arrives. The four form values are read straight from the registration screen.
		if (settingJiePRegDC != null)
			settingJiePRegDC.showRegistering();
		settingSynengine.registerJiePang(this.settingJiePRegDC.jpUserNames,
				this.settingJiePRegDC.jpPasswords,
				this.settingJiePRegDC.emails, this.settingJiePRegDC.citys);
	}

	/**
	 * OK goes back only when the last result flag is the string "true", then closes the dialog
	 * either way.
	 */
	void showTip(String tipString) {
		final TlcyTipDialog dialog = new TlcyTipDialog(settingSynJiePangDC,
				context);
		dialog.setTitleText(context.getString(R.string.userTip));
		dialog.setMessageText(tipString);
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk),
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (isSuccuss.equals("true"))
							back();
						dialog.cancleDialog();
					}
				});
		dialog.show();
	}

	public void showJPRegisterInfo(String info) {
		// 如果是正在注册关闭进度条
		if (settingJiePRegDC != null && settingJiePRegDC.rigistering != null)
			settingJiePRegDC.rigistering.dismiss();

		showTip(info);
	}

	/**
	 * 进入淘宝同步界面
	 */
	public void showSettingTaobLogin() {
		// Reuses an existing Taobao screen, enters it at floor 1 and shows a loading dialog before
		// starting the login request.
		if (settingSynTaoBDC == null)
			settingSynTaoBDC = new SettingSynTaoBDC(this.context,
					Application.getLayoutId(R.layout.taobaologin), this);
		floor = 1;
		enterSubDC(settingSynTaoBDC);
		settingSynTaoBDC.showDialog("数据加载中.....");
		settingSynengine.login();
	}

	/**
	 * Same login start without entering the screen; the caller shows the returned screen, and
	 * floor 0 makes back() leave the manager.
	 */
	public BaseDC showSettingTaobLoginFromBaobei() {
		if (settingSynTaoBDC == null)
			settingSynTaoBDC = new SettingSynTaoBDC(this.context,
					Application.getLayoutId(R.layout.taobaologin), this);
		floor = 0;
		settingSynTaoBDC.showDialog("数据加载中.....");
		settingSynengine.login();
		return settingSynTaoBDC;
	}

	private void loadTaobaoLoginURL(Message msg) {
		if (settingSynTaoBDC == null)
			settingSynTaoBDC = new SettingSynTaoBDC(this.context,
					Application.getLayoutId(R.layout.taobaologin), this);
		// A null or blank URL closes the loading dialog and shows a failure tip; otherwise the
		// page is loaded into the screen.
		if (msg.obj != null && !((String) msg.obj).trim().equals("")) {
			settingSynTaoBDC.loadURL((String) msg.obj);
		} else {
			settingSynTaoBDC.dismissDialog();
			settingSynTaoBDC.showTipDialog("获取登录地址失败");
		}
	}

	/**
	 * 取消JP同步信息
	 */
	public void deletUserToBuInfo() {
		settingSynengine.updateToBuStatus();

	}

	/**
	 * 取消淘宝同步信息
	 */
	public void deletUserToBuTAOBAO() {
		settingSynengine.jiechuTaobaoTongBu();
	}

	/**
	 * Reports whether either account is stored in the "tongbuUsers" preferences. A missing key
	 * reads as "false", so the literal string "false" also counts as not bound. Example: jpUser
	 * absent and taoBaoUser "abc" gives true.
	 */
	public boolean isTongBu() {
		SharedPreferences preferences = context.getSharedPreferences(
				"tongbuUsers", 0x8000);
		String jpUserName = preferences.getString("jpUser", "false");
		String tbUserName = preferences.getString("taoBaoUser", "false");
		if (!jpUserName.equals("false") || !tbUserName.equals("false")) {
			return true;
		}
		return false;
	}

	public void setType(int type) {
		this.type = type;
	}
}
