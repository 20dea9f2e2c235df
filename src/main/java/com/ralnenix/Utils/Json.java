package com.ralnenix.Utils;

import com.ralnenix.player.Configs;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's JSON wrapper for server requests and cross-process messages, backed by org.json. No
 * method throws a checked exception: a missing key reads as null (getString, getJson), 0, false
 * or an empty array.
 */
public class Json {
	private JSONObject json;
	private int flag;

	public Json() {
		json = new JSONObject();
	}

	/** A request object; the flag is kept with it but not sent. */
	public Json(int flag) {
		this();
		this.flag = flag;
	}

	/** Parses the text; null or text that is not a JSON object gives an empty object. */
	public Json(String text) {
		try {
			json = new JSONObject(text);
		} catch (Exception e) {
			json = new JSONObject();
		}
	}

	private Json(JSONObject json) {
		this.json = json == null ? new JSONObject() : json;
	}

	private void set(String key, Object value) {
		try {
			json.put(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void put(String key, String value) {
		set(key, value);
	}

	public void put(String key, int value) {
		set(key, value);
	}

	public void put(String key, boolean value) {
		set(key, value);
	}

	public void put(String key, JSONArray value) {
		set(key, value);
	}

	public void put(String key, JSONObject value) {
		set(key, value);
	}

	/** The value as text (numbers and nested objects too), or null when missing. */
	public String getString(String key) {
		Object value = json.opt(key);
		return value == null || value == JSONObject.NULL ? null : value.toString();
	}

	/** Numbers and numeric strings; 0 when missing. */
	public int getInt(String key) {
		return json.optInt(key);
	}

	public boolean getBoolean(String key) {
		return json.optBoolean(key);
	}

	public Json getJson(String key) {
		JSONObject value = json.optJSONObject(key);
		return value == null ? null : new Json(value);
	}

	/** The objects of an array; an empty array when the key is missing. */
	public Json[] getJsonArray(String key) {
		JSONArray array = json.optJSONArray(key);
		Json[] result = new Json[array == null ? 0 : array.length()];
		for (int i = 0; i < result.length; i++) {
			result[i] = new Json(array.optJSONObject(i));
		}
		return result;
	}

	/** Compact JSON text, which Json(String) parses back. */
	public String toNormalString() {
		return json.toString();
	}

	/**
	 * The request's fields as a form body: "json=" + the URL-encoded JSON, then "&head=" + the
	 * URL-encoded client header Configs.typeAndVsersion when it is set.
	 */
	public String toFormString() {
		try {
			String form = "json=" + URLEncoder.encode(toNormalString(), "UTF-8");
			if (Configs.typeAndVsersion != null) {
				form += "&head=" + URLEncoder.encode(Configs.typeAndVsersion, "UTF-8");
			}
			return form;
		} catch (Exception e) {
			return "";
		}
	}

	/** The request suffix appended straight after "....action": "?" + the form body. */
	@Override
	public String toString() {
		return "?" + toFormString();
	}
}
