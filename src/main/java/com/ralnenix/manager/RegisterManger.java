/*
 * Drives the registration form and its agreement sub-screen by reacting to numbered messages. It
 * starts or cancels registration through RegisterEngine, shows progress, errors and results on
 * RegisterDC, and hands off to login or the agreement view. The field floor is 1 while the
 * agreement is shown, and back uses it to return to the form instead of leaving. The two screens
 * are created lazily in getMainDC and dropped when the back-out ends.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;

import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.RegisterDC;
import com.ralnenix.dc.ResAgreementDC;
import com.ralnenix.engine.RegisterEngine;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;

public class RegisterManger extends BaseManager
{

	private RegisterDC registerDC;
	private ResAgreementDC resAgreementDC;

	private RegisterEngine registerEngine;

	/**
	 * 0 on the registration form, 1 on the agreement; set by messages 27 and 29 and reset by back.
	 */
	int floor=0;

	public RegisterManger(Context c)
	{
		super(c);

	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 22:
			registerDC.showReging();
			registerEngine.register(registerDC.emailString, registerDC.usernameString, registerDC.passwordString);
			break;
		case 23:
			registerDC.disReging();
			registerDC.showTip(R.string.errOnlineLink);
			break;
		case 24:
			registerDC.disReging();
			registerDC.showRegResult(msg.obj.toString());

			break;
		case 25:
			registerEngine.cancel();
			break;
		case 26:
			Application.toLogin((String) msg.obj);
			break;
		case 27:
			floor=1;
			enterSubDC(resAgreementDC);
			break;
		case 21:
			back();
			break;
		case 29:
			quitToMainDC();
			floor=0;

			break;
		case MSG_BACK_OUT_END:
			// Dropping the screens lets getMainDC build fresh ones on the next entry;
			// registerEngine is kept.
			registerDC=null;
			resAgreementDC=null;
			break;
		}
	}

	@Override
	public BaseDC getMainDC()
	{
		if (registerDC == null)
		{
			registerDC = new RegisterDC(context, Application.getLayoutId(R.layout.register), this);
		}

		if (resAgreementDC == null)
		{
			resAgreementDC = new ResAgreementDC(context,Application.getLayoutId(R.layout.registeragreement), this);
		}

		if (registerEngine == null)
		{
			registerEngine = new RegisterEngine(this, context);
		}

		return registerDC;
	}

	@Override
	public BaseDC getLastDC()
	{
		return getMainDC();
	}



	public boolean back()
	{

		if(floor==1)
		{
			floor=0;
			backSubDC(registerDC);
		}
		else
		{
			Application.leaveManager();
		}
		// super.back() runs after either branch.
		return super.back();
	}
}
