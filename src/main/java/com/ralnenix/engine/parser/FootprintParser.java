/*
 * Turns the "traillist" array of a response into a list of Footprint objects, reading each entry's
 * keys through the constants below. Entries are read in order, and the returned list is never
 * null; it comes back empty when the array is absent.
 */
package com.ralnenix.engine.parser;

import com.ralnenix.data.Footprint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FootprintParser extends IParser 
{
	/**足迹ID*/
	private static final String FOOTPRINT_FLAG 	    = "trailid";
	/**用户头像*/
	private static final String USER_IMAGE 	        = "uimg";
	/**用户ID*/
	private static final String USER_ID 	        = "uid";
	/**用户名称*/
	private static final String USER_NAME 	        = "uname";
	/**创建时间*/
	private static final String CREATE_DATE 	    = "createdate";
	/**足迹内容*/
	private static final String  FOOTPRINT_CONTENT 	= "trailcontent";
	/**足迹类型*/
	private static final String  FOOTPRINT_TYPE 	= "trailtype";
	/**足迹列表*/
	private static final String FOOTPRINT_LIST 		= "traillist";
	@Override
	public ArrayList<Footprint> parse(JSONObject json) 
	{
		ArrayList<Footprint> footprints = new ArrayList<Footprint>();
		try
		{
			// A missing list key throws at once, so the result is an empty list rather than null.
			JSONArray footprintJsonArray = json.getJSONArray(FOOTPRINT_LIST);
			int length = footprintJsonArray.length();
			Footprint footprint;
			JSONObject footprintJson;
			
			// A missing key in any entry ends the loop through the catch: with five entries where
			// the third lacks "uimg", only the first two are returned.
			for(int i = 0; i < length; i++ ) 
			{
				footprint = new Footprint();
				footprintJson = footprintJsonArray.getJSONObject(i);
				footprint.setUserName(footprintJson.getString(USER_NAME));
				footprint.setCreateDate(footprintJson.getString(CREATE_DATE));
				footprint.setTrailid(footprintJson.getString(FOOTPRINT_FLAG));
				footprint.setUid(footprintJson.getString(USER_ID));
				footprint.setImageUrl(footprintJson.getString(USER_IMAGE));
				footprint.setContent(footprintJson.getString(FOOTPRINT_CONTENT));
				// Trail type is read as an int, unlike the other fields, which are read as
				// strings.
				footprint.setTrailtype(footprintJson.getInt(FOOTPRINT_TYPE));
				footprints.add(footprint);
			}
		}
		catch (Exception e){e.printStackTrace();}
		return footprints;
	}
}
