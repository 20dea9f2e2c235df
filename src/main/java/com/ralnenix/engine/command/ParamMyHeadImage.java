/*
 * Avatar request body: two setter-filled strings copied into the JSON, naming an image that was
 * already uploaded rather than carrying its bytes.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

/**
 * 设置头像 (cmd 1671): image 上传后的文件名.
 */
public class ParamMyHeadImage implements IParam {

	private String uid;

	private String image;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setImage(String image) {
		this.image = image;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("image", image);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
