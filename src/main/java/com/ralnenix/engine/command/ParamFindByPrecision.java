package com.ralnenix.engine.command;

import org.json.JSONObject;

/**
 * Serialises a search by user name and nickname, with paging and the asking user's ID, into JSON
 * with all values as strings.
 */
public class ParamFindByPrecision implements IParam {

	public String userName;
	public String nickName;
	public String page;
	public String pagecount;
	public String userid;

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// userName goes out as uname, nickName as nickname and userid as id.
			json.put("uname", userName);
			json.put("nickname", nickName);
			json.put("page", page);
			json.put("pagecount", pagecount);
			json.put("id", userid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
