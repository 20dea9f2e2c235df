/*
 * Body of a message-board post, filled through its public fields.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

public class ParamAddMessage implements IParam {
	public String uid;// 留言人uid
	public String rid;// 被留言的用户uid
	public String content;// 留言内容
	public int privacy;// 是否私密 0公开可见，1私密

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("rid", rid);
			json.put("content", content);
			// The key is private, a Java keyword, hence the field name privacy; when left unset it
			// is 0, which means public.
			json.put("private", privacy);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
