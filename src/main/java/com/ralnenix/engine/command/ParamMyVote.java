/*
 * Request body that names one album photo by its owner and its numeric id.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

/**
 * 相册照片 (cmd 1512 删除照片): uid 相册主人, id 照片id.
 */
public class ParamMyVote implements IParam {

	private String uid;

	private int id;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			// id is an int that defaults to 0, so an unset id still sends 0 rather than being left
			// out.
			json.put("id", id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
