/*
 * Sends logout and fee-history requests to the server on background threads, with one shared
 * spinner dialog shown while a request runs. Both tasks fetch through cancellation(String), which
 * turns a null or empty response into "", and their onPostExecute methods treat "" as a connection
 * failure shown in a tip dialog. On result "1", logout clears the login state in Configs, tells
 * the main manager and shows a toast, while the fee query builds readable text from the pay and
 * fee lists and posts it to the callback as message 11. On result "0", both show the server's text
 * in a tip dialog.
 */
package com.ralnenix.engine;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralnenix.Utils.HttpUtils;
import com.ralnenix.Utils.Json;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

public class CancellationEngine {

	Context context;
	BaseManager callback;
	/**
	 * Both tasks use this field, and each error path replaces it with a new dialog.
	 */
	private TlcyTipDialog builder = null;
	/**
	 * Both tasks share this dialog, and whichever starts first creates it; a task that finds it
	 * already showing leaves it as is.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * The logout address is read once, when the engine is built, while the fee query reads its
	 * address from Configs at call time.
	 */
	private String cancellationUrl = Configs.HostNameTest[1];

	public CancellationEngine(BaseManager bmanager, Context context) {

		this.callback = bmanager;
		this.context = context;

	}

	/**
	 * 请求服务器，失败时返回空串
	 */
	public String cancellation(String murl) {

		// 调用HttpUtils 的方法请求服务器
		String rString = HttpUtils.getServerString(murl);

		// Turning null into "" lets both onPostExecute methods call rString.equals("") without a
		// null check.
		if (rString == null || rString.equals("")) {
			return "";
		} else {
			return rString;
		}
	}

	/**
	 * 注销方法
	 */
	public void cancellation(String username, int logout) {

		// 注销
		Json json = new Json(1);
		// Json encodes the two fields, and the encoded text is appended directly after the action
		// path to form the request URL.
		json.put("username", username);
		json.put("logout", logout);

		// 拼装url
		String url = new StringBuilder(String.valueOf(cancellationUrl)).append(
				"/tlcy/user/login.action").append(json.toString()).toString();

		// AsynTask 启动异步线程运行Http请求
		Cancellation asyn = new Cancellation();
		// Returns at once; the outcome arrives on the UI thread through the task's onPostExecute.
		asyn.execute(url);
	}

	/**
	 * 获取用户消费记录
	 */
	public void getUserConsumStory() {
		Json json = new Json(1);
		
		// 拼装url
		String url = new StringBuilder(String.valueOf(Configs.HostNameTest[7])).append("/tlcy/pay/queryfee.action")
				.append(json.toString()).toString();

		ConsumeStory asyn = new ConsumeStory();
		
		asyn.execute(url);
	}

	private class Cancellation extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			if (progressDialog == null)
				progressDialog = new ProgressDialog(context);
			if (!progressDialog.isShowing()) {
				// 提示框
				progressDialog.setMessage(context.getString(R.string.Cancelling));
				progressDialog.setCancelable(true);
				// 风格
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			}
		}

		/**
		 * 取消后方法 *
		 */
		@Override
		protected void onCancelled() {
			progressDialog.dismiss();
		}

		@Override
		protected String doInBackground(String... params) {
			String rString = cancellation(params[0]);
			return rString;
		}

		@Override
		protected void onPostExecute(String rString) {
			// "" stands for both a failed connection and an empty body, and both cases show the
			// login error dialog.
			if (rString.equals("")) {
				progressDialog.dismiss();

				builder = new TlcyTipDialog(Application.dcEngine.getContentView(),
						context);
				// 提示信息
				builder.setMessageText(context.getString(R.string.loginerror));
				builder.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
				builder.show();

			} else {
				Json json = new Json(rString);
				String result = json.getString("result");
				String text = json.getString("text");
				if (result.equals("1")) {
					progressDialog.dismiss();
					// The flag is cleared before loginChange so that the main manager sees the
					// logged-out state; the stored login value is then updated, and the uid is set
					// to Configs.getCustomId().
					Configs.isLogin = false;			
					Application.mainManger.loginChange();
					Configs.updateLoginToTypeAndVsersion(false);
					Configs.updateUidToTypeAndVsersion(Configs.getCustomId());
					Toast.makeText(context, "注销成功！", Toast.LENGTH_SHORT).show();
				} else if (result.equals("0")) {
					progressDialog.dismiss();
					builder = new TlcyTipDialog(Application.dcEngine.getContentView(),
							context);
					// 提示信息
					builder.setMessageText(text);
					builder.setOnlyOkPositiveMethod(context
							.getString(R.string.userOK));
					builder.show();
				}
			}
		}

	}

	private class ConsumeStory extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			if (progressDialog == null)
				progressDialog = new ProgressDialog(context);
			if (!progressDialog.isShowing()) {
				// 提示框
				progressDialog.setMessage("正在加载数据,请稍后..");
				progressDialog.setCancelable(true);
				// 风格
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			}
		}

		/**
		 * 取消后方法 *
		 */
		@Override
		protected void onCancelled() {
			progressDialog.dismiss();
		}

		@Override
		protected String doInBackground(String... params) {
			String rString = cancellation(params[0]);
			return rString;
		}

		@Override
		protected void onPostExecute(String rString) {
			if (rString.equals("")) {
				progressDialog.dismiss();

				builder = new TlcyTipDialog(Application.dcEngine.getContentView(),
						context);
				// 提示信息
				builder.setMessageText(context.getString(R.string.loginerror));
				builder.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
				builder.show();

			} else {
				Json json = new Json(rString);
				String result = json.getString("result");
				String text = json.getString("text");
				if (result.equals("1")) {					
					StringBuilder sb = new StringBuilder();
						
					Json [] js = json.getJsonArray("paylist");
					String songtype;
					// Counts how many of the two lists are missing or empty; a count of 2 means
					// neither list had entries, and the placeholder text is then added.
					int si = 0;
					
					if(js != null && js.length > 0)
					{
						sb.append("充值记录:\n");
						for(int i = 0;i < js.length;i++)
						{
							sb.append(js[i].getString("time") + " 充值:");
							sb.append(js[i].getString("money") + js[i].getString("unit"));
							sb.append("\n");
						}
					}
					else
						si++;					
					
					js = json.getJsonArray("feelist");
					
					if(js != null && js.length > 0)
					{
						sb.append("消费记录:\n");
						for(int i = 0;i < js.length;i++)
						{
							songtype = js[i].getString("songtype");
							sb.append(js[i].getString("time") + ":\n花费");
							sb.append(js[i].getString("coin") + "个天籁币购买:");
							// Maps songtype "1", "2" and "3" to the three type strings, any other
							// value to "其他" and a missing value to an empty label, each followed
							// by a space. For example, "2" gives the typeMp3 string and then " ".
							sb.append((songtype == null ? "" : songtype.equals("1") ?  context.getString(R.string.typeMac):songtype.equals("2") ? context.getString(R.string.typeMp3): songtype.equals("3") ? context.getString(R.string.typeMV):"其他") + " ");
							sb.append(js[i].getString("songname"));
							sb.append("\n");
						}
					}
					else
						si++;
					
					if(si == 2)
						sb.append("暂无消费记录");
					
					// When both lists are empty, the text holds only the placeholder, and it is
					// still sent.
					callback.sendMessage(callback.obtainMessage(11,sb.toString()));
					
					progressDialog.dismiss();
				} else if (result.equals("0")) {
					progressDialog.dismiss();
					builder = new TlcyTipDialog(Application.dcEngine.getContentView(),
							context);
					// 提示信息
					builder.setMessageText(text);
					builder.setOnlyOkPositiveMethod(context
							.getString(R.string.userOK));
					builder.show();
				}
			}
		}

	}

	/**
	 * Maps 1, 2 and 3 to fixed labels; every other value, including 0 and negative numbers, gives
	 * "节目".
	 */
	public String getType(int type) {
		switch (type) {
		case 1:
			return "畅听版\t";
		case 2:
			return "清晰版\t";
		case 3:
			return "MV";
		default:
			return "节目";
		}

	}
	
}
