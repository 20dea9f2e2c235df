/*
 * Links the user's account to two third-party services and reports each outcome to
 * SettingSynManager as messages. For the first service, registration and login run on new threads.
 * They send a form or Basic credentials, parse the JSON reply and call UserInfoSyntlcyServer to
 * sync the account to the app's own server. For the second service, loginTaoBao saves a token in
 * the "UserSession" preferences, which getUserSessionKey later signs and sends to obtain session
 * fields. Names, passwords and bound flags live in the "tongbuUsers" preferences, which the jiechu
 * methods reset. Both session requests share params, hc and responseBody, and both are
 * synchronized on the instance.
 */
package com.ralnenix.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ralnenix.Utils.HttpUtils;
import com.ralnenix.Utils.Json;
import com.ralnenix.Utils.MD5;
import com.ralnenix.Utils.Utils;
import com.ralnenix.Utils.XmlBase64;
import com.ralnenix.manager.BaoBeiManager;
import com.ralnenix.manager.SettingSynManager;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SettingSynengine implements Runnable {
	Thread t;
	private SettingSynManager manager;
	/**
	 * Endpoint that run() posts to; registerJiePang sets it, and every UserInfoSyntlcyServer call
	 * reassigns it.
	 */
	private String urlString = null;
	/** The registration's form body, which run() posts to urlString. */
	private String registerForm = null;
	private String returnString = null;
	/**
	 * Form fields reused by loginTaoBao and getUserSessionKey; each clears the list first, and
	 * both are synchronized so one request's fields never mix into the other's.
	 */
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	/**
	 * Connect and socket timeouts of 10 seconds, set in the constructor, apply to clients built by
	 * the two session methods; doAuthorization uses a default client without them.
	 */
	HttpParams httpParameters = new BasicHttpParams();
	HttpClient hc = null;
	Map<String, String> map = new HashMap<String, String>();
	HttpEntity entity = null;
	ResponseHandler<String> responseHandler = new BasicResponseHandler();
	/**
	 * Raw reply of the last session request, read afterwards by parseLoginJson or
	 * parseSessionJson.
	 */
	String responseBody = "";
	String callbackURl = null;
	/**
	 * Set by bangdingAccount once a session key is fetched, so later calls report the account as
	 * already bound; cleared by jiechuTaobaoTongBu.
	 */
	public boolean isAuthorization = false;
	TelListener telListener;
	TelephonyManager mTelephonyMgr;
	String info = null;
	private Context context;

	public SettingSynengine(SettingSynManager manager, Context context) {
		this.manager = manager;
		this.context = context;
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		telListener = new TelListener();
		mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Registers TelListener so a ringing or answered call closes the manager's dialog.
		mTelephonyMgr.listen(telListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * 捷群用户注册，同步
	 * 
	 * @param username
	 * @param userpass
	 * @param email
	 * @param city
	 */
	public void registerJiePang(String username, String userpass, String email,
			String city) {
		try {
			urlString = "https://api.jiepang.com/v1/account/create";
			// If encoding throws, for example on a null argument, the exception is only printed
			// and registerForm keeps its previous value, yet the credentials are still saved and
			// the thread still starts.
			registerForm = "name="
					+ URLEncoder.encode(username, "UTF-8") + "&password="
					+ URLEncoder.encode(userpass, "UTF-8") + "&email="
					+ URLEncoder.encode(email, "UTF-8") + "&city="
					+ URLEncoder.encode(city, "UTF-8") + "&source=ralnenix";
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Credentials are stored before the request goes out; PaserJPRegisterResult blanks them if
		// the server reports an error.
		saveJPPasswordAndUserName(username, userpass);
		new Thread(this).start();
	}

	/**
	 * 捷群用户登录，同步
	 * @param username
	 * @param password
	 */
	public void loginJiePang(final String username, final String password) {
		// Saves the credentials, verifies them with Basic authentication and parses the reply, all
		// on a new thread; the caller learns the result only through a message with what 1.
		new Thread(new Runnable() {
			public void run() {
				try {
					// 保存用户名和密码
					saveJPPasswordAndUserName(username, password);
					String returnString = doAuthorization(
							"https://api.jiepang.com/v1/account/verify_credentials",
							username, password);
					parserJiePangLoginResult(returnString);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

    @Override
	public void run() {
		// Posts with a 30-second timeout (30 * 1000 ms) and passes the reply, which may be null,
		// to the parser, which sends a message with what 2.
		returnString = HttpUtils.getServerStringPost(urlString, registerForm, 30 * 1000);
		PaserJPRegisterResult(returnString);
	}

	/**
	 * Sends a GET with a Basic Authorization header built from "username:pass" and encoded by
	 * XmlBase64. Any exception yields null, and the client's connection manager is shut down on
	 * both paths.
	 */
	public String doAuthorization(String apiurl, String username, String pass) {
		String rString = null;
		DefaultHttpClient seed = new DefaultHttpClient();
		try {
			HttpGet method = new HttpGet(Configs.serverUrl(apiurl));
			method.setHeader("Authorization",
					"Basic "
							+ XmlBase64.encode((username + ":" + pass)
									.getBytes()));
			HttpResponse response = seed.execute(method);
			rString = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			seed.getConnectionManager().shutdown();
		}
		return rString;
	}

	/**
	 * 捷群用户登录接口
	 * 
	 * @param str
	 */
	public void parserJiePangLoginResult(String str) {
		// Starts as a failure message (what 1, obj "false"); only a non-zero result from the sync
		// server switches obj to "true".
		Message msg = new Message();
		msg.what = 1;
		msg.obj = "false";
		try {
			if (Utils.strParamValidate(str)) {
				Json json = new Json(str);
				String isSuccess = json.getString("error");
				// A non-empty error field means the login was rejected: its message goes into the
				// info bundle and the stored login flag becomes "false".
				if (Utils.strParamValidate(isSuccess)) {
					Json error = new Json(isSuccess);
					String infoString = error.getString("message");
					infoString = new String(infoString.getBytes("UTF-8"),
							"UTF-8");
					msg.getData().putString("info", infoString);
					updateJPLoginStatus(false);
				} else {
					// On success, the name returned by the server replaces the stored user name
					// and the flag becomes "true" before the sync. The flag stays "true" even if
					// the sync then fails.
					updateJPUserName((json.getString("name")));
					updateJPLoginStatus(true);
					String resultJson = this.UserInfoSyntlcyServer(
							String.valueOf(json.getInt("id")),
							json.getString("name"), 1);
					if (resultJson != null) {
						Json savedispatchjson = new Json(resultJson);
						// A result of 0 means the sync failed and the server's text is shown; any
						// other value counts as success.
						int isSuccessSave = savedispatchjson.getInt("result");
						if (isSuccessSave == 0) {
							String text = savedispatchjson.getString("text");
							msg.getData().putString("info", text);
						} else {
							msg.getData().putString("info", "登录成功");
							msg.obj = "true";
						}
					} else {
						msg.getData().putString("info",
								context.getString(R.string.networkerror));
					}
				}
			} else {
				msg.getData().putString("info",
						context.getString(R.string.networkerror));
			}
			// A message is sent on every path, either here or from the catch block with the
			// network-error text.
			manager.sendMessage(msg);
		} catch (Exception e) {
			msg.getData().putString("info",
					context.getString(R.string.networkerror));
			manager.sendMessage(msg);
		}
	}

	/**
	 * Overwrites both credentials in the "tongbuUsers" preferences; commit() writes synchronously.
	 */
	private void saveJPPasswordAndUserName(String username, String password) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"tongbuUsers", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("jusername", username);
		editor.putString("jpassword", password);
		editor.commit();

	}

	private void updateJPUserName(String username) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"tongbuUsers", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("jusername", username);
		editor.commit();
	}

	/**
	 * The flag is stored as the string "true" or "false", the same form jiechuJiePangTongbu
	 * writes.
	 */
	private void updateJPLoginStatus(boolean isSuccess) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"tongbuUsers", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("jpUser", String.valueOf(isSuccess));
		editor.commit();
	}

	public void PaserJPRegisterResult(String str) {
		Message msg = new Message();
		// Same flow as parserJiePangLoginResult but with what 2. On an error reply it blanks the
		// stored credentials, and on success it sets the login flag before syncing.
		msg.what = 2;
		msg.obj = "false";
		try {
			if (Utils.strParamValidate(str)) {
				Json json = new Json(str);
				String isSuccess = json.getString("error");
				if (Utils.strParamValidate(isSuccess)) {
					Json error = new Json(isSuccess);
					String infoString = error.getString("message");
					infoString = new String(infoString.getBytes("UTF-8"),
							"UTF-8");
					msg.getData().putString("info", infoString);
					this.saveJPPasswordAndUserName("", "");
				} else {
					this.updateJPLoginStatus(true);
					int id = json.getInt("id");
					String name = json.getString("name");
					String resultJson = this.UserInfoSyntlcyServer(
							String.valueOf(id), name, 1);
					if (resultJson != null) {
						Json savedispatchjson = new Json(resultJson);
						int isSuccessSave = savedispatchjson.getInt("result");
						if (isSuccessSave == 0) {
							String text = savedispatchjson.getString("text");
							msg.getData().putString("info", text);
						} else {
							msg.getData().putString("info", "注册成功");
							msg.obj = "true";

						}
					} else {
						msg.getData().putString("info",
								context.getString(R.string.networkerror));
					}
				}
			} else {
				msg.getData().putString("info",
						context.getString(R.string.networkerror));
			}
			manager.sendMessage(msg);
		} catch (Exception e) {
			msg.getData().putString("info",
					context.getString(R.string.networkerror));
			manager.sendMessage(msg);
		}
	}

	/**
	 * Serialises appid (the flag: 1 from the first service's parsers, 2 from parseSessionJson),
	 * type 1, userid and username as JSON. It appends that JSON directly after the action path,
	 * issues a GET and returns the reply.
	 */
	public String UserInfoSyntlcyServer(String id, String name, int flag) {
		Json savaJson = new Json(0);
		savaJson.put("appid", String.valueOf(flag));
		savaJson.put("type", 1);
		savaJson.put("userid", id);
		savaJson.put("username", name);
		urlString = Configs.HostNameTest[6]
				+ "/tlcy/thirdparty/synaccount.action"
				+ savaJson.toString();
		String reResult = HttpUtils.getServerString(urlString);
		return reResult;
	}

	/**
	 * Requests a login URL. The sign is the uppercase MD5 of appKey + appSecret + t, and the same
	 * timestamp t must also be sent as the t field. Returns null if the request fails, otherwise
	 * whatever parseLoginJson extracts.
	 */
	public synchronized String loginTaoBao() {
		try {
			params.clear();
			hc = new DefaultHttpClient(httpParameters);
			responseBody = "";
			long t = System.currentTimeMillis();
			HttpPost httpPost = new HttpPost(Configs.serverUrl("http://api.m.taobao.com/rest/api2.do"));
			params.add(new BasicNameValuePair("api", "com.taobao.wireless.mtop.getLoginUrl"));
			params.add(new BasicNameValuePair("v", "androidClient"));
			params.add(new BasicNameValuePair("sign", MD5.md5Upper(BaoBeiManager.appKey + BaoBeiManager.appSecret + t)));
			params.add(new BasicNameValuePair("ttid", BaoBeiManager.ttid));
			params.add(new BasicNameValuePair("data", "{\"appkey\" : \"" + BaoBeiManager.appKey+"\"}"));
			params.add(new BasicNameValuePair("imei", Utils.getIMEI()));
			params.add(new BasicNameValuePair("imsi", Utils.getIMSI()));
			params.add(new BasicNameValuePair("t", String.valueOf(t)));
			// BasicResponseHandler throws for any status of 300 or higher, which lands in the
			// catch and returns null.
			entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);
			responseBody = hc.execute(httpPost, responseHandler);
			// Each call builds its own client and shuts it down here on success or in the catch on
			// failure.
			hc.getConnectionManager().shutdown();
		} catch (Exception e1) {
			e1.printStackTrace();
			if (hc != null)
				hc.getConnectionManager().shutdown();
			return null;
		}
		return parseLoginJson();
	}

	// 获取&更新sessionkey, 失败情况包括接口有change, SIGN错,其他参数有误等情情况.
	public synchronized boolean getUserSessionKey() {
		try {
			params.clear();
			hc = new DefaultHttpClient(httpParameters);

			/** 使用一个时间戳和token用来标记客户端登录有效,SIGN加密 */
			long t = System.currentTimeMillis();
			SharedPreferences sp = context.getSharedPreferences("UserSession",
					Context.MODE_APPEND);
			// Token saved by parseLoginJson; it is empty if loginTaoBao never succeeded, and the
			// request is still sent with that empty key.
			String token = sp.getString("token", "");

			// 登录唯一
			String para = "{" + "\"key\":\"" + token + "\"," + "\"appkey\":\""
					+ BaoBeiManager.appKey + "\"}";

			String imei = Utils.getIMEI();
			String imsi = Utils.getIMSI();
			// A missing IMEI (null, blank or the text "null") is replaced by a fixed fallback, and
			// a missing IMSI then takes the IMEI's value.
			if (imei == null || imei.trim().equals("") || imei.trim().equals("null")) {
				imei = "000000000000000";
			}
			if (imsi == null || imsi.trim().equals("") || imsi.trim().equals("null")) {
				imsi = imei;
			}
			HttpPost httpPost = new HttpPost(Configs.serverUrl("http://api.m.taobao.com/rest/api2.do"));
			params.add(new BasicNameValuePair("api", "com.taobao.client.mtop.getUserSessionKey"));
			params.add(new BasicNameValuePair("v", "*"));
			params.add(new BasicNameValuePair("imei", imei));
			params.add(new BasicNameValuePair("imsi", imsi));
			params.add(new BasicNameValuePair("data", para));
			// Unlike loginTaoBao, the sign here also covers the token, and the uppercase MD5 hex
			// is further encoded with XmlBase64.
			params.add(new BasicNameValuePair("sign", XmlBase64.encode(MD5.md5Upper(BaoBeiManager.appKey+ BaoBeiManager.appSecret + token	+ t).getBytes())));
			params.add(new BasicNameValuePair("t", String.valueOf(t)));

			entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(entity);
			responseBody = hc.execute(httpPost, responseHandler);
			hc.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			if (hc != null)
				hc.getConnectionManager().shutdown();
			return false;
		}

		// Returns true only if parseSessionJson finds every expected field.
		return parseSessionJson();
	}

	protected String parseLoginJson() {
		try {

			SharedPreferences sp = context.getSharedPreferences("UserSession", Context.MODE_APPEND);
			// Reads data.key into the stored token for getUserSessionKey and returns data.url. Bad
			// JSON or a missing key returns null with the token unchanged; a missing url also
			// returns null but keeps the new token.
			JSONObject rsp = new JSONObject(responseBody).getJSONObject("data");

			SharedPreferences.Editor e = sp.edit();
			e.putString("token", rsp.getString("key"));
			e.commit();
			return rsp.getString("url");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 解析 SessionJson
	protected boolean parseSessionJson() {
		try {
			if (responseBody != null) {
				// getString throws for a missing field, so these edits are committed only when all
				// six fields are present.
				JSONObject rsp = new JSONObject(responseBody).getJSONObject("data");

				SharedPreferences sp = context.getSharedPreferences("UserSession", Context.MODE_APPEND);
				SharedPreferences.Editor e = sp.edit();
				e.putString("token", rsp.getString("token"));
				final String sid = rsp.getString("sid");
				e.putString("sid", sid);
				e.putString("ecode", rsp.getString("ecode"));
				final String nick = rsp.getString("nick");
				e.putString("nick", nick);
				e.putString("time", rsp.getString("time"));
				e.putString("topsession", rsp.getString("topsession"));
				e.commit();
				saveTaoBaoName(nick);
				// 自己服务器的同步
				if (Utils.strParamValidate(sid)
						&& Utils.strParamValidate(nick))
					this.UserInfoSyntlcyServer(sid, nick, 2);
				try {
					// The shop lookup and its sync run on their own thread, so this method returns
					// true without waiting for them.
					Thread thread = new Thread() {

						public void run() {
							String url = DianPuEngine.getShopUrl(nick);
							if (url != null && !url.equals("")) {
								DianPuEngine.DianPuInfoSyntlcyServer(url);
							}
						}
					};
					thread.start();
				} catch (Exception e2) {
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return false;
	}

	public Thread getT() {
		return t;
	}

	public void setT(Thread t) {
		this.t = t;
	}

	/**
	 * Fetches the login URL on a background thread and delivers it, or null on failure, as a
	 * message with what 3; the method itself always returns null.
	 */
	public String login() {
		Thread thread = new Thread() {
			public void run() {
				String loginUrl = loginTaoBao();
				manager.sendMessage(manager.obtainMessage(3, (Object) loginUrl));
			}
		};
		thread.start();
		return null;
	}

	public void bangdingAccount() {
		new Thread(new Runnable() {
			public void run() {
				// If the account is not yet bound, fetches a session key and marks it bound on
				// success; the resulting text goes out as a message with what 4.
				if (!isAuthorization) {
					if (getUserSessionKey()) {
						isAuthorization = true;
						info = "账号绑定成功";
					} else
						info = "账号绑定失败,请登录后重新绑定";
				} else
					info = "账号已经绑定";
				manager.sendMessage(manager.obtainMessage(4, (Object) info));
			}
		}).start();
	}

	private void saveTaoBaoName(String username) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"tongbuUsers", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("taoBaoUser", "true");
		editor.putString("tusername", username);
		editor.commit();
	}

	/**
	 * Clears both bindings, first the second service's, then the first's.
	 */
	public void updateToBuStatus() {
		this.jiechuTaobaoTongBu();
		this.jiechuJiePangTongbu();
	}

	/**
	 * Marks the account unbound in "tongbuUsers" and blanks every UserSession field that
	 * parseSessionJson writes. Because the token is blanked too, a later getUserSessionKey sends
	 * an empty key until loginTaoBao runs again.
	 */
	public void jiechuTaobaoTongBu() {
		SharedPreferences sp = context.getSharedPreferences("tongbuUsers", Context.MODE_APPEND);
		SharedPreferences.Editor e = sp.edit();
		e.putString("taoBaoUser", "false");
		e.putString("tusername", "");
		e.commit();

		SharedPreferences sp01 = context.getSharedPreferences("UserSession",
				Context.MODE_APPEND);
		SharedPreferences.Editor e01 = sp01.edit();
		e01.putString("token", "");
		e01.putString("sid", "");
		e01.putString("ecode", "");
		e01.putString("nick", "");
		e01.putString("time", "");
		e01.putString("topsession", "");
		e01.commit();

		// Writes through manager.settingSynengine rather than this, so it resets the flag on
		// whichever engine the manager holds.
		manager.settingSynengine.isAuthorization = false;

		Utils.doDefaultTaoBaoSid(context);
	}

	/**
	 * Only the login flag is reset; the stored user name and password remain.
	 */
	public void jiechuJiePangTongbu() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"tongbuUsers", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("jpUser", "false");
		editor.commit();
	}

	/**
	 * Closes the manager's settingSynTaoBDC dialog when a call rings or goes off-hook; other call
	 * states are ignored.
	 */
	class TelListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (manager.settingSynTaoBDC != null) {
					manager.settingSynTaoBDC.dismissDialog();
					Log.i("12345", "laidian");
				}
				break;
			}
		}
	}
}
