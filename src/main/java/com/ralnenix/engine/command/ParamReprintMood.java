/*
 * Holds the ids for reprinting a mood; toJson sends the mood id under the generic key "id" beside
 * "uid", and drops any null id.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

public class ParamReprintMood implements IParam
{
	/**
	 * 共有属性
	 * */
	public String moodId;
	public String uid;
	
	@Override
	public JSONObject toJson() 
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("id", moodId);
			json.put("uid", uid);
		}
		catch (Exception e){e.printStackTrace();}
		return json;
	}
}
