package com.ralnenix.engine.command;

import org.json.JSONObject;

/**
 * Serialises a recommendation type and a user name into JSON under the keys recommendtype and
 * uname. It is reached through getters and setters because the fields are private.
 */
public class ParamRecommendFriend implements IParam {

	private String recommendtype;

	private String uname;

	public String getRecommendtype() {
		return recommendtype;
	}

	public void setRecommendtype(String recommendtype) {
		this.recommendtype = recommendtype;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	/**
	 * Both values go out exactly as last set through the setters.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("recommendtype", recommendtype);
			json.put("uname", uname);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
