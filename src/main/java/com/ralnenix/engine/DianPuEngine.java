/*
 * Looks up a shop on the REST gateway by seller nick and turns it into a click address, and also
 * syncs or queries the shop name bound to the user on the app's own server. getShopUrl(nick)
 * drives the lookup: getShopSid calls the shop.get method, then the private getShopUrl calls
 * shops.convert with that sid. Each of those requests is signed by orderMap. The static fields are
 * shared by every request and are cleared and refilled at the start of each one. Failures are
 * caught and printed rather than thrown.
 */
package com.ralnenix.engine;

import android.text.format.DateFormat;

import com.ralnenix.Utils.HttpUtils;
import com.ralnenix.Utils.Json;
import com.ralnenix.Utils.LogInfo;
import com.ralnenix.Utils.MD5;
import com.ralnenix.manager.BaoBeiManager;
import com.ralnenix.player.Configs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DianPuEngine {
	
	/**
	 * params is the form body actually sent; map holds the same pairs minus sign and is used only
	 * to compute the signature.
	 */
	private static List<NameValuePair> params = new ArrayList<NameValuePair>();
	private static HttpParams httpParameters = new BasicHttpParams();
	private static HttpClient hc = null;
	private static Map<String,String> map = new HashMap<String, String>();
	private static HttpEntity entity = null;
	private static ResponseHandler<String>  responseHandler = new BasicResponseHandler();
	/**
	 * These hold the last parsed results and double as the return values of the methods that fill
	 * them.
	 */
	private static String sid = "";
	private static String url = "";
	private static String click_url = "";
	
	/**
	 * Reads click_url from the first shop in the response only. click_url is cleared first, so
	 * a parse failure gives "". A null response gives "".
	 */
	private static String getClickUrl(String result) {
		if (result == null) return "";
		click_url = "";
		try {
			JSONObject object = new JSONObject(result.toString()).getJSONObject("taobaoke_shops_convert_response").getJSONObject("taobaoke_shops");
			JSONArray shopArray = object.getJSONArray("taobaoke_shop");
			JSONObject shopObject = shopArray.getJSONObject(0);
			click_url = shopObject.getString("click_url");
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return click_url;
	}
	/*
	 * 解析淘宝返回的json对象
	 */
	private static String parseResultUseSearch(String result){
		// Does not reset sid, so on a parse failure it returns whatever sid held. getShopSid
		// clears it to "" just before calling, which makes that value "" in this flow.
		if (result == null) return "";
		try {
			JSONObject object = new JSONObject(result.toString()).getJSONObject("shop_get_response").getJSONObject("shop");
			sid = object.getString("sid");
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return sid;
	}
	
	/**
	 * Builds the signature. Keys are put in ascending String order by a pairwise swap sort, then
	 * each key is followed by its value, the whole text is wrapped in appSecret on both sides and
	 * hashed with MD5.md5Upper. For {v=2.0, format=json} the hashed text is the secret, then
	 * formatjson, then v2.0, then the secret again. A null map gives "".
	 */
	private static String orderMap(Map<String,String> map){
		String sign = "";
		if(map!=null){
			String[] keys = new String[map.size()];
			Iterator<String> it = map.keySet().iterator();
			int i=0;
			while(it.hasNext()){
				String key = it.next();
				keys[i] = key;
				i++;
			}
			
			for(i=0;i<keys.length;i++){
				for(int j = i+1;j<keys.length; j++){
					if(keys[i].compareTo(keys[j])>0){
						String temp = keys[i];
						keys[i] = keys[j];
						keys[j] = temp;
					}
				}
			}
			StringBuilder ordered = new StringBuilder();
			ordered.append(BaoBeiManager.appSecret);
			for(i=0;i<keys.length;i++){
				ordered.append(keys[i]).append(map.get(keys[i]));
			}
			ordered.append(BaoBeiManager.appSecret);
			sign = MD5.md5Upper(ordered.toString());
		}
		return sign;
	}
	
	private static String getShopSid(String nick){
		sid = "";
		if(params == null)
			params = new ArrayList<NameValuePair>();
		if(map == null)
			map = new HashMap<String, String>();
		params.clear();
		// A new client per request; its connection manager is shut down in finally once the
		// response is read or the request fails.
		hc = new DefaultHttpClient(httpParameters);
		map.clear();
		Date d = new Date();
		String date = DateFormat.format("yyyy-MM-dd kk:mm:ss", d).toString();
		
		// map must hold the same pairs as params other than sign, because the signature is
		// computed from map alone.
		map.put("method", "taobao.shop.get");
		map.put("timestamp",date);
		map.put("app_key", BaoBeiManager.appKey);
		map.put("v", "2.0");
		map.put("partner_id", "top-apitools");
		map.put("fields", "sid,cid,title,nick,desc,bulletin,pic_path,created,modified");
		map.put("sign_method", "md5");
		map.put("format", "json");
		map.put("nick", nick);
		
		HttpPost post = new HttpPost(Configs.serverUrl("http://gw.api.taobao.com/router/rest"));
		
		params.add(new BasicNameValuePair("method", "taobao.shop.get"));
		params.add(new BasicNameValuePair("timestamp", date));
		params.add(new BasicNameValuePair("app_key", BaoBeiManager.appKey));
		params.add(new BasicNameValuePair("v", "2.0"));
		params.add(new BasicNameValuePair("partner_id", "top-apitools"));
		params.add(new BasicNameValuePair("fields", "sid,cid,title,nick,desc,bulletin,pic_path,created,modified"));
		// orderMap reads map here, so every map entry has to be in place before this line runs.
		params.add(new BasicNameValuePair("sign", orderMap(map)));
		params.add(new BasicNameValuePair("sign_method", "md5"));
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair("nick", nick));
		
		
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(entity);
			String responseBody = hc.execute(post, responseHandler);
			// The response body is parsed for the shop's sid; any failure before this leaves sid
			// as "".
			sid = parseResultUseSearch(responseBody);
			
		}  catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (hc != null) {
				hc.getConnectionManager().shutdown();
			}
		}
		return sid;
	}
	
	/**
	 * Converts the sid into a click address through the same signing and posting steps as
	 * getShopSid, reading the reply with getClickUrl.
	 */
	private static String getShopUrl(String sid,String nick){
		url = "";
		if(params == null)
			params = new ArrayList<NameValuePair>();
		if(map == null)
			map = new HashMap<String, String>();
		params.clear();
		hc = new DefaultHttpClient(httpParameters);
		map.clear();
		Date d = new Date();
		String date = DateFormat.format("yyyy-MM-dd kk:mm:ss", d).toString();
		
		map.put("method", "taobao.taobaoke.shops.convert");
		map.put("timestamp",date);
		map.put("app_key", BaoBeiManager.appKey);
		map.put("v", "2.0");
		map.put("sign_method", "md5");
		map.put("format", "json");
		map.put("sids", sid);
		map.put("partner_id", "top-apitools");
		map.put("nick", nick);
		map.put("fields", "shop_title,click_url,commission_rate");
		
		
		HttpPost post = new HttpPost(Configs.serverUrl("http://gw.api.taobao.com/router/rest"));
		
		params.add(new BasicNameValuePair("method", "taobao.taobaoke.shops.convert"));
		params.add(new BasicNameValuePair("timestamp", date));
		params.add(new BasicNameValuePair("app_key", BaoBeiManager.appKey));
		params.add(new BasicNameValuePair("v", "2.0"));
		params.add(new BasicNameValuePair("sign", orderMap(map)));
		params.add(new BasicNameValuePair("sign_method", "md5"));
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair("sids", sid));
		params.add(new BasicNameValuePair("partner_id", "top-apitools"));
		params.add(new BasicNameValuePair("nick", nick));
		params.add(new BasicNameValuePair("fields", "shop_title,click_url,commission_rate"));
		
		
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(entity);
			String responseBody = hc.execute(post, responseHandler);
			url = getClickUrl(responseBody);
			
		}  catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (hc != null) {
				hc.getConnectionManager().shutdown();
			}
		}
		return url;
	}

	/**
	 * Returns "" when no sid is found. If a sid is found but no click address comes back, it falls
	 * back to a shop address built from the sid.
	 */
	public static String getShopUrl(String nick){
		sid = getShopSid(nick);
		if(sid.equals(""))
			return "";
		url = getShopUrl(sid,nick);
		if(!sid.equals("")&&url.equals(""))
			url = "http://shop"+sid+".taobao.com/";
		return url;
	}
	
	
	/**
	 * Reads userid from the JSON in Configs.typeAndVsersion and sends it together with dpInfo as
	 * username. The JSON text is appended straight to the action path, and the server reply is not
	 * read.
	 */
	public static void DianPuInfoSyntlcyServer(String dpInfo){
		String bindSynchrosUrl;
		try {
			Json jUserInfo = new Json(Configs.typeAndVsersion);
			String orderId = jUserInfo.getString("userid");
			Json jDianPuInfo = new Json(0);
			jDianPuInfo.put("appid", "3");
			jDianPuInfo.put("type", 1);//1同步 2查询
			jDianPuInfo.put("userid", orderId);
			jDianPuInfo.put("username", dpInfo);
			bindSynchrosUrl = Configs.HostNameTest[6] + "/tlcy/thirdparty/synaccount.action" + jDianPuInfo.toString();
			HttpUtils.getServerString(bindSynchrosUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*
	 * 查询服务器上与该用户绑定的店铺名（type 2）
	 */
	public static String getDianPuUrl(String stlcyUserId){
		String url = "";
		try {
			// The user list is assembled as JSON text by concatenation, then parsed back into a
			// JSONArray for the userlist field.
			String userList = "[{\"userid\":\""+stlcyUserId+"\",\"username\":\""+ Configs.userName +"\"}]" ;
			JSONArray ja = new JSONArray(userList);
			
			Json jsonObject = new Json(0);
			jsonObject.put("appid", "3");
			jsonObject.put("type", 2);
			jsonObject.put("userlist", ja);
			String rsUrl = Configs.HostNameTest[6] + "/tlcy/thirdparty/synaccount.action"+ jsonObject.toString(); 
		
			String rsString = HttpUtils.getServerString(rsUrl);
			Json jVaule = new Json(rsString);
			// Only the first userlist element's username is returned; an empty or missing array
			// leaves the result as "".
			Json jsonVaule[] = jVaule.getJsonArray("userlist");
			if(jsonVaule !=null&&jsonVaule.length>0){
				url = jsonVaule[0].getString("username");
			}
			
			// Logs the raw reply after parsing, so a reply that fails to parse is not logged.
			LogInfo.LogOut(rsString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return url;
	}
	
	
	
	
}
