/*
 * Profile-info request body that pairs the viewed user with the viewer; both are set through
 * setters and copied under their own names.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

/**
 * 用户扩展信息 (cmd 102): uid 被查看的用户, tid 登录用户. Nulls are omitted.
 */
public class ParamObtainExtendInfos implements IParam {

	private String uid;

	private String tid;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("tid", tid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
