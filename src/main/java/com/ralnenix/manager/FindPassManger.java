/*
 * Drives the password-recovery screen. getMainDC creates the FindPassEngine and FindPassDC on
 * first use and reuses them after that; getLastDC returns the same screen. Message 10 passes the
 * screen's username and email strings to the engine's sendEmail, 0 goes back, 29 quits to the main
 * screen, and MSG_BACK_OUT_END drops the screen so the next getMainDC builds a new one. back calls
 * Application.leaveManager before the base back.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;

import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.FindPassDC;
import com.ralnenix.engine.FindPassEngine;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;

public class FindPassManger extends BaseManager {
	private FindPassEngine findPassEngine = null;

	public FindPassDC findPassDC;

	public FindPassManger(Context context) {
		super(context);
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case 0:
			back();
			break;
		case 29:
			quitToMainDC();
			return;
		case MSG_BACK_OUT_END:
			findPassDC = null;
			break;
		case 10:
			findPassEngine.sendEmail(findPassDC.usernameString,
					findPassDC.emailString);
			break;

		}

	}

	@Override
	public boolean back() {
		Application.leaveManager();
		return super.back();
	}

	@Override
	public BaseDC getMainDC() {
		if (findPassEngine == null) {
			findPassEngine = new FindPassEngine(this, context);
		}
		if (findPassDC == null) {
			findPassDC = new FindPassDC(context, Application
					.getLayoutId(R.layout.findpass), this);
		}
		return findPassDC;
	}

	@Override
	public BaseDC getLastDC() {
		return getMainDC();
	}

}
