/*
 * Billing stand-in (stubs/) for the app's own pay server: the tariff (feemessage.action) from
 * data/billing.json, card top-up (cardpay.action) and activation codes (activationcode.action). Nothing
 * is paid: a card or code is refused unless a test's own call to acceptCard or acceptCode accepts it,
 * once. An accepted top-up adds its coins to the logged-in account and to its top-up history.
 */
package com.ralnenix.stubs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class Billing {

	private static final Map<String, String> cards = new ConcurrentHashMap<String, String>();
	private static final Map<String, Integer> codes = new ConcurrentHashMap<String, Integer>();
	private final Accounts accounts;
	private final JSONObject tariff;

	public Billing(AppServer app) throws Exception {
		accounts = app.accounts;
		tariff = new JSONObject(ReplacementServer.data("billing.json"));
		app.actions.put("/tlcy/pay/feemessage.action", (json, head) -> new JSONObject(tariff.toString()).put("result", 1));
		app.actions.put("/tlcy/pay/cardpay.action", this::cardPay);
		app.actions.put("/tlcy/pay/activationcode.action", this::activationCode);
	}

	/** The next payment with this card number and PIN is paid. */
	public static void acceptCard(String number, String pin) {
		cards.put(number, pin);
	}

	/** The next use of this code is paid with these coins. */
	public static void acceptCode(String code, int coins) {
		codes.put(code, coins);
	}

	private JSONObject cardPay(JSONObject json, JSONObject head) throws Exception {
		Accounts.Account a = accounts.of(head);
		if (a == null) {
			return new JSONObject().put("result", 0).put("text", "请先登录");
		}
		if (!cards.remove(json.optString("card_seq"), json.optString("card_password"))) {
			return new JSONObject().put("result", 0).put("text", "充值失败：该卡未能支付");
		}
		int yuan = json.optInt("money") / 100;
		return credit(a, yuan * tariff.getInt("coinsPerYuan"), String.valueOf(yuan), "元");
	}

	private JSONObject activationCode(JSONObject json, JSONObject head) throws Exception {
		Accounts.Account a = accounts.of(head);
		Integer coins = a == null ? null : codes.remove(json.optString("code"));
		if (coins == null) {
			return new JSONObject().put("result", 0).put("text", "激活失败：激活码无效");
		}
		return credit(a, coins, String.valueOf(coins), "天籁点");
	}

	private static JSONObject credit(Accounts.Account a, int coins, String money, String unit) throws Exception {
		synchronized (a) {
			a.coin += coins;
			a.paylist.add(new JSONObject().put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
					.put("money", money).put("unit", unit));
			return new JSONObject().put("result", 1).put("text", "充值成功").put("total", String.valueOf(a.coin));
		}
	}
}
