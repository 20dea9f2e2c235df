/*
 * Serialises the conditions of a friend search, such as sex, age, horoscope, city and online
 * state, plus paging, into JSON under keys equal to the field names.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

public class ParamAddFriendConditionMatch implements IParam {

	// 字段 1 为男，0为女
	public int sex;
	// 年龄
	public int age;
	// 是否有头像 1有头像，0没有头像
	public int hasheadimg;
	// 星座
	public String horoscope;
	// 情感状况 0 ：恋爱，1 未婚，2 已婚，3 分居
	public int maritalstatus;
	// 城市
	public String city;
	// 学历
	public String degree;
	// 在线状态 1 在线，0不在线
	public int online;
	// 页
	public int page;
	// 页大小
	public int pagecount;

	/**
	 * The int fields go out as JSON numbers and the rest as strings; an int the caller never sets
	 * goes out as 0, so an unset sex reads as the female code 0.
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
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
