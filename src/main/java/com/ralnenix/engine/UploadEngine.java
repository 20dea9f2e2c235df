/*
 * Posts a field map and files to the server on a background AsyncTask while a spinner dialog
 * shows, then displays the server's text in a dialog. Only a reply whose result is not "0" sends
 * empty message 0 to the callback, and only after its dialog is confirmed. The map and formfiles
 * fields carry the request from sendEmail to sendEmail2 on the worker thread, and progressDialog
 * is shared by all uploads from one engine.
 */
package com.ralnenix.engine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.ralnenix.Utils.FormFile;
import com.ralnenix.Utils.HttpRequester;
import com.ralnenix.Utils.Json;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 上传文件
 *
 */
public class UploadEngine {
	private String updateUrl = Configs.HostNameTest[1];
	private AlertDialog.Builder builder = null;
	private ProgressDialog progressDialog = null;
	FormFile[] formfiles = null;
	Map<String,String> map = new HashMap<String, String>();
	
	BaseManager callback;
	Context context;
	
	
	public UploadEngine(BaseManager callback, Context context) {
		this.callback = callback;
		this.context = context;
	}
	
	
	public String sendEmail2(String url) {
		
		 // checkUser runs only when Configs.isCheckin is false, and the post goes ahead either
		 // way.
		 if(!Configs.isCheckin){
			Application.userManager.checkUser();
		}
		
		String response = HttpRequester.post(url,map, formfiles);
		// Null and empty responses both become "", which onPostExecute treats as failure.
		if (response == null || response.equals("")) {
			response = "";
		}
		return response;
	}
	
	
	public void sendEmail(Map<String,String> map,FormFile[] formfiles) {
		Upload uploadTask = new Upload();
		this.map = map;
		this.formfiles = formfiles;
		String url = updateUrl + "/tlcy/user/changepwd.action";
		uploadTask.execute(url);
	}
	
	
private class Upload extends AsyncTask<String,String,String>{

		@Override
		protected String doInBackground(String... url) {
			return sendEmail2(url[0]);
		}
		@Override
		protected void onCancelled() {
			progressDialog.dismiss();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(String result) {
			// On failure the spinner stays up behind the error dialog until its button is pressed.
			if (result.equals("")) {
				// 发送邮件失败
				builder = new AlertDialog.Builder(context);
				builder.setMessage(context.getText(R.string.loginerror))
						.setCancelable(false)
						.setPositiveButton(context.getString(R.string.userOK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										progressDialog.dismiss();
									}
								});
				builder.show();
			}else{
				Json json = new Json(result);
				String retult = json.getString("result");
				String txt = json.getString("text");
				// Results are shown only while the spinner is still up; because it is cancelable,
				// a spinner the user dismissed means the reply is dropped.
				if(progressDialog.isShowing()){//如果进度条显示，显示发送的结果
					if("0".equals(retult)){//如果发送失败
						// 提示信息 dialog
						builder = new AlertDialog.Builder(context);
						builder.setMessage(txt)
								.setCancelable(false)
								.setPositiveButton(context.getString(R.string.userOK),
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										progressDialog.dismiss();
									}
								});
						builder.show();
					}else{//如果发送成功，确认后通知回调
						progressDialog.dismiss();
						// 提示信息 dialog
						builder = new AlertDialog.Builder(context);
						builder.setMessage(txt)
								.setCancelable(false)
								.setPositiveButton(context.getString(R.string.userOK),
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										callback.sendEmptyMessage(0);
									}
								});
						builder.show();
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// The null check guards only the creation. The setup below runs on every upload unless
			// the spinner is already showing, in which case it is reused as is.
			if (progressDialog == null)
				progressDialog = new ProgressDialog(context);
				if (!progressDialog.isShowing()) {
					progressDialog.setMessage(context.getString(R.string.sendemail));
					progressDialog.setCancelable(true);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.show();
				}
			
			
			
		}
		
	}
}
