package com.ralnenix.engine.command;

import org.json.JSONObject;

/**
 * Serialises a group search into JSON: a numeric search type, the search text, and page number and
 * page size.
 */
public class ParamJoinGroupPropertyMatch implements IParam {
	public int searchtype;
	public String searchtext;
	public int page;
	public int pagecount;

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("searchtype", searchtype);
			json.put("searchtext", searchtext);
			json.put("page", page);
			json.put("pagecount", pagecount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
