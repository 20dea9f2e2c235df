package com.ralnenix.engine.command;

import org.json.JSONObject;

/**
 * Body of cmd 125: the user answering, the verify message and the answer, "agree" or "deny".
 */
public class ParamAgreeDenyVerifyMessage implements IParam {

	public String uid;
	public String msgid;
	public String ot;

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("msgid", msgid);
			json.put("ot", ot);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
