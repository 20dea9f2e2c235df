/*
 * Searches items, converts item links, looks up categories and keeps a user session by posting to
 * the REST gateway and to a mobile API endpoint. Each public starter runs the work on a background
 * thread and reports to a BaoBeiManager handler through numbered messages. Every worker is
 * registered in threads under a fixed key before it starts, removes its key when done, and can be
 * stopped by group through stopThread. Requests are built in the shared fields params, map, hc and
 * entity, so the methods that fill them are synchronized on the engine. Session values live in the
 * "UserSession" preferences: the parse methods write them and later requests read them.
 */
package com.ralnenix.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.util.Log;

import com.ralnenix.Utils.HttpUtils;
import com.ralnenix.Utils.Json;
import com.ralnenix.Utils.MD5;
import com.ralnenix.Utils.Utils;
import com.ralnenix.manager.BaoBeiManager;
import com.ralnenix.model.BaoBeiDescModel;
import com.ralnenix.model.BaoBeiModel;
import com.ralnenix.model.BaoBeiSearchTypeModel;
import com.ralnenix.model.JiePangLocationModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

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

/**
 * Message codes sent to the manager: 0 after each list thumbnail, 2 for a detail image with arg1
 * as the item index, 3 for a search result list, 4 for a click URL, 6 for a keyword array, 8 when
 * categories are named, and 11 when an item is converted.
 */
public class BaoBeiEngine {
	
	/**
	 * 宝贝列表线程
	 */
	public static String BBLIST = "bblist";
	
	/**
	 * 宝贝列表图片
	 */
	public static String BBIMG = "bbimg";
	
	/**
	 * 宝贝详情地址
	 */
	public static String BBDESC = "bbdesc";
	
	/**
	 * 宝贝详情缩略图
	 */
	public static String BBDESCIMG = "bbdescimg";
	
	/**
	 * 获取关键字线程
	 */
	public static String GET_KEY = "get_key";
	
	/**
	 * 获取宝贝分类
	 */
	public static String GET_CATEGRY_TYPE = "get_categry_type";
	
	/**
	 * Scratch state reused by every synchronized request method. Each one clears params and map,
	 * replaces hc and overwrites entity, so two requests must not be built at the same time on one
	 * engine.
	 */
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	HttpParams httpParameters = new BasicHttpParams();
	/**
	 * Replaced for each request and shut down afterwards. stopThread also shuts it down, which
	 * aborts a request in flight.
	 */
	HttpClient hc = null;
	Map<String, String> map = new HashMap<String, String>();
	HttpEntity entity = null;
	ResponseHandler<String> responseHandler = new BasicResponseHandler();
	/**
	 * Written by loginTaoBao and getUserSessionKey and read afterwards by parseLoginJson and
	 * parseSessionJson. Each parser therefore sees only the body of the most recent of those two
	 * calls.
	 */
	String responseBody = "";
	BaoBeiManager manager = null;
	Context context = null;
	boolean isAuthorization = false;
	/**
	 * Running workers keyed by the BBLIST, BBIMG, BBDESC, BBDESCIMG, GET_KEY and GET_CATEGRY_TYPE
	 * names. It is concurrent because workers remove their own entry while stopThread may iterate
	 * over the map from another thread.
	 */
	Map<String, Thread> threads;
	
	/**
	 * Keeps the manager that receives result messages and the context whose preferences hold the
	 * session. The ten-second connect and read timeouts are set once here and apply to every
	 * client later built from httpParameters.
	 */
	public BaoBeiEngine(BaoBeiManager manager,Context context) {
		this.manager = manager;
		this.context = context;
		threads = new ConcurrentHashMap<String, Thread>();
		// 设置请求超时10秒钟
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		// 设置等待数据超时10秒钟
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
	}
	
	
	/**
	 * Starts a search worker for one keyword on the given page, optionally limited to category
	 * cid, and returns true at once. The results arrive later as message 3 carrying a fresh list.
	 * That list is sent even when the search failed and is empty, unless interrupt was called
	 * first.
	 */
	public boolean getList(final String key,final int page,final boolean isFirst,final String cid){
		Thread t = new Thread() {
			// Set only by interrupt and checked before sending, so a stopped search posts nothing.
			boolean flag = false;
			public void run() {
				if (manager != null && threads != null) {
					PostersEngine.connFirst();
					List<BaoBeiDescModel> data = new ArrayList<BaoBeiDescModel>();
					try {
						// methodType 0 selects the items.search path, which parses straight into
						// data and sets manager.isMore. autoLoginTaoBao then refreshes the stored
						// session after every search.
						getBaoBeiListByKey(key, page, 0, data, isFirst, cid);
						// 自动登录淘宝
						BaoBeiEngine.autoLoginTaoBao(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
						
					if (!flag) {
						manager.sendMessage(manager.obtainMessage(
								3, data));
					}
					// The entry is removed by key once the work ends, so a later stopThread finds
					// nothing to interrupt.
					threads.remove(BBLIST);
				}
				super.run();
			}
			
			public void interrupt() {
				flag = true;
				super.interrupt();
			}	
		};
		// The worker is registered before start, so its own remove cannot run ahead of this put
		// and leave a stale entry.
		threads.put(BBLIST, t);
		t.start();
		return true;
	}
	
	/**
	 * 按关键字搜索宝贝，不发送结果消息
	 * @param key
	 * @param data
	 * @return
	 */
	public boolean getList(final String key,final int page,final List<BaoBeiDescModel> data,final boolean isFirst,final String cid){
		// Runs the same search, but the results are appended to the caller's list and no message
		// is sent, so this engine never signals completion. interrupt sets no flag here, so
		// stopping only interrupts the thread.
		Thread t = new Thread() {
			public void run() {
				if (manager != null && threads != null) {
					PostersEngine.connFirst();
					try {
						getBaoBeiListByKey(key, page, 0, data, isFirst, cid);
						// 自动登录淘宝
						BaoBeiEngine.autoLoginTaoBao(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
						
					threads.remove(BBLIST);
				}
				super.run();
			}
			
			public void interrupt() {
				super.interrupt();
			}	
		};
		threads.put(BBLIST, t);
		t.start();
		return true;
	}
	
	/**
	 * Runs the searches for the keywords in order into one shared list, so a single message 3
	 * carries the merged results of all keys. A null array sends an empty list. A failure on one
	 * key is logged and the loop moves on. isMore ends as set by the last key, compared against
	 * the merged size.
	 */
	public boolean getList(String key[],final int page,final boolean isFirst,final String cid){
		Thread t = new Thread() {
			boolean flag = false;
			public void run() {
				if (manager != null && threads != null) {
					List<BaoBeiDescModel> data = new ArrayList<BaoBeiDescModel>();
					if(key != null){
						PostersEngine.connFirst();
						for(int i = 0;i < key.length;i++){
							try {
								getBaoBeiListByKey(key[i], page, 0, data, isFirst, cid);
								// 自动登录淘宝
								BaoBeiEngine.autoLoginTaoBao(context);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
						
					if (!flag) {
						manager.sendMessage(manager.obtainMessage(
								3, data));
					}
					threads.remove(BBLIST);
				}
				super.run();
			}
			
			public void interrupt() {
				flag = true;
				super.interrupt();
			}	
		};
		threads.put(BBLIST, t);
		t.start();
		return true;
	}
	
	/**
	 * 加载列表宝贝的缩略图
	 * @param imgs
	 */
	public void initBaoBeiImage(final Map<String, String> imgs){
		// Starts one worker that walks manager.getDCData() in order. For each item it uses the
		// thumbnail recorded in imgs, or downloads it first, and it sends message 0 after every
		// item so the list redraws progressively. imgs maps the plain pic_url to a cached file
		// path. A null map starts nothing.
		if(imgs != null){
			Thread t = new Thread() {
				boolean flag = false;
				public void run() {
					if(manager != null && threads != null && manager.getDCData() != null){
						InputStream is = null;
						List<BaoBeiDescModel> dcData = manager.getDCData();
						FileOutputStream fos = null;
						File img = null;
						String absolutePath = null;
						String url = null;
						// mkdir creates only the last directory level. If the parent is missing,
						// every write below fails and is logged.
						File dir = new File(Configs.tlcyCachePath);
						if(!dir.exists()){
							dir.mkdir();
						}
						int i = 0;
						URL 		uri 	= null;
						URLConnection conn  = null;
						BaoBeiDescModel baobei = null;
						
						// Stops early when settings switch to location-only mode or when the
						// worker is interrupted. The size is re-read on each pass, so items
						// appended meanwhile are also processed.
						while ((i < dcData.size()) && !Application.settingManager.isOnlyLocation() && !flag) {
							try {
								url = dcData.get(i).getPic_url();
								// The cache key is the bare pic_url while the request adds the
								// 100x100 suffix. This keeps these entries apart from the 310x310
								// entries that getDescPic stores under suffixed keys.
								if( imgs.get(url) == null){
									uri = new URL(Configs.serverUrl(dcData.get(i).getPic_url()+"_100x100.jpg"));
									conn = uri.openConnection();
									conn.setConnectTimeout(5*1000);
									conn.connect();
									is = conn.getInputStream();
									// Files are named by the current millisecond, and an existing
									// file with that name is deleted before writing.
									img = new File(dir,System.currentTimeMillis()+".jpg");
									if(img.exists()){
										img.delete();
									}
									absolutePath = img.getAbsolutePath();
									fos = new FileOutputStream(img);
									//写入缓存
									fos.write(getData(is));
									fos.flush();
									//保存路径
									imgs.put(url,absolutePath);
								}
								
								// Decodes from the cached path whether the file was just written
								// or already found in imgs. A path with no readable image yields a
								// null bitmap.
								baobei = manager.getDCData().get(i);
								baobei.setPic_bitmap(BitmapFactory.decodeFile(imgs.get(url)));				
								if(!flag){
									//刷新数据
									manager.sendEmptyMessage(0);
								}
							}catch (Exception e) {
								// A failure on one item is logged and the loop continues with the
								// next index.
								e.printStackTrace();
							} finally{
								if(is != null){
									try {
										is.close();
									} catch (IOException e1) {
										e1.printStackTrace();
									}
								}
								if(fos != null){
									try {
										fos.close();
									} catch (IOException e1) {
										e1.printStackTrace();
									}
									// Cleared so the next item's finally does not close this
									// stream a second time.
									fos = null;
								}
							}
							++i;
						}
						threads.remove(BBIMG);
					}
					super.run();
				}
				
				public void interrupt() {
					flag = true;
					super.interrupt();
				}	
			};
			threads.put(BBIMG, t);
			t.start();
		}
	}
	
	/**
	 * Returns "" for a null item and null otherwise; the real click URL arrives later as message
	 * 4. The worker first runs convertItem to fill click_url. Only when a sid is stored does it
	 * append the session and device parameters and send the message; with no sid nothing is sent.
	 */
	public String login(final BaoBeiDescModel bbdm){
		String url = null;
		if(bbdm == null){
			url = "";
		}else{
			Thread t = new Thread() {
				boolean flag = false;
				
				public void run() {
					if(manager != null && threads != null && !flag){
						String url = null;
						convertItem(bbdm);
						
						// The "sid" key read here is written by parseAutoLoginJson and
						// parseSessionJson.
						String uid = context.getSharedPreferences(
								"UserSession", Context.MODE_APPEND)
								.getString("sid", "");
						
						// 已授权用户
						if(uid != null && !uid.trim().equals("")){
							url = bbdm.getClick_url();
							if(url != null){
								 // A click URL ending in .jhtml has no query yet, so it gets
								 // ?sid=...; any other URL is given &sid=... and the further
								 // parameters follow with &.
								 if (url.endsWith(".jhtml")) {
									 	url += "?sid="+Configs.TAOBAO_SID_DEFAULT;
									} else {
										url += "&sid="+Configs.TAOBAO_SID_DEFAULT;
									}
								 
								 url += "&imsi=" + Utils.getIMSI();
								 url += "&imei=" + Utils.getIMEI();
								 url += "&ttid=" + BaoBeiManager.ttid;
							}													
							// A null click_url still reaches the manager as message 4, with a null
							// object.
							if(!flag){
								//刷新数据
								manager.sendMessage(manager.obtainMessage(4,url));
							}
						}
						threads.remove(BBDESC);
					}
					super.run();
				}
				
				public void interrupt() {
					flag = true;
					super.interrupt();
				}	
			};
			threads.put(BBDESC, t);
			t.start();
		}
		return url;
	}
	
	/**
	 * position is a decimal index into manager.getDCData(). The worker converts that item,
	 * downloads its 310x310 image unless imgs already has it, and sends message 2 with arg1 as the
	 * index and the decoded bitmap; the returned Bitmap is the local null. A non-numeric or
	 * out-of-range position throws in the run condition, outside any try, and ends the worker.
	 */
	public Bitmap getDescPic(final String position,final Map<String, String> imgs){
		Bitmap bitmap = null;
		if(position != null){
			Thread t = new Thread() {
				boolean flag = false;
				
				public void run() {
					if(threads != null && manager != null && manager.getDCData() != null
							 && 
							manager.getDCData().get(Integer.parseInt(position)) != null){
						InputStream is = null ;	
						// convertItem holds the engine lock for its whole network round trip, so
						// this worker waits for any other request in progress before downloading.
						convertItem(manager.getDCData().get(Integer.parseInt(position)));
						FileOutputStream fos = null;
						try{
							// The key includes the size suffix: a pic_url "x.jpg" becomes
							// "x.jpg_310x310.jpg", and that string is both the cache key and the
							// request path.
							String url = manager.getDCData().get(Integer.parseInt(position)).getPic_url().trim() + "_310x310.jpg";
							if(imgs.get(url) == null){
								File dir = new File(Configs.tlcyCachePath);
								if(!dir.exists()){
									dir.mkdir();
								}
									
								URL 			 tourl = new URL(Configs.serverUrl(url));
								URLConnection 	 conn  = tourl.openConnection();
								conn.setConnectTimeout(5*1000);
								conn.setReadTimeout(5*1000);
								conn.connect();
								is = conn.getInputStream();
								File img = new File(dir,System.currentTimeMillis()+".jpg");
								if(img.exists()){
									img.delete();
								}
								String absolutePath = img.getAbsolutePath();
								fos = new FileOutputStream(img);
								//写入缓存
								fos.write(getData(is));
								fos.flush();
									
								//保存路径
								 imgs.put(url,absolutePath);
							}
							
							try {
								if (!flag) {
									manager.sendMessage(manager
											.obtainMessage(
													2,
													Integer.parseInt(position),
													0, BitmapFactory
															.decodeFile(imgs
																	.get(url))));
								}
							} catch (OutOfMemoryError oe) {
								oe.printStackTrace();
								System.gc();
								System.gc();
							}
						}catch (Exception e) {
							e.printStackTrace();
						} finally{
							if(is != null){
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if(fos != null){
								try {
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					
						threads.remove(BBDESCIMG);
					}
					super.run();
				}
				
				public void interrupt() {
					flag = true;
					super.interrupt();
				}	
			};
			threads.put(BBDESCIMG, t);
			t.start();
		}
		return bitmap;
	}
	
	/**
	 * Runs only convertItem for the item at position, then sends message 11. The converted fields
	 * stay on the item and go to manager.setBBDescData. It registers under BBDESCIMG like
	 * getDescPic, so the map tracks whichever of the two started last.
	 */
	public Bitmap getBBConverUrl(final String position,final Map<String, String> imgs){
		Bitmap bitmap = null;
		if(position != null){
			Thread t = new Thread() {
				boolean flag = false;
				public void run() {
					if(threads != null && manager != null && manager.getDCData() != null
							 && 
							manager.getDCData().get(Integer.parseInt(position)) != null){
						convertItem(manager.getDCData().get(Integer.parseInt(position)));
						try{
							if (!flag) {
								manager.sendEmptyMessage(11);
							}
						}catch (OutOfMemoryError oe) {
							oe.printStackTrace();
							System.gc();
							System.gc();
						} catch (Exception e) {
							
						} 
					
						threads.remove(BBDESCIMG);
					}
					super.run();
				}
				
				public void interrupt() {
					flag = true;
					super.interrupt();
				}	
			};
			threads.put(BBDESCIMG, t);
			t.start();
		}
		return bitmap;
	}
	
	/**
	 * Calls taobao.taobaoke.items.convert for one item using the stored "topsession" and the
	 * promotion pid. On success it copies the returned click URL and location into the item. Any
	 * parse failure falls through to getItemDesc, which fetches the plain item instead.
	 */
	protected synchronized void convertItem(BaoBeiDescModel data){
		if(params == null){
			params = new ArrayList<NameValuePair>();
		}
		if(map == null){
			map = new HashMap<String, String>();
		}
		params.clear();
		
		// The previous client is shut down and a fresh one is built from the shared timeouts. The
		// finally assigns it even if shutdown throws, so hc is not null when execute runs.
		try{
			if(hc != null){
				hc.getConnectionManager().shutdown();
				hc = null;
			}
		}catch (Exception e) {
		}finally{
			hc = new DefaultHttpClient(httpParameters);
		}
		
		map.clear();
		
		String date = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString();
		String session = context.getSharedPreferences("UserSession", 
				Context.MODE_APPEND).getString("topsession", "");
		// map mirrors every sent parameter except sign, and orderMap digests it. A key added to
		// params must also be added here, or the digest will not cover it.
		map.put("method", "taobao.taobaoke.items.convert");
		map.put("timestamp", date);
		map.put("session", session);
		map.put("pid", BaoBeiManager.pid);      // 推广pid
		map.put("app_key", BaoBeiManager.appKey); // app_key
		map.put("is_mobile", "true");
		map.put("v", "2.0");
		map.put("sign_method", "md5");
		map.put("format", "json");
		map.put("num_iids", data.getId());
		map.put("fields", "num_iid,title,nick,pic_url,price,click_url,commission,ommission_rate,commission_num,commission_volume,shop_click_url,seller_credit_score,item_location,volume");

		HttpPost post = new HttpPost(Configs.serverUrl("http://gw.api.taobao.com/router/rest"));
		params.add(new BasicNameValuePair("method", "taobao.taobaoke.items.convert"));
		params.add(new BasicNameValuePair("timestamp", date));
		params.add(new BasicNameValuePair("session", session));
		params.add(new BasicNameValuePair("pid", BaoBeiManager.pid)); // 推广pid
		params.add(new BasicNameValuePair("app_key", BaoBeiManager.appKey)); // app_key
		params.add(new BasicNameValuePair("is_mobile", "true"));
		params.add(new BasicNameValuePair("v", "2.0"));
		params.add(new BasicNameValuePair("sign", orderMap(map)));
		params.add(new BasicNameValuePair("sign_method", "md5"));
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair("num_iids", data.getId()));
		params.add(new BasicNameValuePair("fields", "num_iid,title,nick,pic_url,price,click_url,commission,ommission_rate,commission_num,commission_volume,shop_click_url,seller_credit_score,item_location,volume"));
		
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(entity);
			String responseBody = hc.execute(post, responseHandler);		
			parseBaoBeiConvert(responseBody,data);
		}catch (Exception e) {
			e.printStackTrace();
		} finally{
			// getItemDesc may have replaced hc during parsing, so this shuts down whichever client
			// hc holds at this point.
			if(hc != null){
				hc.getConnectionManager().shutdown();
			}
		}
	}
	
	/**
	 * Reads only the first converted item: click_url is required and item_location is optional. An
	 * error reply, an empty array or a missing click_url all throw and send the item to
	 * getItemDesc. Only on success does this method call setBBDescData.
	 */
	private void parseBaoBeiConvert(String result,BaoBeiDescModel data){
		if(result != null && data != null){
			JSONObject root = null;
			JSONArray itemArr = null;
			try {
				root = new JSONObject(result.toString());
				itemArr = root.getJSONObject("taobaoke_items_convert_response").getJSONObject("taobaoke_items")
						.getJSONArray("taobaoke_item");
				data.setClick_url(itemArr.getJSONObject(0).getString("click_url"));
				if(!itemArr.getJSONObject(0).isNull("item_location")){
					data.setLocation(itemArr.getJSONObject(0).getString("item_location"));
				}
				manager.setBBDescData(data);
			} catch (Exception e) {
				getItemDesc(data);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fallback for convertItem that fetches the item with taobao.item.get, without session or pid,
	 * and hands the body to parseBaoBeiFormal. It runs reentrantly under the lock that convertItem
	 * already holds.
	 */
	private synchronized void getItemDesc(BaoBeiDescModel data){
		if(params == null){
			params = new ArrayList<NameValuePair>();
		}
		if(map == null){
			map = new HashMap<String, String>();
		}
		params.clear();
		
		try{
			if(hc != null){
				hc.getConnectionManager().shutdown();
				hc = null;
			}
		}catch (Exception e) {
		}finally{
			hc = new DefaultHttpClient(httpParameters);
		}
		
		map.clear();
		
		String date = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString();
		map.put("method", "taobao.item.get");
		map.put("timestamp", date);
		map.put("app_key", BaoBeiManager.appKey); // app_key
		map.put("v", "2.0");
		map.put("sign_method", "md5");
		map.put("format", "json");
		map.put("num_iid", data.getId());
		map.put("fields", "wap_detail_url,detail_url,num_iid,title,nick,type,cid,seller_cids,props,input_pids,input_str,pic_url,num," +
				"valid_thru,list_time,delist_time,stuff_status,location,price,post_fee,express_fee,ems_fee,has_discount,freight_payer,has_invoice," +
				"has_warranty,has_showcase,modified,increment,approve_status,postage_id,product_id,auction_point,property_alias,item_img," +
				"prop_img,sku,video,outer_id,is_virtual");

		HttpPost post = new HttpPost(Configs.serverUrl("http://gw.api.taobao.com/router/rest"));
		params.add(new BasicNameValuePair("method", "taobao.item.get"));
		params.add(new BasicNameValuePair("timestamp", date));
		params.add(new BasicNameValuePair("app_key", BaoBeiManager.appKey)); // app_key
		params.add(new BasicNameValuePair("v", "2.0"));
		params.add(new BasicNameValuePair("sign", orderMap(map)));
		params.add(new BasicNameValuePair("sign_method", "md5"));
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair("num_iid", data.getId()));
		params.add(new BasicNameValuePair("fields", "wap_detail_url,detail_url,num_iid,title,nick,type,cid,seller_cids,props,input_pids,input_str,pic_url,num,valid_thru,list_time,delist_time,stuff_status,location,price,post_fee,express_fee,ems_fee,has_discount,freight_payer,has_invoice,has_warranty,has_showcase,modified,increment,approve_status,postage_id,product_id,auction_point,property_alias,item_img,prop_img,sku,video,outer_id,is_virtual"));
		
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(entity);
			String responseBody = hc.execute(post, responseHandler);
			parseBaoBeiFormal(responseBody,data);
		}catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(hc != null){
				hc.getConnectionManager().shutdown();
			}
		}
	}
	
	/**
	 * Sets the title, then click_url from wap_detail_url, then location from location.city, in
	 * that order. A missing later field leaves the earlier ones set but skips setBBDescData. A
	 * blank or null body changes nothing.
	 */
	private void parseBaoBeiFormal(String result,BaoBeiDescModel data){
		if(data != null && result != null && !result.trim().equals("")){
			try {
				JSONObject root = new JSONObject(result.toString());
				JSONObject item_get_response = root.getJSONObject("item_get_response")
						.getJSONObject("item");
				data.setTitle(item_get_response.getString("title"));
				data.setClick_url(item_get_response.getString("wap_detail_url"));
				data.setLocation(item_get_response
						.getJSONObject("location").getString("city"));
				manager.setBBDescData(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fetches a keyword string for a place and sends message 6 with it split into an array.
	 * Brackets are stripped and the rest is split on commas, so "[shoes,bags]" gives
	 * {"shoes","bags"}, while an empty reply gives a one-element array holding "". With a null
	 * mode nothing is sent and the entry stays registered.
	 */
	public void getKey(final JiePangLocationModel mode){
		Thread t = new Thread() {
			boolean flag = false;
			public void run() {
				if (manager != null && threads != null) {
					String result = getKeyFromServer(mode);
					if(result != null){
						String keys[] = result.replace("[", "").replace("]", "").split(",");
						if(!flag){
							manager.sendMessage(manager.obtainMessage(6,keys));
						}
						threads.remove(GET_KEY);
					}
				}
				super.run();
			}
			
			public void interrupt() {
				flag = true;
				super.interrupt();
			}	
		};
		threads.put(GET_KEY, t);
		t.start();
	}
	
	/**
	 * Fills the titles and checked state of the given category models from the gateway. It then
	 * sends message 8 whether or not the lookup succeeded, unless interrupted.
	 */
	public void getCategoryType(final List<BaoBeiSearchTypeModel> data){
		Thread t = new Thread() {
			boolean flag = false;
			public void run() {
				if (threads != null && manager != null) {
					getCategoryData(data);
					if(!flag){
						//刷新数据
						manager.sendEmptyMessage(8);
					}
					threads.remove(GET_CATEGRY_TYPE);
				}
				super.run();
			}
			
			public void interrupt() {
				flag = true;
				super.interrupt();
			}	
		};
		threads.put(GET_CATEGRY_TYPE, t);
		t.start();
	}
	
	/**
	 * Requests taobao.itemcats.get for all ids in data, joined by getCid, and lets
	 * parseBaoBeiChanel write the names back into the same models. A null list sends nothing.
	 */
	protected synchronized void getCategoryData(List<BaoBeiSearchTypeModel> data){
		String cids = "";
		if(data != null){
			if(params == null){
				params = new ArrayList<NameValuePair>();
			}
			if(map == null){
				map = new HashMap<String, String>();
			}
			params.clear();
			
			try{
				if(hc != null){
					hc.getConnectionManager().shutdown();
					hc = null;
				}
			}catch (Exception e) {
			}finally{
				hc = new DefaultHttpClient(httpParameters);
			}
			
			map.clear();
			
			String date = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString();
			cids = getCid(data);
			map.put("method", "taobao.itemcats.get");
			map.put("timestamp", date);
			map.put("app_key", BaoBeiManager.appKey); // app_key
			map.put("v", "2.0");
			map.put("cids", cids);
			map.put("sign_method", "md5");
			map.put("format", "json");
			map.put("fields", "cid,parent_cid,name,is_parent");
			
			HttpPost post = new HttpPost(Configs.serverUrl("http://gw.api.taobao.com/router/rest"));
			params.add(new BasicNameValuePair("method", "taobao.itemcats.get"));
			params.add(new BasicNameValuePair("timestamp", date));
			params.add(new BasicNameValuePair("app_key", BaoBeiManager.appKey)); // app_key
			params.add(new BasicNameValuePair("v", "2.0"));
			params.add(new BasicNameValuePair("cids", cids));
			params.add(new BasicNameValuePair("sign", orderMap(map)));
			params.add(new BasicNameValuePair("sign_method", "md5"));
			params.add(new BasicNameValuePair("format", "json"));
			params.add(new BasicNameValuePair("fields", "cid,parent_cid,name,is_parent"));
			
			try {
				entity = new UrlEncodedFormEntity(params, "UTF-8");
				post.setEntity(entity);
				String responseBody = hc.execute(post, responseHandler);
				parseBaoBeiChanel(responseBody, data);
			}catch (Exception e) {
				e.printStackTrace();
			} finally{
				if(hc != null){
					hc.getConnectionManager().shutdown();
				}
			}
			
		}
	}
	
	/**
	 * Joins the ids with commas and drops the trailing one: ids "16" and "30" build "16,30," and
	 * return "16,30". An empty or null list returns null.
	 */
	private String getCid(List<BaoBeiSearchTypeModel> data){
		StringBuilder sb = null;
		if(data != null && data.size() > 0){
			sb = new StringBuilder();
			for(int i = 0;i < data.size();++i){ 
				sb.append(data.get(i).getId()+",");
			}
			
			String cids = sb.toString();
			cids = cids.substring(0, sb.length()-1);
			return cids;
		}
		return null;
	}
	
	/**
	 * For each returned category that has a name, finds the first model with the same id and sets
	 * its title. That model is checked only when the id equals the stored "cid" preference, which
	 * defaults to "0". Returned ids with no matching model are ignored.
	 */
	private void parseBaoBeiChanel(String responseBody,List<BaoBeiSearchTypeModel> data){
		if(responseBody != null && !"".equals(responseBody.trim())){
			String str = null;
			
			try {
				str = new String(responseBody.getBytes("UTF-8"),"UTF-8");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			JSONArray itemArr = null;
			String id = null,cid;
			cid = context.getSharedPreferences(BaoBeiManager.USER_BAOBEI_CHANEL, Context.MODE_APPEND)
					.getString("cid", "0");
			try {
				// Every \n and \r is replaced with a dot before parsing, so names that contain
				// line breaks come back with dots in their place.
				JSONObject root = new JSONObject(str.replaceAll("\n", ".")
	            		.replaceAll("\r", ".").replaceAll("\n\r", "."));
				itemArr = root.getJSONObject("itemcats_get_response")
						.getJSONObject("item_cats").getJSONArray("item_cat");
				
				for(int i = 0;i < itemArr.length();++i){
					id = itemArr.getJSONObject(i).getString("cid");
					if(!itemArr.getJSONObject(i).isNull("name")){
						for(int j = 0;j < data.size();++j){
							if(data.get(j).getId() != null && data.get(j).getId().equals(id)){
								data.get(j).setTitle(itemArr.getJSONObject(i).getString("name"));
								if(id.equals(cid)){
									data.get(j).setChecked(true);
								}else{
									data.get(j).setChecked(false);
								}
								break;
							}
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses the stored "token" to request a fresh session from the mobile API and stores it through
	 * parseAutoLoginJson. With no token it returns "" without a request; otherwise it returns
	 * "ok", "error" or "". It builds its own client and lists instead of using the instance
	 * fields, so it needs no engine lock.
	 */
	public static String autoLoginTaoBao(Context context){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		HttpParams httpParameters = new BasicHttpParams();
		HttpClient hc = new DefaultHttpClient(httpParameters);
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		HttpEntity entity = null;
		String data = context.getSharedPreferences("UserSession", 
				Context.MODE_APPEND).getString("token", "");
		String nick = context.getSharedPreferences("UserSession", 
				Context.MODE_APPEND).getString("nick", "");
		if (data != null && !data.trim().equals("")) {
			long stime = System.currentTimeMillis();
			String imei = Utils.getIMEI();
			// A missing IMEI falls back to a constant and a missing IMSI falls back to the IMEI,
			// so neither request field is ever null.
			imei  = imei == null ? "000000000000000" : imei.trim();
			String imsi = Utils.getIMSI();
			imsi  = imsi == null ? imei : imsi.trim();
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("appkey", BaoBeiManager.appKey); 
			map.put("appkey", BaoBeiManager.appSecret);
			map.put("nick", nick);
					
			String responseBody = null;
			HttpPost post = new HttpPost(Configs.serverUrl("http://api.m.taobao.com/rest/api2.do"));
			params.add(new BasicNameValuePair("api", "com.taobao.client.sys.autologin"));
			params.add(new BasicNameValuePair("imei", imei));
			params.add(new BasicNameValuePair("imsi", imsi));
			params.add(new BasicNameValuePair("t", String.valueOf(stime).trim()));
			params.add(new BasicNameValuePair("v", "androidClient"));
			// The data field is JSON built by string concatenation, and its appsign is orderMap
			// over the map above.
			params.add(new BasicNameValuePair("data", "{\"token\" : \"" + data + 
					"\"" + ",\"appkey\":\"" + BaoBeiManager.appKey + "\"" + ",\"appsign\":\"" + orderMap(map) + "\"}"));

			try {
				entity = new UrlEncodedFormEntity(params, "UTF-8");
				post.setEntity(entity);
				responseBody = hc.execute(post, responseHandler);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 响应里含有会话信息，只记录长度
			Log.e("autologin", "success! : " + (responseBody == null ? 0 : responseBody.length()));
			// Shutdown happens even after a failed request. A null body then makes
			// parseAutoLoginJson return "" without touching the preferences.
			hc.getConnectionManager().shutdown();
			return parseAutoLoginJson(responseBody, context);
		}
		return "";
	}
	
	/**
	 * 获取宝贝推广链接
	 * @param baoBeiId
	 */
	public synchronized String getBaoBeiDesc(String baoBeiId){
		// Returns the raw convert reply for baoBeiId: null for a null id, "" when the request
		// fails, and otherwise the unparsed body. Unlike convertItem, it signs with the "sid"
		// session, adds nick and sends no pid.
		String data = null;
		if(baoBeiId != null){
			if(params == null){
				params = new ArrayList<NameValuePair>();
			}
			if(map == null){
				map = new HashMap<String, String>();
			}
			params.clear();
			
			try{
				if(hc != null){
					hc.getConnectionManager().shutdown();
					hc = null;
				}
			}catch (Exception e) {
			}finally{
				hc = new DefaultHttpClient(httpParameters);
			}
			
			map.clear();
			
			String date = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString();
			String fild = "num_iid,title,nick,pic_url,price,click_url,commission,ommission_rate,commission_num,commission_volume,shop_click_url,seller_credit_score,item_location,volume";
			String sid = context.getSharedPreferences("UserSession", 
					Context.MODE_APPEND).getString("sid", "");
			String nick = context.getSharedPreferences("UserSession", 
					Context.MODE_APPEND).getString("nick", "");
			map.put("method", "taobao.taobaoke.items.convert");
			map.put("timestamp", date);
			map.put("session", sid);
			map.put("app_key", BaoBeiManager.appKey); // app_key
			map.put("v", "2.0");
			map.put("sign_method", "md5");
			map.put("format", "json");
			map.put("fields", fild);
			map.put("num_iids", baoBeiId);
			map.put("nick", nick);
			
			HttpPost post = new HttpPost(Configs.serverUrl("http://gw.api.taobao.com/router/rest"));
			params.add(new BasicNameValuePair("method", "taobao.taobaoke.items.convert"));
			params.add(new BasicNameValuePair("timestamp", date));
			params.add(new BasicNameValuePair("session", sid));
			params.add(new BasicNameValuePair("app_key", BaoBeiManager.appKey)); // app_key
			params.add(new BasicNameValuePair("v", "2.0"));
			params.add(new BasicNameValuePair("sign", orderMap(map)));
			params.add(new BasicNameValuePair("sign_method", "md5"));
			params.add(new BasicNameValuePair("format", "json"));
			params.add(new BasicNameValuePair("fields", fild));
			params.add(new BasicNameValuePair("num_iids", baoBeiId));
			params.add(new BasicNameValuePair("nick", nick));
			
			data = "";
			try {
				entity = new UrlEncodedFormEntity(params, "UTF-8");
				post.setEntity(entity);
				data = hc.execute(post, responseHandler);		
			}catch (Exception e) {
				e.printStackTrace();
			} finally{
				if(hc != null){
					hc.getConnectionManager().shutdown();
				}
			}
		}
		return data;
	}
	
	/**
	 * methodType 0 runs items.search, parses into data and returns "ok". 1 runs taobaoke.items.get
	 * and returns the raw body without touching data. Any other value returns null. Every caller
	 * in this class passes 0.
	 */
	public String getBaoBeiListByKey(String key,int page,int methodType,List<BaoBeiDescModel> data,
			boolean isFirst,String cid) {
		if(methodType == 0){
			return getBaoBeiByKeyUseSearchMethod(key,page,data,isFirst,cid);
		}else if(methodType == 1){
			return getBaoBeiByKeyUseGetMethod(key,page,data);
		}
		return null;
	}
	
	/**
	 * The category comes from the stored "cid" preference and is sent and signed only when it is
	 * neither "0" nor blank. Returns null for a null key, "" on failure and otherwise the body.
	 */
	private synchronized String getBaoBeiByKeyUseGetMethod(String key,int page,List<BaoBeiDescModel> data){
		String infoData = null;
		if(key != null){
			if(params == null){
				params = new ArrayList<NameValuePair>();
			}
			if(map == null){
				map = new HashMap<String, String>();
			}
			params.clear();
			
			try{
				if(hc != null){
					hc.getConnectionManager().shutdown();
					hc = null;
				}
			}catch (Exception e) {
			}finally{
				hc = new DefaultHttpClient(httpParameters);
			}
			
			map.clear();
			
			String date = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString();
			String sid = context.getSharedPreferences("UserSession", 
					Context.MODE_APPEND).getString("sid", "");
			
			String item_cid = context.getSharedPreferences(BaoBeiManager.USER_BAOBEI_CHANEL, Context.MODE_APPEND)
					.getString("cid", "0");
			
			map.put("method", "taobao.taobaoke.items.get");
			map.put("timestamp", date);
			map.put("app_key", BaoBeiManager.appKey); // app_key
			map.put("v", "2.0"); 
			map.put("session", sid);
			map.put("sort", "commissionNum_desc");
			map.put("page_no", String.valueOf(page));
			map.put("sign_method", "md5");
			map.put("format", "json");
			if(item_cid != null && !item_cid.trim().equals("0") && !item_cid.trim().equals("")){
				map.put("cid", item_cid);
			}
			map.put("fields", "num_iid,title,nick,pic_url,price,click_url,commission,commission_rate,commission_num,commission_volume,shop_click_url,seller_credit_score,item_location,volume ");
			map.put("keyword", key.trim());
			map.put("pid", BaoBeiManager.pid);
			
			HttpPost post = new HttpPost(Configs.serverUrl("http://gw.api.taobao.com/router/rest"));
			params.add(new BasicNameValuePair("method", "taobao.taobaoke.items.get"));
			params.add(new BasicNameValuePair("timestamp", date));
			params.add(new BasicNameValuePair("app_key", BaoBeiManager.appKey)); // app_key
			params.add(new BasicNameValuePair("v", "2.0"));
			params.add(new BasicNameValuePair("session", sid));
			params.add(new BasicNameValuePair("sort", "commissionNum_desc"));
			params.add(new BasicNameValuePair("page_no", String.valueOf(page)));
			params.add(new BasicNameValuePair("sign", orderMap(map)));
			params.add(new BasicNameValuePair("sign_method", "md5"));
			params.add(new BasicNameValuePair("format", "json"));
			if(item_cid != null && !item_cid.trim().equals("0") && !item_cid.trim().equals("")){
				params.add(new BasicNameValuePair("cid", item_cid));
			}
			params.add(new BasicNameValuePair("fields", "num_iid,title,nick,pic_url,price,click_url,commission,commission_rate,commission_num,commission_volume,shop_click_url,seller_credit_score,item_location,volume "));
			params.add(new BasicNameValuePair("keyword", key.trim()));
			params.add(new BasicNameValuePair("pid", BaoBeiManager.pid));
			
			infoData = "";
			try {
				entity = new UrlEncodedFormEntity(params, "UTF-8");
				post.setEntity(entity);
				infoData = hc.execute(post, responseHandler);		
			}catch (Exception e) {
				e.printStackTrace();
			} finally{
				if(hc != null){
					hc.getConnectionManager().shutdown();
				}
			}
		}
		return infoData;
	}
	
	/**
	 * Searches 20 items per page and parses them into data through parseResultUseSearch. It
	 * returns "ok" for any non-null key, even after a failed request; a failure shows only as
	 * manager.isMore = false.
	 */
	private synchronized String getBaoBeiByKeyUseSearchMethod(String key,int page,List<BaoBeiDescModel> data,boolean isFirst
			,String cid){
		String infoData = null;
		if(key != null){
			if(params == null){
				params = new ArrayList<NameValuePair>();
			}
			if(map == null){
				map = new HashMap<String, String>();
			}
			params.clear();
			
			try{
				if(hc != null){
					hc.getConnectionManager().shutdown();
					hc = null;
				}
			}catch (Exception e) {
			}finally{
				hc = new DefaultHttpClient(httpParameters);
			}
			
			map.clear();
			
			String date = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString();
			String sid = context.getSharedPreferences("UserSession", 
					Context.MODE_APPEND).getString("sid", "");
			
			map.put("method", "taobao.items.search");
			map.put("timestamp", date);
			map.put("app_key", BaoBeiManager.appKey); // app_key
			map.put("v", "2.0"); 
			map.put("session", sid);
			map.put("fields", "num_iid,title,nick,pic_url,cid,price,type,delist_time,post_fee,score,volume");
			map.put("page_no", String.valueOf(page));
			map.put("page_size", "20");
			map.put("sign_method", "md5");
			map.put("format", "json");
			// Here cid comes from the caller, not from the preference. "0" or blank means no
			// category filter, and cid is then left out of both the signature and the request.
			if(cid != null && !cid.trim().equals("0") && !cid.trim().equals("")){
				map.put("cid", cid);
			}
			map.put("q", key.trim());
			
			HttpPost post = new HttpPost(Configs.serverUrl("http://gw.api.taobao.com/router/rest"));
			params.add(new BasicNameValuePair("method", "taobao.items.search"));
			params.add(new BasicNameValuePair("timestamp", date));
			params.add(new BasicNameValuePair("app_key", BaoBeiManager.appKey)); // app_key
			params.add(new BasicNameValuePair("v", "2.0"));
			params.add(new BasicNameValuePair("session", sid));
			params.add(new BasicNameValuePair("fields", "num_iid,title,nick,pic_url,cid,price,type,delist_time,post_fee,score,volume"));
			params.add(new BasicNameValuePair("page_no", String.valueOf(page)));
			params.add(new BasicNameValuePair("page_size", "20"));
			params.add(new BasicNameValuePair("sign", orderMap(map)));
			params.add(new BasicNameValuePair("sign_method", "md5"));
			params.add(new BasicNameValuePair("format", "json"));
			params.add(new BasicNameValuePair("q", key.trim()));
			if(cid != null && !cid.trim().equals("0") && !cid.trim().equals("")){
				params.add(new BasicNameValuePair("cid", cid));
			}
			
			try {
				entity = new UrlEncodedFormEntity(params, "UTF-8");
				post.setEntity(entity);
				String responseBody = hc.execute(post, responseHandler);		
				parseResultUseSearch(responseBody, data, isFirst);	
			}catch (Exception e) {
				// Parse failures are caught inside parseResultUseSearch. This catch sees request
				// failures, such as a timeout, a status of 300 or more, or a client shut down by
				// stopThread.
				manager.isMore = false;
				e.printStackTrace();
			} finally{
				if(hc != null){
					hc.getConnectionManager().shutdown();
				}
			}
			
			infoData = "ok";
		}
		return infoData;
	}
	
	/**
	 * 淘宝登陆
	 * @return
	 */
	public synchronized String loginTaoBao(){
		// Requests a login URL from the mobile API. parseLoginJson then reads the responseBody
		// field set here, stores the returned key as "token" and returns the URL. The sign is the
		// upper-case MD5 of appKey, appSecret and the current milliseconds, concatenated.
		if(params == null){
			params = new ArrayList<NameValuePair>();
		}
		if(map == null){
			map = new HashMap<String, String>();
		}
		params.clear();
		
		try{
			if(hc != null){
				hc.getConnectionManager().shutdown();
				hc = null;
			}
		}catch (Exception e) {
		}finally{
			hc = new DefaultHttpClient(httpParameters);
		}
		
		// Cleared first, so a failed request leaves an empty body and parseLoginJson returns null
		// instead of parsing an older reply.
		responseBody = "";
		long stime = System.currentTimeMillis();
		String imei = Utils.getIMEI();
		imei  = imei==null ? "":imei.trim();
		String imsi = Utils.getIMSI();
		imsi  = imsi==null ? "":imsi.trim();

		HttpPost post = new HttpPost(Configs.serverUrl("http://api.m.taobao.com/rest/api2.do"));
		params.add(new BasicNameValuePair("api", "com.taobao.wireless.mtop.getLoginUrl"));
		params.add(new BasicNameValuePair("v", "androidClient"));
		params.add(new BasicNameValuePair("sign", MD5.md5Upper(BaoBeiManager.appKey + BaoBeiManager.appSecret + stime)));
		params.add(new BasicNameValuePair("ttid", BaoBeiManager.ttid));
		params.add(new BasicNameValuePair("data", "{\"appkey\" : \"" + BaoBeiManager.appKey + "\"}"));
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("imsi", imsi));

		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		post.setEntity(entity);
		try {
			responseBody = hc.execute(post, responseHandler);
		}catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(hc != null){
				hc.getConnectionManager().shutdown();
			}
		}

		return parseLoginJson();
	}	
	
	/**
	 * 获取授权用户Session
	 * @return
	 */
	public synchronized boolean getUserSessionKey(){
		// Exchanges the stored "token" for a full session. Returns true only when parseSessionJson
		// stored every field, and returns false before any request when the context is null.
		boolean isGenSession = false;
		if(params == null){
			params = new ArrayList<NameValuePair>();
		}
		if(context == null){
			return isGenSession;
		}
		params.clear();
		
		try{
			if(hc != null){
				hc.getConnectionManager().shutdown();
				hc = null;
			}
		}catch (Exception e) {
		}finally{
			hc = new DefaultHttpClient(httpParameters);
		}
		
		long stime = System.currentTimeMillis();
		String token = context.getSharedPreferences("UserSession", 
				Context.MODE_APPEND).getString("token", "");
		String json = "{\"key\" : \"" + token + "\",\"appkey\" : \"" + BaoBeiManager.appKey + "\"}";
		HttpPost post = new HttpPost(Configs.serverUrl("http://api.m.taobao.com/rest/api2.do"));
		params.add(new BasicNameValuePair("api", "com.taobao.client.mtop.getUserSessionKey"));
		params.add(new BasicNameValuePair("imei", Utils.getIMEI()));
		params.add(new BasicNameValuePair("imsi", Utils.getIMSI()));
		params.add(new BasicNameValuePair("t", String.valueOf(stime)));
		params.add(new BasicNameValuePair("v", "androidClient"));
		// t carries the same stime that went into the sign, so both come from one reading of the
		// clock.
		params.add(new BasicNameValuePair("sign", MD5.md5Upper(BaoBeiManager.appKey + BaoBeiManager.appSecret + stime)));
		params.add(new BasicNameValuePair("data", json));
		
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		post.setEntity(entity);
		try {
			responseBody = hc.execute(post, responseHandler);
		}catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(hc != null){
				hc.getConnectionManager().shutdown();
			}
		}

		return parseSessionJson();
	}
	
	/**
	 * Calls checkUser, then sends a type 3 request with the place's name and id as JSON appended
	 * to the address action path. The "keyword" field is returned through parsLocKey. The result
	 * is null only when mode is null.
	 */
	protected String getKeyFromServer(JiePangLocationModel mode){
		if(mode == null){
			return null;
		}
		String result =null;
		Application.userManager.checkUser();
		Json json = new Json(0);
		json.put("type", 3);
		org.json.JSONObject add = new org.json.JSONObject();
		try{
			add.put("name",mode.getName());
			add.put("id", mode.getGuid());
		}catch (Exception e) {
			e.printStackTrace();
		}
		json.put("address", add);
		String locUlr=Configs.HostNameTest[8]+"/tlcy/thirdparty/address.action"
		 +json.toString();
		 result = HttpUtils.getServerString(locUlr);
		 return parsLocKey(result);
	}
	
	/**
	 * Reads the responseBody field, stores data.key as "token" and returns data.url. The token is
	 * committed before url is read, so a reply with a key but no url stores the token and still
	 * returns null. A null context returns "".
	 */
	protected String parseLoginJson(){
		String url = null;
		if(context == null){
			return "";
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("UserSession", 
					Context.MODE_APPEND);
			JSONObject jdata = null;
			JSONObject root = new JSONObject(responseBody);
			jdata = root.getJSONObject("data");
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("token", jdata.getString("key"));
			edit.commit();
			url = jdata.getString("url");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return url;
	}
	
	/**
	 * Stores session fields from data into "UserSession". sid is required and the others are
	 * stored only when present; userId is saved as "user_id" and topSession as "topsession". A
	 * missing sid or bad JSON commits nothing, calls deletUserToBuTAOBAO and returns "error".
	 * Blank input returns "" and touches nothing.
	 */
	public static String parseAutoLoginJson(String result,Context context){
		if(result != null && !result.trim().equals("")){
			try {
				SharedPreferences sp = context.getSharedPreferences("UserSession", 
						Context.MODE_APPEND);
				JSONObject jdata = new JSONObject(result).getJSONObject("data");
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("sid", jdata.getString("sid")); 
				if(!jdata.isNull("ecode")){
					edit.putString("ecode", jdata.getString("ecode")); 
				}
				if(!jdata.isNull("nick")){
					edit.putString("nick", jdata.getString("nick")); 
				}
				if(!jdata.isNull("logintime")){
					edit.putString("logintime", jdata.getString("logintime")); 
				}
				if(!jdata.isNull("userId")){
					edit.putString("user_id", jdata.getString("userId")); 
				}
				if(!jdata.isNull("time")){
					edit.putString("time", jdata.getString("time")); 
				}
				if(!jdata.isNull("topSession")){
					edit.putString("topsession", jdata.getString("topSession")); 
				}
				edit.commit();
				// The finally below still runs after this return, so doDefaultTaoBaoSid is called
				// on success as well as on error.
				return "ok";
			}catch(Exception e){
				e.printStackTrace();
				Application.settingSynManager.deletUserToBuTAOBAO();
				return "error";
				
			}finally{
				//设置默认淘宝sid
				Utils.doDefaultTaoBaoSid(context);
			}
		}
		return "";
	}
	
	/**
	 * Requires all six fields token, sid, ecode, nick, time and topsession in data. They are
	 * committed together only after all were read, so one missing field stores none and returns
	 * false.
	 */
	protected boolean parseSessionJson(){
		boolean isGenKey = false;
		if(responseBody == null || context == null){
			return isGenKey;
		}
		
		try{
			JSONObject jdata = null;
			JSONObject root = new JSONObject(responseBody);
			jdata = root.getJSONObject("data");
			
			SharedPreferences sp = context.getSharedPreferences("UserSession", 
					Context.MODE_APPEND);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("token", jdata.getString("token")); 
			edit.putString("sid", jdata.getString("sid")); 
			edit.putString("ecode", jdata.getString("ecode")); 
			edit.putString("nick", jdata.getString("nick")); 
			edit.putString("time", jdata.getString("time")); 
			edit.putString("topsession", jdata.getString("topsession")); 
			edit.commit();
			isGenKey = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return isGenKey;
	}
	
	/**
	 * Parses a taobaoke.items.get reply and appends one model per item. Every listed field is
	 * required, so a missing one stops parsing with the earlier items kept and isMore set to
	 * false.
	 */
	public void parseResult(String result,List<BaoBeiDescModel> baobeis){
		if(result != null && baobeis != null){
			try {
				JSONObject root = new JSONObject(result.toString());
				root = root.getJSONObject("taobaoke_items_get_response");
				JSONArray itemArr = root.getJSONObject("taobaoke_items").getJSONArray("taobaoke_item");
				
				BaoBeiDescModel bb = null;
				for(int i = 0;i < itemArr.length();++i){
					bb = new BaoBeiDescModel();
					bb.setId(itemArr.getJSONObject(i).getString("num_iid"));
					bb.setClick_url(itemArr.getJSONObject(i).getString("click_url"));
					bb.setPic_url(itemArr.getJSONObject(i).getString("pic_url"));
					bb.setPrice(itemArr.getJSONObject(i).getString("price"));
					bb.setTitle(itemArr.getJSONObject(i).getString("title"));
					bb.setLocation(itemArr.getJSONObject(i).getString("item_location"));
					bb.setSeller_credit_score(itemArr.getJSONObject(i).getString("seller_credit_score"));
					bb.setVolume(itemArr.getJSONObject(i).getString("volume"));
					bb.setShop_click_url(itemArr.getJSONObject(i).getString("shop_click_url"));
					bb.setCommission(itemArr.getJSONObject(i).getString("commission"));
					bb.setCommission_num(itemArr.getJSONObject(i).getString("commission_num"));
					bb.setCommission_rate(itemArr.getJSONObject(i).getString("commission_rate"));
					bb.setCommission_volume(itemArr.getJSONObject(i).getString("commission_volume"));
					bb.setNick(itemArr.getJSONObject(i).getString("nick"));
					baobeis.add(bb);
				}
				
				String totle; 
				// isMore is true only when total_results exceeds the size of the whole list,
				// including items already in it. For example, a total of 45 against 40 items gives
				// true, and 40 against 40 gives false.
				if((totle = root.getString("total_results")) != null && !"".equals(totle.trim())){
					if(Integer.parseInt(totle) <= baobeis.size()){
						manager.isMore = false;
					}else{
						manager.isMore = true;
					}
				}else{
					manager.isMore = false;
				}
			}catch (Exception e) {
				manager.isMore = false;
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Appends one model per searched item. On the first page it also rebuilds the category filter
	 * list in manager.data. Finally it sets manager.isMore by comparing total_results with the
	 * size of the whole list, items from earlier pages included.
	 */
	public void parseResultUseSearch(String result,List<BaoBeiDescModel> baobeis,boolean isFirst){
		if(result != null && baobeis != null){
			try {
				JSONObject root = new JSONObject(result.toString());
				JSONObject item_search_response = root.getJSONObject("items_search_response");
				JSONObject item_search = item_search_response.getJSONObject("item_search");
				JSONObject item_categories = item_search.getJSONObject("item_categories");
				JSONObject items = item_search.getJSONObject("items");
				JSONArray i_item_Arr = items.getJSONArray("item");
				JSONArray c_item_Arr = item_categories.getJSONArray("item_category");
				
				BaoBeiDescModel bb = null;
				for(int i = 0;i < i_item_Arr.length();++i){
					bb = new BaoBeiDescModel();
					bb.setId(i_item_Arr.getJSONObject(i).getString("num_iid"));
					bb.setCid(i_item_Arr.getJSONObject(i).getString("cid"));
					bb.setDelist_time(i_item_Arr.getJSONObject(i).getString("delist_time"));
					bb.setPic_url(i_item_Arr.getJSONObject(i).getString("pic_url"));
					bb.setPrice(i_item_Arr.getJSONObject(i).getString("price"));
					bb.setTitle(i_item_Arr.getJSONObject(i).getString("title"));
					bb.setVolume(i_item_Arr.getJSONObject(i).getString("volume"));
					bb.setNick(i_item_Arr.getJSONObject(i).getString("nick"));
					bb.setPost_fee(i_item_Arr.getJSONObject(i).getString("post_fee"));
					bb.setScore(i_item_Arr.getJSONObject(i).getString("score"));
					bb.setType(i_item_Arr.getJSONObject(i).getString("type"));
					baobeis.add(bb);
				}
				
				if(isFirst){
					String cid = context.getSharedPreferences(BaoBeiManager.USER_BAOBEI_CHANEL, 
							Context.MODE_APPEND).getString("cid", "0");
					
					// Adds the "全部" entry with id "0" once, checked in advance when the stored cid
					// is "0". Since manager.data then always holds an entry, the scan below
					// compares against at least one.
					boolean noComing = true;
					for(int n = 0;n < manager.data.size();++n){
						if(manager.data.get(n).getId().equals("0")){ //全部
							noComing = false;
							break;
						}
					}
					
					if(noComing){
						BaoBeiSearchTypeModel btm = new BaoBeiSearchTypeModel();
						btm.setId("0");
						btm.setTitle("全部");
						if(cid.equals("0")){
							btm.setChecked(true);
						}
						manager.data.add(btm);
					}
					
					String id = null;
					for(int i = 0;i < c_item_Arr.length();++i){
						id = c_item_Arr.getJSONObject(i).getString("category_id");
						
						// A category is appended only when the scan reaches the last entry without
						// a match. With entries "0" and "16", id "30" is added at j = 1, while id
						// "16" breaks out at j = 1. New entries carry an id and count but no
						// title; parseBaoBeiChanel fills the name by id.
						for(int j = 0;j < manager.data.size();++j){
							if(!manager.data.get(j).getId().trim().equals(id)){
								if(j == manager.data.size()-1){
									BaoBeiSearchTypeModel bbst = new BaoBeiSearchTypeModel();
									bbst.setId(id);
									bbst.setCount(c_item_Arr.getJSONObject(i).getString("count"));
									bbst.setChecked(false);
									manager.data.add(bbst);
								}
							}else{
								break;
							}
						}
					}
				}
				
				String totle; 
				if((totle = root.getJSONObject("items_search_response")
						.getString("total_results")) != null && !"".equals(totle.trim())){
					if(Integer.parseInt(totle) <= baobeis.size()){
						manager.isMore = false;
					}else{
						manager.isMore = true;
					}
				}else{
					manager.isMore = false;
				}
			}catch (Exception e) {
				manager.isMore = false;
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Copies detail_url from an item.get reply into the model's busiUrl. Other fields are ignored
	 * and errors are logged.
	 */
	public void parseBaoBeiDesc(String result,BaoBeiModel baobei){
		if(result != null){
			if(baobei == null){
				baobei = new BaoBeiModel();
			}
			try {
				JSONObject root = new JSONObject(result.toString());
				JSONObject item_get_response = root.getJSONObject("item_get_response")
						.getJSONObject("item");
				
				baobei.setBusiUrl(item_get_response.getString("detail_url"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Returns the "keyword" string of the reply, or "" when the reply is null, is not JSON or
	 * lacks the key.
	 */
	private String parsLocKey(String result){
		if(result ==null){
		return "";
			}
			  String key="";
			  JSONObject root;
			try {
				root = new JSONObject(result);
				key = root.getString("keyword");
			} catch (Exception e) {
				e.printStackTrace();
			}  
			return key;
	}
	
	/**
	 * Builds the gateway signature. The keys are sorted in ascending String.compareTo order by an
	 * exchange sort. The app secret, then each key followed by its value, then the secret again
	 * are concatenated and hashed to upper-case MD5. For example, {v=2.0, format=json} hashes
	 * secret + "formatjson" + "v2.0" + secret. A null map returns "", and the sign key itself must
	 * stay out of the map.
	 */
	private static String orderMap(Map<String, String> map) 
    {  
        if(map == null)
        {
            return "";
        }

        String temp[] = new String[map.size()];
        int temp_index = 0;
        Iterator<String> itr = map.keySet().iterator();
        while(itr.hasNext())
        {
            temp[temp_index] = itr.next();
            temp_index++;
        }

        String temp_key = "";
        for(int i=0; i<temp.length; i++)
        {
            for(int j=i+1; j<temp.length; j++)
            {	 	
                // compareTo orders by UTF-16 code units, so upper-case keys sort before lower-case
                // ones and "app_key" sorts before "cid".
                if(temp[i].compareTo(temp[j])>0)
                {
                    temp_key = temp[i];
                    temp[i] = temp[j];
                    temp[j] = temp_key;
                }
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append(BaoBeiManager.appSecret);
        for(int i=0; i<temp.length; i++)
        {
            // A null value is appended as the text "null".
            sb.append(temp[i]).append(map.get(temp[i]));
        }
        sb.append(BaoBeiManager.appSecret);
        
        //生成32位码
        return MD5.md5Upper(sb.toString());
    } 
	
	/**
	 * True only when the "taoBaoUser" entry in the "tongbuUsers" preferences is exactly "true". A
	 * missing entry defaults to "0", and a null context gives false.
	 */
	public static boolean isSynchronizeTaoBao(Context context){
		if(context != null
				&& context.getSharedPreferences("tongbuUsers",
						Context.MODE_APPEND).getString("taoBaoUser", "0").equals("true")){
			return true;
		}
		return false;
	}
	
	/**
	 * Picks a downsampling factor from the byte length: under 50K gives 2, under 300K 5, under
	 * 800K 6, under 1M 8, and anything larger 10. For example, 100*1024 bytes decodes with
	 * inSampleSize 5. Returns null for null input or when decoding fails or runs out of memory.
	 */
	public static Bitmap fitSizePic(byte[] f){
		if(f == null){
			return null;
		}
		
		Bitmap b  = null;
		BitmapFactory.Options opts = null;
		
		try {
			opts = new BitmapFactory.Options();
			if(f.length < 20 * 1024){  //小于20K
				opts.inSampleSize = 2;		
			}else if(f.length < 50 * 1024){ //50k
				opts.inSampleSize = 2;
			}else if (f.length < 300 * 1024) { // 300k
				opts.inSampleSize = 5;
			} else if (f.length < 800 * 1024) { // 800k
				opts.inSampleSize = 6;
			} else if (f.length < 1 * 1024 * 1024) { // 1M
				opts.inSampleSize = 8;
			} else {
				opts.inSampleSize = 10;
			}
			
			b = BitmapFactory.decodeByteArray(f, 0, f.length, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			System.gc();
		}catch (Exception e) {
			b = null;
		} 
	
		return b;
	}
	
	/**
	 * 从输入流中得到字节数组
	 * @param in
	 * @return
	 */
	public byte[] getData(InputStream in){
		// Copies the stream in 1024-byte chunks until read returns -1 and leaves the stream open
		// for the caller to close. An IOException mid-stream discards the bytes read so far and
		// returns null.
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int len;
		try{
			while ((len = in.read(b,0,b.length)) != -1) {
				bs.write(b,0,len);
			}
		}catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bs.toByteArray();
	}
	
	/**
	 * First shuts down the current client, which makes a request in flight fail in its worker. It
	 * then interrupts workers by group: 1 the list search and its thumbnails, 2 the detail link
	 * and detail image, 0 every registered worker followed by clearing the map. Other values only
	 * shut down the client. Entries are removed whether or not the thread was still alive.
	 */
	public void stopThread(int floor){
		try { 
			if(hc != null){
				hc.getConnectionManager().shutdown();
				hc = null;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			try { 
				if(floor == 1){
					Thread thread = threads.get(BBLIST);
					if(thread != null){
						if(thread.isAlive()){
							// A worker whose interrupt override sets its flag posts no result
							// message once interrupted here.
							thread.interrupt();
						}
						threads.remove(BBLIST);
					}
					
					thread = threads.get(BBIMG);
					if(thread != null){
						if(thread.isAlive()){
							thread.interrupt();
						}
						threads.remove(BBIMG);
					}
				}else if(floor == 2){
					Thread thread = threads.get(BBDESC);
					if(thread != null){
						if(thread.isAlive()){
							thread.interrupt();
						}
						threads.remove(BBDESC);
					}
					
					thread = threads.get(BBDESCIMG);
					if(thread != null){
						if(thread.isAlive()){
							thread.interrupt();
						}
						threads.remove(BBDESCIMG);
					}
				}else if(floor == 0){
					Set<Map.Entry<String, Thread>> entrys = threads.entrySet();
					for (Iterator<Map.Entry<String, Thread>> iterator = entrys.iterator(); iterator.hasNext();) {
						Map.Entry<String, Thread> entry = iterator.next();
						Thread thread = entry.getValue();
						if(thread.isAlive()){
							thread.interrupt();
						}
					}
					threads.clear();
				}
			}catch (Exception e) {
			}
		}
	}
}
