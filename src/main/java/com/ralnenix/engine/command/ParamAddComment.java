/*
 * Body of a comment request: the public fields are set directly and sent under the lower-case keys
 * typeid and eventid, unlike the camel-case field names.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

public class ParamAddComment implements IParam {
	public String uid;// 评论人uid
	public String typeId;// 评论对象类型 2心情
	public String eventId;// 评论对象id
	public String content;// 评论内容

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("typeid", typeId);
			json.put("eventid", eventId);
			json.put("content", content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
