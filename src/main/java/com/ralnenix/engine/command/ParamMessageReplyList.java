package com.ralnenix.engine.command;

import org.json.JSONObject;

/**
 * Serialises paging and a message ID into JSON. Here leavewordid is a string, not a number.
 */
public class ParamMessageReplyList implements IParam {

	public int page;
	public int pagecount;
	public String leavewordid;
	
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("page", page);
			json.put("pagecount", pagecount);
			json.put("leavewordid", leavewordid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
