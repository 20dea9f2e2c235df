/*
 * The catalogue of the app's own server (stand-in, stubs/), seeded from data/catalog.json:
 * - "programs", each with its type (1 mac, 2 mp3, 3 MV), price in coins and media files in data/media/
 *   (for an MV "file" is the video, "file1" the original-vocal track, "file2" the accompaniment; a song
 *   may also have a "mac" file and an "mv" [video, original, accompaniment]) and its "covers";
 * - "categories" by id: "children" (categories) or "programs", "image"/"sort" for the list, and for a
 *   category "cover", "detail" {id, type}, "mvtype", "initial";
 * - "details" (summary, images, comment group), "comments" by group with their replies, "bulletins".
 * program.action answers where a program's files are ({id, type}, GetUrlEngine), its covers
 * (picture=1) and purchases (feeflag=1, spending the account's coins); category.action lists and
 * details; searchsong.action; comment.action lists and posts comments and replies; bulletin.action.
 */
package com.ralnenix.stubs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Catalog {

	public final JSONObject data;
	private final Accounts accounts;
	private int nextCommentId = 1;

	public Catalog(AppServer app) throws Exception {
		data = new JSONObject(ReplacementServer.data("catalog.json"));
		accounts = app.accounts;
		JSONObject groups = data.getJSONObject("comments");
		for (Iterator<String> i = groups.keys(); i.hasNext();) {
			JSONArray group = groups.getJSONArray(i.next());
			for (int j = 0; j < group.length(); j++) {
				JSONObject c = group.getJSONObject(j).put("id", nextCommentId++);
				JSONArray replies = c.optJSONArray("replies");
				c.put("replies", replies == null ? new JSONArray() : replies);
				for (int k = 0; k < c.getJSONArray("replies").length(); k++) {
					c.getJSONArray("replies").getJSONObject(k).put("id", nextCommentId++);
				}
			}
		}
		app.actions.put("/tlcy/content/program.action", this::program);
		app.actions.put("/tlcy/content/category.action", this::category);
		app.actions.put("/tlcy/content/searchsong.action", this::search);
		app.actions.put("/tlcy/content/comment.action", this::comment);
		app.actions.put("/tlcy/content/bulletin.action", this::bulletins);
	}

	public JSONObject program(String id) throws Exception {
		JSONArray programs = data.optJSONArray("programs");
		for (int i = 0; programs != null && i < programs.length(); i++) {
			if (programs.getJSONObject(i).optString("id").equals(id)) {
				return programs.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject result(int result, String text) throws Exception {
		return new JSONObject().put("result", result).put("text", text);
	}

	private JSONObject program(JSONObject json, JSONObject head) throws Exception {
		if (json.optInt("feeflag") == 1) {
			return buy(json.getJSONArray("idlist"), accounts.of(head));
		}
		JSONObject p = program(json.optString("id"));
		if (p == null) {
			return result(0, "节目不存在");
		}
		if (json.optInt("picture") == 1) {
			JSONArray images = new JSONArray(), covers = p.optJSONArray("covers");
			for (int i = 0; covers != null && i < covers.length(); i++) {
				images.put(new JSONObject().put("url", MediaServer.url(covers.getString(i))));
			}
			return new JSONObject().put("result", images.length() > 0 ? 1 : 0).put("image", images);
		}
		Accounts.Account user = accounts.of(head);
		if (p.optInt("price") > 0 && (user == null || !user.bought.contains(p.getString("id")))) {
			return result(2, "该歌曲需要购买");
		}
		int type = json.optInt("type");
		JSONArray files = files(p, type);
		JSONObject reply = new JSONObject().put("result", 1).put("url", MediaServer.url(files.getString(0)));
		reply.put("lrc", p.has("lrc") ? MediaServer.url(p.getString("lrc")) : "");
		if (files.length() == 3) {
			reply.put("url1", MediaServer.url(files.getString(1))).put("url2", MediaServer.url(files.getString(2)));
		}
		return reply;
	}

	/** A program's files in one format: its mac or MV version when asked for and held, else its own. */
	private static JSONArray files(JSONObject p, int type) {
		if (type == 1 && p.has("mac")) {
			return new JSONArray().put(p.optString("mac"));
		}
		if (type == 3 && p.has("mv")) {
			return p.optJSONArray("mv");
		}
		JSONArray own = new JSONArray().put(p.optString("file"));
		return p.has("file1") ? own.put(p.optString("file1")).put(p.optString("file2")) : own;
	}

	/** Size in KB of the files of a program in one format, 0 when it has none. */
	static int size(JSONObject p, int type) {
		if (type != p.optInt("type") && !(type == 1 && p.has("mac")) && !(type == 3 && p.has("mv"))) {
			return 0;
		}
		long bytes = 0;
		JSONArray files = files(p, type);
		for (int i = 0; i < files.length(); i++) {
			bytes += new File(ReplacementServer.DATA, "media/" + files.optString(i)).length();
		}
		return (int) ((bytes + 1023) / 1024);
	}

	/** Buys the listed programs for the logged-in account; a bought program is free in every format. */
	private synchronized JSONObject buy(JSONArray idlist, Accounts.Account user) throws Exception {
		if (user == null) {
			return result(0, "请先登录");
		}
		int cost = 0;
		for (int i = 0; i < idlist.length(); i++) {
			JSONObject p = program(idlist.getJSONObject(i).optString("id"));
			if (p == null) {
				return result(0, "节目不存在");
			}
			cost += user.bought.contains(p.getString("id")) ? 0 : p.optInt("price");
		}
		if (cost > user.coin) {
			return result(0, "账户余额不足");
		}
		user.coin -= cost;
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		for (int i = 0; i < idlist.length(); i++) {
			JSONObject item = idlist.getJSONObject(i), p = program(item.optString("id"));
			if (user.bought.add(p.getString("id")) && p.optInt("price") > 0) {
				user.feelist.add(new JSONObject().put("time", time).put("coin", String.valueOf(p.optInt("price")))
						.put("songtype", String.valueOf(item.optInt("type"))).put("songname", p.getString("name")));
			}
		}
		return new JSONObject().put("result", "1").put("consumer", String.valueOf(cost))
				.put("total", String.valueOf(user.coin));
	}

	private JSONObject category(JSONObject json, JSONObject head) throws Exception {
		String id = json.optString("id");
		if (json.optInt("detail") == 1) {
			return detail(id);
		}
		JSONObject c = data.getJSONObject("categories").optJSONObject(id);
		if (c == null) {
			return result(0, "分类不存在");
		}
		if (!c.has("children")) {
			return programs(c.getJSONArray("programs"), c, accounts.of(head));
		}
		JSONArray children = new JSONArray(), ids = c.getJSONArray("children");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject child = data.getJSONObject("categories").getJSONObject(ids.getString(i));
			JSONObject row = new JSONObject().put("id", ids.getString(i)).put("name", child.getString("name"))
					.put("image", child.has("cover") ? MediaServer.url(child.getString("cover")) : "")
					.put("mvtype", child.optInt("mvtype")).put("initial", (int) child.optString("initial", " ").charAt(0));
			if (child.has("detail")) {
				row.put("detail", 1).put("detailmes", child.getJSONObject("detail"));
			}
			children.put(row);
		}
		return new JSONObject().put("result", 1).put("image", c.optInt("image")).put("sort", c.optInt("sort"))
				.put("categoryflag", 1).put("category", children);
	}

	/** A list of programs with their formats' sizes and prices, and what the account has paid for. */
	private JSONObject programs(JSONArray ids, JSONObject list, Accounts.Account user) throws Exception {
		JSONArray rows = new JSONArray(), fees = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject p = program(ids.getString(i));
			String price = p.optInt("price") > 0 ? String.valueOf(p.optInt("price")) : null;
			JSONObject row = new JSONObject().put("id", p.getString("id")).put("name", p.getString("name"))
					.put("artist", p.optString("singer")).put("album", p.optString("album"))
					.put("image", p.has("covers") ? MediaServer.url(p.getJSONArray("covers").getString(0)) : "")
					.put("initial", (int) p.optString("initial", " ").charAt(0));
			int[] sizes = { size(p, 1), size(p, 2), size(p, 3) };
			String[] sizeKeys = { "smallsize", "largesize", "mvsize" }, coinKeys = { "smallcoin", "largecoin", "mvcoin" };
			for (int t = 0; t < 3; t++) {
				row.put(sizeKeys[t], sizes[t]);
				if (sizes[t] > 0 && price != null) {
					row.put(coinKeys[t], price);
				}
				if (user != null && user.bought.contains(p.getString("id"))) {
					fees.put(new JSONObject().put("id", p.getString("id")).put("type", String.valueOf(t + 1)));
				}
			}
			rows.put(row);
		}
		return new JSONObject().put("result", 1).put("image", list.optInt("image")).put("sort", list.optInt("sort"))
				.put("categoryflag", 0).put("program", rows).put("feelist", fees);
	}

	/** searchtype 1 song name, 2 album, 3 singer, anything else all three. */
	private JSONObject search(JSONObject json, JSONObject head) throws Exception {
		String key = json.optString("keyword").trim();
		int type = json.optInt("searchtype");
		JSONArray found = new JSONArray(), programs = data.getJSONArray("programs");
		for (int i = 0; i < programs.length() && key.length() > 0; i++) {
			JSONObject p = programs.getJSONObject(i);
			String name = p.optString("name"), album = p.optString("album"), singer = p.optString("singer");
			boolean hit = type == 1 ? name.contains(key) : type == 2 ? album.contains(key)
					: type == 3 ? singer.contains(key) : (name + "\n" + album + "\n" + singer).contains(key);
			if (hit && p.optInt("type") != 3) {
				found.put(p.getString("id"));
			}
		}
		return programs(found, new JSONObject(), accounts.of(head));
	}

	private JSONObject detail(String id) throws Exception {
		JSONObject d = data.getJSONObject("details").optJSONObject(id);
		if (d == null) {
			return result(0, "详情不存在");
		}
		JSONArray images = new JSONArray(), files = d.getJSONArray("images");
		for (int i = 0; i < files.length(); i++) {
			images.put(new JSONObject().put("id", i + 1).put("url", MediaServer.url(files.getString(i))));
		}
		JSONObject group = d.getJSONObject("comment");
		int count = data.getJSONObject("comments").getJSONArray(group.getString("id")).length();
		return new JSONObject().put("result", 1).put("text", "").put("smallimage", MediaServer.url(d.getString("smallimage")))
				.put("summary", d.getString("summary")).put("detail", d.getString("detail")).put("image", images)
				.put("comment", new JSONObject(group.toString()).put("count", count));
	}

	/** The comment with this id and its group, or null. */
	private JSONObject findComment(int id) throws Exception {
		JSONObject groups = data.getJSONObject("comments");
		for (Iterator<String> i = groups.keys(); i.hasNext();) {
			JSONArray group = groups.getJSONArray(i.next());
			for (int j = 0; j < group.length(); j++) {
				if (group.getJSONObject(j).getInt("id") == id) {
					return group.getJSONObject(j);
				}
			}
		}
		return null;
	}

	/** type 1 list a group's comments, 2 a comment's replies, 3 post a comment, 4 post a reply. */
	private synchronized JSONObject comment(JSONObject json, JSONObject head) throws Exception {
		int type = json.optInt("type");
		String id = json.optString("id");
		JSONArray list = type == 1 || type == 3 ? data.getJSONObject("comments").optJSONArray(id) : null;
		JSONObject parent = type == 2 || type == 4 ? findComment(json.optInt("id")) : null;
		if (list == null && parent == null) {
			return result(0, "评论不存在");
		}
		if (type == 1 || type == 2) {
			JSONArray items = list != null ? list : parent.getJSONArray("replies"), rows = new JSONArray();
			for (int i = items.length() - 1; i >= 0; i--) {
				JSONObject c = items.getJSONObject(i);
				Accounts.Account author = accounts.byId(c.getString("userid"));
				JSONObject row = new JSONObject().put("id", c.getInt("id")).put("text", c.getString("text")).put("image", "")
						.put("userid", c.getString("userid")).put("username", author == null ? "" : author.username)
						.put("time", c.getString("time"));
				rows.put(list == null ? row : row.put("readcount", 0).put("replycount", c.getJSONArray("replies").length()));
			}
			return new JSONObject().put("result", 1).put("text", "").put("total", rows.length())
					.put(list != null ? "comment" : "reply", rows);
		}
		Accounts.Account user = accounts.of(head);
		String text = json.optString("text");
		if (user == null) {
			return result(0, "请先登录");
		}
		if (text.length() < 5 || text.length() > 500) {
			return result(0, "评论内容须在5到500字之间");
		}
		JSONObject c = new JSONObject().put("id", nextCommentId++).put("userid", user.userid).put("text", text)
				.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		if (list != null) {
			list.put(c.put("replies", new JSONArray()));
		} else {
			parent.getJSONArray("replies").put(c);
		}
		return result(1, "发表成功");
	}

	private JSONObject bulletins(JSONObject json, JSONObject head) throws Exception {
		JSONArray rows = new JSONArray(), seed = data.getJSONArray("bulletins");
		for (int i = 0; i < seed.length(); i++) {
			JSONObject b = new JSONObject(seed.getJSONObject(i).toString());
			rows.put(b.put("image", b.getString("image").length() > 0 ? MediaServer.url(b.getString("image")) : ""));
		}
		return new JSONObject().put("result", 1).put("text", "").put("bulletin", rows);
	}
}
