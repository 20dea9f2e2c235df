/*
 * Turns a user-search JSON reply into a list of user records plus paging numbers. These are stored
 * on the parser itself, so callers read them through the getters after parse returns the parser.
 */
package com.ralnenix.engine.parser;

import com.ralnenix.data.TianlaiUserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchUserParser extends IParser {

	/**
	 * Filled by parse and never cleared, so a second parse on the same instance appends after the
	 * first results.
	 */
	private ArrayList<TianlaiUserInfo> userList = new ArrayList<TianlaiUserInfo>();
	private int page;
	private int pagecount;
	public int getPage() {
		return page;
	}
	
	public int getPagecount() {
		return pagecount;
	}

	public ArrayList<TianlaiUserInfo> getUserList() {
		return userList;
	}

	@Override
	public Object parse(JSONObject json) {
		try {
			// If userlist is absent, the exception comes before page and pagecount are read, so
			// they keep their old values.
			JSONArray userListA = json.getJSONArray("userlist");
			 page = json.getInt("page");
			 pagecount = json.getInt("pagecount");
			int len = userListA.length();
			// A missing key ends the loop, but users added before the failure stay in the list.
			for (int i=0; i<len; i++) {
				TianlaiUserInfo item = new TianlaiUserInfo();
				JSONObject tmp = userListA.getJSONObject(i);
				item.setUid(tmp.getString("uid"));
				item.setAge(tmp.getString("age"));
				item.setCity(tmp.getString("city"));
				item.setHeadimg(tmp.getString("headimg"));
				item.setMaritalstatus(tmp.getString("maritalstatus"));
				item.setNickname(tmp.getString("nickname"));
				item.setSex(tmp.getString("sex"));
				item.setUname(tmp.getString("uname"));
				// isatt is optional; when it is absent, the item's attention value is left unset.
				if (tmp.has("isatt")) {
					item.setAttention(tmp.getString("isatt"));
				}
				userList.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

}
