/*
 * Serialises the conditions of a user search, plus paging and the asking user's ID, into JSON,
 * with every value carried as a string.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

public class ParamFindByCondition implements IParam {
	// 字段 1 为男，0为女
	public String sex;
	// 年龄
	public String age;
	// 是否有头像 1有头像，0没有头像
	public String hasheadimg;
	// 星座
	public String horoscope;
	// 情感状况 0 ：恋爱，1 未婚，2 已婚，3 分居
	public String maritalstatus;
	// 城市
	public String city;
	// 学历
	public String degree;
	// 在线状态 1 在线，0不在线
	public String online;
	// 页
	public String page;
	// 页大小
	public String pagecount;
	/**
	 * Sent under the key id, not userid.
	 */
	public String userid;

	/**
	 * Unlike the int version of these conditions, every field here is a String. An unset field is
	 * therefore null rather than 0, and page and pagecount go out as text.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("sex", sex);
			json.put("age", age);
			json.put("hasheadimg", hasheadimg);
			json.put("horoscope", horoscope);
			json.put("maritalstatus", maritalstatus);
			json.put("city", city);
			json.put("degree", degree);
			json.put("online", online);
			json.put("page", page);
			json.put("pagecount", pagecount);
			json.put("id", userid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
