/*
 * Builds the follow request body: the two setters fill private fields, and toJson copies them
 * under keys of the same names.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

/**
 * 添加关注 (cmd 107): uid 登录用户, targetid 被关注的用户. Nulls are omitted.
 */
public class ParamAddAttention implements IParam {

	private String uid;

	private String targetid;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setTargetid(String targetid) {
		this.targetid = targetid;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		// put declares JSONException; a failure is only printed, and the object built so far is
		// still returned.
		try {
			json.put("uid", uid);
			json.put("targetid", targetid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
