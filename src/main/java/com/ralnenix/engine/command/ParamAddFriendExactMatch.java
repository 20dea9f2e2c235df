/*
 * Serialises a search by user name and nickname, with page number and page size, into JSON under
 * keys equal to the field names.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

public class ParamAddFriendExactMatch implements IParam {
	public String uname;
	public String nickname;
	public int page;
	public int pagecount;

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		// A failure here is printed, and the object built so far is still returned.
		try {
			json.put("uname", uname);
			json.put("nickname", nickname);
			json.put("page", page);
			json.put("pagecount", pagecount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
