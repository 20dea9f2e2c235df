/*
 * View-count request body: the mood id comes through the constructor, and a null id gives an empty
 * object.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

/**
 * 心情浏览计数 (cmd 1001).
 */
public class ParamVisitMusic implements IParam {

	/**
	 * 心情ID
	 */
	public String moodid;

	public ParamVisitMusic(String moodid) {
		this.moodid = moodid;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("moodid", moodid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
