/*
 * Runs the login screen by handling numbered messages. Login, register, password recovery and
 * password change do nothing while settingManager reports only-location mode, and the skip-login
 * message broadcasts a play command and goes back. getMainDC lazily builds both engines and the
 * screen, so it runs before messages 1 and 6 or logout use them.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;

import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.LoginDC;
import com.ralnenix.engine.CancellationEngine;
import com.ralnenix.engine.LoginEngine;
import com.ralnenix.player.Application;
import com.ralnenix.player.CmdForPlay;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;

public class LoginManager extends BaseManager
{
	public LoginDC mainDC = null;//根目录LoginDC
	public LoginEngine loginEngine = null;//登录引擎
	CancellationEngine cancellationEngine;
	public String username = "";
	String password = "";
	public LoginManager(Context context)
	{
		super(context);
	}

	@Override
	public BaseDC getMainDC()
	{
		if (loginEngine == null)
		{
			loginEngine = new LoginEngine(this, context);
		}		
		if(cancellationEngine == null)
		{
			cancellationEngine = new CancellationEngine(this, context);
		}
		if (mainDC == null)
		{
			mainDC = new LoginDC(context, Application.getLayoutId(R.layout.login), this);
		}
		return mainDC;
	}

	@Override
	public BaseDC getLastDC()
	{
		return getMainDC();
	}

	@Override
	public boolean back()
	{
		Application.leaveManager();
		// Leaves the manager before the base class handles back.
		return super.back();
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 0:
			back();
			break;
		case 1://登陆
			if(!Application.settingManager.isOnlyLocation()){
				// Credentials are read as CharSequences from the message Bundle and kept in the
				// fields.
				username = (String) msg.getData().getCharSequence("username");
				password = (String) msg.getData().getCharSequence("password");
				loginEngine.login(username, password);
			}
			break;
		case 2:// 注册
			if(!Application.settingManager.isOnlyLocation()){
				Application.toManager(Application.TO_REGISTER);
			}			
			break;
		case 3:// 忘记密码
			if(!Application.settingManager.isOnlyLocation()){
				Application.toManager(Application.TO_FINDPASS);
			}
			break;
		case 4:// 免登录
			Intent intent = new Intent(CmdForPlay.action);
			intent.putExtra("todo", 3);
			intent.putExtra("typeAndVsersion", Configs.typeAndVsersion);
			Application.application.sendBroadcast(intent);
			if (mainDC != null)
			{
				back();
			}
			break;
		case 5:// 登陆后的修改密码
			if(!Application.settingManager.isOnlyLocation()){
				modifyPass();
			}
			break;
		case 6:
			loginEngine.cancel();
			break;
		case 29:
			quitToMainDC();
			break;
		case MSG_BACK_OUT_END:
			// Dropping the screen makes the next getMainDC or getLoginDC build a fresh one.
			mainDC = null;
			break;
		default:
			break;
		}
	}

	public LoginDC getLoginDC()
	{
		if (mainDC == null)
			mainDC = new LoginDC(context, Application.getLayoutId(R.layout.login), this);
		return mainDC;
	}

	public void modifyPass()
	{
		Application.toManager(Application.TO_UPDPASS);
	}
	public void logout(){
		SharedPreferences sp2 = Application.application.getSharedPreferences("username",
				Context.MODE_PRIVATE);
		// Uses the name stored in the "username" preferences, not the username field; a missing
		// entry becomes an empty string.
		String username = sp2.getString("username", "");
		cancellationEngine.cancellation(username,1);
		
	}
}
