package com.ralnenix.engine.command;

import org.json.JSONObject;

/**
 * Serialises a mood-list query into JSON, turning the numeric scope into a scope word through a
 * shared lookup table.
 */
public class ParamMyTrendsMood implements IParam {
	public String uid;
	public int page;
	public int pagecount;
	/**
	 * all所有心情,music音乐心情,image图片心情
	 */
	public int scope = 0;
	/**
	 * Static, so every instance shares the same table; index 0 maps to all, 1 to music and 2 to
	 * image.
	 */
	public static String[] scopeType = {"all","music","image"}; 

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("page", page);
			json.put("pagecount", pagecount);
			// For example, scope 1 sends "music". A scope outside 0 to 2 throws, so the catch
			// prints the error and the JSON is returned without a scope key.
			json.put("scope", scopeType[scope]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
