package com.ralnenix.engine.command;

import org.json.JSONObject;

/**
 * Serialises a message-list query into JSON, with tid included only when isTid is set.
 */
public class ParamMyMessageList implements IParam {

	public int uid;
	public String tid;
	public boolean isTid = false;
	public int page;
	public int pagecount;
	
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			if(isTid){
				json.put("tid", tid);
			}
			json.put("uid", uid);
			json.put("page", page);
			json.put("pagecount", pagecount);
			
			// The flag is reset after each successful serialisation, so a caller who wants tid
			// must set isTid true again before every toJson call.
			isTid = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
