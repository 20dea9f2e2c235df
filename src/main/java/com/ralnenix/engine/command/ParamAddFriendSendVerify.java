/*
 * Serialises a verification request to another user into JSON: the sender's own ID, the target ID,
 * the message, a remark name and a group ID.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

public class ParamAddFriendSendVerify implements IParam {

	/**
	 * 验证信息
	 */
	public String authmsg;

	/**
	 * 请求用户ID
	 */
	public int targetuid;

	/**
	 * 组ID
	 */
	public int groupid;
	/**
	 * 备注名
	 */
	public String memname;
	/**
	 * 自身用户ID
	 */
	public int uid;

	@Override
	public JSONObject toJson() {

		// The IDs go out as JSON numbers and authmsg and memname as strings, each under its field
		// name.
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("targetuid", targetuid);
			json.put("authmsg", authmsg);
			json.put("memname", memname);
			json.put("groupid", groupid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
