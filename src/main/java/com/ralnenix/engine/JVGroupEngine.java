/*
 * Sends signed form POSTs to a REST gateway on background threads and reports the results to a
 * JVGroupManager handler as numbered messages. getList, convertUrl, getBaoBeiSearchList and
 * getInGroup each start a Thread subclass, register it in threads under a fixed key, run one
 * request method and remove the entry when done; the what code of the Message tells the receiver
 * which request answered. The request methods share the params list, the signing map, the entity
 * and an httpClient that is replaced with a fresh client per request, so they are synchronized on
 * the engine and run one at a time. Every gateway request is signed through orderMap, and the
 * session values some requests send come from UserSession preferences that parseAutoLoginJson
 * writes. stopThread shuts the client down and can interrupt every registered thread, which drops
 * their pending messages.
 */
package com.ralnenix.engine;

import com.ralnenix.player.Configs;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.util.Log;

import com.ralnenix.Utils.MD5;
import com.ralnenix.Utils.Utils;
import com.ralnenix.manager.BaoBeiManager;
import com.ralnenix.manager.JVGroupManager;
import com.ralnenix.model.BaoBeiDescModel;
import com.ralnenix.model.BaoBeiSearchTypeModel;
import com.ralnenix.model.JVGroupBuyModel;
import com.ralnenix.model.JVGroupModel;
import com.ralnenix.player.Application;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class JVGroupEngine {

	/**
	 * Form fields for the request in progress; every request method clears and refills it, so its
	 * content is only meaningful while that method holds the engine's lock.
	 */
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	/**
	 * Connection and socket timeouts of 10000 ms each, set in the constructor and passed to every
	 * DefaultHttpClient built in this class.
	 */
	HttpParams httpParameters = new BasicHttpParams();

	/**
	 * Client for the request in progress; each request method replaces it with a new instance
	 * built from httpParameters, and stopThread sets it to null after shutting it down.
	 */
	HttpClient httpClient = null;
	/**
	 * Request parameters without sign, hashed by orderMap; each field placed in params apart from
	 * sign must also be put here with the same value, or the signature will not cover what is
	 * sent.
	 */
	Map<String, String> map = new HashMap<String, String>();
	HttpEntity entity = null;
	/**
	 * Returns the response body as a string and throws for a status of 300 or above, which the
	 * catch blocks of the request methods absorb.
	 */
	ResponseHandler<String> responseHandler = new BasicResponseHandler();
	String responseBody = "";

	/**
	 * Receives the result messages; the worker threads return without doing anything when it is
	 * null.
	 */
	JVGroupManager manager = null;
	Context context=null;
	boolean isAuthorization = false;

	/**
	 * Live worker threads keyed by the request constants; starting a second request of the same
	 * kind overwrites the earlier entry, so stopThread can reach only the latest thread of each
	 * kind.
	 */
	Map<String, Thread> threads = null;

	/**
	 * The timeouts must be set here, before any request method builds a client from
	 * httpParameters.
	 */
	public JVGroupEngine(JVGroupManager manager,Context context) {
		this.manager = manager;
		this.context=context;
		threads = new HashMap<String, Thread>();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
	}

	public static final String GET_LIST = "get_list";

	/**
	 * Returns true at once, before any result exists; the real outcome arrives as message what 0
	 * with arg1 1 when items were parsed into data and 2 otherwise.
	 */
	public boolean getList(final List<JVGroupModel> data) {
		Thread t = new Thread() {
			// Set by interrupt so that a stopped worker still finishes its request but no longer
			// posts its message.
			boolean flag = false;

			public void run() {
				if (manager == null || threads == null) {
					return;
				}
				boolean isOk = false;
				try {
					PostersEngine.connFirst();
						// An exception from connFirst skips both the fetch and the login, leaving
						// isOk false so the manager receives arg1 2.
						isOk = getJvByAndroidToGroupData(data);
						BaoBeiEngine.autoLoginTaoBao(context);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!flag) {
					manager.sendMessage(manager.obtainMessage(
							0, isOk ? 1 : 2, 0));
				}
				// Runs after the try and catch, so the entry is removed even when the request
				// threw.
				threads.remove(GET_LIST);
				super.run();
			}

			public void interrupt() {
				flag = true;
				super.interrupt();
			};
		};
		// Registered before start so that the remove at the end of run cannot execute before the
		// put.
		threads.put(GET_LIST, t);
		t.start();
		return true;
	}

	public static final String CONVERT_URL = "convert_url";

	/**
	 * Fills data with a click URL and location on a worker thread, then posts that same object as
	 * message what 10, so the receiver sees the fields set in place.
	 */
	public void convertUrl(final BaoBeiDescModel data) {
		Thread t = new Thread() {
			boolean flag = false;

			public void run() {
				if (manager != null && threads != null) {
					try {
						PostersEngine.connFirst();
							convertItem(data);
							BaoBeiEngine.autoLoginTaoBao(context);
							// The message and the removal sit inside the try, so an exception from
							// connFirst or the conversion posts nothing and leaves the entry in
							// threads.
							if (!flag) {
								manager.sendMessage(manager.obtainMessage(
										10, data));
							}
							threads.remove(CONVERT_URL);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				super.run();
			}

			public void interrupt() {
				flag = true;
				super.interrupt();
			};
		};

		threads.put(CONVERT_URL, t);
		t.start();
	}

	/**
	 * Requests the converted link for the id of data with the stored topsession and fills data
	 * through parseBaoBeiConvert, which falls back to a plain item lookup when the reply lacks the
	 * expected array; on a network or status failure data is left as it was.
	 */
	protected synchronized void convertItem(BaoBeiDescModel data) {
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		if (map == null) {
			map = new HashMap<String, String>();
		}
		// The list is shared between requests, so pairs left from the previous request would
		// otherwise be sent without being signed.
		params.clear();
		try {
			// A failure while closing the previous client is ignored; finally creates the new
			// client in every case.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
		} catch (Exception e) {
		} finally {
			httpClient = new DefaultHttpClient(httpParameters);
		}
		map.clear();
		String date = DateFormat.format("yyyy-MM-dd kk:mm:ss",
				(new java.util.Date()).getTime()).toString();
		// Reads an empty string when no login has stored a topsession yet; that empty value is
		// still signed and sent.
		String session = context.getSharedPreferences("UserSession",
				Context.MODE_APPEND).getString("topsession", "");
		map.put("method", "taobao.taobaoke.items.convert");
		map.put("timestamp", date);
		map.put("session", session);
		map.put("pid", BaoBeiManager.pid);
		map.put("app_key", BaoBeiManager.appKey);
		map.put("is_mobile", "true");
		map.put("v", "2.0");
		map.put("sign_method", "md5");
		map.put("format", "json");
		map.put("num_iids", data.getId());
		map.put("fields",
				"num_iid,title,nick,pic_url,price,click_url,commission,ommission_rate,commission_num,commission_volume,shop_click_url,seller_credit_score,item_location,volume");
		HttpPost post = new HttpPost(Configs.serverUrl("http://gw.api.taobao.com/router/rest"));
		params.add(new BasicNameValuePair("method", "taobao.taobaoke.items.convert"));
		params.add(new BasicNameValuePair("timestamp", date));
		params.add(new BasicNameValuePair("session", session));
		params.add(new BasicNameValuePair("pid", BaoBeiManager.pid));
		params.add(new BasicNameValuePair("app_key", BaoBeiManager.appKey));
		params.add(new BasicNameValuePair("is_mobile", "true"));
		params.add(new BasicNameValuePair("v", "2.0"));
		// The signature is taken from map, which here holds every field placed in params apart
		// from sign itself, so sign never signs itself.
		params.add(new BasicNameValuePair("sign", orderMap(map)));
		params.add(new BasicNameValuePair("sign_method", "md5"));
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair("num_iids", data.getId()));
		params.add(new BasicNameValuePair(
				"fields",
				"num_iid,title,nick,pic_url,price,click_url,commission,ommission_rate,commission_num,commission_volume,shop_click_url,seller_credit_score,item_location,volume"));
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(entity);
			String responseBody = httpClient.execute(post, responseHandler);
			parseBaoBeiConvert(responseBody, data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after the parse as well, including any fallback request that parse started on
			// the shared client field.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Copies click_url and, when present and not null, item_location from the first element of
	 * taobaoke_item into data. Any parse error, such as an empty array or an error reply without
	 * these objects, runs getItemDesc instead, still under the lock the caller holds.
	 */
	private void parseBaoBeiConvert(String result, BaoBeiDescModel data) {
		if (result == null || data == null)
			return;

		Log.e("parseResult", "parseResult" + result);
		JSONObject root;
		try {
			root = new JSONObject(result.toString());

			JSONArray items = root
					.getJSONObject("taobaoke_items_convert_response")
					.getJSONObject("taobaoke_items")
					.getJSONArray("taobaoke_item");

			data.setClick_url(items.getJSONObject(0).getString("click_url"));
			if(!items.getJSONObject(0).isNull("item_location")){
			data.setLocation(items.getJSONObject(0).getString("item_location"));}
		} catch (Exception e) {
			getItemDesc(data);
			e.printStackTrace();
		}
	}

	/**
	 * Fallback lookup by item id that sends no session; on success parseBaoBeiFormal fills the
	 * title, uses the mobile detail URL as click URL and takes the city as location. It takes over
	 * the shared params, map and client for its own request.
	 */
	private void getItemDesc(BaoBeiDescModel data) {
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		if (map == null) {
			map = new HashMap<String, String>();
		}
		params.clear();
		try {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpClient = new DefaultHttpClient(httpParameters);
		map.clear();
		String date = DateFormat.format("yyyy-MM-dd kk:mm:ss",
				(new java.util.Date()).getTime()).toString();
		map.put("method", "taobao.item.get");
		map.put("timestamp", date);
		map.put("app_key", BaoBeiManager.appKey);
		map.put("v", "2.0");
		map.put("sign_method", "md5");
		map.put("format", "json");
		map.put("num_iid", data.getId());
		map.put("fields",
				"wap_detail_url,detail_url,num_iid,title,nick,type,cid,seller_cids,props,input_pids,input_str,pic_url,num,valid_thru,list_time,delist_time,stuff_status,location,price,post_fee,express_fee,ems_fee,has_discount,freight_payer,has_invoice,has_warranty,has_showcase,modified,increment,approve_status,postage_id,product_id,auction_point,property_alias,item_img,prop_img,sku,video,outer_id,is_virtual");
		HttpPost post = new HttpPost(Configs.serverUrl("http://gw.api.taobao.com/router/rest"));
		params.add(new BasicNameValuePair("method", "taobao.item.get"));
		params.add(new BasicNameValuePair("timestamp", date));
		params.add(new BasicNameValuePair("app_key", BaoBeiManager.appKey));
		params.add(new BasicNameValuePair("v", "2.0"));
		params.add(new BasicNameValuePair("sign", orderMap(map)));
		params.add(new BasicNameValuePair("sign_method", "md5"));
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair("num_iid", data.getId()));
		params.add(new BasicNameValuePair(
				"fields",
				"wap_detail_url,detail_url,num_iid,title,nick,type,cid,seller_cids,props,input_pids,input_str,pic_url,num,valid_thru,list_time,delist_time,stuff_status,location,price,post_fee,express_fee,ems_fee,has_discount,freight_payer,has_invoice,has_warranty,has_showcase,modified,increment,approve_status,postage_id,product_id,auction_point,property_alias,item_img,prop_img,sku,video,outer_id,is_virtual"));
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(entity);
			String responseBody = httpClient.execute(post, responseHandler);
			parseBaoBeiFormal(responseBody, data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Null or blank input leaves data unchanged; the setters run in order, so a reply without
	 * location has already updated title and click URL before the exception is caught.
	 */
	private void parseBaoBeiFormal(String result, BaoBeiDescModel data) {
		if (data == null || result == null || result.trim().equals(""))
			return;
		JSONObject root;
		try {
			root = new JSONObject(result.toString());
			JSONObject item = root.getJSONObject("item_get_response")
					.getJSONObject("item");

			data.setTitle(item.getString("title"));
			data.setClick_url(item.getString("wap_detail_url"));
			data.setLocation(item.getJSONObject("location").getString("city"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final String GET_BAOBEI_SEARCH_LIST = "get_baobei_search_list";

	/**
	 * Searches by keyword on a worker thread and, unless interrupted, posts message what 7 with a
	 * new list that stays empty when the request or parse fails; page becomes page_no, and isFirst
	 * also makes the parse merge categories into manager.data.
	 */
	public void getBaoBeiSearchList(final String key, final int page,
			final boolean isFirst, final String cid) {
		Thread t = new Thread() {
			boolean flag = false;

			public void run() {
				if (manager == null || threads == null) {
					return;
				}
				// A fresh list for each call, so the size check in parseResultUseSearch counts
				// only the items of this page.
				List<BaoBeiDescModel> data = new ArrayList<BaoBeiDescModel>();
				try {
					PostersEngine.connFirst();
						getBaoBeiListByKey(key, page,
								0, data, isFirst, cid);
						BaoBeiEngine.autoLoginTaoBao(context);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (!flag) {
					manager.sendMessage(manager.obtainMessage(
							7, data));
				}
				threads.remove(GET_BAOBEI_SEARCH_LIST);
				super.run();
			}

			public void interrupt() {
				flag = true;
				super.interrupt();
			};
		};
		threads.put(GET_BAOBEI_SEARCH_LIST, t);
		t.start();
	}

	/**
	 * methodType 0 runs the search request, 1 goes to getBaoBeiByKeyUseGetMethod, which returns
	 * null, and any other value returns null without a request.
	 */
	public synchronized String getBaoBeiListByKey(String key, int page, int methodType,
			List<BaoBeiDescModel> data, boolean isFirst, String cid) {
		if (methodType == 0) {
			return getBaoBeiByKeyUseSearchMethod(key, page, data, isFirst, cid);
		} else if (methodType == 1) {
			return getBaoBeiByKeyUseGetMethod(key, page, data);
		} else {
			return null;
		}
	}

	private String getBaoBeiByKeyUseGetMethod(String key, int page,
			List<BaoBeiDescModel> data) {
		return null;
	}

	/**
	 * Returns null and sends nothing when key is null; otherwise returns "ok" whether or not the
	 * request succeeded, so the outcome shows only in data and manager.isMore.
	 */
	private String getBaoBeiByKeyUseSearchMethod(String key, int page,
			List<BaoBeiDescModel> data, boolean isFirst, String cid) {
		if (key != null) {
			if (params == null) {
				params = new ArrayList<NameValuePair>();
			}
			if (map == null) {
				map = new HashMap<String, String>();
			}
			params.clear();
			try {
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
					httpClient = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			httpClient = new DefaultHttpClient(httpParameters);
			map.clear();
			String date = DateFormat.format("yyyy-MM-dd kk:mm:ss",
					(new java.util.Date()).getTime()).toString();
			// The search carries the sid stored by parseAutoLoginJson, which is an empty string
			// before any login.
			String sid = context.getSharedPreferences("UserSession",
					Context.MODE_APPEND).getString("sid", "");
			map.put("method", "taobao.items.search");
			map.put("timestamp", date);
			map.put("app_key", BaoBeiManager.appKey);
			map.put("v", "2.0");
			map.put("session", sid);
			map.put("fields",
					"num_iid,title,nick,pic_url,cid,price,type,delist_time,post_fee,score,volume");
			map.put("page_no", page + "");
			map.put("page_size", "20");
			map.put("sign_method", "md5");
			map.put("format", "json");
			// A cid that is null, blank or "0" is left out of both map and params; the two checks
			// must stay identical or the signature covers a field that is not sent.
			if (cid != null && !cid.trim().equals("0") && !cid.trim().equals("")) {
				map.put("cid", cid);
			}
			// The query is trimmed the same way in map and params because the signature must cover
			// the exact value sent.
			map.put("q", key.trim());
			HttpPost post = new HttpPost(Configs.serverUrl(
					"http://gw.api.taobao.com/router/rest"));
			params.add(new BasicNameValuePair("method",
					"taobao.items.search"));
			params.add(new BasicNameValuePair("timestamp", date));
			params.add(new BasicNameValuePair("app_key", BaoBeiManager.appKey));
			params.add(new BasicNameValuePair("v", "2.0"));
			params.add(new BasicNameValuePair("session", sid));
			params.add(new BasicNameValuePair("fields",
					"num_iid,title,nick,pic_url,cid,price,type,delist_time,post_fee,score,volume"));
			params.add(new BasicNameValuePair("page_no", page + ""));
			params.add(new BasicNameValuePair("page_size", "20"));
			params.add(new BasicNameValuePair("sign", orderMap(map)));
			params.add(new BasicNameValuePair("sign_method", "md5"));
			params.add(new BasicNameValuePair("format", "json"));
			params.add(new BasicNameValuePair("q", key.trim()));
			if (cid != null && !cid.trim().equals("0") && !cid.trim().equals("")) {
				params.add(new BasicNameValuePair("cid", cid));
			}
			try {
				entity = new UrlEncodedFormEntity(params, "UTF-8");
				post.setEntity(entity);
				String responseBody = httpClient.execute(post, responseHandler);
				parseResultUseSearch(responseBody, data, isFirst);
			} catch (Exception e) {
				// A failed request ends paging for the manager.
				manager.isMore = false;
				e.printStackTrace();
			} finally {
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
			return "ok";
		}
		return null;
	}

	/**
	 * Appends one BaoBeiDescModel per element of items.item, merges categories into manager.data
	 * on the first page and sets manager.isMore. getString throws when a listed field is missing,
	 * so one incomplete item ends the loop: items before it stay in baobeis, the category step is
	 * skipped and isMore becomes false.
	 */
	public void parseResultUseSearch(String result,
			List<BaoBeiDescModel> baobeis, boolean isFirst) {
		if (result == null || baobeis == null)
			return;
		Log.e("parseResultUseSearch", "parseResultUseSearch:" + result);
		JSONObject root;
		try {
			root = new JSONObject(result.toString());
			JSONObject rsp = root.getJSONObject("items_search_response");
			JSONObject item = rsp.getJSONObject("item_search");
			JSONObject item1 = item.getJSONObject("item_categories");
			JSONObject item2 = item.getJSONObject("items");
			JSONArray i_item = item2.getJSONArray("item");
			// Both arrays are read before any item is added, so a reply without item_categories
			// adds no items at all.
			JSONArray c_item = item1.getJSONArray("item_category");

			BaoBeiDescModel bb;
			for (int i = 0; i < i_item.length(); i++) {
				bb = new BaoBeiDescModel();
				bb.setId(i_item.getJSONObject(i).getString("num_iid"));
				bb.setCid(i_item.getJSONObject(i).getString("cid"));
				bb.setDelist_time(i_item.getJSONObject(i).getString(
						"delist_time"));
				bb.setPic_url(i_item.getJSONObject(i).getString("pic_url"));
				bb.setPrice(i_item.getJSONObject(i).getString("price"));
				bb.setTitle(i_item.getJSONObject(i).getString("title"));
				bb.setVolume(i_item.getJSONObject(i).getString("volume"));
				bb.setNick(i_item.getJSONObject(i).getString("nick"));
				bb.setPost_fee(i_item.getJSONObject(i).getString("post_fee"));
				bb.setScore(i_item.getJSONObject(i).getString("score"));
				bb.setType(i_item.getJSONObject(i).getString("type"));
				baobeis.add(bb);
			}

			// Categories are merged only when isFirst is set; later pages only append items.
			if (isFirst) {
				String cid = context.getSharedPreferences(
						BaoBeiManager.USER_BAOBEI_CHANEL,
						Context.MODE_APPEND).getString("cid", "0");
				// The entry with id "0" is the catch-all category; it is added only once and
				// starts checked only when the stored cid is "0".
				boolean noComing = true;
				for (int i = 0; i < manager.data.size(); i++) {
					if (manager.data.get(i).getId().equals("0")) {
						noComing = false;
						break;
					}
				}
				if (noComing) {
					BaoBeiSearchTypeModel btm = new BaoBeiSearchTypeModel();
					btm.setId("0");
					btm.setTitle("全部");
					if (cid.equals("0")) {
						btm.setChecked(true);
					}
					manager.data.add(btm);
				}
				// For each returned category the inner loop scans manager.data and appends a new
				// unchecked entry when it reaches the last index without a match. manager.data
				// cannot be empty here because the "0" entry already existed or was just added.
				// Example: ids [0, 16]; category 16 breaks at j=1, while category 30 reaches j=1
				// unmatched and is appended, and the next pass j=2 matches it and breaks.
				for (int i = 0; i < c_item.length(); i++) {

					String id = c_item.getJSONObject(i)
							.getString("category_id");

					for (int j = 0; j < manager.data.size(); j++) {
						// Stored ids are trimmed before the compare; the id from the reply is used
						// as read.
						if (manager.data.get(j).getId().trim().equals(id)) {
							break;
						}
						if (j == manager.data.size() - 1) {
							BaoBeiSearchTypeModel bbst = new BaoBeiSearchTypeModel();
							bbst.setId(id);
							bbst.setCount(c_item.getJSONObject(i).getString(
									"count"));
							bbst.setChecked(false);
							manager.data.add(bbst);
						}
					}
				}
			}
			// isMore is true only when total_results exceeds the items in this list. Example: a
			// total of 45 with 20 parsed gives true, 20 with 20 gives false, and a blank total
			// gives false, as does a non-numeric one through the NumberFormatException catch.
			String totle = rsp.getString("total_results");
			if (totle == null || "".equals(totle.trim())) {
				manager.isMore = false;
			} else {
				if (Integer.parseInt(totle) <= baobeis.size()) {
					manager.isMore = false;
				} else {
					manager.isMore = true;
				}
			}
		} catch (Exception e) {
			manager.isMore = false;
			e.printStackTrace();
		}
	}

	/**
	 * Exchanges the stored token for session values at the mobile autologin endpoint and hands the
	 * reply to parseAutoLoginJson. With no context, or no stored token, it sends nothing.
	 */
	protected synchronized void autoLoginTaoBao() {
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		if (context == null)  return;
		params.clear();
		try {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpClient = new DefaultHttpClient(httpParameters);

		String data = context.getSharedPreferences("UserSession",
				Context.MODE_APPEND).getString("token", "");
		String nick=context.getSharedPreferences("UserSession",
				Context.MODE_APPEND).getString("nick", "");
		if (data == null || data.trim().equals("")) {
			return;
		}

		// Request time in milliseconds, sent as t.
		long m = System.currentTimeMillis();
		// A missing IMEI becomes fifteen zeros, and a missing IMSI takes the resulting IMEI value.
		String imei = Utils.getIMEI() == null ? "000000000000000" : Utils
				.getIMEI().trim();

		String imsi = Utils.getIMSI() == null ? imei : Utils.getIMSI().trim();
		
		// A local map, so the shared signing map is left untouched; its digest is sent as appsign
		// inside the data field.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("appkey", BaoBeiManager.appKey);
		map.put("appkey", BaoBeiManager.appSecret);
		map.put("nick", nick);
		
		HttpPost post = new HttpPost(Configs.serverUrl("http://api.m.taobao.com/rest/api2.do"));
		params.add(new BasicNameValuePair("api", "com.taobao.client.sys.autologin"));
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("imsi", imsi));
		params.add(new BasicNameValuePair("t", String.valueOf(m).trim()));
		params.add(new BasicNameValuePair("v", "androidClient"));
		// The data field is a JSON object with the stored token, the app key and the orderMap
		// digest.
		params.add(new BasicNameValuePair("data", "{\"token" + "\" : \""
				+ data
				+ "\",\"appkey\":\"" + BaoBeiManager.appKey + "\",\"appsign\":\""
				+ orderMap(map) + "\"}"));
		String result = null;
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(entity);
			result = httpClient.execute(post, responseHandler);
			parseAutoLoginJson(result);
		} catch (Exception e) {
			// Any failure, including a status of 300 or above, clears the stored user through
			// deletUserToBuTAOBAO.
			e.printStackTrace();
			Application.settingSynManager.deletUserToBuTAOBAO();
		}
		Log.e("autologin", "success!");
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Copies sid, ecode, nick, logintime and topSession from the data object of the reply into
	 * UserSession. topSession is stored under the lower-case key topsession, which the convert and
	 * join requests read, while the search request reads sid. All five are required: a missing one
	 * throws before commit, so nothing is saved and the user is cleared.
	 */
	private void parseAutoLoginJson(String result) {
		if(result == null || result.trim().equals("")){
			return;
		}

		JSONObject root;
		try {
			SharedPreferences sp= context.getSharedPreferences("UserSession",
					Context.MODE_APPEND);
			root = new JSONObject(result).getJSONObject("data");
			SharedPreferences.Editor e = sp.edit();
			e.putString("sid", root.getString("sid"));
			e.putString("ecode", root.getString("ecode"));
			e.putString("nick", root.getString("nick"));
			e.putString("logintime", root.getString("logintime"));
			e.putString("topsession", root.getString("topSession"));
			e.commit();
		} catch (Exception e) {
			e.printStackTrace();
			Application.settingSynManager.deletUserToBuTAOBAO();
		}
	}

	public static final String GET_IN_GROUP = "get_in_group";

	/**
	 * Joins the group buy for the item at position in data on a worker thread; the result message
	 * comes from parseGetInGroupData rather than from run, so an interrupt after the flag check no
	 * longer stops it.
	 */
	public void getInGroup(final List<JVGroupModel> data, final int position) {
		Thread t = new Thread() {
			boolean flag = false;

			public void run() {
				if (manager == null || threads == null) {
					return;
				}
				try {
					if (!flag) {
					 // A position outside data throws here, and the exception is only printed.
					 getInGroupData(data.get(position).getItem_id());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				threads.remove(GET_IN_GROUP);
				super.run();
			}

			public void interrupt() {
				flag = true;
				super.interrupt();
			};
		};

		threads.put(GET_IN_GROUP, t);
		t.start();
	}

	/**
	 * Posts the join request with the stored topsession and parses in finally, so parsing runs
	 * after a failed request too, where the empty body makes it return at once.
	 */
	private synchronized void getInGroupData(String itemId) {
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		if (map == null) {
			map = new HashMap<String, String>();
		}
		params.clear();
		try {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		httpClient = new DefaultHttpClient(httpParameters);
		map.clear();
		String date = DateFormat.format("yyyy-MM-dd kk:mm:ss",
				(new java.util.Date()).getTime()).toString();
		String session = context.getSharedPreferences("UserSession",
				Context.MODE_APPEND).getString("topsession", "");

		map.put("method", "taobao.ju.group.join");
		map.put("timestamp", date);
		map.put("app_key", BaoBeiManager.appKey);
		map.put("v", "2.0");
		map.put("session", session);
		map.put("item_id", itemId);
		map.put("terminal_type", "ANDROID");
		map.put("sign_method", "md5");
		map.put("format", "json");
		HttpPost post = new HttpPost(Configs.serverUrl("http://gw.api.taobao.com/router/rest"));
		params.add(new BasicNameValuePair("method", "taobao.ju.group.join"));
		params.add(new BasicNameValuePair("timestamp", date));
		params.add(new BasicNameValuePair("app_key", BaoBeiManager.appKey));
		params.add(new BasicNameValuePair("v", "2.0"));
		params.add(new BasicNameValuePair("item_id", itemId));
		params.add(new BasicNameValuePair("session", session));
		params.add(new BasicNameValuePair("terminal_type", "ANDROID"));
		params.add(new BasicNameValuePair("sign", orderMap(map)));
		params.add(new BasicNameValuePair("sign_method", "md5"));
		params.add(new BasicNameValuePair("format", "json"));
		String responseBody = "";
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(entity);
			responseBody = httpClient.execute(post, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
			parseGetInGroupData(responseBody, itemId);
		}
	}

	/**
	 * A well-formed reply posts what 3 with a JVGroupBuyModel; message is optional, while
	 * result_code, url and key are required. On a malformed reply while JVGroupManager.isFirst
	 * holds, it clears the stored user, posts empty message 13 and resets isFirst; later failures
	 * clear manager.isMore and fall back to convertItem for the same id.
	 */
	private void parseGetInGroupData(String result, String itemId) {
		if (result == null || result.trim().equals("")){
			return;
		}
		JSONObject root;
		try {
			Log.e("root", result);
			root = new JSONObject(result.toString());

			JSONObject item = root.getJSONObject("ju_group_join_response")
					.getJSONObject("result");
			JVGroupBuyModel model = new JVGroupBuyModel();
			model.setResult_code(item.getString("result_code"));
			if (!item.isNull("message")) {
				model.setMessage(item.getString("message"));
			}
			model.setUrl(item.getString("url"));
			model.setKey(item.getString("key"));
			manager.sendMessage(manager.obtainMessage(
					3, model));
		} catch (Exception e) {
			if (JVGroupManager.isFirst) {
				Application.settingSynManager.deletUserToBuTAOBAO();
				manager.sendEmptyMessage(13);
				JVGroupManager.isFirst=false;
			}else {
				manager.isMore=false;
				// Runs under the lock getInGroupData already holds, since synchronized methods are
				// reentrant.
				convertItem(itemId);
			}
			e.printStackTrace();
		}
	}

	/**
	 * Same conversion request as the model-based overload, but the model is built here from itemId
	 * and reported as message what 5 by the parse methods rather than filled in for a caller.
	 */
	protected synchronized void convertItem(String itemId) {
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		if (map == null) {
			map = new HashMap<String, String>();
		}
		params.clear();
		try {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		 httpClient = new DefaultHttpClient(httpParameters);
		map.clear();
		String date = DateFormat.format("yyyy-MM-dd kk:mm:ss",
				(new java.util.Date()).getTime()).toString();
		String session = context.getSharedPreferences("UserSession",
				Context.MODE_APPEND).getString("topsession", "");
		map.put("method", "taobao.taobaoke.items.convert");
		map.put("timestamp", date);
		map.put("session", session);
		map.put("pid", BaoBeiManager.pid);
		map.put("app_key", BaoBeiManager.appKey);
		map.put("is_mobile", "true");
		map.put("v", "2.0");
		map.put("sign_method", "md5");
		map.put("format", "json");
		map.put("num_iids", itemId);
		map.put("fields",
				"num_iid,title,nick,pic_url,price,click_url,commission,ommission_rate,commission_num,commission_volume,shop_click_url,seller_credit_score,item_location,volume");
		HttpPost post = new HttpPost(Configs.serverUrl("http://gw.api.taobao.com/router/rest"));
		params.add(new BasicNameValuePair("method", "taobao.taobaoke.items.convert"));
		params.add(new BasicNameValuePair("timestamp", date));
		params.add(new BasicNameValuePair("session", session));
		params.add(new BasicNameValuePair("pid", BaoBeiManager.pid));
		params.add(new BasicNameValuePair("app_key", BaoBeiManager.appKey));
		params.add(new BasicNameValuePair("is_mobile", "true"));
		params.add(new BasicNameValuePair("v", "2.0"));
		params.add(new BasicNameValuePair("sign", orderMap(map)));
		params.add(new BasicNameValuePair("sign_method", "md5"));
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair("num_iids", itemId));
		params.add(new BasicNameValuePair(
				"fields",
				"num_iid,title,nick,pic_url,price,click_url,commission,ommission_rate,commission_num,commission_volume,shop_click_url,seller_credit_score,item_location,volume"));
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(entity);
			String responseBody = httpClient.execute(post, responseHandler);

			parseBaoBeiConvert(responseBody, itemId);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Posts what 5 with arg1 0 when the conversion reply has a click URL; otherwise asks
	 * getItemDesc, whose success is posted as what 5 with arg1 1, so arg1 tells the receiver which
	 * reply filled the model. Nothing is posted when both fail.
	 */
	private void parseBaoBeiConvert(String result, String id) {
		if (result == null || id == null)
			return;

		Log.e("parseResult", "parseResult" + result);
		JSONObject root;
		BaoBeiDescModel data = new BaoBeiDescModel();
		data.setId(id);
		try {
			root = new JSONObject(result.toString());

			JSONArray items = root
					.getJSONObject("taobaoke_items_convert_response")
					.getJSONObject("taobaoke_items")
					.getJSONArray("taobaoke_item");

			data.setClick_url(items.getJSONObject(0).getString("click_url"));
			if(!items.getJSONObject(0).isNull("item_location")){
			data.setLocation(items.getJSONObject(0).getString("item_location"));}
			manager.sendMessage(manager.obtainMessage(
					5, 0, 0, data));
		} catch (Exception e) {
			getItemDesc(data, id);
			e.printStackTrace();
		}
	}

	/**
	 * data was created with this id, so data.getId() and id hold the same value here.
	 */
	private void getItemDesc(final BaoBeiDescModel data, final String id) {
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		if (map == null) {
			map = new HashMap<String, String>();
		}
		params.clear();
		try {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		 httpClient = new DefaultHttpClient(httpParameters);
		map.clear();
		String date = DateFormat.format("yyyy-MM-dd kk:mm:ss",
				(new java.util.Date()).getTime()).toString();
		map.put("method", "taobao.item.get");
		map.put("timestamp", date);
		map.put("app_key", BaoBeiManager.appKey);
		map.put("v", "2.0");
		map.put("sign_method", "md5");
		map.put("format", "json");
		map.put("num_iid", data.getId());
		map.put("fields",
				"wap_detail_url,detail_url,num_iid,title,nick,type,cid,seller_cids,props,input_pids,input_str,pic_url,num,valid_thru,list_time,delist_time,stuff_status,location,price,post_fee,express_fee,ems_fee,has_discount,freight_payer,has_invoice,has_warranty,has_showcase,modified,increment,approve_status,postage_id,product_id,auction_point,property_alias,item_img,prop_img,sku,video,outer_id,is_virtual");
		HttpPost post = new HttpPost(Configs.serverUrl("http://gw.api.taobao.com/router/rest"));
		params.add(new BasicNameValuePair("method", "taobao.item.get"));
		params.add(new BasicNameValuePair("timestamp", date));
		params.add(new BasicNameValuePair("app_key", BaoBeiManager.appKey));
		params.add(new BasicNameValuePair("v", "2.0"));
		params.add(new BasicNameValuePair("sign", orderMap(map)));
		params.add(new BasicNameValuePair("sign_method", "md5"));
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair("num_iid", data.getId()));
		params.add(new BasicNameValuePair(
				"fields",
				"wap_detail_url,detail_url,num_iid,title,nick,type,cid,seller_cids,props,input_pids,input_str,pic_url,num,valid_thru,list_time,delist_time,stuff_status,location,price,post_fee,express_fee,ems_fee,has_discount,freight_payer,has_invoice,has_warranty,has_showcase,modified,increment,approve_status,postage_id,product_id,auction_point,property_alias,item_img,prop_img,sku,video,outer_id,is_virtual"));
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(entity);
			String responseBody = httpClient.execute(post, responseHandler);
			parseBaoBeiFormal(responseBody, data, id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	private void parseBaoBeiFormal(String result, BaoBeiDescModel data,
			String id) {
		if (data == null || result == null || result.trim().equals(""))
			return;
		JSONObject root;
		try {
			root = new JSONObject(result.toString());
			JSONObject item = root.getJSONObject("item_get_response")
					.getJSONObject("item");

			data.setTitle(item.getString("title"));
			data.setClick_url(item.getString("wap_detail_url"));
			data.setLocation(item.getJSONObject("location").getString("city"));
			manager.sendMessage(manager.obtainMessage(
					5, 1, 0, data));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a group query for a fixed group_id and discards the reply; only the log line marks
	 * completion, and failures are printed and dropped.
	 */
	protected synchronized void getJvGroupData() {
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		if (map == null) {
			map = new HashMap<String, String>();
		}
		params.clear();
		try {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		 httpClient = new DefaultHttpClient(httpParameters);
		map.clear();
		String date = DateFormat.format("yyyy-MM-dd kk:mm:ss",
				(new java.util.Date()).getTime()).toString();
		map.put("method", "taobao.ju.group.get");
		map.put("timestamp", date);
		map.put("app_key", BaoBeiManager.appKey);
		map.put("v", "2.0");
		map.put("group_id", "3163000");
		map.put("sign_method", "md5");
		map.put("format", "json");
		HttpPost post = new HttpPost(Configs.serverUrl("http://gw.api.taobao.com/router/rest"));
		params.add(new BasicNameValuePair("method", "taobao.ju.group.get"));
		params.add(new BasicNameValuePair("timestamp", date));
		params.add(new BasicNameValuePair("app_key", BaoBeiManager.appKey));
		params.add(new BasicNameValuePair("v", "2.0"));
		params.add(new BasicNameValuePair("group_id", "3163000"));
		params.add(new BasicNameValuePair("sign", orderMap(map)));
		params.add(new BasicNameValuePair("sign_method", "md5"));
		params.add(new BasicNameValuePair("format", "json"));
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(entity);
			httpClient.execute(post, responseHandler);
			Log.e("ok", "complete!__3");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Requests the first page of 20 group ids for the ANDROID terminal and discards the reply, as
	 * getJvGroupData does.
	 */
	protected synchronized void getJvGroupIDData() {
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		if (map == null) {
			map = new HashMap<String, String>();
		}
		params.clear();
		try {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		 httpClient = new DefaultHttpClient(httpParameters);
		map.clear();
		String date = DateFormat.format("yyyy-MM-dd kk:mm:ss",
				(new java.util.Date()).getTime()).toString();
		// Fixed at the first page; the same string goes into map and params.
		int page = 1;
		map.put("method", "taobao.ju.groupids.get");
		map.put("timestamp", date);
		map.put("app_key", BaoBeiManager.appKey);
		map.put("v", "2.0");
		map.put("page_no", page + "");
		map.put("page_size", "20");
		map.put("sign_method", "md5");
		map.put("format", "json");
		map.put("terminal_type", "ANDROID");
		HttpPost post = new HttpPost(Configs.serverUrl("http://gw.api.taobao.com/router/rest"));
		params.add(new BasicNameValuePair("method", "taobao.ju.groupids.get"));
		params.add(new BasicNameValuePair("timestamp", date));
		params.add(new BasicNameValuePair("app_key", BaoBeiManager.appKey));
		params.add(new BasicNameValuePair("v", "2.0"));
		params.add(new BasicNameValuePair("page_no", page + ""));
		params.add(new BasicNameValuePair("page_size", "20"));
		params.add(new BasicNameValuePair("sign", orderMap(map)));
		params.add(new BasicNameValuePair("sign_method", "md5"));
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair("terminal_type", "ANDROID"));
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(entity);
			httpClient.execute(post, responseHandler);
			Log.e("ok", "complete!__1");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Requests the group assignment with the device uuid and appends the parsed items to data;
	 * returns the parse result, or false when the request itself fails. The return inside try
	 * still runs finally, so the client is shut down on that path too.
	 */
	protected synchronized boolean getJvByAndroidToGroupData(List<JVGroupModel> data) {
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		if (map == null) {
			map = new HashMap<String, String>();
		}
		params.clear();
		try {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpClient = new DefaultHttpClient(httpParameters);
		map.clear();
		String date = DateFormat.format("yyyy-MM-dd kk:mm:ss",
				(new java.util.Date()).getTime()).toString();
		// Without a readable device id the signed uuid would be "null" while the form sends none.
		String uuid = Utils.getIMEI() == null ? "000000000000000" : Utils.getIMEI();
		map.put("method", "taobao.ju.group.assign");
		map.put("timestamp", date);
		map.put("app_key", BaoBeiManager.appKey);
		map.put("v", "2.0");
		// terminal_type is IPHONE here while the join and group id requests send ANDROID; the
		// signature covers whichever value is sent.
		map.put("terminal_type", "IPHONE");
		map.put("uuid", uuid);
		map.put("sign_method", "md5");
		map.put("format", "json");
		map.put("fields",
				"item_id,long_name,short_name,item_url,parent_category,pic_url,shop_position_list,activity_price,original_price");
		HttpPost post = new HttpPost(Configs.serverUrl("http://gw.api.taobao.com/router/rest"));
		params.add(new BasicNameValuePair("method",
				"taobao.ju.group.assign"));
		params.add(new BasicNameValuePair("timestamp", date));
		params.add(new BasicNameValuePair("app_key", BaoBeiManager.appKey));
		params.add(new BasicNameValuePair("v", "2.0"));
		params.add(new BasicNameValuePair("terminal_type", "IPHONE"));
		params.add(new BasicNameValuePair("uuid", uuid));
		params.add(new BasicNameValuePair("sign", orderMap(map)));
		params.add(new BasicNameValuePair("sign_method", "md5"));
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair(
				"fields",
				"item_id,long_name,short_name,item_url,parent_category,pic_url,shop_position_list,activity_price,original_price"));
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(entity);
			String responseBody = httpClient.execute(post, responseHandler);
			return parsegetJvByAndroidToGroupData(responseBody, data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return false;
	}

	/**
	 * Appends one JVGroupModel per item_data element and returns true. A missing field or a short
	 * price throws, which returns false and clears manager.isMore while the models added before it
	 * stay in data.
	 */
	private boolean parsegetJvByAndroidToGroupData(String result,
			List<JVGroupModel> data) {
		if (result == null || data == null)
			return false;
		JSONObject root;
		try {
			root = new JSONObject(result.toString());

			JSONArray items = root.getJSONObject("ju_group_assign_response")
					.getJSONObject("group").getJSONObject("item_list")
					.getJSONArray("item_data");
			for (int i = 0; i < items.length(); i++) {
				JVGroupModel mode = new JVGroupModel();
				// Prices arrive in cents; insert the decimal point before the last two digits.
				String p1 = items.getJSONObject(i).getString("activity_price");
				// Example: "12900" becomes "129.00" and "99" becomes ".99"; a value shorter than
				// two characters makes substring throw.
				p1 = p1 != null ? p1.substring(0, p1.length() - 2) + "."
						+ p1.substring(p1.length() - 2, p1.length()) : "获取中..";
				mode.setActivity_price(p1);
				String p2 = items.getJSONObject(i).getString("original_price");
				p2 = p2 != null ? p2.substring(0, p2.length() - 2) + "."
						+ p2.substring(p2.length() - 2, p2.length()) : "获取中..";
				mode.setOriginal_price(p2);
				mode.setLong_name(items.getJSONObject(i).getString("long_name"));
				mode.setPic_url(items.getJSONObject(i).getString("pic_url"));
				mode.setItem_id(items.getJSONObject(i).getString("item_id"));
				mode.setItem_url(items.getJSONObject(i).getString("item_url"));
				mode.setSold_count(items.getJSONObject(i)
						.getString("sold_count"));
				mode.setCurrent_stock(items.getJSONObject(i).getString(
						"current_stock"));
				data.add(mode);
			}
			return true;
		} catch (Exception e) {
			manager.isMore = false;
			e.printStackTrace();
			return false;
		}
	}

	// Request signature: MD5 (upper case) of secret + sorted key/value pairs + secret.
	private String orderMap(Map<String, String> map) {

		// A null map yields an empty signature, while an empty map yields the digest of the secret
		// written twice.
		if (map != null) {
			String[] keys = new String[map.size()];
			int i = 0;
			for (Iterator<String> ir = map.keySet().iterator(); ir.hasNext();) {
				keys[i++] = ir.next();
			}

			String temp = "";
			// After pass j, keys[j] holds the smallest remaining key, giving ascending
			// String.compareTo order, which is case-sensitive and puts upper-case letters before
			// lower-case ones.
			for (int j = 0; j < keys.length; j++) {
				for (int k = j + 1; k < keys.length; k++) {
					if (keys[j].compareTo(keys[k]) > 0) {
						temp = keys[j];
						keys[j] = keys[k];
						keys[k] = temp;
					}
				}
			}
StringBuilder sb=new StringBuilder();
sb.append(BaoBeiManager.appSecret);
			// Keys and values are joined with no separator. Example: {v=2.0, format=json,
			// method=m} gives secret + "formatjson" + "methodm" + "v2.0" + secret before hashing;
			// a null value is appended as the text null.
			for (int j = 0; j < keys.length; j++) {
				sb.append(keys[j]).append(map.get(keys[j]));
			}
			sb.append(BaoBeiManager.appSecret);
			return MD5.md5Upper(sb.toString());
		}
		return "";
	}

	/**
	 * True only when tongbuUsers holds taoBaoUser equal to "true"; a missing value reads as "0",
	 * and a null context gives false.
	 */
	public boolean isSynchronizeTaoBao() {
		if (context == null)  return false;
		String flag=context.getSharedPreferences("tongbuUsers", Context.MODE_APPEND).getString("taoBaoUser", "0");
		if (!flag.equals("true")) {
			return false;
		}
		return true;
	}
	
	/**
	 * Decodes data downsampled by a factor chosen from its byte length. Example: 100 KB (102400
	 * bytes) is not below 50 KB but is below 300 KB, giving inSampleSize 5, and 1 MB or more gives
	 * 10. Returns null for null input, after an OutOfMemoryError (once garbage collection has been
	 * requested), after any other exception, and when the decoder cannot read the bytes.
	 */
	public static Bitmap fitSizePic(byte[] data) {
		Bitmap bitmap = null ;
		if(data == null){
			return null ;
		}

			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Calculate inSampleSize
				if (data.length < 20 *1024) {
					options.inSampleSize = 2;
				} else if (data.length < 50 * 1024) {
					options.inSampleSize = 2;
				} else if (data.length < 300 * 1024) {
					options.inSampleSize = 5;
				} else if (data.length < 800 * 1024) {
					options.inSampleSize = 6;
				} else if (data.length <1024*1024) {
					options.inSampleSize = 8;
				}else {
					options.inSampleSize = 10;
				}
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}catch (Exception e) {
				 
			}
		return bitmap ;
	}
	
	/**
	 * Reads input to its end in 1024-byte chunks and returns all the bytes; a read error returns
	 * null rather than a partial array, and so does a null input through the same catch. The
	 * stream is not closed here, so the caller keeps that duty.
	 */
	public byte[] getData(InputStream input) {
        ByteArrayOutputStream bttyOut = new ByteArrayOutputStream();  
        byte[] buf = new byte[1024];
        byte[] address = null;
		try {
			int len;
			while ((len = (input.read(buf, 0, buf.length))) != -1) {
			    bttyOut.write(buf, 0, len);
			}
			address = bttyOut.toByteArray();
		} catch (Exception e) {
			return null;
		}
		return address;
	}

	/**
	 * Shuts down and drops the current client; when isReset is 0 it also interrupts every live
	 * registered thread and clears threads. Interrupting sets the flag of each worker, so its
	 * pending manager message is dropped. Any other isReset value touches only the client. The
	 * method is not synchronized, so it does not wait for a running request method.
	 */
	public void stopThread(int isReset) {
		try {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
		} catch (Exception e) {
			// If shutdown throws, the threads are stopped here and the method returns, with
			// finally then running against the already cleared map.
			if (isReset == 0)
				try {
					Iterator iter = threads.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						Thread t = (Thread) entry.getValue();
						if (t.isAlive()) {
							t.interrupt();
						}
					}
					threads.clear();

				} catch (Exception e2) {
				}
			return;
		} finally {
			// On the normal path this clears the map, so the pass after the try finds nothing left
			// to interrupt.
			if (isReset == 0) {
				try {
					Iterator iter = threads.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						Thread t = (Thread) entry.getValue();
						if (t.isAlive()) {
							t.interrupt();
						}
					}
					threads.clear();
				} catch (Exception e2) {
				}
			}
		}
		if (isReset == 0)
			try {
				Iterator iter = threads.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					Thread t = (Thread) entry.getValue();
					if (t.isAlive()) {
						t.interrupt();
					}
				}
				threads.clear();

			} catch (Exception e) {
			}
	}

}
