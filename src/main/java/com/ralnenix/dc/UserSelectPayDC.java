/*
 * Offers the payment-method choices. Each method button in onClicked first requires
 * Configs.isLogin. For Alipay, Yeepay, card and SMS it also requires the matching static list on
 * ActiveManager to be non-null and non-empty before posting that method's message code to the
 * manager. Failing the login check opens a dialog whose OK sends the app to manager 10 through
 * Application.toManager, while an empty list shows a short toast instead. The other show methods
 * are single-OK tip dialogs the manager can raise.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnenix.manager.ActiveManager;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

public class UserSelectPayDC extends BaseDC {
	Button smsButton;
	Button szfButton;
	TextView textViewTitle;
	/**
	 * Looked up in a field initializer, which runs after the super constructor, unlike the other
	 * views found in the constructor body.
	 */
	Button backButton = (Button) findViewById(R.id.back);
	Button actButton;
	Button aliButton;
	TextView textView;
	Button home_button;
	Button yeeButton;
	LinearLayout layout;
	TextView serviceTip ;
	public UserSelectPayDC(Context context, int layoutID, BaseManager manager) {
		super(context, layoutID, manager);
		backButton.setTypeface(getTypeFace());
		backButton.setText("返回");
		backButton.setOnClickListener(this);
		
		
		home_button=(Button) findViewById(R.id.home);
		home_button.setTypeface(getTypeFace());
		home_button.setText("首页");
		home_button.setOnClickListener(this);
		textViewTitle = (TextView) findViewById(R.id.title);
		smsButton = (Button) findViewById(R.id.selectPaySMS);
		smsButton.setOnClickListener(this);
		szfButton = (Button) findViewById(R.id.selectPaySZF);
		szfButton.setOnClickListener(this);
		actButton = (Button) findViewById(R.id.selectPayActive);
		actButton.setOnClickListener(this);
		aliButton = (Button) findViewById(R.id.selectPayAlipay);
		aliButton.setOnClickListener(this);
		yeeButton=(Button) findViewById(R.id.selectYeepay);
		yeeButton.setOnClickListener(this);
	}

	public void setServiceTip(String tip) {
		
	}

	public void showCantSupportSMS() {
		final TlcyTipDialog dialog = new TlcyTipDialog(this, context);
		dialog.setTitleText(context.getString(R.string.userTip));
		dialog.setMessageText(context.getString(R.string.smspaynotsupport));
		dialog.setOnlyOkPositiveMethod(context
				.getString(R.string.userTipOk));
		dialog.show();
	}

	public void showCantAlipay() {
		final TlcyTipDialog dialog = new TlcyTipDialog(this, context);
		dialog.setTitleText(context.getString(R.string.userTip));
		dialog.setMessageText(context.getString(R.string.userTipNotAlipay));
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
		dialog.show();
	}

	public void showCantSMS() {
		final TlcyTipDialog dialog = new TlcyTipDialog(this, context);
		dialog.setTitleText(context.getString(R.string.userTip));
		dialog.setMessageText(context.getString(R.string.simnotexist));
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
		dialog.show();
	}

	public void showRequestLogin() {
		final TlcyTipDialog dialog = new TlcyTipDialog(this, context);
		dialog.setTitleText(context.getString(R.string.userTip));
		dialog.setMessageText(context.getString(R.string.oriIsLoginTip));
		dialog.setPositiveMethod(context
				.getString(R.string.userTipOk), context
				.getString(R.string.userTipCancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// OK switches to manager 10 first and then closes this dialog.
						Application.toManager(10);
						dialog.cancleDialog();
					}
				}, null);
		dialog.show();
	}

	@Override
	public void onClicked(View v) {
		// Message codes are: back 4, home 200, Alipay 8, Yeepay 45, card 5, SMS 6, activation 7.
		// The early returns skip the send entirely.
		switch (v.getId()) {
		case R.id.back:
			manager.sendEmptyMessage(4);
			break;
		case R.id.home:
			// Home goes to the manager as message 200 here rather than through quitToMainDC as on
			// the other screens.
			manager.sendEmptyMessage(200);
			break;
		case R.id.selectPayAlipay:
			if (chechUserIsLogin() == false) {
				showRequestLogin();
				return;
			}
			// Null and empty both count as unsupported; for example, a list of size 0 gets the
			// toast and no message 8.
			if (ActiveManager.aqzfList == null|| ActiveManager.aqzfList.size() == 0) {
				Toast.makeText(context, "暂不支持支付宝充值..", Toast.LENGTH_SHORT).show();
				return;
			}
			manager.sendEmptyMessage(8);
			break;
		case R.id.selectYeepay:
			if (chechUserIsLogin() == false) {
				showRequestLogin();
				return;
			}
			if (ActiveManager.ybList == null|| ActiveManager.ybList.size() == 0) {
				Toast.makeText(context, "暂不支持易宝充值..", Toast.LENGTH_SHORT).show();
				return;
			}
			manager.sendEmptyMessage(45);
			break;
		case R.id.selectPaySZF:
			if (chechUserIsLogin() == false) {
				showRequestLogin();
				return;
			}
			if (ActiveManager.szfList == null|| ActiveManager.szfList.size() == 0) {
				Toast.makeText(context, "暂不支持充值卡充值..", Toast.LENGTH_SHORT).show();
				return;
			}
			manager.sendEmptyMessage(5);
			break;
		case R.id.selectPaySMS:
			if (chechUserIsLogin() == false) {
				showRequestLogin();
				return;
			}
			if (ActiveManager.smsList == null|| ActiveManager.smsList.size() == 0) {
				Toast.makeText(context, "暂不支持短信充值..", Toast.LENGTH_SHORT).show();
				return;
			}
			manager.sendEmptyMessage(6);
			break;
		// Activation only checks login and has no list to consult, so once logged in it always
		// posts message 7.
		case R.id.selectPayActive:
			if (chechUserIsLogin() == false) {
				showRequestLogin();
				return;
			}
			manager.sendEmptyMessage(7);
			break;
		}
	}

	/**
	 * Reads the global flag on each call, so a login completed elsewhere takes effect on the next
	 * click.
	 */
	public boolean chechUserIsLogin() {
		return Configs.isLogin;
	}
}
