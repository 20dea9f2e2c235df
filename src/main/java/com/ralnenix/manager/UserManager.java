/*
 * Handles messages about a user check. Codes 23 and 24 show an error or message dialog. Code 0
 * reads Configs.FLAG: 1 shows a link prompt, 2 shows a prompt whose two buttons both end the
 * application, and any other value marks the check as passed. checkUser skips the engine once
 * Configs.isCheckin is true.
 */
package com.ralnenix.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import com.ralnenix.engine.UserEngine;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

public class UserManager extends BaseManager {
	UserEngine userEngine;
	public UserManager(Context context) {
		super(context);

		// The engine is created with this manager, and checkUser forwards to it.
		userEngine = new UserEngine(this, context);
	}

	private TlcyTipDialog builder = null;
	public void handleMessage(Message msg) {
		switch(msg.what){
		case 23 :	
			showTip(context.getString(R.string.errOnlineLink));
			break;
		case 24 :
			showTip(msg.obj.toString());
			break;
		}

		// Code 0 is handled after the switch, which has no case for it.
		if(msg.what ==0){
			// Flag 1 builds a new dialog each time; OK opens Configs.u_Url with an ACTION_VIEW
			// intent and closes the dialog, and cancel has no listener.
			if(Configs.FLAG == 1){
				builder = new TlcyTipDialog(Application.dcEngine.getNowDC(), context);
				builder.setTitleText(context.getString(R.string.userTip));
				builder.setMessageText(Configs.u_ShowPopStr);
				builder.setPositiveMethod(context.getString(R.string.userOK),context.getString(R.string.userCancel),//----------动态取得TXT
						new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri uploadUri = Uri.parse(Configs.u_Url);
						context.startActivity(new Intent(
								Intent.ACTION_VIEW, uploadUri));
						builder.cancleDialog();
					}

				}, null);
				if(builder.isShowing() == false){
					builder.show();
				}
			}else if(Configs.FLAG == 2){
				// Flag 2 reuses an existing dialog if there is one. OK opens the URL and then
				// calls Application.application.onDestroy; cancel closes the dialog and calls
				// onDestroy too.
				if(builder == null){
					builder = new TlcyTipDialog(Application.dcEngine.getNowDC(), context);
				}
				builder.setTitleText(context.getString(R.string.userTip));
				builder.setMessageText(Configs.u_ShowPopStr);
				builder.setPositiveMethod(context.getString(R.string.userOK),context.getString(R.string.userCancel),//----------动态取得TXT
						new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri uploadUri = Uri.parse(Configs.u_Url);
						context.startActivity(new Intent(
								Intent.ACTION_VIEW, uploadUri));
						Application.application.onDestroy();
						builder.cancleDialog();
					}

				}, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						builder.cancleDialog();
						Application.application.onDestroy();
					}
				});
				if(builder.isShowing() == false){
					builder.show();
				}
			}else{
				// Any other flag value marks the user as checked, so later checkUser calls return
				// early.
				Configs.isCheckin = true;
			}
		}
	}
	
	public void initData() {

	}

	public void showProbationDC() {
		
	}

	/**
	 * Shows a plain system AlertDialog whose single button only dismisses it.
	 */
	public void showTip(String msg) {
		new AlertDialog.Builder(context)
		.setTitle(this.context.getString(R.string.userTip))
		.setMessage(msg)
		.setNegativeButton(context.getString(R.string.userTipOk), null)
		.create().show();
	}

	// 检查用户
	public void checkUser() {
		if (Configs.isCheckin)  {
			return;
		}
		userEngine.checkUser();
	}
}
