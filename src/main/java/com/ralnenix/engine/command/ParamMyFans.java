package com.ralnenix.engine.command;

import org.json.JSONObject;

/**
 * Body of cmd 109 (someone's fans): the user, the page (from 1)
 * and the rows per page.
 */
public class ParamMyFans implements IParam {

	private String uid;

	private int page;

	private int pagecount;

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
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
