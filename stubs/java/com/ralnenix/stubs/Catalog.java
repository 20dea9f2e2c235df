/*
 * The catalogue of the app's own server (stand-in, stubs/): programs seeded from data/catalog.json,
 * each with its type (1 mac, 2 mp3, 3 MV), price in coins and media files in data/media/ (for an MV
 * "file" is the video, "file1" the original-vocal track, "file2" the accompaniment).
 * program.action with {id, type} answers where a program's files are (GetUrlEngine).
 */
package com.ralnenix.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

public class Catalog {

	public final JSONObject data;
	private final Accounts accounts;

	public Catalog(AppServer app) throws Exception {
		data = new JSONObject(ReplacementServer.data("catalog.json"));
		accounts = app.accounts;
		app.actions.put("/tlcy/content/program.action", this::program);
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

	private JSONObject program(JSONObject json, JSONObject head) throws Exception {
		JSONObject p = program(json.optString("id"));
		if (p == null) {
			return new JSONObject().put("result", 0).put("text", "节目不存在");
		}
		Accounts.Account user = accounts.of(head);
		if (p.optInt("price") > 0 && (user == null || !user.bought.contains(p.getString("id")))) {
			return new JSONObject().put("result", 2).put("text", "该歌曲需要购买");
		}
		JSONObject reply = new JSONObject().put("result", 1).put("url", MediaServer.url(p.getString("file")));
		reply.put("lrc", p.has("lrc") ? MediaServer.url(p.getString("lrc")) : "");
		if (p.has("file1")) {
			reply.put("url1", MediaServer.url(p.getString("file1"))).put("url2", MediaServer.url(p.getString("file2")));
		}
		return reply;
	}
}
