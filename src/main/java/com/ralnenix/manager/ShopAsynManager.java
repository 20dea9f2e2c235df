/*
 * Binds a user's shop through a remote mobile API in two steps. showDC enters the login page
 * screen, and getWebHtml fetches a login URL and a session key in the background. The bind button
 * then sends that key to get the user's nickname, looks up the shop URL through DianPuEngine and
 * stores it as the user's shopUrl. Both steps run as AsyncTasks kept in dianTask, so the back
 * button can cancel whichever is running. The token field links the steps: bangdingAccount relies
 * on loginTaoBao having stored it first.
 */
package com.ralnenix.manager;

import com.ralnenix.player.Configs;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.ralnenix.Utils.MD5;
import com.ralnenix.Utils.Utils;
import com.ralnenix.Utils.XmlBase64;
import com.ralnenix.dc.ShopAsynDC;
import com.ralnenix.engine.DianPuEngine;
import com.ralnenix.player.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONObject;

/**
 * 店铺同步Manager
 */
public class ShopAsynManager extends CommonManager {
	/**
	 * Created by initDC and set to null after a successful bind or on back, so initDC must run
	 * again before it is used.
	 */
	ShopAsynDC asynDC;
	/**
	 * Session key from the login-URL reply; bangdingAccount sends it in both the data JSON and the
	 * signature. It stays null until loginTaoBao succeeds.
	 */
	String token;
	/**
	 * 店铺绑定任务
	 */
	public AsyncTask<Void, Void, Void> dianTask;

	public ShopAsynManager(Context context) {
		super(context);
	}

	@Override
	public void showDC() {
		enterDC(asynDC);
		getWebHtml();
	}

	@Override
	public void initDC() {
		asynDC = new ShopAsynDC(context, R.layout.taobaologin, this);
	}

	@Override
	public void handleMessage(Message msg) {
		// Only code 0 is handled, showing a network error dialog.
		if (msg.what == 0) {
			asynDC.showDialog(context.getString(R.string.userTip),
					context.getString(R.string.networkerror));
		}
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClicked(int resid) {
		switch (resid) {
		case R.id.back:// 返回
			// Cancels a running bind or page load before releasing the screen.
			if (dianTask != null) {
				dianTask.cancel(true);
			}
			asynDC.clearSelf();
			asynDC = null;
			back();
			break;
		case R.id.bangding:// 按钮绑定店铺
			bangdingAccount();
			break;
		}
	}

	/**
	 * 绑定店铺
	 */
	public void bangdingAccount() {
		dianTask = new AsyncTask<Void, Void, Void>() {
			// Outcome code read in onPostExecute: 1 means the request or parsing failed, 2 means
			// no shop URL was found for the nickname, 3 means bound.
			int isAuthorization = 1;

			@Override
			protected void onPreExecute() {
				asynDC.showDialog("正在绑定店铺.....");
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					BasicHttpParams httpParams = new BasicHttpParams();
					DefaultHttpClient hc = new DefaultHttpClient(httpParams);
					long currentTime = System.currentTimeMillis();
					String data = "{\"key\":\"" + token + "\",\"appkey\":\""
							+ BaoBeiManager.appKey + "\"}";
					String imei = Utils.getIMEI();
					String imsi = Utils.getIMSI();
					// Missing, blank or literal "null" device ids are replaced: the IMEI with a
					// fixed default, the IMSI with the IMEI.
					if (imei == null || imei.trim().equals("")
							|| imei.trim().equals("null")) {
						imei = "000000000000000";
					}
					if (imsi == null || imsi.trim().equals("")
							|| imsi.trim().equals("null")) {
						imsi = imei;
					}
					HttpPost post = new HttpPost(Configs.serverUrl(
							"https://api.m.taobao.com/rest/api2.do"));
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("api",
							"com.taobao.client.mtop.getUserSessionKey"));
					params.add(new BasicNameValuePair("v", "*"));
					params.add(new BasicNameValuePair("imei", imei));
					params.add(new BasicNameValuePair("imsi", imsi));
					params.add(new BasicNameValuePair("data", data));
					// Signature: the MD5.md5Upper digest of appKey + appSecret + token +
					// timestamp, Base64-encoded; the same timestamp is sent as t.
					params.add(new BasicNameValuePair("sign", XmlBase64
							.encode(MD5.md5Upper(
									BaoBeiManager.appKey
											+ BaoBeiManager.appSecret + token
											+ currentTime).getBytes())));
					params.add(new BasicNameValuePair("t", String
							.valueOf(currentTime)));
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							params, "UTF-8");
					post.setEntity(entity);
					ResponseHandler<String> resHandler = new BasicResponseHandler();
					String responseBody;
					try {
						responseBody = hc.execute(post, resHandler);
					} finally {
						// The connection manager is shut down even when execute throws.
						hc.getConnectionManager().shutdown();
					}
					// Expects data.nick in the JSON reply; a missing field throws and leaves the
					// code at 1.
					JSONObject root = new JSONObject(responseBody);
					JSONObject rsp = root.getJSONObject("data");
					String nick = rsp.getString("nick");
					String url = DianPuEngine.getShopUrl(nick);
					// A null or empty shop URL gives code 2. Otherwise the URL goes to
					// DianPuEngine, the code becomes 3 and the URL is saved on the user info.
					if (url == null || url.equals("")) {
						isAuthorization = 2;
					} else {
						DianPuEngine.DianPuInfoSyntlcyServer(url);
						isAuthorization = 3;
						getUserInfo().shopUrl = url;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				asynDC.dismissDialog();
				String info;
				if (isAuthorization == 3) {
					info = "店铺绑定成功";
				} else if (isAuthorization == 2) {
					info = "店铺绑定失败，您还没有开通店铺";
				} else {
					info = "店铺绑定失败,请登录后重新绑定";
				}
				asynDC.showTipDialog(info);
				// Only a successful bind releases the screen and goes back; on failure the screen
				// stays open so the user can try again.
				if (isAuthorization == 3) {
					asynDC.clearSelf();
					asynDC = null;
					back();
				}
			}
		}.execute();
	}

	public void getWebHtml() {
		dianTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				asynDC.showDialog("数据加载中.....");
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				// loginTaoBao runs here so its network call stays off the main thread; its URL,
				// null on failure, is passed to loadURL.
				asynDC.loadURL(loginTaoBao());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				asynDC.dismissDialog();
			}
		}.execute();
	}

	public String loginTaoBao() {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			DefaultHttpClient hc = new DefaultHttpClient(new BasicHttpParams());
			long currentTime = System.currentTimeMillis();
			HttpPost post = new HttpPost(Configs.serverUrl("https://api.m.taobao.com/rest/api2.do"));
			params.add(new BasicNameValuePair("api", "com.taobao.wireless.mtop.getLoginUrl"));
			params.add(new BasicNameValuePair("v", "androidClient"));
			// This signature is the MD5.md5Upper digest of appKey + appSecret + timestamp, sent
			// without the Base64 step used in the bind request.
			params.add(new BasicNameValuePair("sign", MD5.md5Upper(
					BaoBeiManager.appKey + BaoBeiManager.appSecret + currentTime)));
			params.add(new BasicNameValuePair("ttid", BaoBeiManager.ttid));
			params.add(new BasicNameValuePair("data", "{\"appkey\" : \""
					+ BaoBeiManager.appKey + "\"}"));
			params.add(new BasicNameValuePair("imei", Utils.getIMEI()));
			params.add(new BasicNameValuePair("imsi", Utils.getIMSI()));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(entity);
			ResponseHandler<String> resHandler = new BasicResponseHandler();
			String responseBody;
			try {
				responseBody = hc.execute(post, resHandler);
			} finally {
				hc.getConnectionManager().shutdown();
			}
			JSONObject root = new JSONObject(responseBody);
			JSONObject rsp = root.getJSONObject("data");
			// token is set before url is read, so it can change even when null is returned; on an
			// earlier exception it keeps its previous value.
			token = rsp.getString("key");
			return rsp.getString("url");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
