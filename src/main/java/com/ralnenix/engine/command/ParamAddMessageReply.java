/*
 * Serialises a reply to a message into JSON, with the user, the message ID, the reply text and a
 * privacy flag.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

public class ParamAddMessageReply implements IParam {
	public String uid;// 用户uid
	public String replyId;// 留言id
	public String content;// 回复内容
	/**
	 * Named privacy because private is a Java keyword; it is sent under the key "private".
	 */
	public int privacy;// 是否私密 0公开可见，1私密

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			// The message ID goes out under the key id, not replyId.
			json.put("id", replyId);
			json.put("content", content);
			json.put("private", privacy);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
