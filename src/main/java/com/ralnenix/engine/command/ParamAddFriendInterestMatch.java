/*
 * Serialises a search by favourite music, singer and sport, with page number and page size, into
 * JSON under keys equal to the field names.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

public class ParamAddFriendInterestMatch implements IParam {
	/**
	 * 喜欢的音乐
	 */
	public String likemusic;
	/**
	 * 喜欢的歌手
	 */
	public String likesinger;
	/**
	 * 喜欢的运动
	 */
	public String likesports;
	// 页
	public int page;
	// 页大小
	public int pagecount;

	/**
	 * The three interest fields go out as strings and page and pagecount as numbers; an unset page
	 * or page size is sent as 0.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("likemusic", likemusic);
			json.put("likesinger", likesinger);
			json.put("likesports", likesports);
			json.put("page", page);
			json.put("pagecount", pagecount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
