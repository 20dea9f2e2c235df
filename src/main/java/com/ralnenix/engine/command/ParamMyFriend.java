package com.ralnenix.engine.command;

import org.json.JSONObject;

/**
 * Serialises one user ID string into JSON under the key uid.
 */
public class ParamMyFriend implements IParam {
	public String uid;

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
