package com.ralnenix.engine.command;

import org.json.JSONObject;

/**
 * Serialises a recommendation type and a user name into JSON under the keys recommendtype and
 * uname.
 */
public class ParamRecommendByTianlai implements IParam {

	public String recommendType;
	public String userName;
	
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("recommendtype", recommendType);
			json.put("uname", userName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
