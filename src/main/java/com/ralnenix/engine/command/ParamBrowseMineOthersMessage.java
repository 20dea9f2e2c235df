/*
 * Serialises a query for a user's messages into JSON: the user ID, the ID of the last message, and
 * page number and page size.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

public class ParamBrowseMineOthersMessage implements IParam {

	/**
	 * 	整型（查询条件）uid：浏览自己发布的留言
	 */
	public int uid;
	/**
	 * 	页标（查询条件）
	 */
	public int page;
	/**
	 * 	页标大小（查询条件）
	 */
	public int pagecount; 
	
	/**
	 * 	最后一条留言ID   
	 */
	public int leavewordid;
	
	/**
	 * All four values are ints, so leavewordid is sent as 0 when the caller leaves it unset.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("leavewordid", leavewordid);
			json.put("page", page);
			json.put("pagecount", pagecount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
