/*
 * Builds the JSON body for a mood that is either new or edited. The moodid is included only for an
 * edit, and an image or music part that is present or absent is also shown by a string flag.
 */
package com.ralnenix.engine.command;

import com.ralnenix.engine.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamEditMood implements IParam {

	public String uid;

	public String moodid;
	public String title;
	public String content;
	public String imgUrl;
	/**
	 * {alb:"专辑",name:"音乐名",desc:"描述",singer:"歌手",duration:"时长",audiourl:"音频url"}
	 */
	public String musicInfo;
	
	/**
	 * Set only by the constructor, since it is private and has no setter.
	 */
	private boolean isEdit = false;
	
	public ParamEditMood(boolean isEdit){
		this.isEdit = isEdit;
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			if(isEdit){
				json.put("moodid", moodid);
			}
			json.put("title", title);
			json.put("content", content);
			// A null image sends an empty imgurl with hasImage "0". Otherwise it sends the
			// relative path with "1". The flags are strings, not numbers.
			if(imgUrl==null){
				json.put("imgurl", "");
				json.put("hasImage", "0");
			}else {
				json.put("imgurl", Utils.getRelativePath(imgUrl));
				json.put("hasImage", "1");
			}
			// The music part works the same way, except that musicInfo is sent as given with no
			// path conversion.
			if(musicInfo==null){
				json.put("musicInfo", "");
				json.put("hasMusic", "0");
			}else {
				json.put("musicInfo", musicInfo);
				json.put("hasMusic", "1");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
