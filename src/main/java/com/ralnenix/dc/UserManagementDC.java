/*
 * Drives the account screen: the constructor finds its buttons and puts the shared typeface on
 * back and home. Every click goes through onClicked, which either navigates through the user
 * manager or the owning manager, or posts a numbered message to the manager. Logging out first
 * checks the global login flag and the download manager, so an active download gets a warning
 * dialog that also stops the download on confirm. onShow sets which buttons are visible from
 * Configs.isLogin each time the screen appears.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

public class UserManagementDC extends BaseDC {
	private Button backbutton = null;
	private Button confimPasswordButton = null;
	private Button loginOutButton = null;
	public boolean isSetting = false;
	TextView TL_coin;
	private Button servieTime;
	private Button home, um_story;

	public UserManagementDC(Context context, int layoutID, BaseManager manager) {
		super(context, layoutID, manager);
		backbutton = (Button) findViewById(R.id.back);
		backbutton.setTypeface(getTypeFace());
		backbutton.setText("返回");
		home = (Button) findViewById(R.id.home);
		home.setTypeface(getTypeFace());
		home.setText("首页");
		home.setOnClickListener(this);
		confimPasswordButton = (Button) findViewById(R.id.confirmpassword);
		loginOutButton = (Button) findViewById(R.id.loginout);
		um_story = (Button) findViewById(R.id.um_story);
		TL_coin = (TextView) findViewById(R.id.um_coin);
		// These hooks run while the constructor is still executing, after TL_coin and um_story are
		// looked up but before any click listeners are attached.
		setTLCoin();
		set_um_story();
		loginOutButton.setOnClickListener(this);
		confimPasswordButton.setOnClickListener(this);
		backbutton.setOnClickListener(this);
		servieTime = (Button) findViewById(R.id.servicetime);
		servieTime.setOnClickListener(this);

		um_story.setOnClickListener(this);
		findViewById(R.id.forgetpassword).setOnClickListener(this);
		findViewById(R.id.userregister).setOnClickListener(this);
	}

	public void setTLCoin(){
	}
	
	public void set_um_story() {
	}

	@Override
	public void onClicked(View v) {
		// Each branch keys on the clicked view's resource id; ids with no case are ignored.
		switch (v.getId()) {
		case R.id.back:
			Application.userMManager.back();
			break;
		case R.id.home:
			manager.quitToMainDC();
			break;
		// When logged in and only-location mode is on, the click does nothing. Otherwise
		// isDowning() == 1 gets the download warning dialog and any other value gets the plain
		// logout dialog. When logged out, message 1 goes to the manager instead.
		case R.id.loginout:
			// 先判断是否可以跳转
			if (Configs.isLogin) {
				// 包含了自动下载是否在进行
				if(!Application.settingManager.isOnlyLocation()){
					if(Application.downloadManager.isDowning()==1){
						final TlcyTipDialog dialog = new TlcyTipDialog(this,
								context);
						dialog.setTitleText(context.getString(R.string.userTip));
						dialog.setMessageText("您正在进行下载任务，若注销则会中断下载任务，您确认注销吗");
						dialog.setPositiveMethod(context
										.getString(R.string.userTipOk),
								context.getString(R.string.userTipCancel),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Message 5 is posted before the download is stopped, and
										// the dialog closes last; loginOutDialog sends the same
										// code 5 on confirm.
										manager.sendMessage(manager.obtainMessage(5));
										Application.downloadManager.stopDown();
										dialog.cancleDialog();
									}
								}, null);
						dialog.show();
					}else{
						//弹出注销dialog
						loginOutDialog();
					}
				}
				
				
			} else {
				manager.sendMessage(manager.obtainMessage(1));
			}
			break;
		case R.id.confirmpassword:
			manager.sendMessage(manager.obtainMessage(4));
			break;
		case R.id.forgetpassword:
			manager.sendMessage(manager.obtainMessage(7));
			break;
		case R.id.userregister:
			manager.sendMessage(manager.obtainMessage(8));
			break;
		case R.id.um_story:
			manager.sendMessage(manager.obtainMessage(9));
			break;
		case R.id.servicetime:
			manager.sendMessage(manager.obtainMessage(6));
			break;
		}
	}

	/****
	 * 弹出注销dialog
	 */
	private void loginOutDialog(){
		// Same dialog as the download warning but without stopping downloads: confirm posts
		// message 5 and closes.
		final TlcyTipDialog dialog = new TlcyTipDialog(UserManagementDC.this,context);
		dialog.setTitleText(context.getString(R.string.userTip));
		dialog.setMessageText(context.getString(R.string.isloginout));
		dialog.setPositiveMethod(context.getString(R.string.userTipOk),
				context.getString(R.string.userTipCancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						manager.sendMessage(manager.obtainMessage(5));
						dialog.cancleDialog();
					}
				}, null);
		dialog.show();
	}
	
	/****
	 * 登录注销状态发生变化是调用
	 */
	public void onChangeState() {
		if (Configs.isLogin) {
			confimPasswordButton.setVisibility(View.GONE);
			servieTime.setVisibility(View.GONE);
			loginOutButton.setVisibility(View.VISIBLE);
			loginOutButton.setText(context.getText(R.string.login));
		} else {
			confimPasswordButton.setVisibility(View.VISIBLE);
			loginOutButton.setVisibility(View.VISIBLE);
			loginOutButton.setText(context.getString(R.string.loginout));
		}
		confimPasswordButton.invalidate();
		loginOutButton.invalidate();
	}

	@Override
	public void onShow() {
		// Runs each time the screen is shown, so visibility follows the current login flag rather
		// than the state at construction. The logout button is visible in both branches; only its
		// label changes.
		if (Configs.isLogin) {
			confimPasswordButton.setVisibility(View.VISIBLE);
			servieTime.setVisibility(View.VISIBLE);
			loginOutButton.setVisibility(View.VISIBLE);
			loginOutButton.setText(context.getString(R.string.loginout));
		} else {
			confimPasswordButton.setVisibility(View.GONE);
			servieTime.setVisibility(View.GONE);
			loginOutButton.setVisibility(View.VISIBLE);
			loginOutButton.setText(context.getText(R.string.login));
		}
	}
}
