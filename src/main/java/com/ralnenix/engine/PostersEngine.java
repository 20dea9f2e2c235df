/*
 * Fetches poster channels, poster lists and single-poster pictures with their linked goods from a
 * signed REST gateway, parses the JSON into model lists supplied by the caller, and downloads
 * cover and picture images into a cache directory. The get...List, getPosterChanels and
 * init...Image loaders each run on a new thread registered in threads under a fixed key.
 * getThePositionPosters and getThePositionPoster start one thread per image, tracked in
 * imageThreads. Progress goes to the PostersManager handler as numbered messages, and stopThread
 * cancels jobs through an overridden interrupt that sets a per-thread flag, which silences later
 * messages. Every request method clears and refills the shared params and map fields, replaces
 * httpClient and signs the request with orderMap. Static helpers run a startup check at most once
 * a day, keyed on a date stored in shared preferences, and scale bitmaps down by data size.
 */
package com.ralnenix.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.util.Log;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.Utils.MD5;
import com.ralnenix.Utils.Utils;
import com.ralnenix.manager.BaoBeiManager;
import com.ralnenix.manager.PostersManager;
import com.ralnenix.model.BaoBeiDescModel;
import com.ralnenix.model.PosterModel;
import com.ralnenix.model.PostersChanelModel;
import com.ralnenix.model.PostersModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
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

public class PostersEngine {
	/**
	 * Keys of the threads map; each names one kind of background job, and stopThread looks jobs up
	 * by these keys.
	 */
	public static String POSTERS = "posters";
	public static String POSTER = "poster";
	public static String POSTER_CHANEL = "poster_chanel";
	public static String POSTERSIMG = "postersImg";
	public static String POSTERIMG = "posterImg";
	/**
	 * Position whose images were last requested by getThePositionPosters or getThePositionPoster;
	 * -1 means none. It is static, so every engine shares it. Running image threads compare their
	 * captured position against it and skip downloading once it has moved on.
	 */
	private static int lastPosition = -1;
	/**
	 * Set by each constructor call and read by the static isFirst and connFirst, so the context of
	 * the most recently built engine is the one used.
	 */
	static Context context = null;
	/**
	 * Request state reused by every request method: params holds the form fields that are sent,
	 * map holds the same fields minus sign for orderMap, and httpClient is shut down and rebuilt
	 * before each request.
	 */
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	/**
	 * Carries the 10-second connection and socket timeouts set in the constructor into every
	 * DefaultHttpClient built from it.
	 */
	HttpParams httpParameters = new BasicHttpParams();
	HttpClient httpClient = null;
	Map<String, String> map = new HashMap<String, String>();
	HttpEntity entity = null;
	ResponseHandler<String> responseHandler = new BasicResponseHandler();
	PostersManager manager = null;
	/**
	 * threads maps a job key to its running thread; a second job under the same key replaces the
	 * entry without interrupting the first. imageThreads holds the per-image download threads of
	 * the two getThePosition methods.
	 */
	Map<String, Thread> threads;
	List<Thread> imageThreads;

	/**
	 * Both collections are wrapped as synchronized collections because worker threads remove
	 * themselves while the calling thread adds entries and iterates over them.
	 */
	public PostersEngine(PostersManager manager, Context context2) {
		this.manager = manager;
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		threads = Collections.synchronizedMap(new HashMap<String, Thread>());
		imageThreads = Collections.synchronizedList(new ArrayList<Thread>());
		context = context2;
	}

	/**
	 * Loads one page of posters on a background thread. The daily connFirst check runs first, then
	 * the page is requested and grouped into posters, and then an auto-login is attempted. Message
	 * 4 is sent when the response is empty, and it is also sent after a finished or failed parse
	 * unless the thread was interrupted.
	 */
	public void getPostersList(final List<List<PostersModel>> posters, final int page) {
		Thread t = new Thread() {
			// Set only by the overridden interrupt below and checked before each message, so a
			// cancelled job stays silent; the other loaders use the same pattern.
			boolean flag = false;

			public void run() {
				if (manager != null && threads != null) {
					try {
						connFirst();
						String result = getTaoBaoPostersList(page);
						if (result == null || result.trim().equals("")) {
							manager.sendEmptyMessage(4);
							return;
						}
						parsePostersResult( result, posters);
						// Reached after any non-empty response, because parsePostersResult catches
						// its own parse errors and does not throw here.
						BaoBeiEngine.autoLoginTaoBao(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!flag) {
						manager.sendEmptyMessage(4);
					}
					threads.remove(POSTERS);
				}
				super.run();
			}

			public void interrupt() {
				flag = true;
				super.interrupt();
			}
		};
		// Registered before start, so stopThread can find the job as soon as it runs.
		threads.put(POSTERS, t);
		t.start();
	}

	/**
	 * Loads the pictures of one poster, then their goods, on a background thread. lastPosition is
	 * reset first, so the next getThePositionPoster call is not skipped as a repeat.
	 */
	public void getPosterList(final String posterId, final List<PosterModel> posters) {
		if (posters == null) {
			return;
		}
		lastPosition = -1;
		Thread t = new Thread() {
			boolean flag = false;

			public void run() {
				if (manager != null && threads != null) {
					try {
						String result = getTaoBaoPosterList(posterId.trim());
						parsePosterResult( result, posters);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!flag) {
						// The parsed pictures are sent as message 2 before the slower goods lookup
						// starts, and an empty result ends the thread here.
						manager.sendMessage(manager.obtainMessage(2, posters));
						if (posters == null || posters.size() == 0) {
							return;
						}
						// Order matters here. getTaoBaoPosterCommodityList attaches goods ids to
						// each picture, and convertToCommodity needs those ids to fetch and fill
						// in the goods details.
						getTaoBaoPosterCommodityList(posterId, posters);
						convertToCommodity(posters);
					}
					if (!flag) {
						// Message 6 is sent once now and once more 500 ms later.
						manager.sendEmptyMessage(6);
						manager.sendMessageDelayed(manager.obtainMessage(6), 500);
					}
				}
				threads.remove(POSTER);
				super.run();
			}

			public void interrupt() {
				flag = true;
				super.interrupt();
			}
		};
		threads.put(POSTER, t);
		t.start();
	}

	/**
	 * Downloads cover images for the grouped poster data held by the manager. Groups are walked in
	 * order, and a cover already in imgs is skipped. Otherwise its big-image URL with a size
	 * suffix is fetched and saved in the cache directory, and its path is added to imgs. The loop
	 * stops when location-only mode is on or the thread is interrupted.
	 */
	public void initPostersImage(final Map<String, String> imgs) {
		if (imgs == null) {
			return;
		}
		Thread t = new Thread() {
			boolean flag = false;

			public void run() {
				if (manager != null && manager.getPostersDCData() != null && threads != null) {
					List<List<PostersModel>> posters = manager.getPostersDCData();
					File dir = new File(Configs.tlcyCachePath);
					if (!dir.exists()) {
						dir.mkdir();
					}
					for (int i = 0; i < posters.size(); i++) {
						// Location-only mode stops all further downloads; covers saved so far stay
						// in imgs.
						if (Application.settingManager.isOnlyLocation()) {
							break;
						}
						if (flag) {
							break;
						}
						List<PostersModel> p = posters.get(i);
						int j = 0;
						for (; j < p.size(); j++) {
							if (flag) {
								break;
							}
							FileOutputStream fos = null;
							InputStream is = null;
							try {
								if (imgs.get(p.get(j).getBigImage()) != null) {
									// an already cached image is skipped
									continue;
								}
								// The 120x120 suffix is added only to the fetched URL; the imgs
								// key stays the bare big-image URL, so lookups use the unsuffixed
								// form.
								String url = p.get(j).getBigImage() + "_120x120.jpg";
								URL uri = new URL(Configs.serverUrl(url));
								URLConnection conn = uri.openConnection();
								conn.setConnectTimeout(5000);
								conn.connect();
								is = conn.getInputStream();
								// File names come from the current time in milliseconds, and a
								// file already holding that name is deleted before writing.
								File img = new File(dir, System.currentTimeMillis() + ".jpg");
								if (img.exists()) {
									img.delete();
								}
								String path = img.getAbsolutePath();
								fos = new FileOutputStream(img);
								fos.write(getData(is));
								fos.flush();
								imgs.put(p.get(j).getBigImage(), path);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								try {
									if (is != null) {
										is.close();
									}
									if (fos != null) {
										fos.close();
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						// Only the first two groups report progress, as message 0 carrying the
						// group index and j. j is the number of covers walked in that group and
						// equals the group size unless the loop was interrupted.
						if (i < 2) {
							if (!flag)
								manager.sendMessage(manager.obtainMessage(0, i, j));
						}
					}
					// The entry is removed only after the loop, so stopThread can still find the
					// job while it runs.
					threads.remove(POSTERSIMG);
				}
				super.run();
			}

			public void interrupt() {
				flag = true;
				super.interrupt();
			}
		};
		threads.put(POSTERSIMG, t);
		t.start();
	}

	/**
	 * Same flow as initPostersImage for the pictures of one poster, using a 310x310 suffix.
	 * Progress goes out as message 3 with the picture index, only for the first three pictures and
	 * only when that picture was newly downloaded.
	 */
	public void initPosterImage(final Map<String, String> imgs) {
		if (imgs == null) {
			return;
		}
		Thread t = new Thread() {
			boolean flag = false;

			@Override
			public void run() {

				if (manager != null && manager.getPosterDCData() != null && threads != null) {
					List<PosterModel> dcData = manager.getPosterDCData();
					InputStream is = null;
					File dir = new File(Configs.tlcyCachePath);
					if (!dir.exists()) {
						dir.mkdir();
					}
					for (int i = 0; i < dcData.size(); i++) {
						if (Application.settingManager.isOnlyLocation()) {
							break;
						}
						if (flag) {
							break;
						}
						FileOutputStream fos = null;
						try {
							if (imgs.get(dcData.get(i).getImgUrl()) != null) {
								// an already cached image is skipped
								continue;
							}
							URL uri = new URL(Configs.serverUrl(dcData.get(i).getImgUrl() + "_310x310.jpg"));
							URLConnection conn = uri.openConnection();
							conn.setConnectTimeout(5000);
							conn.connect();
							is = conn.getInputStream();
							File img = new File(dir, System.currentTimeMillis() + ".jpg");
							if (img.exists()) {
								img.delete();
							}
							String path = img.getAbsolutePath();
							fos = new FileOutputStream(img);
							fos.write(getData(is));
							fos.flush();
							imgs.put(dcData.get(i).getImgUrl(), path);
							if (i < 3) {
								if (!flag)
									manager.sendMessage(manager.obtainMessage(3, i, 0));
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								if (is != null) {
									is.close();
								}
								if (fos != null) {
									fos.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					threads.remove(POSTERIMG);
				}
				super.run();
			}

			public void interrupt() {
				flag = true;
				super.interrupt();
			}
		};
		threads.put(POSTERIMG, t);
		t.start();
	}

	/**
	 * Fetches the channel list into data on a background thread and sends message 10 when done,
	 * unless interrupted. A null list starts nothing.
	 */
	public void getPosterChanels(final List<PostersChanelModel> data) {
		if (data != null) {
			Thread t = new Thread() {
				boolean flag = false;

				public void run() {
					if (manager != null && threads != null) {
						try {
							getTaoBaoPosterChanelList(data);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (!flag) {
							manager.sendEmptyMessage(10);
						}
					}
					threads.remove(POSTER_CHANEL);
					super.run();
				}

				public void interrupt() {
					flag = true;
					super.interrupt();
				}
			};
			threads.put(POSTER_CHANEL, t);
			t.start();
		}
	}

	/**
	 * Sends the signed channel request and parses the reply straight into data; the method always
	 * returns null. The channel id comes from the saved user preference and falls back to 9 when
	 * it is unset or blank.
	 */
	private String getTaoBaoPosterChanelList(List<PostersChanelModel> data) {
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		if (map == null) {
			map = new HashMap<String, String>();
		}
		// Each request starts from empty params and map and a new client built with the shared
		// timeouts; an error while shutting down the old client is ignored.
		params.clear();
		try {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		} catch (Exception e) {

		} finally {
			httpClient = new DefaultHttpClient(httpParameters);
		}
		map.clear();
		String chanelId = context.getSharedPreferences(PostersManager.USER_POSTERS_CHANEL, 32768).getString("chanel_id", "");
		if (chanelId == null || chanelId.trim().equals("")) {
			chanelId = "9";
		}
		// The same timestamp string goes into both map and params, because the signature is
		// computed over map and has to describe the fields that are sent.
		String date = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString();
		map.put("method", "taobao.huabao.channels.get");
		map.put("timestamp", date);
		map.put("app_key", BaoBeiManager.appKey);
		map.put("v", "2.0");
		map.put("sign_method", "md5");
		map.put("channel_id", chanelId);
		map.put("format", "json");
		HttpPost post = new HttpPost(Configs.serverUrl("http://gw.api.taobao.com/router/rest"));
		params.add(new BasicNameValuePair("method", "taobao.huabao.channels.get"));
		params.add(new BasicNameValuePair("timestamp", date));
		params.add(new BasicNameValuePair("app_key", BaoBeiManager.appKey));
		params.add(new BasicNameValuePair("v", "2.0"));
		// orderMap signs map, which must hold exactly the sent fields except sign itself. Adding a
		// param without adding it to map, or the reverse, changes what is signed.
		params.add(new BasicNameValuePair("sign", orderMap(map)));
		params.add(new BasicNameValuePair("sign_method", "md5"));
		params.add(new BasicNameValuePair("channel_id", chanelId));
		params.add(new BasicNameValuePair("format", "json"));
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(entity);
			String responseBody = httpClient.execute(post, responseHandler);
			parsePostersChanel(responseBody, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses the channels response into PostersChanelModel entries appended to data, after
	 * replacing line breaks with dots. A missing desc leaves the description unset. Any other
	 * missing field, or a null body, throws and is caught, and the channels added so far are kept.
	 */
	private void parsePostersChanel(String responseBody, List<PostersChanelModel> data) {
		if (data != null) {
			String json = null;
			try {
				json = new String(responseBody.getBytes("UTF-8"), "UTF-8");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				JSONObject jso = new JSONObject(json.replaceAll("\n", ".").replaceAll("\r", ".").replaceAll("\n\r", "."));
				JSONArray items = jso.getJSONObject("huabao_channels_get_response").getJSONObject("channels").getJSONArray("poster_channel");
				for (int i = 0; i < items.length(); i++) {
					PostersChanelModel pcm = new PostersChanelModel();
					pcm.setName(items.getJSONObject(i).getString("cn_name"));
					if (!items.getJSONObject(i).isNull("desc")) {
						pcm.setDesc(items.getJSONObject(i).getString("desc"));
					}
					pcm.setId(items.getJSONObject(i).getString("id"));
					data.add(pcm);
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * Requests one page of up to 100 posters for the saved channel, falling back to 16 when none
	 * is saved. Returns the raw response body, or an empty string if the request failed.
	 */
	public String getTaoBaoPostersList(int page) {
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
			}
		} catch (Exception e) {

		} finally {
			httpClient = new DefaultHttpClient(httpParameters);
		}
		map.clear();
		String chanelId = context.getSharedPreferences(PostersManager.USER_POSTERS_CHANEL, 32768).getString("chanel_id", "");
		if (chanelId == null || chanelId.trim().equals("")) {
			chanelId = "16";
		}
		String date = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString();
		map.put("method", "taobao.huabao.posters.get");
		map.put("timestamp", date);
		map.put("app_key", BaoBeiManager.appKey);
		map.put("v", "2.0");
		map.put("sign_method", "md5");
		map.put("channel_id", chanelId);
		map.put("format", "json");
		map.put("page_size", "100");
		map.put("page_no", page + "");
		HttpPost post = new HttpPost(Configs.serverUrl("http://gw.api.taobao.com/router/rest"));
		params.add(new BasicNameValuePair("method", "taobao.huabao.posters.get"));
		params.add(new BasicNameValuePair("timestamp", date));
		params.add(new BasicNameValuePair("app_key", BaoBeiManager.appKey));
		params.add(new BasicNameValuePair("v", "2.0"));
		params.add(new BasicNameValuePair("sign", orderMap(map)));
		params.add(new BasicNameValuePair("sign_method", "md5"));
		params.add(new BasicNameValuePair("channel_id", chanelId));
		params.add(new BasicNameValuePair("page_size", "100"));
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair("page_no", page + ""));
		String responseBody = "";
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(entity);
			responseBody = httpClient.execute(post, responseHandler);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseBody;
	}

	/**
	 * Requests the pictures of one poster by its trimmed id. Returns the raw body, or an empty
	 * string on failure or when posterId is null.
	 */
	public String getTaoBaoPosterList(String posterId) {
		if (posterId == null) {
			return "";
		}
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
			}
		} catch (Exception e) {

		} finally {
			httpClient = new DefaultHttpClient(httpParameters);
		}
		map.clear();
		String date = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString();
		map.put("method", "taobao.huabao.poster.get");
		map.put("timestamp", date);
		map.put("app_key", BaoBeiManager.appKey);
		map.put("v", "2.0");
		map.put("sign_method", "md5");
		map.put("format", "json");
		map.put("poster_id", posterId.trim());
		HttpPost post = new HttpPost(Configs.serverUrl("http://gw.api.taobao.com/router/rest"));
		params.add(new BasicNameValuePair("method", "taobao.huabao.poster.get"));
		params.add(new BasicNameValuePair("timestamp", date));
		params.add(new BasicNameValuePair("app_key", BaoBeiManager.appKey));
		params.add(new BasicNameValuePair("v", "2.0"));
		params.add(new BasicNameValuePair("sign", orderMap(map)));
		params.add(new BasicNameValuePair("sign_method", "md5"));
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair("poster_id", posterId.trim()));
		String responseBody = "";
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(entity);
			responseBody = httpClient.execute(post, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseBody;
	}

	/**
	 * Interrupts and drops all earlier image threads, then starts one download thread for each
	 * cover in the group at position that is not yet in PostersManager.imgs_posters. The guard
	 * lets a call through whenever position differs from lastPosition or equals 0, so a repeat
	 * call for the same nonzero position returns at once. Each thread sends message 0 when it
	 * ends, unless interrupted.
	 */
	public void getThePositionPosters(final int position, final List<List<PostersModel>> posters) {
		if (!((position >= 0 || position < posters.size()) && lastPosition != position || position == 0)) {
			return;
		}
		try {
			if (imageThreads != null && imageThreads.size() != 0) {
				synchronized (imageThreads) {
					// Interrupting sets each thread's flag and disconnects its connection, so a
					// blocked download fails quickly and its thread sends no message.
					for (Thread t : imageThreads) {
						if (t.isAlive()) {
							t.interrupt();
						}
					}
					imageThreads.clear();
				}
			}
			// Set before the threads start. Each thread compares its captured position with this
			// value and does nothing if another position has been requested in the meantime.
			lastPosition = position;
			int size = posters.get(position).size();
			for (int i = 0; i < size; i++) {
				if (!PostersManager.imgs_posters.containsKey(posters.get(position).get(i).getBigImage())) {
					final int index = i;
					Thread t = new Thread() {
						HttpURLConnection conn = null;
						boolean flag = false;
						int p = position;

						@Override
						public void interrupt() {
							flag = true;
							if (conn != null) {
								conn.disconnect();
								conn = null;
							}
							super.interrupt();
						}

						public void run() {
							// Downloads run at background priority so they yield to the UI thread.
							android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
							try {
								if (!flag) {
									if (p == lastPosition) {
										File dir = new File(Configs.tlcyCachePath);
										if (!dir.exists()) {
											dir.mkdir();
										}
										PostersModel posterModel = posters.get(position).get(index);
										FileOutputStream fos = null;
										InputStream is = null;
										try {
											if (PostersManager.imgs_posters.get(posterModel.getBigImage()) == null) {
												String url = posterModel.getBigImage();
												URL uri = new URL(Configs.serverUrl(url));
												conn = (HttpURLConnection) uri.openConnection();
												conn.setConnectTimeout(3000);
												// Connects with a 3-second timeout, then checks the
												// response code up to three times and reconnects
												// after each non-200 check; before the third
												// reconnect the timeout rises to 5 seconds. If the
												// first connect throws, the same loop runs from the
												// catch block, and an exception there reaches the
												// outer handler and ends this download.
												try {
													conn.connect();
													for (int i = 0; i < 3; i++) {
														if (conn.getResponseCode() == 200) {
															break;
														}
														if (i == 2) {
															conn.setConnectTimeout(5000);
														}
														conn.connect();
													}
												} catch (Exception e) {
													for (int i = 0; i < 3; i++) {
														if (conn.getResponseCode() == 200) {
															break;
														}
														if (i == 2) {
															conn.setConnectTimeout(5000);
														}
														conn.connect();
													}
												}
												is = conn.getInputStream();
												File img = new File(dir, System.currentTimeMillis() + ".jpg");
												if (img.exists()) {
													img.delete();
												}
												String path = img.getAbsolutePath();
												fos = new FileOutputStream(img);
												if (fos != null && is != null) {
													byte[] b = getData(is);
													// The path is recorded in imgs_posters only when
													// bytes were read, so after a failed read the URL
													// stays absent and a later call can try it again.
													if (b != null) {
														fos.write(b);
														fos.flush();
														PostersManager.imgs_posters.put(posterModel.getBigImage(), path);
													}
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										} finally {
											try {
												if (is != null) {
													is.close();
												}
												if (fos != null) {
													fos.close();
												}
												if (conn != null) {
													conn.disconnect();
													conn = null;
												}
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									}
								}
								// The thread removes itself whether or not it downloaded anything,
								// then reports unless interrupted.
								imageThreads.remove(this);
								if (!flag)
									manager.sendEmptyMessage(0);
								super.run();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					imageThreads.add(t);
					t.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Single-picture counterpart of getThePositionPosters. It starts at most one thread, for the
	 * picture at position, and only when that URL is not in PostersManager.imgs_posters. The
	 * thread checks and fills PostersManager.imgs and sends message 3 when it ends, unless
	 * interrupted.
	 */
	public void getThePositionPoster(final int position, final List<PosterModel> poster) {
		if (!((position >= 0 || position < poster.size()) && lastPosition != position || position == 0)) {
			return;
		}
		try {
			if (imageThreads != null && imageThreads.size() != 0) {
				synchronized (imageThreads) {
					for (Thread t : imageThreads) {
						if (t.isAlive()) {
							t.interrupt();
						}
					}
					imageThreads.clear();
				}
			}
			lastPosition = position;
			if (!PostersManager.imgs_posters.containsKey(poster.get(position).getImgUrl())) {
				Thread t = new Thread() {
					HttpURLConnection conn = null;
					boolean flag = false;
					int p = position;

					@Override
					public void interrupt() {
						flag = true;
						if (conn != null) {
							conn.disconnect();
							conn = null;
						}
						super.interrupt();
					}

					public void run() {
						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
						try {
							if (!flag) {
								if (p == lastPosition) {
									File dir = new File(Configs.tlcyCachePath);
									if (!dir.exists()) {
										dir.mkdir();
									}
									PosterModel posterModel = poster.get(position);
									FileOutputStream fos = null;
									InputStream is = null;
									try {
										if (PostersManager.imgs.get(posterModel.getImgUrl()) == null) {
											String url = posterModel.getImgUrl();
											URL uri = new URL(Configs.serverUrl(url));
											conn = (HttpURLConnection) uri.openConnection();
											conn.setConnectTimeout(3000);
											try {
												conn.connect();
												for (int i = 0; i < 3; i++) {
													if (conn.getResponseCode() == 200) {
														break;
													}
													if (i == 2) {
														conn.setConnectTimeout(5000);
													}
													conn.connect();
												}
											} catch (Exception e) {
												for (int i = 0; i < 3; i++) {
													if (conn.getResponseCode() == 200) {
														break;
													}
													if (i == 2) {
														conn.setConnectTimeout(5000);
													}
													conn.connect();
												}
											}
											is = conn.getInputStream();
											File img = new File(dir, System.currentTimeMillis() + ".jpg");
											if (img.exists()) {
												img.delete();
											}
											String path = img.getAbsolutePath();
											fos = new FileOutputStream(img);
											if (fos != null && is != null) {
												byte[] b = getData(is);
												if (b != null) {
													fos.write(b);
													fos.flush();
													PostersManager.imgs.put(posterModel.getImgUrl(), path);
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										try {
											if (is != null) {
												is.close();
											}
											if (fos != null) {
												fos.close();
											}
											if (conn != null) {
												conn.disconnect();
												conn = null;
											}
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							}
							imageThreads.remove(this);
							if (!flag)
								manager.sendEmptyMessage(3);
							super.run();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				imageThreads.add(t);
				t.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tries to renew the stored login. Reads token and nick from the UserSession preferences,
	 * posts them with the device ids and an appsign built by orderMap, and passes the reply to
	 * parseAutoLoginJson. Returns an empty string when there is no context or no saved token. A
	 * failed request clears the synchronized user through settingSynManager.
	 */
	public String autoLoginTaoBao() {
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		if (context == null) {
			return "";
		}
		params.clear();
		try {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		} catch (Exception e) {

		} finally {
			httpClient = new DefaultHttpClient(httpParameters);
		}
		String data = context.getSharedPreferences("UserSession", 32768).getString("token", "");
		String nick = context.getSharedPreferences("UserSession", 32768).getString("nick", "");
		if (data == null || data.trim().equals("")) {
			return "";
		}
		long currentTime = System.currentTimeMillis();
		String result = null;
		// When no IMEI is available a fixed default string is sent instead, and the IMSI falls
		// back to the IMEI.
		String imei = "";
		if (Utils.getIMEI() == null) {
			imei = "000000000000000";
		} else {
			imei = Utils.getIMEI().trim();
		}
		String imsi = imei;
		if (Utils.getIMSI() != null) {
			imsi = Utils.getIMSI().trim();
		}
		// This local map shadows the field, so signing here leaves the shared request map
		// untouched.
		Map<String, String> map = new HashMap<String, String>();
		map.put("appkey", BaoBeiManager.appKey);
		map.put("appkey", BaoBeiManager.appSecret);
		map.put("nick", nick);
		HttpPost post = new HttpPost(Configs.serverUrl("https://api.m.taobao.com/rest/api2.do"));
		params.add(new BasicNameValuePair("api", "com.taobao.client.sys.autologin"));
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("imsi", imsi));
		params.add(new BasicNameValuePair("t", String.valueOf(currentTime).trim()));
		params.add(new BasicNameValuePair("v", "androidClient"));
		// 调用签名工具 获取签名
		params.add(new BasicNameValuePair("data", "{\"token\" : \"" + data + "\"," + "\"appkey\":" + "\"" + BaoBeiManager.appKey + "\",\"appsign\":\"" + orderMap(map) + "\"}"));
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(entity);
			result = httpClient.execute(post, responseHandler);
			Log.e("autologin", "autologin response received");
		} catch (Exception e) {
			e.printStackTrace();
			Application.settingSynManager.deletUserToBuTAOBAO();
		}
		// The client is shut down after this one request, and the next request method builds a new
		// one.
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
		return parseAutoLoginJson(result);
	}

	/**
	 * Asks for the goods linked to a poster's pictures, and parseTaoBaoCommodity attaches a model
	 * holding only an id to each matching picture. Returns an empty string for a null posterId and
	 * null otherwise.
	 */
	public String getTaoBaoPosterCommodityList(String posterId, List<PosterModel> posters) {
		if (posterId == null) {
			return "";
		}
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
			}
		} catch (Exception e) {

		} finally {
			httpClient = new DefaultHttpClient(httpParameters);
		}
		map.clear();
		String date = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString();
		map.put("method", "taobao.huabao.poster.goodsinfo.get");
		map.put("timestamp", date);
		map.put("app_key", BaoBeiManager.appKey);
		map.put("v", "2.0");
		map.put("sign_method", "md5");
		map.put("format", "json");
		map.put("poster_id", posterId.trim());
		HttpPost post = new HttpPost(Configs.serverUrl("http://gw.api.taobao.com/router/rest"));
		params.add(new BasicNameValuePair("method", "taobao.huabao.poster.goodsinfo.get"));
		params.add(new BasicNameValuePair("timestamp", date));
		params.add(new BasicNameValuePair("app_key", BaoBeiManager.appKey));
		params.add(new BasicNameValuePair("v", "2.0"));
		params.add(new BasicNameValuePair("sign", orderMap(map)));
		params.add(new BasicNameValuePair("sign_method", "md5"));
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair("poster_id", posterId.trim()));
		String responseBody = "";
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(entity);
			responseBody = httpClient.execute(post, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parseTaoBaoCommodity(responseBody, posters);
	}

	/**
	 * Fills in the goods details for every id attached to the pictures. Ids are sent in batches of
	 * up to 20, one signed request per batch, each with a fresh client that is shut down
	 * afterwards. All batches share one timestamp taken before the loop. Goods that never got a
	 * title or picture are then dropped by removeNull.
	 */
	protected void convertToCommodity(List<PosterModel> posters) {
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		if (map == null) {
			map = new HashMap<String, String>();
		}
		String date = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString();
		List<String> strs = getCommodityIdParam(posters);
		if (strs == null) {
			return;
		}
		// An empty id list skips the loop, but removeNull still runs.
		for (int i = 0; i < strs.size(); i++) {
			params.clear();
			try {
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			} catch (Exception e) {

			} finally {
				httpClient = new DefaultHttpClient(httpParameters);
			}
			map.clear();
			map.put("method", "taobao.taobaoke.items.convert");
			map.put("timestamp", date);
			map.put("app_key", BaoBeiManager.appKey);
			map.put("v", "2.0");
			map.put("sign_method", "md5");
			map.put("format", "json");
			// parseCommodity reads every one of these fields with getString, so dropping one makes
			// parsing stop at the first item that lacks it. The string must be identical in map
			// and params, trailing space included, since only map is signed.
			map.put("fields", "num_iid,title,nick,pic_url,price,click_url,commission,commission_rate,commission_num,commission_volume,shop_click_url,seller_credit_score,item_location,volume ");
			map.put("pid", BaoBeiManager.pid);
			map.put("num_iids", strs.get(i));
			HttpPost post = new HttpPost(Configs.serverUrl("http://gw.api.taobao.com/router/rest"));
			params.add(new BasicNameValuePair("method", "taobao.taobaoke.items.convert"));
			params.add(new BasicNameValuePair("timestamp", date));
			params.add(new BasicNameValuePair("app_key", BaoBeiManager.appKey));
			params.add(new BasicNameValuePair("v", "2.0"));
			params.add(new BasicNameValuePair("sign", orderMap(map)));
			params.add(new BasicNameValuePair("sign_method", "md5"));
			params.add(new BasicNameValuePair("format", "json"));
			params.add(new BasicNameValuePair("fields", "num_iid,title,nick,pic_url,price,click_url,commission,commission_rate,commission_num,commission_volume,shop_click_url,seller_credit_score,item_location,volume "));
			params.add(new BasicNameValuePair("pid", BaoBeiManager.pid));
			params.add(new BasicNameValuePair("num_iids", strs.get(i)));
			try {
				entity = new UrlEncodedFormEntity(params, "UTF-8");
				post.setEntity(entity);
				String responseBody = httpClient.execute(post, responseHandler);
				parseCommodity(responseBody, posters);
			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
		removeNull(posters);
	}

	/**
	 * Removes goods whose title is null or blank, or whose picture URL is null, such as those
	 * created with only an id and never filled by parseCommodity. j steps back after each removal
	 * so the element that moved into index j is not skipped. Pictures with a null goods list are
	 * passed over.
	 */
	private void removeNull(List<PosterModel> posters) {
		for (int i = 0; i < posters.size(); i++) {
			if (posters.get(i).getBbs() == null) {
				continue;
			}
			for (int j = 0; j < posters.get(i).getBbs().size(); j++) {
				if (posters.get(i).getBbs().get(j).getTitle() == null || posters.get(i).getBbs().get(j).getTitle().trim().equals("") || posters.get(i).getBbs().get(j).getPic_url() == null) {
					posters.get(i).getBbs().remove(j);
					j--;
				}
			}
		}
		
	}

	/**
	 * Copies each converted item's fields onto every goods model, in any picture, whose id equals
	 * the item's num_iid, so several copies of one id are all updated. A missing field throws and
	 * stops the rest of this batch, and models already updated keep their values.
	 */
	private void parseCommodity(String result, List<PosterModel> posters) {
		if (result == null || posters == null) {
			return;
		}
		try {
			JSONObject jso = new JSONObject(result.toString());
			JSONArray items = jso.getJSONObject("taobaoke_items_convert_response").getJSONObject("taobaoke_items").getJSONArray("taobaoke_item");
			for (int i = 0; i < items.length(); i++) {
				BaoBeiDescModel bb = new BaoBeiDescModel();
				bb.setId(items.getJSONObject(i).getString("num_iid"));
				for (int j = 0; j < posters.size(); j++) {
					for (int k = 0; k < posters.get(j).getBbs().size(); k++) {
						if (posters.get(j).getBbs().get(k).getId().equals(bb.getId())) {
							posters.get(j).getBbs().get(k).setClick_url(items.getJSONObject(i).getString("click_url"));
							posters.get(j).getBbs().get(k).setPic_url(items.getJSONObject(i).getString("pic_url"));
							posters.get(j).getBbs().get(k).setPrice(items.getJSONObject(i).getString("price"));
							posters.get(j).getBbs().get(k).setTitle(items.getJSONObject(i).getString("title"));
							posters.get(j).getBbs().get(k).setLocation(items.getJSONObject(i).getString("item_location"));
							posters.get(j).getBbs().get(k).setSeller_credit_score(items.getJSONObject(i).getString("seller_credit_score"));
							posters.get(j).getBbs().get(k).setVolume(items.getJSONObject(i).getString("volume"));

							posters.get(j).getBbs().get(k).setShop_click_url(items.getJSONObject(i).getString("shop_click_url"));
							posters.get(j).getBbs().get(k).setCommission(items.getJSONObject(i).getString("commission"));
							posters.get(j).getBbs().get(k).setCommission_num(items.getJSONObject(i).getString("commission_num"));
							posters.get(j).getBbs().get(k).setCommission_rate(items.getJSONObject(i).getString("commission_rate"));
							posters.get(j).getBbs().get(k).setCommission_volume(items.getJSONObject(i).getString("commission_volume"));
							posters.get(j).getBbs().get(k).setNick(items.getJSONObject(i).getString("nick"));
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the posters response and appends the posters to posterss in groups of four, with the
	 * last group holding the remainder. For example, 10 posters give groups of 4, 4 and 2: index
	 * counts from 1 and reaches 5 after every fourth poster, and the last poster always closes its
	 * group.
	 */
	public void parsePostersResult(String result, List<List<PostersModel>> posterss) {
		if (result == null || posterss == null) {
			return;
		}
		try {
			JSONObject jso = new JSONObject(result.toString().trim());
			JSONArray items = jso.getJSONObject("huabao_posters_get_response").getJSONObject("posters").getJSONArray("poster");
			List<PostersModel> cach = new ArrayList<PostersModel>();
			int index = 1;
			for (int i = 0; i < items.length(); i++) {
				PostersModel poster = new PostersModel();
				int id = Integer.parseInt(items.getJSONObject(i).getString("id"));
				poster.setId(id);
				poster.setCreate(items.getJSONObject(i).getString("created"));
				poster.setModified(items.getJSONObject(i).getString("modified"));
				poster.setTitle(items.getJSONObject(i).getString("title"));
				poster.setShort_title(items.getJSONObject(i).getString("short_title"));
				poster.setTags(items.getJSONObject(i).getString("tags"));
				poster.setWeight(items.getJSONObject(i).getString("weight"));
				// The first comma-separated URL becomes the small image and the second the big
				// one. A value with no comma throws here and parsing stops, dropping the posters
				// in the unfinished group.
				String[] urls = items.getJSONObject(i).getString("cover_urls").split(",");
				poster.setSmallImage(urls[0]);
				poster.setBigImage(urls[1]);
				// id, hits and channel_id must be numeric strings; a NumberFormatException ends
				// parsing in the same way.
				int hits = Integer.parseInt(items.getJSONObject(i).getString("hits"));
				poster.setHits(hits);
				int channel_id = Integer.parseInt(items.getJSONObject(i).getString("channel_id"));
				poster.setChannel_id(channel_id);
				cach.add(poster);
				index++;
				if (index == 5 || i == items.length() - 1) {
					posterss.add(cach);
					cach = new ArrayList<PostersModel>();
					index = 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches each goods entry to the picture whose trimmed id equals its pic_id, adds a goods
	 * model holding only num_id to that picture's list, and copies the entry's short_title onto
	 * the picture. Entries with no match are dropped, and a null poster_goods_info adds nothing.
	 */
	private String parseTaoBaoCommodity(String result, List<PosterModel> posters) {
		if (result == null || posters == null) {
			return null;
		}
		try {
			JSONObject jso = new JSONObject(result.toString());
			JSONObject item = jso.getJSONObject("huabao_poster_goodsinfo_get_response").getJSONObject("goodsinfolist");
			
			if(!item.isNull("poster_goods_info")){
				JSONArray items = item.getJSONArray("poster_goods_info");
				
				for (int i = 0; i < items.length(); i++) {
					BaoBeiDescModel bb = new BaoBeiDescModel();
					bb.setId(items.getJSONObject(i).getString("num_id"));
					String pic_id = items.getJSONObject(i).getString("pic_id");
					for (int j = 0; j < posters.size(); j++) {
						if (posters.get(j).getId() != null && posters.get(j).getId().trim().equals(pic_id)) {
							posters.get(j).getBbs().add(bb);
							posters.get(j).setShort_title(items.getJSONObject(i).getString("short_title"));
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Appends one PosterModel per picture in the response. Each gets an empty goods list, which
	 * the goods methods rely on because they call getBbs without a null check.
	 */
	public void parsePosterResult(String result, List<PosterModel> posters) {
		if (result == null) {
			return;
		}
		if (posters == null) {
			posters = new ArrayList<PosterModel>();
		}
		try {
			JSONObject jso = new JSONObject(result.toString());
			JSONArray items = jso.getJSONObject("huabao_poster_get_response").getJSONObject("pics").getJSONArray("poster_picture");
			for (int i = 0; i < items.length(); i++) {
				PosterModel poster = new PosterModel();
				poster.setId(items.getJSONObject(i).getString("id"));
				// Line-break tags become newlines and everything from the first double dash on is
				// cut. For example, 'Red coat<br/>warm--shop note' becomes 'Red coat', a newline,
				// then 'warm'.
				String desc = items.getJSONObject(i).getString("desc").replaceAll("<br/>", "\n");
				if (desc.contains("--")) {
					desc = desc.split("--")[0];
				}
				poster.setDesc(desc);
				poster.setImgUrl(items.getJSONObject(i).getString("url"));
				poster.setBbs(new ArrayList<BaoBeiDescModel>());
				posters.add(poster);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the goods ids of all pictures into comma-separated strings of at most 20 ids each,
	 * dropping the trailing comma. For example, 45 ids give strings of 20, 20 and 5 ids. No ids
	 * give an empty list; the method returns null only for a null posters.
	 */
	private List<String> getCommodityIdParam(List<PosterModel> posters) {
		if (posters == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		List<String> ids = new ArrayList<String>();
		int count = 0;
		for (int i = 0; i < posters.size(); i++) {
			for (int j = 0; j < posters.get(i).getBbs().size(); j++) {
				if (count == 20) {
					ids.add(sb.toString().substring(0, sb.length() - 1));
					sb = new StringBuilder();
					count = 0;
				}
				sb.append(posters.get(i).getBbs().get(j).getId() + ",");
				count++;
			}
		}
		if (count > 0) {
			ids.add(sb.toString().substring(0, sb.length() - 1));
		}
		return ids;
	}

	/**
	 * Builds the request signature. Keys are sorted in ascending String.compareTo order by a
	 * pairwise swap sort, each key is followed by its value, the result is wrapped in the app
	 * secret on both sides, and the upper-case MD5 of that string is returned. For example, keys v
	 * and format give secret + 'formatjson' + 'v2.0' + secret. A null map gives an empty string.
	 */
	private String orderMap(Map<String, String> map) {
		if (map == null) {
			return "";
		}
		String[] keys = new String[map.size()];
		Iterator<String> ite = map.keySet().iterator();
		int index = 0;
		while (ite.hasNext()) {
			keys[index] = ite.next();
			index++;
		}
		for (int i = 0; i < keys.length; i++) {
			for (int j = i + 1; j < keys.length; j++) {
				if (keys[i].compareTo(keys[j]) > 0) {
					String temp = keys[i];
					keys[i] = keys[j];
					keys[j] = temp;
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		sb.append(BaoBeiManager.appSecret);
		for (int i = 0; i < keys.length; i++) {
			sb.append(keys[i]).append(map.get(keys[i]));
		}
		sb.append(BaoBeiManager.appSecret);
		return MD5.md5Upper(sb.toString());
	}

	/**
	 * Reads the stream to its end in 1 KB chunks and returns all the bytes. Returns null for a
	 * null stream or when a read fails. The stream is left open for the caller to close.
	 */
	public byte[] getData(InputStream in) {
		byte[] data = null;
		if (in == null) {
			return data;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			while ((len = in.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, len);
			}
			data = out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Stores sid, ecode, nick, logintime and topSession from the reply's data object into
	 * UserSession and returns 'ok'. An empty reply returns an empty string. A reply lacking any of
	 * these fields returns 'error' and clears the synchronized user; the editor commits only at
	 * the end, so nothing is stored in that case.
	 */
	protected String parseAutoLoginJson(String result) {
		if (result == null || result.trim().equals("")) {
			return "";
		}
		String ok = "";
		try {
			SharedPreferences sp = context.getSharedPreferences("UserSession", 32768);
			JSONObject jso = new JSONObject(result);
			JSONObject rsp = jso.getJSONObject("data");
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("sid", rsp.getString("sid"));
			editor.putString("ecode", rsp.getString("ecode"));
			editor.putString("nick", rsp.getString("nick"));
			editor.putString("logintime", rsp.getString("logintime"));
			editor.putString("topsession", rsp.getString("topSession"));
			editor.commit();
			ok = "ok";
		} catch (Exception e) {
			e.printStackTrace();
			ok = "error";
			Application.settingSynManager.deletUserToBuTAOBAO();
		}
		return ok;
	}

	/**
	 * True unless the date saved as request_time equals today's date from getCurrentTime, so once
	 * a check has succeeded it runs at most once per calendar day. Also true when no context has
	 * been set.
	 */
	public static boolean isFirst() {
		boolean result = true;
		LogInfo.LogOut("connFirst start..");
		if (context != null) {
			String str = context.getSharedPreferences("UserSession", 32768).getString("request_time", "");
			String time = getCurrentTime();
			LogInfo.LogOut("request_time:(" + str + ") time:(" + time + ")");
			if (str != null && time != null && !str.trim().equals("") && str.trim().equals(time.trim())) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Sends the startup check when isFirst allows it. Only a 200 response reads the body, logs it
	 * and saves today's date as request_time. Any other response, or an exception, leaves the date
	 * unchanged, so the next call tries again. The connection is disconnected in finally.
	 */
	public static void connFirst() {
		if (isFirst()) {
			LogInfo.LogOut("connFirst connect..");
			HttpURLConnection conn = null;
			try {
				String imei = Utils.getIMEI();
				String imsi = Utils.getIMSI();
				if (imei == null) {
					imei = "000000000000001";
				}
				if (imsi == null) {
					imsi = imei;
				}
				URL url = new URL(Configs.serverUrl("https://m.taobao.com/syscheck.htm?ttid=" + BaoBeiManager.ttid + "&imei=" + imei + "&imsi=" + imsi + "&clt_act=startup"));
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int responseCode = conn.getResponseCode();
				LogInfo.LogOut("connFirst responseCode=" + responseCode);
				if (conn.getResponseCode() == 200) {
					ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
					byte[] buffer = new byte[512];
					int count = -1;
					// The body is read only so it can be logged; its content is not used
					// otherwise.
					while ((count = conn.getInputStream().read(buffer, 0, 512)) > 0) {
						swapStream.write(buffer, 0, count);
					}
					byte[] rs = swapStream.toByteArray();
					LogInfo.LogOut("connFirst rs=" + new String(rs));
					SharedPreferences sp = context.getSharedPreferences("UserSession", 32768);
					String time = getCurrentTime();
					sp.edit().putString("request_time", time).commit();
				} else {
					LogInfo.LogOut("connFirst rs=null");
				}
			} catch (Exception e) {

				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		Log.v("connFirst", "connFirst complete..");
	}

	/**
	 * Returns today's date as yyyy-MM-dd in the default time zone, the value that isFirst
	 * compares.
	 */
	public static String getCurrentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		return str;
	}

	/**
	 * Cancels jobs by level: 1 interrupts the poster-list and cover jobs, 2 the single-poster and
	 * picture jobs, and 0 every job in threads and every image thread, emptying both collections.
	 * Other values only reset state. In every case lastPosition returns to -1 and the shared
	 * client is shut down and set to null.
	 */
	public void stopThread(int floor) {
		lastPosition = -1;
		try {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (threads != null) {
					if (floor == 1) {
						Thread t = threads.get(POSTERS);
						if (t != null) {
							if (t.isAlive()) {
								t.interrupt();
							}
							threads.remove(POSTERS);
						}
						t = threads.get(POSTERSIMG);
						if (t != null) {
							if (t.isAlive()) {
								t.interrupt();
							}
							threads.remove(POSTERSIMG);
						}
					} else if (floor == 2) {
						Thread t = threads.get(POSTER);
						if (t != null) {
							if (t.isAlive()) {
								t.interrupt();
							}
							threads.remove(POSTER);
						}
						t = threads.get(POSTERIMG);
						if (t != null) {
							if (t.isAlive()) {
								t.interrupt();
							}
							threads.remove(POSTERIMG);
						}
					} else if (floor == 0) {
						// Iterating over a synchronized map's entry set must hold the map's lock,
						// or a thread removing itself could disturb the loop.
						synchronized (threads) {
							for (Map.Entry<String, Thread> entry : threads.entrySet()) {
								Thread t = entry.getValue();
								if (t.isAlive()) {
									t.interrupt();
								}
							}
						}
						if (imageThreads != null) {
							synchronized (imageThreads) {
								for (Thread t : imageThreads) {
									if (t != null && t.isAlive()) {
										t.interrupt();
									}
								}
								imageThreads.clear();
							}
						}
						threads.clear();
					}
				}
			} catch (Exception e2) {

			}
		}

	}

	/**
	 * Decodes image bytes with a sample size chosen from their length, so larger data yields a
	 * smaller bitmap. For example, 100 KB falls in the under-300 KB branch and gets 5. Data under
	 * 50 KB gets 2 from either of the first two branches, and a null array gives null.
	 */
	public static Bitmap fitSizePic(byte[] data) {
		if (data == null) {
			return null;
		}
		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (data.length < 20 * 1024) { // 20k以下
			opts.inSampleSize = 2;
		} else if (data.length < 50 * 1024) {// 50k以下
			opts.inSampleSize = 2;
		} else if (data.length < 300 * 1024) {// 300k以下
			opts.inSampleSize = 5;
		} else if (data.length < 800 * 1024) {// 800k以下
			opts.inSampleSize = 6;
		} else if (data.length < 1024 * 1024) {// 1M以下
			opts.inSampleSize = 8;
		} else {
			opts.inSampleSize = 10;
		}
		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		return bitmap;
	}

	/**
	 * True only when a context is set and the tongbuUsers preference taoBaoUser holds the string
	 * true; the default 0 counts as false.
	 */
	public boolean isSynchronizeTaoBao() {
		return context != null && context.getSharedPreferences("tongbuUsers", 32768).getString("taoBaoUser", "0").equals("true");
	}

}
