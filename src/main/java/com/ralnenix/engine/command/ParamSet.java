/*
 * Carries eight integer settings, and toJson copies each one into a JSONObject under its lowercase
 * field name.
 */
package com.ralnenix.engine.command;

import org.json.JSONObject;

public class ParamSet implements IParam
{
	public int detailedinfo;
	public int hobby;
	public int sharedoriginal;
	public int sharedmood;
	public int sharedmusiclist;
	public int foodmark;
	public int leaveword;
	public int logonnotify;
	@Override
	public JSONObject toJson() 
	{
		// Primitive ints can never be null, so all eight keys are always present, and an unset
		// field goes out as 0.
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("detailedinfo", detailedinfo);
			obj.put("hobby", hobby);
			obj.put("sharedoriginal", sharedoriginal);
			obj.put("sharedmood", sharedmood);
			obj.put("sharedmusiclist", sharedmusiclist);
			obj.put("foodmark", foodmark);
			obj.put("leaveword", leaveword);
			obj.put("logonnotify", logonnotify);
		}
		catch (Exception e){e.printStackTrace();}
		return obj;
	}
}
