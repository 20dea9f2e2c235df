package com.ralnenix.engine.command;

import org.json.JSONObject;

/**
 * Serialises one mood ID into JSON under the plain key id, for a delete request.
 */
public class ParamDeleteMyMood implements IParam {

	/**
	 * 心情id
	 */
	public String moodId;
	
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", moodId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
