/*
 * Sends a registration request on a background AsyncTask and reports the outcome to a BaseManager
 * handler. register() starts a task only when none is running, and cancel() stops a running one.
 * The task builds a form from the email, username and password and posts it only when
 * Configs.isCheckin is set. onPostExecute turns the reply's result field into messages 24 and 26,
 * or into message 23 when the reply is empty.
 */
package com.ralnenix.engine;

import android.content.Context;
import android.os.AsyncTask;

import com.ralnenix.Utils.HttpUtils;
import com.ralnenix.Utils.Json;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;

/**
 * 注册相关的网络请求
 *
 */
public class RegisterEngine{
	
	BaseManager callback ;
	Context context ;
	register asynRegister ;
	
	public RegisterEngine(BaseManager callback ,Context context) {
		this.callback = callback ;
		this.context = context ;
	}
	
	public void register(String email ,String username , String pwd ){
		// A call made while an earlier request is still running is ignored rather than queued.
		if( asynRegister == null || asynRegister.isFinished() ){
			asynRegister = new register() ;
			asynRegister.execute(email , username , pwd ) ;
		}
	}
	
	public void cancel(){
		if( asynRegister != null && !asynRegister.isFinished() ){
			// After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so no
			// message reaches callback.
			asynRegister.cancel(true) ;
		}
	}
	
	private class register extends AsyncTask < String ,String ,String >{
		String email;
		 String username; 
		 String pwd;
		@Override
		protected String doInBackground(String... params) {
			// Expects exactly the three values passed by register(), in the order email, username,
			// password.
			email = params[0] ;
			username = params[1] ;
			pwd = params[2] ;
			Json json = new Json(1) ;
			json.put("email", email) ;
			json.put("username", username) ;
			json.put("password", pwd) ;
			Application.userManager.checkUser() ;
			String rString = "";
			// When the flag is off, the empty string is returned, and onPostExecute reports it as
			// message 23.
			if(Configs.isCheckin){
				String url =Configs.HostNameTest[1]+"/tlcy/user/register.action";
				// The password goes in the form body, not the URL.
				rString = HttpUtils.getServerStringPost(url, json.toFormString(), 30 * 1000) ;
			}
			return rString;
		}
		
		public boolean isFinished(){
			return this.getStatus() == register.Status.FINISHED ;
		}
		
		protected void onPostExecute(String rString) {
			if ( rString != null && !rString.equals("")) {
				Json json = new Json(rString) ;
				String result = json.getString("result") ;
				String text = json.getString("text") ;
				// Result 1 sends text as message 24 and then the username as message 26. Result 0
				// sends only message 24, and any other result sends nothing.
				if( result.equals("1") ){								//注册成功
					callback.sendMessage(callback.obtainMessage(24, text)) ;  
					callback.sendMessage(callback.obtainMessage(26, username)) ;  
				}else if( result.equals("0")){							//注册失败
					callback.sendMessage(callback.obtainMessage(24, text)) ;  
				}
				super.onPostExecute(rString);
			}else{
				callback.sendEmptyMessage(23) ;
			}
		}
	}
}
