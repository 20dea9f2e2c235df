package com.ralnenix.engine.command;

import org.json.JSONObject;

/**
 * Serialises one creation ID into JSON under the plain key id, for a delete request.
 */
public class ParamDeleteMyCreation implements IParam {

	/**
	 * 原创id
	 */
	public String creationId;
	
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", creationId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
