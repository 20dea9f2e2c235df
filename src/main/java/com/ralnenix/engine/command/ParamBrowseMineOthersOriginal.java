/*
 * Serialises a single creation ID into JSON under the key originalid, for a request that fetches
 * one creation.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

public class ParamBrowseMineOthersOriginal implements IParam {

	/**
	 * 原创ID
	 */
	public String originalid;
	
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("originalid", originalid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
