/*
 * The account side of the app's own server (stand-in, stubs/): login and logout, register, forgotten
 * and changed passwords, and an account's top-up and spending history, on the accounts of Accounts.
 * History is seeded from data/history.json. A test may set the check-in's update notice (flag 1 optional, 2 forced) with update().
 */
package com.ralnenix.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserActions {

	private static volatile JSONObject update;
	private final Accounts accounts;

	public UserActions(AppServer app) throws Exception {
		accounts = app.accounts;
		JSONObject history = new JSONObject(ReplacementServer.data("history.json"));
		for (java.util.Iterator<String> names = history.keys(); names.hasNext();) {
			String name = names.next();
			Accounts.Account a = accounts.byName(name);
			JSONObject h = history.getJSONObject(name);
			for (int i = 0; i < h.getJSONArray("paylist").length(); i++) {
				a.paylist.add(h.getJSONArray("paylist").getJSONObject(i));
			}
			for (int i = 0; i < h.getJSONArray("feelist").length(); i++) {
				a.feelist.add(h.getJSONArray("feelist").getJSONObject(i));
			}
		}
		final AppServer.Action checkIn = app.actions.get("/tlcy/user/commonmessage.action");
		app.actions.put("/tlcy/user/commonmessage.action", (json, head) -> {
			JSONObject reply = checkIn.answer(json, head);
			return update == null ? reply : reply.put("update", update);
		});
		app.actions.put("/tlcy/user/login.action", this::login);
		app.actions.put("/tlcy/user/register.action", this::register);
		app.actions.put("/tlcy/user/changepwd.action", this::changePassword);
		app.actions.put("/tlcy/pay/queryfee.action", this::queryFee);
	}

	/** The check-in's update notice from now on: flag 0 none, 1 optional, 2 forced. */
	public static void update(int flag, String text, String url) throws Exception {
		update = new JSONObject().put("flag", flag).put("text", text).put("url", url);
	}

	private static JSONObject reply(boolean ok, String text) throws Exception {
		return new JSONObject().put("result", ok ? "1" : "0").put("text", text);
	}

	/** Login with name and password, or logout of the named account with logout 1. */
	private JSONObject login(JSONObject json, JSONObject head) throws Exception {
		Accounts.Account a = accounts.byName(json.optString("username"));
		if (json.optInt("logout") == 1) {
			if (a == null || !a.loggedIn) {
				return reply(false, "该用户没有登录");
			}
			a.loggedIn = false;
			return reply(true, "注销成功");
		}
		if (a == null || !a.password.equals(json.optString("password"))) {
			return reply(false, "用户名或密码错误");
		}
		a.loggedIn = true;
		return reply(true, "").put("userid", a.userid).put("coin", String.valueOf(a.coin))
				.put("start", a.start).put("end", a.end).put("amountlist", new JSONArray());
	}

	private JSONObject register(JSONObject json, JSONObject head) throws Exception {
		String name = json.optString("username");
		synchronized (accounts) {
			if (accounts.byName(name) != null) {
				return reply(false, "用户名" + name + "已被注册");
			}
			accounts.add(name, json.optString("password"), json.optString("email"));
		}
		return reply(true, "注册成功，欢迎" + name);
	}

	/** forget 1: the password goes to the account's e-mail; else old password, new password. */
	private JSONObject changePassword(JSONObject json, JSONObject head) throws Exception {
		Accounts.Account a = accounts.byName(json.optString("username"));
		if (json.optInt("forget") == 1) {
			String mail = json.optString("mail");
			if (a == null && mail.length() > 0) {
				a = accounts.byEmail(mail);
			}
			if (a == null || a.email == null || a.email.length() == 0
					|| (mail.length() > 0 && !mail.equalsIgnoreCase(a.email))) {
				return reply(false, "用户名或邮箱不存在");
			}
			return reply(true, "密码已发送到您的邮箱" + a.email);
		}
		if (a == null || !a.password.equals(json.optString("password"))) {
			return reply(false, "用户名或原密码错误");
		}
		a.password = json.optString("newpassword");
		return reply(true, "密码修改成功");
	}

	/** The logged-in account's top-ups and spending. */
	private JSONObject queryFee(JSONObject json, JSONObject head) throws Exception {
		Accounts.Account a = accounts.of(head);
		if (a == null) {
			return reply(false, "请先登录");
		}
		synchronized (a) {
			return reply(true, "").put("paylist", new JSONArray(a.paylist)).put("feelist", new JSONArray(a.feelist));
		}
	}
}
