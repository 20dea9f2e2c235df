/*
 * Sends a password change for one user on a background AsyncTask and reports the outcome to the
 * BaseManager handler as message codes.
 */
package com.ralnenix.engine;

import android.content.Context;
import android.os.AsyncTask;

import com.ralnenix.Utils.HttpUtils;
import com.ralnenix.Utils.Json;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;

public class UpdPassEngine {
	UpdPass asynUpdPass;
	BaseManager callback;
	 Context context;
	 	
	public UpdPassEngine(BaseManager callback, Context context) {
		this.callback = callback;
		this.context = context;
	}
	
	/**
	 * Starts a task only when none exists or the previous one has finished, so a call made during
	 * a running request is dropped.
	 */
	public void register(String username, String oldpassword, String newpassword){
		if(asynUpdPass == null || asynUpdPass.isFinished()){
			asynUpdPass = new UpdPass();
			asynUpdPass.execute(username,oldpassword,newpassword);
		}
	} 
	
	public void cancel(){
		if(asynUpdPass != null && !asynUpdPass.isFinished()){
			asynUpdPass.cancel(true);
		}
	}
	
	private class UpdPass extends AsyncTask<String,String,String>{
		String username;
		String oldPwd;
		String newPwd;
		@Override
		protected String doInBackground(String... params) {
			username = params[0];
			oldPwd = params[1];
			newPwd = params[2];
			Json json = new Json(1);
			json.put("username", username);
			json.put("password",oldPwd);
			json.put("newpassword", newPwd);
			 String request = Configs.HostNameTest[1]+"/tlcy/user/changepwd.action";
			 String result = "";
			 // Nothing is posted unless Configs.isCheckin is true after checkUser, which leaves
			 // result empty.
			 Application.userManager.checkUser();
			 if(Configs.isCheckin){
				 // The passwords go in the form body, not the URL.
				 result = HttpUtils.getServerStringPost(request, json.toFormString(), 30 * 1000);
			 }
			return result;
		}

		public boolean isFinished(){
			return getStatus() == Status.FINISHED;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// An empty result sends message 23. For "1" the server text goes out as 24, followed
			// by the username stored in doInBackground as 26; "0" sends only 24, and any other
			// value sends nothing.
			if(result != null && !result.equals("")){
				Json json = new Json(result);
				String retult = json.getString("result");
				String txt = json.getString("text");
				if(retult.equals("1")){
					callback.sendMessage(callback.obtainMessage(24, txt));
					callback.sendMessage(callback.obtainMessage(26,username));
				}else if(retult.equals("0")){
					callback.sendMessage(callback.obtainMessage(24, txt));
				}
				super.onPostExecute(result);
			}else{
				callback.sendEmptyMessage(23);
			}
			
		}
		
	}
}
