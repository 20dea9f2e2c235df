package com.ralnenix.engine.command;

import org.json.JSONObject;

/**
 * Serialises only a page number and page size into JSON; unset values go out as 0.
 */
public class ParamJoinGroupRecommend implements IParam {

	public int page;
	public int pagecount; 
	
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("page", page);
			json.put("pagecount", pagecount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
