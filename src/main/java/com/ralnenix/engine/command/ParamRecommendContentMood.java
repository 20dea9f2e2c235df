package com.ralnenix.engine.command;

import org.json.JSONObject;

/**
 * Serialises a type ID and a subtype into JSON as numbers, where subtype 0 means image and 1 means
 * music mood.
 */
public class ParamRecommendContentMood implements IParam {
	public int typeid;
	/**
	 * 子类型 0，图片，1音乐心情
	 */
	public int subtype;

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("typeid", typeid);
			json.put("subtype", subtype);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
