/*
 * Accounts of the app's own server (stand-in, stubs/): name, password, e-mail, user id, coins, service
 * period, top-up and spending history and bought programs, seeded from data/accounts.json and kept in
 * memory. The client names its user by the "userid" of its header (Configs.typeAndVsersion).
 */
package com.ralnenix.stubs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Accounts {

	public static class Account {
		public String userid, username, password, email, start, end;
		public int coin;
		public boolean loggedIn;
		/** {time, money, unit} records of top-ups and {time, coin, songtype, songname} of spending. */
		public final List<JSONObject> paylist = new ArrayList<JSONObject>(), feelist = new ArrayList<JSONObject>();
		public final Set<String> bought = new HashSet<String>();
	}

	private final Map<String, Account> byName = new ConcurrentHashMap<String, Account>();
	private int nextId = 20000;

	public Accounts() throws Exception {
		JSONArray seed = new JSONArray(ReplacementServer.data("accounts.json"));
		for (int i = 0; i < seed.length(); i++) {
			JSONObject o = seed.getJSONObject(i);
			Account a = add(o.getString("username"), o.getString("password"), o.optString("email"));
			a.userid = o.getString("userid");
			a.coin = o.optInt("coin");
			a.start = o.optString("start");
			a.end = o.optString("end");
		}
	}

	public synchronized Account add(String username, String password, String email) {
		Account a = new Account();
		a.userid = String.valueOf(nextId++);
		a.username = username;
		a.password = password;
		a.email = email;
		byName.put(username, a);
		return a;
	}

	public Account byName(String username) {
		return username == null ? null : byName.get(username);
	}

	public Account byId(String userid) {
		for (Account a : byName.values()) {
			if (a.userid.equals(userid)) {
				return a;
			}
		}
		return null;
	}

	public Account byEmail(String email) {
		for (Account a : byName.values()) {
			if (email.equalsIgnoreCase(a.email)) {
				return a;
			}
		}
		return null;
	}

	/** The logged-in account the client's header names, or null. */
	public Account of(JSONObject head) {
		Account a = byId(head.optString("userid"));
		return a != null && a.loggedIn ? a : null;
	}
}
