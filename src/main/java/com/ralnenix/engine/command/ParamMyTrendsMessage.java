package com.ralnenix.engine.command;

import org.json.JSONObject;

/**
 * Serialises a trends query into JSON that carries either type or tid, chosen by isLoginUser,
 * along with uid and paging.
 */
public class ParamMyTrendsMessage implements IParam {

	public int type; 
	public int page;
	public int pagecount;
	public String uid;
	public String tid;
	/**
	 * 是否加载自己的留言
	 */
	public boolean isLoginUser = false; 
	
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// When isLoginUser is true, type is sent and tid is left out. When it is false, tid is
			// sent and type is left out; both flag values still send uid, page and pagecount.
			if(isLoginUser){
				json.put("type", type);
			}else {
				json.put("tid", tid);
			}
			json.put("uid", uid);
			json.put("page", page);
			json.put("pagecount", pagecount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
