/*
 * Paged mood-list request body; scope is a public index that toJson turns into the server's value
 * by looking it up in ParamMyTrendsMood.scopeType.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

/**
 * 用户心情列表 (cmd 111): the same body as ParamMyTrendsMood, set through setters.
 */
public class ParamMyMoodList implements IParam {

	private String uid;

	private int page;

	private int pagecount;

	/**
	 * 0所有心情,1音乐心情,2图片心情 (ParamMyTrendsMood.scopeType)
	 */
	public int scope = 0;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("page", page);
			json.put("pagecount", pagecount);
			// An index outside scopeType throws inside the try, so the error is only printed and
			// the JSON goes out without scope.
			json.put("scope", ParamMyTrendsMood.scopeType[scope]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
