package com.ralnenix.engine.command;

import org.json.JSONObject;

/**
 * Serialises a single comment ID into JSON under the key commentid, for a delete request.
 */
public class ParamDeleteCommentsReply implements IParam {
	/**
	 * 评论ID
	 */
	public String commentid;
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("commentid", commentid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
