/*
 * Builds a request naming a user and a target: toJson sends the uid, tid and tuname fields under
 * the same key names, dropping any that are null.
 */
package com.ralnenix.engine.command;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamUserBaseInfo implements IParam
{
	public String uid;
	public String uname;
	public String tid;
	public String tuname;
	@Override
	public JSONObject toJson() 
	{
		JSONObject json = new JSONObject();
		try 
		{
			json.put("uid", uid);
			json.put("tid", tid);
			json.put("tuname", tuname);
		} 
		catch (JSONException e){e.printStackTrace();}
		return json;
	}

}
