/*
 * Base class for screen managers, holding per-screen values for an update type, user info, auth
 * settings and a parent manager, plus one friend service stored statically for all of them. It
 * offers an alert with a single OK button, a loading dialog shared through AdminData whose cancel
 * hides it again, and guide-page flags kept in SharedPreferences. For those flags, each index 0 to
 * 7 maps to one name that serves as both the preference file and the key.
 */
package com.ralnenix.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.ralnenix.common.AdminData;
import com.ralnenix.data.MyBasicInfo;
import com.ralnenix.data.UserAuthSettingInfo;
import com.ralnenix.player.R;
import com.ralnenix.service.IFriendService;
import com.ralnenix.widget.TlcyDialog;

public abstract class CommonManager extends Space_BaseManager {

	/**
	 * Starts at 0 and is only stored here, for subclasses and callers to read and set.
	 */
	private int updateType = 0;
	/** The chat service SpaceActivity binds; shared by every screen. */
	private static IFriendService friendService;
	
	private MyBasicInfo userInfo;
	private UserAuthSettingInfo authInfo;

	private CommonManager parentManager;
	
	public CommonManager(Context c) {
		super(c);
	}
	
	
	public int getUpdateType() {
		return updateType;
	}

	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}

	public MyBasicInfo getUserInfo(){
		return userInfo;
	}
	
	public void setUserInfo(MyBasicInfo info){
		this.userInfo = info;
	}
	
	public UserAuthSettingInfo getUserAuthInfo(){
		return authInfo;
	}
	
	public void setUserAuthInfo(UserAuthSettingInfo info){
		this.authInfo = info;
	}
	
	public CommonManager getParentManager(){
		return parentManager;
	}
	
	public void setParentManager(CommonManager parent){
		parentManager = parent;
	}
	/**
	 * Most recent alert; one still showing is dismissed before a new one replaces it, so this
	 * manager shows at most one alert at a time.
	 */
	public TlcyDialog dialog = null;
	/**
	 * Runs from the loading dialog's cancel listener; being public and non-final, subclasses can
	 * override it to do more on cancel.
	 */
	public void onLoadingCancel(){//用户点击加载动画取消按钮时
		hideLoading();
	}
	//显示警告框。
	public void showAlertDialog(String msgStr){
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
		dialog = new TlcyDialog(context);
		dialog.setTitleText(context.getString(R.string.hint));
		dialog.setMessageText(msgStr);
		// The OK handler adds nothing beyond what TlcyDialog does itself.
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.OK_Txt), new TlcyDialog.TlcyDialogListener(){
			@Override
			public void onClick() {}
		});
		dialog.show();
	
	}
	//显示加载动画
	public void showLoading(){
		// The loading dialog lives in AdminData and is shared across managers. It is built again
		// whenever the showing manager's context is not the activity it was built with.
		if (AdminData.loadingDialog == null || AdminData.loadingDialog.getOwnerActivity() != context) {
			AdminData.loadingDialog = new ProgressDialog(context);
			if (context instanceof Activity) AdminData.loadingDialog.setOwnerActivity((Activity) context);
			AdminData.loadingDialog.setMessage(context.getResources().getString(R.string.serverLoading));

			AdminData.loadingDialog.setIndeterminate(true);
			AdminData.loadingDialog.setCancelable(true);
		}
		// The listener is set on every call, even for a reused dialog, so a cancel reaches the
		// manager that showed it last.
		AdminData.loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onLoadingCancel();
			}
		});
		AdminData.loadingDialog.show();
	}
	public void hideLoading(){
		// The null check lets hideLoading run safely before any loading dialog exists.
		if (AdminData.loadingDialog != null) {
			AdminData.loadingDialog.dismiss();
		}
	}
	
	@Override
	public void back() {
		super.back();
	}
	
	public IFriendService getFriendService(){
		return friendService;
	}

	/**
	 * Static, so a service set from anywhere is seen by every manager.
	 */
	public static void setFriendService(IFriendService service){
		friendService = service;
	}
	
	/**
	 * 保存引导页面状态。
	 * @param first_time_user 
	 *        首次登陆用户标识。
	 * @param index
	 *        对应跳转费引导页面值，从0开始。
	 * */
	public void savaGuideStatus(String first_time_user, int index) {
		String prefereStr = null;

		switch (index) {
		case 0:
			prefereStr = "guide_01";
			break;
		case 1:
			prefereStr = "guide_02";
			break;
		case 2:
			prefereStr = "guide_03";
			break;
		case 3:
			prefereStr = "guide_04";
			break;
		case 4:
			prefereStr = "guide_05";
			break;

		case 5:
			prefereStr = "guide_buttonInfo";
			break;

		case 6:
			prefereStr = "guide_buttonAddFriend";
			break;

		case 7:
			prefereStr = "guide_buttonShop";
			break;
			
		default:
			break;
		}
		// An index outside 0 to 7 matches no case and nothing is saved.
		if (prefereStr != null) {
			// The preference file and its key use the same name.
			SharedPreferences sharedPreferences = context.getSharedPreferences(prefereStr, Context.MODE_APPEND);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(prefereStr, first_time_user);
			editor.commit();
		}
	}
	
	
	/**
	 * 获取引导页面状态。
	 * @param index
	 *        对应跳转费引导页面值，从0开始。
	 * @return 保存的状态，未保存时为"false"；index 无效时为 null
	 * */
	public String getGuideStatus(int index) {
		String prefereStr = null;
		// Same index-to-name table as savaGuideStatus; the two must stay in step, or saved flags
		// will not be found.
		switch (index) {
		case 0:
			prefereStr = "guide_01";
			break;
		case 1:
			prefereStr = "guide_02";
			break;
		case 2:
			prefereStr = "guide_03";
			break;
		case 3:
			prefereStr = "guide_04";
			break;
		case 4:
			prefereStr = "guide_05";
			break;
		case 5:
			prefereStr = "guide_buttonInfo";
			break;

		case 6:
			prefereStr = "guide_buttonAddFriend";
			break;

		case 7:
			prefereStr = "guide_buttonShop";
			break;
		}
		if (prefereStr != null) {
			SharedPreferences aPreferences = context.getSharedPreferences(prefereStr, Context.MODE_APPEND);
			return aPreferences.getString(prefereStr, "false");
		}
		return null;
	}

}
