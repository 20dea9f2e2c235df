/*
 * Packs a user ID, a friend ID and a source and target group ID into JSON, each under a key equal
 * to its field name.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

public class ParamAddFriend2BlackOtherGroup implements IParam {

	public int uid;
	public int friendid;
	// 来源组ID
	public int sourcegroupid;
	// 目标组ID
	public int targetgroupid;
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		// Any failure while filling the object is printed, and the partly filled object is still
		// returned.
		try {
			json.put("uid", uid);
			json.put("friendid", friendid);
			json.put("sourcegroupid", sourcegroupid);
			json.put("targetgroupid", targetgroupid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
