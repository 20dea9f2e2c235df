/*
 * Photo upload request body: uid, the uploaded file's name and its length, set through setters and
 * copied into the JSON.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

/**
 * 上传照片到相册 (cmd 1511): image 上传后的文件名, filelen 文件字节数.
 */
public class ParamMyPhoto implements IParam {

	private String uid;

	private String image;

	private long filelen;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setfilelen(long filelen) {
		this.filelen = filelen;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("image", image);
			// filelen is a long and goes out as a JSON number; when left unset it is 0.
			json.put("filelen", filelen);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
