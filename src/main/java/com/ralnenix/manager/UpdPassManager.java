/*
 * Coordinates a password-change screen. handleMessage maps numeric message codes to view updates,
 * engine calls or navigation. getMainDC lazily creates the engine and the view, and back() leaves
 * this manager before the base-class navigation runs. getMainDC has to run before any handled
 * message touches updPassDC or updPassEngine.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;

import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.UpdPassDC;
import com.ralnenix.engine.UpdPassEngine;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;

public class UpdPassManager extends BaseManager{


	/*内容视图*/
	private UpdPassDC updPassDC;
	
	/*注册对象*/
	private UpdPassEngine updPassEngine;
	
	/**
	 * 构建
	 */
	public UpdPassManager(Context context) {
		super(context);
	}
		
	/**
	 * 响应消息.
	 */
	public void handleMessage(Message msg){				
		switch(msg.what){
			//返回
			case 21:
				back();
				break;
				
			//清屏,返回主界面
			case 26:
				updPassDC.cleanInput();
				back();
				break;
				
			//返回主页
			case 29:
				quitToMainDC();
				break;
				
			//进行注册
			case 22:
				updPassDC.showReging();
				// The engine receives the three strings the view currently holds: user name,
				// current password and new password.
				updPassEngine.register(updPassDC.usernameString, updPassDC.passwordString, updPassDC.newPassString);
				break;
				
			//注册完成
			case 24:
				updPassDC.disReging();
				// msg.obj must be non-null for this code, because toString is called on it
				// directly.
				updPassDC.showRegResult(msg.obj.toString());
				break;
				
			//取消注册
			case 25:
				updPassEngine.cancel();
				break;
				
			//网络错误，发送失败
			case 23:
				updPassDC.disReging();
				updPassDC.showTip(R.string.errOnlineLink);
				break;
				
			//清除对象
			case MSG_BACK_OUT_END:
				// After the exit finishes, the view is dropped so the next getMainDC builds a
				// fresh one; the engine is kept.
				updPassDC = null;
				break;
				
			default:break;
		}
	}
	
	/**
	 * 获取主DC
	 */
	public BaseDC getMainDC(){
		// Each object is created only when missing, so repeated calls return the same view and
		// reuse the same engine.
		if(updPassEngine==null)
			updPassEngine = new UpdPassEngine(this, context);
		
		if(updPassDC==null)
			updPassDC = new UpdPassDC(context,Application.getLayoutId(R.layout.updpass), this);
		
		return updPassDC;
	}
	
	/**
	 * 获取最上层DC
	 */
	public BaseDC getLastDC(){
		return updPassDC;
	}
	
	/**
	 * 离开当前管理器并返回
	 */
	public boolean back() {
		Application.leaveManager();
		return super.back();
	}
}
