package com.ralnenix.engine.command;

import org.json.JSONObject;

/**
 * Serialises a group's owner ID, name, image, topic and description into JSON, together with ot,
 * the string that tells a new group from a change to an existing one.
 */
public class ParamInsertEditGroup implements IParam {

	public int uid;
	// 组名称
	public String groupname;
	// 组头像
	public String groupimgurl;
	// 组话题
	public String grouptopic;
	// 组描述
	public String groupdesc;
	// 新建组还是修改组
	public String ot;

	/**
	 * Only uid is a number; ot and the other group fields are sent as the strings the caller gave.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("groupname", groupname);
			json.put("groupimgurl", groupimgurl);
			json.put("grouptopic", grouptopic);
			json.put("groupdesc", groupdesc);
			json.put("ot", ot);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
