/*
 * The space's friend finding on its command server (stand-in, stubs/): cmd 129 recommends users to
 * "uname" by "recommendtype" (city: those living where he lives; share, reprinted, comments: those
 * who shared, reprinted or commented, most first); cmd 130 finds users by exact user name or
 * nickname, 131 by conditions (the labels the app's spinners show, age as a range, city as
 * "province-city"), 132 by favourite song, singer or food. Profiles are CommandServer's users
 * (data/users.json); "isatt" tells whether the asker follows each one. A search answers page 1 of
 * "pagecount" rows and "pagecount", the number of such pages.
 */
package com.ralnenix.stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsCmds {

	private final CommandServer server;

	public FriendsCmds(CommandServer server) {
		this.server = server;
		server.cmds.put(129, this::recommend);
		server.cmds.put(130, rd -> search(rd, u -> (!rd.optString("uname").isEmpty() || !rd.optString("nickname").isEmpty())
				&& matches(rd.optString("uname"), u.optString("name")) && matches(rd.optString("nickname"), u.optString("nickname"))));
		server.cmds.put(131, rd -> search(rd, u -> matches(rd.optString("sex"), u.optString("gender"))
				&& inRange(rd.optString("age"), u.optInt("age"))
				&& matches(rd.optString("hasheadimg"), u.optString("headimg").isEmpty() ? "0" : "1")
				&& matches(rd.optString("horoscope"), u.optString("horoscope"))
				&& matches(rd.optString("maritalstatus"), u.optString("maritalStatus"))
				&& matches(rd.optString("city"), u.optString("location"))
				&& matches(rd.optString("degree"), u.optString("degree"))
				&& matches(rd.optString("online"), u.optBoolean("online") ? "1" : "9")));
		server.cmds.put(132, rd -> search(rd, u -> (!rd.optString("likemusic").isEmpty()
				|| !rd.optString("likesinger").isEmpty() || !rd.optString("likefood").isEmpty())
				&& u.optString("likemusic").contains(rd.optString("likemusic"))
				&& u.optString("likesinger").contains(rd.optString("likesinger"))
				&& u.optString("likefood").contains(rd.optString("likefood"))));
	}

	/** An empty filter matches anything. */
	private static boolean matches(String filter, String value) {
		return filter.isEmpty() || filter.equals(value);
	}

	/** "18-22" holds 18 to 22. */
	private static boolean inRange(String range, int age) {
		if (range.isEmpty()) {
			return true;
		}
		String[] ends = range.split("-");
		return age >= Integer.parseInt(ends[0]) && age <= Integer.parseInt(ends[1]);
	}

	private JSONObject user(JSONObject u, String asker) throws Exception {
		return new JSONObject().put("uid", u.getString("uid")).put("uname", u.getString("name"))
				.put("nickname", u.optString("nickname")).put("sex", u.optString("gender")).put("age", u.optString("age"))
				.put("maritalstatus", u.optString("maritalStatus")).put("city", u.optString("location"))
				.put("headimg", u.optString("headimg"))
				.put("isatt", server.following(asker).contains(u.getString("uid")) ? "1" : "0");
	}

	private JSONObject search(JSONObject rd, Predicate<JSONObject> match) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject u : server.users.values()) {
			if (match.test(u)) {
				found.add(u);
			}
		}
		int size = Integer.parseInt(rd.optString("pagecount", "10"));
		JSONArray list = new JSONArray();
		for (JSONObject u : found.subList(0, Math.min(size, found.size()))) {
			list.put(user(u, rd.optString("id")));
		}
		return new JSONObject().put("page", 1).put("pagecount", (found.size() + size - 1) / size).put("userlist", list);
	}

	private JSONObject recommend(JSONObject rd) throws Exception {
		JSONObject asker = null;
		for (JSONObject u : server.users.values()) {
			if (u.getString("name").equals(rd.optString("uname"))) {
				asker = u;
			}
		}
		String type = rd.optString("recommendtype");
		String count = type.equals("city") ? null : type.equals("share") ? "shares" : type.equals("reprinted") ? "reprints" : "comments";
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject u : server.users.values()) {
			if (u != asker && (count == null ? asker != null && u.optString("location").equals(asker.optString("location"))
					: u.optInt(count) > 0)) {
				found.add(u);
			}
		}
		if (count != null) {
			found.sort((a, b) -> b.optInt(count) - a.optInt(count));
		}
		JSONArray list = new JSONArray();
		for (JSONObject u : found) {
			JSONObject row = user(u, asker == null ? "" : asker.getString("uid"));
			list.put(row.put("creatorimg", row.remove("headimg")));
		}
		return new JSONObject().put("recommendlist", list);
	}
}
