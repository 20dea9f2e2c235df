/*
 * Builds the unfollow request body from two setter-filled fields; it mirrors the follow body, with
 * cancelid where that one has targetid.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

/**
 * 取消关注 (cmd 108): uid 登录用户, cancelid 被取消关注的用户. Nulls are omitted.
 */
public class ParamCancelAttention implements IParam {

	private String uid;

	private String cancelid;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setCancelid(String cancelid) {
		this.cancelid = cancelid;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("cancelid", cancelid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
