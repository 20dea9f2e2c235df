/*
 * Delete request body that carries only the message id; a null id gives an empty object.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

public class ParamDeleteMessageReply implements IParam {

	/**
	 * 留言id
	 */
	public String id;

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
