/*
 * Holds the ids for reprinting a music list; toJson sends the music id under the generic key "id"
 * beside "uid", and drops any null id.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

public class ParamReprintMusicList implements IParam
{
	/**
	 * 共有属性
	 * */
	public String musicId;
	public String uid;
	
	@Override
	public JSONObject toJson() 
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("id", musicId);
			json.put("uid", uid);
		}
		catch (Exception e){e.printStackTrace();}
		return json;
	}
}
