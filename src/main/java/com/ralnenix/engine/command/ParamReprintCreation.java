/*
 * Holds the ids for reprinting a creation; toJson sends the creation id under the generic key "id"
 * beside "uid", and drops any null id.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

public class ParamReprintCreation implements IParam
{
	/**
	 * 共有属性
	 * */
	public String creationId;
	public String uid;
	
	@Override
	public JSONObject toJson() 
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("id", creationId);
			json.put("uid", uid);
		}
		catch (Exception e){e.printStackTrace();}
		return json;
	}
}
