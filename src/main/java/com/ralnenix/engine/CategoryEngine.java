/*
 * Loads a category's children from the server on a background task and hands the filled
 * CategoryModel to a CategoryManager; it also buys selected programs on plain threads. getList
 * answers from the static yetRootData cache when it can. Otherwise it cancels any running GetCate
 * and starts a new one. Depending on the category id, that task reads favorites locally, runs a
 * keyword search or fetches the category listing, then parses the reply with getClassicationTree.
 * GetCate and the outer class share errorCode, which onPostExecute reads to choose one of three
 * onDataResult overloads, while purchase results reach the manager as a message with code 14.
 */
package com.ralnenix.engine;

import android.os.AsyncTask;

import com.ralnenix.Utils.HttpUtils;
import com.ralnenix.Utils.Json;
import com.ralnenix.Utils.LogInfo;
import com.ralnenix.manager.CategoryManager;
import com.ralnenix.model.CategoryModel;
import com.ralnenix.model.Model;
import com.ralnenix.model.ProgramModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryEngine {
	CategoryManager categoryManager;
	/**
	 * Keyed by category id. Only successful loads that are neither the favorites root nor a search
	 * land here, so repeated getList calls for those ids skip the network.
	 */
	public static HashMap<String, CategoryModel> yetRootData = new HashMap<String, CategoryModel>();// 已经获取过的列表数据
	/**
	 * Set by getList just before a task starts. Each GetCate copies this reference when it is
	 * constructed, so a later getList does not change the model that a running task fills.
	 */
	CategoryModel model = new CategoryModel();// 当前所属的父类别
	public static boolean isSearch = false;
	GetCate getCate;
	String errorCode = null;

	public CategoryEngine(CategoryManager manager) {
		this.categoryManager = manager;
	}

	/**
	 * A cache hit calls onDataResult at once with the cached model. A miss resets cm.child to an
	 * empty list, because parsed entries are appended to it, and then replaces the current task.
	 */
	public void getList(CategoryModel cm) {
		errorCode = null;
		if (yetRootData.get(cm.id) != null) {
			categoryManager.onDataResult(yetRootData.get(cm.id));
		} else {
			model = cm;
			model.child = new ArrayList<Model>();
			// Stopping the previous task keeps one load active. After cancel, AsyncTask runs
			// onCancelled instead of onPostExecute, so a superseded result is not delivered to the
			// manager.
			cancel();
			getCate = new GetCate();
			getCate.execute();
		}
	}

	public void cancel() {
		if (getCate != null) {
			getCate.stop();
			getCate = null;
		}
	}

	class GetCate extends AsyncTask<Void, Void, Void> {
		boolean isStop = false;
		CategoryModel model = CategoryEngine.this.model;

		protected Void doInBackground(Void... params) {
			errorCode = null;
			// Favorites come from the local favorites manager and are shown as a category list
			// (childType 0), with no request and no login check.
			if (model.id.equals(Configs.favoritesRootId)) {
				model.childType = 0;
				model.child = Application.favoritesManager.getFavorites();
			} else {
				// When not checked in, checkUser runs on this background thread and the flag is
				// read again. If it is still false, errorCode becomes "-1", which onPostExecute
				// turns into the no-argument onDataResult.
				if (!Configs.isCheckin) {
					Application.userManager.checkUser();
					if (!Configs.isCheckin) {
						errorCode = "-1";
						return null;
					}
				}

				// When isBill is set, no request is made: showProbationDC is called and errorCode
				// stays null, so onPostExecute treats the run as a success with the model's
				// current child list.
				if (Configs.isBill == false) {
					try {
						String rsString = null;
						// A search is signalled by the id "forSearch". The keyword travels in name
						// and the search type in coverUrl as a decimal string, so coverUrl "2"
						// gives searchtype 2.
						if (model.id.equals("forSearch")) {
							rsString = getSearchStr(model.name,
									Integer.parseInt(model.coverUrl));
						} else {
							rsString = getReturnStr(model.id);
						}
						// After stop, the reply is ignored. A false parse result becomes "-1"
						// unless the server's own text is already in errorCode.
						if (!isStop) {
							// 根据当前情况更新数据
							if (!getClassicationTree(rsString, model)) {
								if (errorCode == null) {
									errorCode = "-1";
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						LogInfo.LogOut("dataException:" + e.getMessage());
					}
				} else
					Application.userManager.showProbationDC();
			}
			return null;
		}

	    /**
	     * cancel(true) may interrupt the worker thread, and isStop makes doInBackground skip
	     * parsing if the request returns anyway.
	     */
	    public void stop() {
			this.isStop = true;
			this.cancel(true);
		}

		public boolean isFinished() {
			return this.getStatus() == Status.FINISHED;
		}

		@Override
		protected void onPostExecute(Void result) {
			// There are three outcomes. Null means success, "-1" means a generic failure reported
			// with no arguments, and any other value is server text passed on as the error
			// message.
			if (errorCode == null) {
				// Favorites and search results are never cached, so they are fetched again on
				// every getList. A successful search also sets the static isSearch flag.
				if (!Configs.favoritesRootId.equals(model.id)
						&& !model.id.equals("forSearch")) {
					yetRootData.put(model.id, model);
				} else if (model.id.equals("forSearch")) {
					isSearch = true;
				}
				categoryManager.onDataResult(model);
			} else if (errorCode.equals("-1")) {
				categoryManager.onDataResult();
			} else {
				categoryManager.onDataResult(errorCode);
			}
		}
	}

	/**
	 * Builds the listing request for one category id, always asking for entries 0 to 499. It
	 * returns the raw reply, or null if building or sending the request throws.
	 */
	private String getReturnStr(String id) {
		String rsString = null;
		String url = Configs.HostNameTest[8] + "/tlcy/content/category.action";
		try {
			Json json = new Json(0);
			json.put("id", id);
			json.put("start", 0);
			json.put("length", 500);
			LogInfo.LogOut(url + json.toNormalString());
			rsString = HttpUtils.getServerString(url + json.toString(), "",
					false, 1);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return rsString;
	}

	private String getSearchStr(String key, int type) {
		String rsString = null;
		String url = Configs.HostNameTest[8] + "/tlcy/content/searchsong.action";
		try {
			Json json = new Json(0);
			json.put("keyword", key);
			json.put("searchtype", type);
			json.put("start", 0);
			json.put("length", 500);
			LogInfo.LogOut(url + json.toNormalString());
			rsString = HttpUtils.getServerString(url + json.toString(), "",
					false, 1);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return rsString;

	}

	/**
	 * Fills model from the reply and returns false only when parsing throws. A reply with result 0
	 * stores its text in errorCode and still returns true, so {"result":0,"text":"x"} ends in
	 * onDataResult("x").
	 */
	private boolean getClassicationTree(String source, CategoryModel model) {
		Json[] ja;
		try {
			Json json = new Json(source);
			if (json.getInt("result") == 0) {
				errorCode = json.getString("text");
			} else {
				if (json.getInt("image") == 1)
					model.isCover = true;
				else
					model.isCover = false;

				if (json.getInt("sort") == 1)
					model.isShowIndex = true;
				else
					model.isShowIndex = false;

				// categoryflag 1 means the children are subcategories read from "category". Any
				// other value means ProgramModel entries read from "program".
				if (json.getInt("categoryflag") == 1)
					model.childType = 0;
				else
					model.childType = 1;

				if (model.childType == 0) {
					ja = json.getJsonArray("category");
					for (int i = 0; i < ja.length; i++) {
						Json child = ja[i];
						CategoryModel c = new CategoryModel();
						c.id = child.getString("id");
						c.name = child.getString("name");
						c.coverUrl = child.getString("image");
						if (child.getInt("detail") == 1) {
							c.hasDetail = true;
							Json detailsJson = child.getJson("detailmes");
							c.detailId = String.valueOf(detailsJson
									.getInt("id"));
							c.detailType = detailsJson.getInt("type");
						} else {
							c.hasDetail = false;
						}
						if (child.getInt("mvtype") == 1)
							c.childOnlyMV = true;
						else
							c.childOnlyMV = false;

						// initial arrives as a character code, so 65 becomes 'A'. It is read only
						// when the reply's sort flag set isShowIndex.
						if (model.isShowIndex)
							c.initial = (char) child.getInt("initial");
						model.child.add(c);
					}
				} else {
					ja = json.getJsonArray("program");
					for (int i = 0; i < ja.length; i++) {
						Json child = new Json(ja[i].toNormalString());
						ProgramModel p = new ProgramModel();
						p.id = child.getString("id");
						p.name = child.getString("name");
						p.coverUrl = child.getString("image");
						p.artistid = child.getString("artistid");
						p.artist = child.getString("artist");
						p.albumid = child.getString("albumid");
						p.album = child.getString("album");
						p.smallsize = child.getInt("smallsize");
						p.largesize = child.getInt("largesize");
						p.mvsize = child.getInt("mvsize");
						p.type = 1;
						if (model.isShowIndex)
							p.initial = (char) child.getInt("initial");
						// A missing coin price counts as 0. A present value must be a decimal
						// string; otherwise parseInt throws and the whole parse returns false.
						if (child.getString("mvcoin") == null) {
							p.mv_coin = 0;
						} else {
							p.mv_coin = Integer.parseInt(child
									.getString("mvcoin"));
						}
						if (child.getString("smallcoin") == null) {
							p.mac_coin = 0;
						} else {
							p.mac_coin = Integer.parseInt(child
									.getString("smallcoin"));
						}
						if (child.getString("largecoin") == null) {
							p.mp3_coin = 0;
						} else {
							p.mp3_coin = Integer.parseInt(child
									.getString("largecoin"));
						}

						// feelist sits at the top level of the reply and is scanned again for
						// every program. An entry whose id matches marks one format free: "1" sets
						// mac_is_free, "2" sets mp3_is_free and "3" sets mv_is_free, while other
						// or missing types change nothing.
						Json[] fl = json.getJsonArray("feelist");
						for (int j = 0; fl != null && j < fl.length; j++) {
							String id = fl[j].getString("id");
							if (p.id.equals(id)) {
								if (fl[j].getString("type") != null
										&& fl[j].getString("type").equals("1")) {
									p.mac_is_free = true;
								} else if (fl[j].getString("type") != null
										&& fl[j].getString("type").equals("2")) {
									p.mp3_is_free = true;
								} else if (fl[j].getString("type") != null
										&& fl[j].getString("type").equals("3")) {
									p.mv_is_free = true;
								}
							}
						}
						model.child.add(p);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogInfo.LogOut("getClassicationTreedataException:" + e.getMessage());
			return false;
		}
		return true;
	}

	// 购买多首节目
	public void toBuyPrograms(final CategoryModel cm, final int type) {
		// Returns at once for a null model or an empty child list. Otherwise the request runs on a
		// new thread, so the caller is not blocked.
		if (cm == null || cm.child == null || cm.child.size() <= 0)
			return;
		Thread t = new Thread() {

			@Override
			public void interrupt() {
				super.interrupt();
			}

			@Override
			public void run() {
				String err_msg = null;
				String msg = null;
				JSONArray ja = new JSONArray();
				// Only children with checked set are bought, each as an id and type pair using the
				// same type. If none is checked, the request still goes out with an empty idlist.
				for (int i = 0; i < cm.child.size(); i++) {
					if (cm.child.get(i).checked) {
						JSONObject jo = new JSONObject();
						try {
							jo.put("id", cm.child.get(i).id);
							jo.put("type", type);
							ja.put(jo);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				String url = Configs.HostNameTest[8]
						+ "/tlcy/content/program.action";
				try {
					Json json = new Json(0);
					json.put("idlist", ja);
					json.put("feeflag", 1);
					LogInfo.LogOut(url + json.toNormalString());
					url += json.toString();
					String rsString = HttpUtils.getServerString(url, "", false,
							1);
					if (rsString != null) {
						JSONObject res = new JSONObject(rsString);
						// On result "1", the server's total replaces Configs.coin, and the message
						// reports both the coins spent (consumer) and the remainder (total).
						if (res.getString("result").equals("1")) {
							String used_coin = res.getString("consumer");
							String remainder_coin = res.getString("total");
							Configs.coin = Integer.parseInt(remainder_coin);
							msg = "本次共消费" + used_coin + "个天籁币,剩余"
									+ remainder_coin + "个天籁币";
						} else {
							err_msg = res.getString("text");
						}
					} else {
						err_msg = "连接失败,请重试..";
					}
					// The manager receives code 14, then 1 or 0 for success or failure, then 1 to
					// mark the multi-program purchase, then the text to show. An exception before
					// this point, such as an unparsable reply, sends no message.
					categoryManager
							.sendMessage(categoryManager
									.obtainMessage(
											14,
											err_msg == null ? 1 : 0,// 0为失败,1为成功
											1, err_msg == null ? msg : err_msg));
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.run();
			}
		};
		t.start();
	}

	// 购买单首节目
	public void toBuyPrograms(final ProgramModel pm, final int type) {
		// Single-program variant: the same request with a one-entry idlist and type sent as a
		// string. Its success message reports only the remaining balance.
		if (pm == null)
			return;
		Thread t = new Thread() {

			@Override
			public void interrupt() {
				super.interrupt();
			}

			@Override
			public void run() {
				String err_msg = null;
				String msg = null;
				JSONArray ja = new JSONArray();

				JSONObject jo = new JSONObject();
				try {
					jo.put("type", type + "");
					jo.put("id", pm.id);
					ja.put(jo);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				String url = Configs.HostNameTest[8]
						+ "/tlcy/content/program.action";
				try {
					Json json = new Json(0);
					json.put("idlist", ja);
					json.put("feeflag", 1);
					url += json.toString();
					String rsString = HttpUtils.getServerString(url, "", false,
							1);
					if (rsString != null) {
						JSONObject res = new JSONObject(rsString);
						if (res.getString("result").equals("1")) {
							String remainder_coin = res.getString("total");
							Configs.coin = Integer.parseInt(remainder_coin);
							msg = "您的本次支付成功,当前账户余额为" + remainder_coin
									+ "个天籁币";
						} else {
							err_msg = res.getString("text");
						}
					} else {
						err_msg = "网络连接失败，请检查网络设置或稍后再试";
					}
					// The second integer is 2 here, which lets the manager tell a single purchase
					// from the batch one.
					categoryManager
							.sendMessage(categoryManager
									.obtainMessage(
											14,
											err_msg == null ? 1 : 0,// 0为失败,1为成功
											2, err_msg == null ? msg : err_msg));
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.run();
			}
		};
		t.start();
	}
}
