/*
 * Builds the request body for one page of replies: toJson copies the comment id, page and page
 * count into a JSONObject under matching keys.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

public class ParamReplyList implements IParam {

	public String commentid;
	public int page;
	public int pagecount;
	@Override
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("commentid", commentid);
			obj.put("page", page);
			obj.put("pagecount", pagecount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

}
