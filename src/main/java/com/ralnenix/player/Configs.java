/*
 * Holds the app's shared static settings, which the receivers and the binder service read and
 * write directly, plus helpers for its preferences file. typeAndVsersion is a JSON string of
 * client and device details: initTypeAndVsersion builds it, the update methods rewrite single keys
 * in it, and the play receiver can replace it whole. serverUrl can redirect http and https URLs
 * through a configured server. Each remaining method stores or reads one key in the PREFS_NAME
 * file, except setWapUrl, which uses a separate file.
 */
package com.ralnenix.player;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnenix.Utils.Json;
import com.ralnenix.Utils.Utils;
import com.ralnenix.data.Photo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONStringer;

public class Configs {
	public static boolean isDebug = true;

	public static final String DATABASE_NAME = "tldb.db";
	public static int FLAG = 0;
	public static int simType = 0;
	public static ArrayList<String[]> ADS = null;
	public static ArrayList<String[]> SMS = null;
	public static String u_ShowPopStr = null;
	public static String u_PreText;
	public static String u_postText;
	public static String[] mainNames = null;
	public static int coin = 0;

	// SDCard路径
	public static final String tlcyPath = Utils.getSdcardPath()+ "/RalnenixPlayer/";// 播放器音乐存放路径
	/**
	 * Each folder path extends tlcyPath, which ends in a slash and is fixed once, at class load,
	 * from whatever Utils.getSdcardPath() returned then.
	 */
	public static final String tlcyMusicPath = tlcyPath + "music/";
	public static final String tlcyLrcPath = tlcyPath + "lrc/";
	public static final String tlcyCachePath = tlcyPath + "cache/";
	public static final String tlcyTeanCachePath = tlcyPath+"tean/";

	// SharePreferences文件名
	public static final String PREFS_NAME = "TlPrefsFile";

	public static String localId = "-1";
	// 登陆与否
	public static boolean isLogin = false;
	// 换肤
	public static int skin = 0;
	public static String SETTING_SWITCHOFF_INTENT_ACTION = "seting_switch_intent_ACTION";

	public static String TAOBAO_SID_DEFAULT = "s000000000000000";

	public static ArrayList<Photo> data = new ArrayList<Photo>();

	/**
	 * 是否开启自动签到
	 */
	public static boolean isCheckin = false;

	/**
	 * 离开播放界面广告
	 */
	public static boolean isAd = false;

	/**
	 * 捷旁、海报、鸟蛋开关
	 */
	public static int jiepang = 1;
	public static int poster = 1;
	public static int baobei = 1;
	public static int juhuasuan = 1;// 拼团
	public static int juhuasuan_p = 1;// 限时购

	/**
	 * 本地音乐标志。
	 */
	public static boolean isLocalOnly = false;

	/**
	 * 用户名。
	 */
	public static String userName = null;

	/**
	 * 精彩推荐 的id
	 */
	public static String favoritesRootId = "favoritesRootId";
	/**
	 * 分类 入口的id
	 */
	public static String categoryRootId = "0";

	public static final String[] HostName = {// 正式主机
	"http://server0.player.example:1433",
			"http://server1.player.example:1433",
			"http://server2.player.example:1433",
			"http://server3.player.example:1433",
			"http://server4.player.example:1433",
			"http://server5.player.example:1433",
			"http://server6.player.example:1433",
			"http://server7.player.example:1433",
			"http://server8.player.example:1433",
	};

	public static final String[] HostNameTest = {// 测试主机
	"http://Server0.testhost.example:1433",
			"http://Server1.testhost.example:1433",
			"http://Server2.testhost.example:1433",
			"http://Server3.testhost.example:1433",
			"http://Server4.testhost.example:1433",
			"http://Server5.testhost.example:1433",
			"http://Server6.testhost.example:1433",
			"http://Server7.testhost.example:1433",
			"http://Server8.testhost.example:1433",
			"http://203.0.113.57:8080",
	};
	public static String typeAndVsersion = null;

	/**
	 * Replacement-server setting (system property "ralnenix.server", e.g. "http://127.0.0.1:8080"),
	 * read once, at the first URL. Empty by default: then every URL stays as it is.
	 */
	private static String server;

	/**
	 * Every URL the app opens passes through here: with the setting on,
	 * http(s)://host[:port]/path?q becomes <setting>/host[:port]/path?q.
	 */
	public static String serverUrl(String url) {
		// The empty string is cached too, so a property set after the first call has no effect.
		if (server == null) {
			server = System.getProperty("ralnenix.server", "");
		}
		// A null url is also returned untouched, before any parsing.
		if (server.length() == 0 || url == null) {
			return url;
		}
		int i = url.indexOf("://");
		String scheme = i < 0 ? "" : url.substring(0, i).toLowerCase();
		if (!scheme.equals("http") && !scheme.equals("https")) {
			return url;
		}
		return server + "/" + url.substring(i + 3);
	}

	// ***************************// 更新相应的变量 begin // ***************************
	/**
	 * 更新开关
	 */
	public static boolean isBill = false;
	public static boolean isUpdate = false;
	public static boolean isForceUpdate = false;
	public static String u_Version = "";
	public static String u_Discribe = "";
	public static String u_Url = "";
	// ***************************// 更新相应的变量 end // ***************************

	// ***************************// 测试网络速度的总字节，总时间 begin //
	// ***************************
	public static int testListenByte = 96 * 1024;
	/**
	 * 96 * 1024 is 98304 bytes, and 15 * 1000 is 15000.
	 */
	public static int testListenTime = 15 * 1000;

	// ***************************// 测试网络速度的总字节，总时间end //
	// ***************************

	// ***************************// 联通类别定义 begin 0移动，1,电信，2联通 // //
	// ***************************
	public static int tcltype = 2;

	// ***************************// 联通类别定义 end //
	// ***************************

	// ***************************// 跳转的网址 // ***************************
	public static String wapUrl = "";

	// ***************************// 点歌价格 // ***************************
	public static final List<Map<String, String>> price_list = new ArrayList<Map<String, String>>();

	/**
	 * Combines fixed product, version and channel values with device details from Utils. userid
	 * comes from getCustomId, which is empty before Application.application exists, and login
	 * always starts at 0. If any step throws, typeAndVsersion keeps its old value.
	 */
	public static void initTypeAndVsersion() {
		try {
			JSONStringer stringer = new JSONStringer();
			stringer.object();
			stringer.key("product").value("PLAYER");
			stringer.key("clienttype").value("Android");
			stringer.key("clientversion").value("21.0.122");
			stringer.key("model").value(Utils.getMobileModel());
			stringer.key("resolution")
					.value(Utils.getScreenWidth() + "x"
							+ Utils.getScreenHeight());
			stringer.key("systemversion").value(Utils.getSDKVersion());
			stringer.key("channel").value("AZA");
			stringer.key("updatechannel").value("21");

			stringer.key("imei").value(Utils.getIMEI());
			stringer.key("imsi").value(Utils.getIMSI());
			stringer.key("userid").value(getCustomId());
			stringer.key("login").value(0);
			stringer.key("language").value(Utils.getLocalLanguage());
			typeAndVsersion = stringer.endObject().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新登陆参数中的userid
	 * 
	 * @param uid
	 */
	public static void updateUidToTypeAndVsersion(String uid) {
		// Parses the current string, replaces one key and writes it back, so all other keys
		// survive; typeAndVsersion must already be set.
		Json json = new Json(typeAndVsersion);
		json.put("userid", uid);
		typeAndVsersion = json.toNormalString();
	}

	/**
	 * 更新登陆参数中的login：登陆为1，注销为0
	 * 
	 * @param isLogin
	 */
	public static void updateLoginToTypeAndVsersion(boolean isLogin) {
		Json json = new Json(typeAndVsersion);
		// Stores login as the number 1 or 0, matching the 0 written by initTypeAndVsersion.
		json.put("login",  (isLogin ? 1 : 0));
		typeAndVsersion = json.toNormalString();
	}

	/**
	 * Each setter here uses commit(), which writes synchronously; the matching getter returns its
	 * default, playMode 0 here, when the key was never written.
	 */
	public static void setPlayMode(Context c, int position) {
		SharedPreferences prefs = c.getSharedPreferences(Configs.PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("playMode", position);
		editor.commit();
	}

	/**
	 * 获取当前播放模式
	 * 
	 * @param c
	 * @return
	 */
	public static int getPlayMode(Context c) {
		SharedPreferences mySharePre = c.getSharedPreferences(Configs.PREFS_NAME,0);
		int mode = mySharePre.getInt("playMode",0);
		return mode;
	}

	public static void setCustomId(String customid) {
		// Unlike getCustomId, this has no null check on Application.application, so it must be
		// called only after that object is set.
		SharedPreferences prefs = Application.application.getSharedPreferences(Configs.PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("customid", customid);
		editor.commit();
	}

	/**
	 * 获取customid
	 * 
	 * @return
	 */
	public static String getCustomId() {
		// Without an application object there is no preferences file to read, so the id is an
		// empty string, the same as a missing key.
		if(Application.application == null){
			return "";
		}else{
			SharedPreferences mySharePre = Application.application.getSharedPreferences(Configs.PREFS_NAME, 0);
			String key = mySharePre.getString("customid", "");
			return key;
		}
		
	}

	public static void setVolume(Context c, float value) {
		SharedPreferences prefs = c.getSharedPreferences(Configs.PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("volume", value);
		editor.commit();
	}

	/**
	 * 获取音量
	 * 
	 * @param c
	 * @return
	 */
	public static float getVolume(Context c) {
		SharedPreferences mySharePre = c.getSharedPreferences(Configs.PREFS_NAME, 0);
		// Defaults to 1.0 when never set.
		float key = mySharePre.getFloat("volume", 1.0f);
		return key;
	}

	public static void setTxtGravity(Context c, int value) {
		SharedPreferences prefs = c.getSharedPreferences(Configs.PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("gravity", value);
		editor.commit();
	}

	/**
	 * 获取文字对齐方式
	 * 
	 * @param c
	 * @return
	 */
	public static int getTxtGravity(Context c) {
		SharedPreferences mySharePre = c.getSharedPreferences(Configs.PREFS_NAME, 0);
		int key = mySharePre.getInt("gravity", 0);
		return key;
	}
	
	public static void setTxtSize(Context c, int value) {
		SharedPreferences prefs = c.getSharedPreferences(Configs.PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("txtsize", value);
		editor.commit();
	}

	/**
	 * 获取文字大小
	 * 
	 * @param c
	 * @return
	 */
	public static int getTxtSize(Context c) {
		SharedPreferences mySharePre = c.getSharedPreferences(Configs.PREFS_NAME, 0);
		// An unset text size reads as 25, while gravity defaults to 0.
		int key = mySharePre.getInt("txtsize", 25);
		return key;
	}

	public static void setWapUrl(String wapUrl) {
		// Writes to the separate "showWap" file rather than PREFS_NAME, and leaves the static
		// wapUrl field unchanged.
		SharedPreferences prefs = Application.application.getSharedPreferences("showWap", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("wapUrl", wapUrl);
		editor.commit();
	}

}
