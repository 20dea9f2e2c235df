package com.ralnenix.engine.command;

import org.json.JSONObject;

/**
 * Serialises one music list ID into JSON under the plain key id, for a delete request.
 */
public class ParamDeleteMyMusicList implements IParam {

	/**
	 * 歌单id
	 */
	public String musicListId;
	
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", musicListId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
