package com.ralnenix.engine.command;

import org.json.JSONObject;

/**
 * Serialises one message ID into JSON as a number under the key messageid; it is 0 if never set.
 */
public class ParamBrowseMySystemMessage implements IParam {

	// 消息ID
	public int messageid; 
	
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("messageid", messageid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
