/*
 * Drives the main menu screen: the constructor finds the menu buttons and makes this object their
 * click listener, and each click is passed to the manager by its view id. onShow labels the login
 * button from Configs.isLogin, showAlert asks for confirmation before sending message 1, and shoAd
 * starts the scrolling banner with Configs.ADS.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;
import com.ralnenix.widget.AutoScrollTextView;
import com.ralnenix.widget.TlcyTipDialog;

public class MainDC extends BaseDC implements DialogInterface.OnClickListener {

	/**
	 * Field initializers run after the superclass constructor returns, so this lookup sees the
	 * views that constructor set up.
	 */
	AutoScrollTextView adView = (AutoScrollTextView)findViewById(R.id.ad);
	Button mainIconOnline, mainIconTop, mainIconLocal, mainIconPlayer, mainIconSetting, mainIconNotice;
	Button mainIconLogin, mainIconQiandao;
	public MainDC(Context context, int layoutId, BaseManager manager) {
		super(context, layoutId, manager);
		mainIconOnline = (Button)findViewById(R.id.mainIconOnline);
		mainIconTop = (Button)findViewById(R.id.mainIconTop);
		mainIconLocal = (Button)findViewById(R.id.mainIconLocal);
		mainIconPlayer = (Button)findViewById(R.id.mainIconPlayer);
		mainIconSetting = (Button)findViewById(R.id.mainIconSetting);
		mainIconNotice = (Button)findViewById(R.id.mainIconNotice);
		mainIconLogin = (Button)findViewById(R.id.mainIconLogin);
		mainIconLogin.setTypeface(getTypeFace());
		mainIconOnline.setOnClickListener(this);
		mainIconTop.setOnClickListener(this);
		mainIconLocal.setOnClickListener(this);
		mainIconPlayer.setOnClickListener(this);
		mainIconSetting.setOnClickListener(this);
		mainIconNotice.setOnClickListener(this);
		mainIconLogin.setOnClickListener(this);
		findViewById(R.id.mainIconMySpace).setOnClickListener(this);
	}

	@Override
	public void onClicked(View v) {

		// The manager decides what each button does; this screen only hands on the resource id.
		manager.onClicked(v.getId());
	}

	@Override
	public void onShow() {
		// Runs each time the screen is shown, so the label follows a login or logout made
		// elsewhere.
		if (Configs.isLogin) {
			mainIconLogin.setText("注  销");
		} else {
			mainIconLogin.setText("登  录");
		}
	}
	
	private TlcyTipDialog alert;
	
	
	public void showAlert()
	{
		final TlcyTipDialog dialog=new TlcyTipDialog(this, context);
		 dialog.setTitleText(context.getString(R.string.userTip));
		 dialog.setMessageText("您确定要注销吗？");
		 dialog.setPositiveMethod(context.getString(R.string.userTipOk), context.getString(R.string.userTipCancel), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Message 1 is the same code onClick sends below, so both confirmation paths reach
				// the manager alike; the dialog is closed after the message is queued.
				manager.sendEmptyMessage(1);
				dialog.cancleDialog();
			}
		},null);
		 dialog.show();
	}

	public void showTipDialog(String msg) {
		// Kept in a field, unlike the dialog in showAlert; each call replaces it with a new one.
		alert = new TlcyTipDialog(this,context) ;
		alert.setTitleText("提示");
		alert.setMessageText(msg);

		alert.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
		alert.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		manager.sendEmptyMessage(1);
	}
	public void shoAd() {
		adView.init(Configs.ADS);
	}
}
