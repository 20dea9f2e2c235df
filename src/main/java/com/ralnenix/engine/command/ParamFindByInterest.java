/*
 * Serialises a search by favourite song, singer and food, with paging and the asking user's ID,
 * into JSON with all values as strings.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

public class ParamFindByInterest implements IParam {

	// 喜欢的音乐
	public String favoriteSong;
	// 喜欢的歌手
	public String favoriteSinger;
	// 喜欢的食物
	public String favoriteFood;
	// 页
	public String page;
	// 页大小
	public String pagecount;
	// 用户ID
	public String userid;

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// The field names differ from the keys: favoriteSong goes out as likemusic,
			// favoriteSinger as likesinger, favoriteFood as likefood and userid as id.
			json.put("likemusic", favoriteSong);
			json.put("likesinger", favoriteSinger);
			json.put("likefood", favoriteFood);
			json.put("page", page);
			json.put("id", userid);
			json.put("pagecount", pagecount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
