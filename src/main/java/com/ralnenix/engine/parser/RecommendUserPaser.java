/*
 * Reads the recommendlist array into TianlaiUserInfo objects, copying uid, age, city, image,
 * marital status, nickname, sex and uname, plus isatt when the entry has it.
 */
package com.ralnenix.engine.parser;

import com.ralnenix.data.TianlaiUserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendUserPaser extends IParser {

	/**
	 * Created once per parser and never cleared, so each parse call appends to the users from
	 * earlier calls.
	 */
	private ArrayList<TianlaiUserInfo> userList = new ArrayList<TianlaiUserInfo>();

	@Override
	public Object parse(JSONObject json) {
		try {
			JSONArray userJsonList = json.getJSONArray("recommendlist");
			int count = userJsonList.length();
			for (int i = 0; i < count; i++) {
				TianlaiUserInfo userInfo = new TianlaiUserInfo();
				JSONObject jsonObject = userJsonList.getJSONObject(i);
				userInfo.setUid(jsonObject.getString("uid"));
				userInfo.setAge(jsonObject.getString("age"));
				userInfo.setCity(jsonObject.getString("city"));
				userInfo.setHeadimg(jsonObject.getString("creatorimg"));
				userInfo.setMaritalstatus(jsonObject.getString("maritalstatus"));
				userInfo.setNickname(jsonObject.getString("nickname"));
				userInfo.setSex(jsonObject.getString("sex"));
				userInfo.setUname(jsonObject.getString("uname"));
				// isatt is optional; without it setAttention is not called for that user.
				if (jsonObject.has("isatt"))
					userInfo.setAttention(jsonObject.getString("isatt"));
				userList.add(userInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return userList;
	}

}
