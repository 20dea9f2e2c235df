/*
 * Serialises a comment-list query into JSON: a type ID, an event ID, and page number and page
 * size, all as numbers.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

public class ParamCommentsList implements IParam {
	public int typeid;
	public int eventid;
	public int page;
	public int pagecount;

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("typeid", typeid);
			json.put("eventid", eventid);
			json.put("page", page);
			json.put("pagecount", pagecount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
