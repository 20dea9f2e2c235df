package com.ralnenix.engine.command;

import org.json.JSONObject;

/**
 * Serialises one group ID into JSON as a number under the key groupid.
 */
public class ParamGroupDetail implements IParam {

	// 组ID
	public int groupid;

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("groupid", groupid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
