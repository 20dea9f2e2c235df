/*
 * Serialises a user ID and a mood ID into JSON, both as strings under keys equal to their field
 * names.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

public class ParamBrowseMineOthersMood implements IParam {

	/**
	 * 用户ID
	 */
	public String uid;
	/**
	 * 心情ID
	 */
	public String moodid; 
	
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("moodid", moodid);
			json.put("uid", uid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
