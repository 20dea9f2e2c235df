/*
 * Body of a reply to a comment: the three public fields go out under their own names, and unset
 * ones are null and left out.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

public class ParamAddReply implements IParam {
	public String commentid;// 评论id
	public String content;// 回复内容
	public String uid;// 回复人uid

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("commentid", commentid);
			json.put("content", content);
			json.put("uid", uid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
