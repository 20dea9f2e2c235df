/*
 * Logs a user in over HTTP in the background and applies the server's JSON reply to global state.
 * login(username, password) records the name, builds loginForm and starts Login with the login
 * URL. The task shows a cancellable spinner, posts the form through login(String), and parses the
 * reply on the main thread. Result "1" marks the user logged in, stores user id, coins and the
 * price list in Configs, sets the service dates, sends message 4 and clears cached category data.
 * Result "0" or an empty reply shows a tip dialog.
 */
package com.ralnenix.engine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralnenix.Utils.HttpUtils;
import com.ralnenix.Utils.Json;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginEngine implements DialogInterface.OnCancelListener {

	private ProgressDialog progressDialog = null;

	/**
	 * Base host; the login path is appended to it in login(username, password).
	 */
	private String loginUrl = Configs.HostNameTest[1];
	/** The form body that login(String) posts. */
	private String loginForm;

	Context context;
	BaseManager callback;
	Login asynLogin;

	public LoginEngine(BaseManager callback, Context context) {

		this.callback = callback;
		this.context = context;
	}

	/***
	 * 用户登录
	 */
	public String login(String loginUrl) {
		// Returns "" unless Configs.isCheckin is set after checkUser; the post times out after 30
		// * 1000 = 30000 ms, and a null or empty reply also becomes "", which onPostExecute treats
		// as a login error.
		String rString = "";
		Application.userManager.checkUser();
		if (Configs.isCheckin) {
			rString = HttpUtils.getServerStringPost(loginUrl, loginForm, 30 * 1000);
			if (rString == null || rString.equals("")) {
				rString = "";
			}

		}

		return rString;
	}

	public void login(String username, String password) {

		// The name is recorded before the request, whether or not the login succeeds.
		Configs.userName = username;

		Json json = new Json(1);
		json.put("username", username);
		json.put("password", password);
		String strUrl = loginUrl + "/tlcy/user/login.action";
		asynLogin = new Login();
		// The password goes in the form body, not the URL.
		loginForm = json.toFormString();
		asynLogin.execute(strUrl);

	}

	public static void autoLogin() {

	}

	public void cancel() {

		// Only an unfinished task is cancelled; its dialog is dismissed first.
		if (asynLogin != null && !asynLogin.isFinished()) {
			progressDialog.dismiss();
			asynLogin.cancel(true);
		}
	}

	private class Login extends AsyncTask<String, String, String> {

		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setOnCancelListener(LoginEngine.this);
			}
			if (!progressDialog.isShowing()) {
				progressDialog.setMessage(context.getString(R.string.logining));
				progressDialog.setCancelable(true);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			}

		}

		@Override
		protected void onCancelled() {
			progressDialog.dismiss();
			LoginEngine.this.cancel();
		}

		public boolean isFinished() {
			return getStatus() == AsyncTask.Status.FINISHED;
		}

		@Override
		protected String doInBackground(String... value) {

			String Loginjson = "";
			Loginjson = login(value[0]);
			return Loginjson;
		}

		@Override
		protected void onPostExecute(String loginJson) {
			// An empty reply covers a failed request and the case where isCheckin was not set.
			if (loginJson.equals("")) {
				progressDialog.dismiss();
				TlcyTipDialog tlcyTipDialog = new TlcyTipDialog(Application.dcEngine.getContentView(), context);
				tlcyTipDialog.setTitleText(context.getString(R.string.userTip));
				tlcyTipDialog.setMessageText(context.getString(R.string.loginerror));
				tlcyTipDialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
				tlcyTipDialog.show();
			} else {
				Json json = new Json(loginJson);
				String result = json.getString("result");
				String text = json.getString("text");
				if (result.equals("1")) {
					progressDialog.dismiss();

					// The user id is read only when the result is "1".
					String userid = json.getString("userid");
					Configs.isLogin = true;
					Application.mainManger.loginChange();
					Configs.updateUidToTypeAndVsersion(userid);
					Configs.updateLoginToTypeAndVsersion(true);
					String beginTime = json.getString("start");
					String endTime = json.getString("end");
					// The price list is replaced only after every amountlist entry is read, so a
					// parse failure leaves the previous list and is only logged.
					try {
						Configs.coin = Integer.parseInt(json.getString("coin"));
						Json[] js = json.getJsonArray("amountlist");
						List<Map<String, String>> prices = new ArrayList<Map<String, String>>();
						for (int i = 0; i < js.length; i++) {
							Map<String, String> m = new HashMap<String, String>();
							// Each element becomes a one-entry map from its money value to its
							// coin value.
							m.put(js[i].getString("money"), js[i].getString("coin"));
							prices.add(m);
						}
						Configs.price_list.clear();
						Configs.price_list.addAll(prices);
					} catch (Exception e) {
						e.printStackTrace();
					}

					Application.activeManager.setServiceTip(beginTime, endTime);
					// Message 4 tells the callback that the login succeeded.
					callback.sendEmptyMessage(4);

					// Cached category data is cleared so it is loaded again for the logged-in
					// user.
					CategoryEngine.yetRootData.clear();
					Toast.makeText(context, "登录成功！", Toast.LENGTH_SHORT).show();
				} else if (result.equals("0")) {
					progressDialog.dismiss();
					TlcyTipDialog tlcyTipDialog = new TlcyTipDialog(Application.dcEngine.getContentView(), context);
					tlcyTipDialog.setTitleText(context.getString(R.string.userTip));
					// On result "0" the dialog shows the server's own text instead of the generic
					// error.
					tlcyTipDialog.setMessageText(text);
					tlcyTipDialog.setOnlyOkPositiveMethod(context.getString(R.string.userTipOk));
					tlcyTipDialog.show();
				}
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		cancel();

	}
}
