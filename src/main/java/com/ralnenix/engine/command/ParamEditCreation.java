/*
 * Builds the JSON body for a creation record that is either new or edited. The constructor fixes
 * which case applies, and toJson writes originalid only when it is an edit. The image and audio
 * paths pass through Utils.getRelativePath before they are sent.
 */
package com.ralnenix.engine.command;

import com.ralnenix.engine.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamEditCreation implements IParam {

	public String uid;
	public String originalid;
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 语音名
	 */
	public String audioName;
	/**
	 * 内容
	 */
	public String content;
	/**
	 * 图片地址
	 */
	public String imgUrl;
	/**
	 * 原创id
	 */
	public String oldId;
	/**
	 * 歌手
	 */
	public String artist;
	/**
	 * 专辑
	 */
	public String album;
	/**
	 * 时长
	 */
	public String time;
	/**
	 * 作者
	 */
	public String author;
	/**
	 * 音频url
	 */
	public String audiourl;
	
	/**
	 * Decides whether originalid is written; it is public, so it can still be changed after
	 * construction.
	 */
	public boolean isEdit = false;
	
	public ParamEditCreation(boolean isEdit){
		this.isEdit = isEdit;
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			if(isEdit){
				json.put("originalid", originalid);
			}
			json.put("title", title);
			// The field audioName goes out under the lower-case key audioname, and imgUrl goes out
			// under img.
			json.put("audioname", audioName);
			json.put("content", content);
			// A null image path is replaced in the field itself before Utils.getRelativePath is
			// called, so after the first call imgUrl holds an empty string rather than null.
			if(imgUrl==null){
				imgUrl = "";
			}
			json.put("img", Utils.getRelativePath(imgUrl));
			json.put("oldid", oldId);
			json.put("artist", artist);
			json.put("album", album);
			json.put("time", time);
			json.put("author", author);
			// The audio path gets the same null-to-empty replacement in the field before
			// conversion.
			if(audiourl==null){
				audiourl = "";
			}
			json.put("audiourl", Utils.getRelativePath(audiourl));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
