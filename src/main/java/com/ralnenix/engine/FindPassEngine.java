/*
 * Asks the server to mail a forgotten-password message and reports the outcome in a tip dialog.
 * sendEmail builds the request URL and starts the FindPassword task. Its onPreExecute shows a
 * cancelable progress dialog, doInBackground calls sendEmail2 off the UI thread, and onPostExecute
 * dismisses the progress dialog and shows the result. The progress dialog is created once and
 * shared across requests, and this object is its cancel listener, so cancelling the dialog cancels
 * a running task.
 */
package com.ralnenix.engine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.ralnenix.Utils.HttpUtils;
import com.ralnenix.Utils.Json;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

public class FindPassEngine implements DialogInterface.OnCancelListener {
	FindPassword findPassword;
	Context context;
	BaseManager callback;
	private String updateUrl = Configs.HostNameTest[1];
	private ProgressDialog progressDialog = null;
	public FindPassEngine(BaseManager callback,Context context){
		this.callback = callback;
		this.context = context;
	}
	
	public String sendEmail2(String sendUrl) {
		String rString;
		// The user check runs first so Configs.isCheckin reflects it; when not checked in, or when
		// the server returns null or nothing, the empty string is returned and onPostExecute
		// treats it as a failure.
		Application.userManager.checkUser();

		if (!Configs.isCheckin) {
			return "";
		}

		rString = HttpUtils.getServerString(sendUrl);

		if (rString == null || rString.equals("")) {
			return "";
		}

		return rString;
	}
	public void sendEmail(String username, String mail) {

		findPassword = new FindPassword();

		Json json = new Json(1);

		json.put("username", username);
		json.put("forget", 1);
		json.put("mail", mail);

		// The Json text is appended straight after the action path on the host taken from
		// Configs.HostNameTest[1].
		String sendUrl = updateUrl + "/tlcy/user/changepwd.action"+ json.toString();

		findPassword.execute(sendUrl);
	}
	private class FindPassword extends AsyncTask<String, String, String> {
		
	
		@Override
		protected String doInBackground(String... param) {

			return sendEmail2(param[0]);
		}
		
	

		@Override
		protected void onCancelled() {
			progressDialog.dismiss();

			super.onCancelled();
		}



		@Override
		protected void onPostExecute(String rString) {
			
			// An empty reply shows the generic login error message; otherwise the server's text
			// field is shown, but only while the progress dialog is still on screen.
			if(rString.equals("")){
				TlcyTipDialog dialog = new TlcyTipDialog(Application.findPassManger.findPassDC,context);
				dialog.setTitleText(context.getString(R.string.userTip));
				dialog.setMessageText(context.getString(R.string.loginerror));
				dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
				dialog.show();
				
				progressDialog.dismiss();
				return;
			}
			
			Json json = new Json(rString);

			String result = json.getString("result");
			String text = json.getString("text");
			

			if (progressDialog.isShowing()) {
				if("0".equals(result)){
					progressDialog.dismiss();
					TlcyTipDialog dialog = new TlcyTipDialog(Application.findPassManger.findPassDC,context);
					dialog.setTitleText(context.getString(R.string.userTip));
					dialog.setMessageText(text);
					dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
					dialog.show();
				}else {
					progressDialog.dismiss();
					TlcyTipDialog dialog = new TlcyTipDialog(Application.findPassManger.findPassDC,context);
					dialog.setTitleText(context.getString(R.string.userTip));
					dialog.setMessageText(text);
					dialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
					dialog.show();
					
				}

			}
		}

		public boolean isFinished() {
			return getStatus() == AsyncTask.Status.FINISHED;
		}
		
		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setOnCancelListener(FindPassEngine.this);
			}

			if (!progressDialog.isShowing()) {
				progressDialog
						.setMessage(context.getString(R.string.sendemail));
				progressDialog.setCancelable(true);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			}
		}

		
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		// Only a task that exists and has not finished is cancelled; its onCancelled then
		// dismisses the dialog again.
		if (!(findPassword == null || findPassword.isFinished())) {
			progressDialog.dismiss();
			findPassword.cancel(true);
			
			
		}
		
	}
}
