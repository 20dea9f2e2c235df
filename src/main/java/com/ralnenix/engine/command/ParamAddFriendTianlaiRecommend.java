/*
 * Serialises a recommendation request into JSON, made up of the recommendation type string plus
 * page number and page size.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

public class ParamAddFriendTianlaiRecommend implements IParam {

	public String recommendtype;// 推荐类型，Random随机推荐、Loc同城、Interest兴趣、Type同类、Friend共同好友
	public int page;
	public int pagecount;

	/**
	 * recommendtype goes out as given, so it must already hold one of the type words listed above.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("recommendtype", recommendtype);
			json.put("page", page);
			json.put("pagecount", pagecount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
