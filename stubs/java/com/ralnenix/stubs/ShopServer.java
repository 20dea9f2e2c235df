/*
 * Stand-in for the shop's hosts (stubs/): the signed REST gateway (gw.api.taobao.com/router/rest),
 * the mobile API (api.m.taobao.com/rest/api2.do, its login page and m.taobao.com's status check), the
 * image CDN (img01.taobaocdn.com, files of data/shop/), the item pages (a.m.taobao.com), the check-in
 * service's authorisation page (api.jiepang.com/oauth/authorize) and the app's own
 * /tlcy/thirdparty/synaccount.action. Items, categories, poster channels, posters with their pictures
 * and goods, group-buy items and shops come from data/shop.json. A gateway call whose sign is not
 * MD5(secret + sorted keys and values + secret) with the app key's secret is refused.
 * Sign-in and billing are plain stand-ins: a login token is signed in, and the check-in service
 * grants a token, only after a test calls signIn / signInJiePang; item pages are never paid.
 */
package com.ralnenix.stubs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every host here is served from one read of data/shop.json, so unlike the live services the
 * listings, prices, posters and shops never change while it runs. Sign-in never comes from the
 * login page, which is a static page with no form handling; a token is signed in only when a test
 * calls signIn, and the check-in service grants a token only after signInJiePang.
 */
public class ShopServer implements ReplacementServer.Handler {

	/** Login tokens the mobile API gave out, mapped to the nick signed in with each ("" = not signed in). */
	static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	/** Sessions (sid and top session) of signed-in tokens. */
	static final Set<String> sessions = ConcurrentHashMap.newKeySet();
	static volatile String lastToken, jiepangUser;
	/** {appid, userid, username} of each account the app bound on its own server. */
	public static final List<JSONObject> bound = new ArrayList<JSONObject>();
	private final JSONObject data;
	private final AtomicInteger next = new AtomicInteger(1);

	public ShopServer(AppServer app, ReplacementServer server) throws Exception {
		data = new JSONObject(ReplacementServer.data("shop.json"));
		app.actions.put("/tlcy/thirdparty/synaccount.action", this::synAccount);
		server.route(this, "gw.api.taobao.com", "api.m.taobao.com", "m.taobao.com", "a.m.taobao.com",
				"img01.taobaocdn.com", "api.jiepang.com");
	}

	/** A test signs the user in on the last login page the mobile API handed out. */
	public static void signIn(String nick) {
		tokens.put(lastToken, nick);
	}

	/** A test signs the user in on the check-in service (null signs out). */
	public static void signInJiePang(String name) {
		jiepangUser = name;
	}

	@Override
	public ReplacementServer.Reply handle(ReplacementServer.Request r) throws Exception {
		switch (r.host) {
		case "gw.api.taobao.com":
			return ReplacementServer.Reply.json(gateway(r.params));
		case "api.m.taobao.com":
			return r.path.equals("/login.htm") ? page("登录", "请输入账号和密码登录") : ReplacementServer.Reply.json(mobile(r.params));
		case "m.taobao.com":
			return r.path.equals("/syscheck.htm") ? ReplacementServer.Reply.text("text/plain", "ok") : null;
		case "a.m.taobao.com":
			String id = r.path.replaceAll("\\D", "");
			JSONObject item = item(id), group = find(data.getJSONArray("groups"), "item_id", id);
			// An item or group page always reads as unpaid, whatever the account has done.
			return item != null ? page(item.getString("title"), "¥" + item.getString("price") + " 未付款")
					: group != null ? page(group.getString("long_name"), "未参团，未付款") : null;
		case "img01.taobaocdn.com":
			// Any size suffix such as _80x80.jpg is stripped, and the one stored file is returned
			// at its own size with type image/png, whereas the real image CDN scales to the
			// requested size and serves JPEG.
			File f = new File(ReplacementServer.DATA, "shop/" + r.path.replaceFirst(".*/", "").replaceFirst("_\\d+x\\d+\\.jpg$", ""));
			return f.isFile() ? new ReplacementServer.Reply(200, "image/png", Files.readAllBytes(f.toPath())) : null;
		default:
			if (!r.path.equals("/oauth/authorize")) {
				return null;
			}
			if (jiepangUser == null) {
				return page("街旁登录", "请登录后授权");
			}
			// A token is granted as soon as a test has set jiepangUser. It does not check
			// client_id or the redirect address, unlike an OAuth 2.0 authorize endpoint, which
			// checks the client and its redirect address and asks the user. The token is jp plus
			// the counter that login tokens also use.
			ReplacementServer.Reply reply = new ReplacementServer.Reply(302, "text/plain", new byte[0]);
			reply.headers.put("Location", r.param("redirect_uri") + "#access_token=jp" + next.getAndIncrement() + "&expires_in=3600");
			return reply;
		}
	}

	private static ReplacementServer.Reply page(String title, String text) {
		return ReplacementServer.Reply.text("text/html; charset=utf-8",
				"<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>");
	}


	static String md5Upper(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	/** MD5(secret + k1 v1 k2 v2 ... + secret) over the keys in order. */
	static String sign(String secret, Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder(secret);
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			sb.append(e.getKey()).append(e.getValue());
		}
		return md5Upper(sb.append(secret).toString());
	}

	private static JSONObject error(int code, String msg) throws Exception {
		return new JSONObject().put("error_response", new JSONObject().put("code", code).put("msg", msg));
	}

	private static JSONObject wrap(String name, String key, JSONArray list) throws Exception {
		return new JSONObject().put(name, new JSONObject().put(key, list));
	}

	/** The entry of the list whose key has the value, or null. */
	private static JSONObject find(JSONArray list, String key, String value) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString(key).equals(value)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject item(String id) throws Exception {
		return find(data.getJSONArray("items"), "num_iid", id);
	}

	private JSONObject poster(String id) throws Exception {
		JSONObject poster = find(data.getJSONArray("posters"), "id", id);
		return poster != null ? poster : new JSONObject().put("pics", new JSONArray());
	}

	private JSONObject gateway(Map<String, String> p) throws Exception {
		Map<String, String> signed = new LinkedHashMap<String, String>(p);
		String sign = signed.remove("sign");
		String secret = data.getJSONObject("apps").optString(String.valueOf(p.get("app_key")), null);
		if (secret == null) {
			return error(29, "Invalid app Key");
		}
		if (!sign(secret, signed).equals(sign)) {
			return error(25, "Invalid signature");
		}
		String method = p.get("method");
		JSONArray list = new JSONArray();
		switch (method) {
		case "taobao.items.search":
			return search(p);
		case "taobao.itemcats.get":
			JSONArray cats = data.getJSONArray("categories");
			for (int i = 0; i < cats.length(); i++) {
				if (("," + p.get("cids") + ",").contains("," + cats.getJSONObject(i).getString("cid") + ",")) {
					list.put(new JSONObject(cats.getJSONObject(i).toString()).put("parent_cid", "0").put("is_parent", false));
				}
			}
			return new JSONObject().put("itemcats_get_response", wrap("item_cats", "item_cat", list));
		case "taobao.taobaoke.items.convert":
			for (String id : p.get("num_iids").split(",")) {
				JSONObject it = item(id);
				if (it != null) {
					// Commission, credit score and shop link are the same fixed values for every
					// item, not the per-item figures the real conversion returns.
					list.put(new JSONObject(it.toString()).put("click_url", "http://a.m.taobao.com/i" + id + ".htm?pid=" + p.get("pid"))
							.put("item_location", it.getString("location")).put("seller_credit_score", "4")
							.put("shop_click_url", "http://a.m.taobao.com/shop.htm").put("commission", "1.00")
							.put("commission_num", "0").put("commission_rate", "500").put("commission_volume", "0"));
				}
			}
			return new JSONObject().put("taobaoke_items_convert_response", wrap("taobaoke_items", "taobaoke_item", list));
		case "taobao.ju.group.assign":
			JSONArray groups = data.getJSONArray("groups");
			for (int i = 0; i < groups.length(); i++) {
				list.put(new JSONObject(groups.getJSONObject(i).toString())
						.put("item_url", "http://a.m.taobao.com/i" + groups.getJSONObject(i).getString("item_id") + ".htm"));
			}
			return new JSONObject().put("ju_group_assign_response", new JSONObject().put("group", wrap("item_list", "item_data", list)));
		case "taobao.ju.group.join":
			if (!sessions.contains(String.valueOf(p.get("session")))) {
				return error(27, "Invalid session");
			}
			// For a valid session the join always answers NOT_JOINED, so joining a group never
			// succeeds here as it can on the real gateway.
			return new JSONObject().put("ju_group_join_response", new JSONObject().put("result",
					new JSONObject().put("result_code", "NOT_JOINED").put("message", "尚未付款，未参团")
							.put("url", "http://a.m.taobao.com/i" + p.get("item_id") + ".htm").put("key", "")));
		case "taobao.huabao.channels.get":
			return new JSONObject().put("huabao_channels_get_response", wrap("channels", "poster_channel", data.getJSONArray("channels")));
		case "taobao.huabao.posters.get":
			JSONArray posters = data.getJSONArray("posters");
			int size = Integer.parseInt(p.get("page_size")), from = (Integer.parseInt(p.get("page_no")) - 1) * size;
			for (int i = 0, n = 0; i < posters.length(); i++) {
				JSONObject o = posters.getJSONObject(i);
				if (o.getString("channel_id").equals(p.get("channel_id")) && n++ >= from && list.length() < size) {
					list.put(new JSONObject().put("id", o.getString("id")).put("created", o.getString("created"))
							.put("modified", o.getString("created")).put("title", o.getString("title"))
							.put("short_title", o.getString("title")).put("tags", "音乐").put("weight", "1")
							.put("cover_urls", o.getString("cover") + "," + o.getString("cover"))
							.put("hits", o.getString("hits")).put("channel_id", o.getString("channel_id")));
				}
			}
			return new JSONObject().put("huabao_posters_get_response", wrap("posters", "poster", list));
		case "taobao.huabao.poster.get":
			return new JSONObject().put("huabao_poster_get_response", wrap("pics", "poster_picture", poster(p.get("poster_id")).getJSONArray("pics")));
		case "taobao.huabao.poster.goodsinfo.get":
			JSONArray pics = poster(p.get("poster_id")).getJSONArray("pics");
			for (int i = 0; i < pics.length(); i++) {
				JSONArray goods = pics.getJSONObject(i).getJSONArray("goods");
				for (int j = 0; j < goods.length(); j++) {
					list.put(new JSONObject().put("num_id", goods.getString(j)).put("pic_id", pics.getJSONObject(i).getString("id"))
							.put("short_title", item(goods.getString(j)).getString("title")));
				}
			}
			return new JSONObject().put("huabao_poster_goodsinfo_get_response", wrap("goodsinfolist", "poster_goods_info", list));
		case "taobao.shop.get":
		case "taobao.taobaoke.shops.convert":
			JSONObject shop = find(data.getJSONArray("shops"), "nick", String.valueOf(p.get("nick")));
			if (shop == null) {
				return error(560, "shop not found");
			}
			return method.equals("taobao.shop.get") ? new JSONObject().put("shop_get_response", new JSONObject().put("shop", shop))
					: new JSONObject().put("taobaoke_shops_convert_response", wrap("taobaoke_shops", "taobaoke_shop",
							new JSONArray().put(new JSONObject().put("shop_title", shop.getString("title"))
									.put("click_url", "http://a.m.taobao.com/shop" + shop.getString("sid") + ".htm"))));
		default:
			return error(22, "Invalid method");
		}
	}

	/** Items whose title holds q (in category cid if given), 20 to a page, with their categories' counts. */
	private JSONObject search(Map<String, String> p) throws Exception {
		JSONArray items = data.getJSONArray("items"), page = new JSONArray();
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		int size = Integer.parseInt(p.get("page_size")), from = (Integer.parseInt(p.get("page_no")) - 1) * size, total = 0;
		for (int i = 0; i < items.length(); i++) {
			JSONObject it = items.getJSONObject(i);
			if (!it.getString("title").contains(p.get("q"))) {
				continue;
			}
			counts.merge(it.getString("cid"), 1, Integer::sum);
			if (p.get("cid") == null || p.get("cid").equals(it.getString("cid"))) {
				if (total++ >= from && page.length() < size) {
					// Delist time, post fee, score and type are fixed for every result rather than
					// taken from the item.
					page.put(new JSONObject(it.toString()).put("delist_time", "2027-01-01 00:00:00").put("post_fee", "10.00")
							.put("score", "4").put("type", "fixed"));
				}
			}
		}
		JSONArray cats = new JSONArray();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			cats.put(new JSONObject().put("category_id", e.getKey()).put("count", String.valueOf(e.getValue())));
		}
		return new JSONObject().put("items_search_response", new JSONObject().put("total_results", String.valueOf(total))
				.put("item_search", new JSONObject().put("items", new JSONObject().put("item", page))
						.put("item_categories", new JSONObject().put("item_category", cats))));
	}

	/** The mobile API: login page address, session of a signed-in token, auto-login. */
	private JSONObject mobile(Map<String, String> p) throws Exception {
		// The first app key in shop.json and its secret are used for every mobile call, and any
		// app key the request carries is ignored.
		String key = data.getJSONObject("apps").names().getString(0), secret = data.getJSONObject("apps").getString(key);
		JSONObject d = new JSONObject(p.get("data"));
		JSONObject fail = new JSONObject().put("ret", new JSONArray().put("FAIL_SYS_SESSION_EXPIRED::未登录")).put("data", new JSONObject());
		switch (p.get("api")) {
		case "com.taobao.wireless.mtop.getLoginUrl":
			lastToken = "tk" + next.getAndIncrement();
			tokens.put(lastToken, "");
			return new JSONObject().put("ret", new JSONArray().put("SUCCESS")).put("data",
					new JSONObject().put("key", lastToken).put("url", "http://api.m.taobao.com/login.htm?key=" + lastToken));
		case "com.taobao.client.mtop.getUserSessionKey":
			String token = d.getString("key");
			String expected = Base64.getEncoder().encodeToString(md5Upper(key + secret + token + p.get("t")).getBytes(StandardCharsets.UTF_8));
			if (!expected.equals(p.get("sign"))) {
				return new JSONObject().put("ret", new JSONArray().put("FAIL_SYS_SIGN::签名错误")).put("data", new JSONObject());
			}
			return session(token, "topsession", fail);
		case "com.taobao.client.sys.autologin":
			Map<String, String> appsign = new LinkedHashMap<String, String>();
			appsign.put("appkey", secret);
			appsign.put("nick", tokens.getOrDefault(d.getString("token"), ""));
			return sign(secret, appsign).equals(d.getString("appsign")) ? session(d.getString("token"), "topSession", fail) : fail;
		default:
			return fail;
		}
	}

	/** The session of a signed-in token, its top session under the given name; else fail. */
	private JSONObject session(String token, String topName, JSONObject fail) throws Exception {
		String nick = tokens.get(token);
		if (nick == null || nick.isEmpty()) {
			return fail;
		}
		String sid = "sid-" + token, top = "top-" + token;
		sessions.add(sid);
		sessions.add(top);
		return new JSONObject().put("ret", new JSONArray().put("SUCCESS")).put("data", new JSONObject().put("token", token)
				.put("sid", sid).put("ecode", "e-" + token).put("nick", nick).put("time", String.valueOf(System.currentTimeMillis()))
				.put("logintime", String.valueOf(System.currentTimeMillis())).put("userId", "u-" + nick).put(topName, top));
	}

	/** synaccount.action type 1: records the account the app bound. */
	private JSONObject synAccount(JSONObject json, JSONObject head) throws Exception {
		synchronized (bound) {
			bound.add(new JSONObject().put("appid", json.optString("appid")).put("userid", json.optString("userid"))
					.put("username", json.optString("username")));
		}
		return new JSONObject().put("result", "1").put("text", "");
	}
}
