/*
 * Parses one page of a user list for the ConcernType given to the constructor. The array key in
 * the reply is that type's name in lower case. Each entry becomes a UserConcernList that carries
 * the reply's shared page count.
 */
package com.ralnenix.engine.parser;

import com.ralnenix.data.UserConcernList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserConcernListParser extends IParser{

	private UserConcernList.ConcernType type;
	
	public UserConcernListParser(UserConcernList.ConcernType typ) {
		type = typ;
	}
	
	@Override
	public Object parse(JSONObject json) {
		List<UserConcernList> userConcernList = new ArrayList<UserConcernList>();
		try {
			int pageCount = json.getInt("pagecount");
			// For example, ATTENTIONLIST reads the array under attentionlist.
			JSONArray jsonArray = json.getJSONArray(type.name().toLowerCase());
			
			for (int i = 0; i < jsonArray.length(); i++) {
				UserConcernList userConcern = new UserConcernList();
				JSONObject ob = jsonArray.getJSONObject(i);
				// Attention-list entries take the name from auname and need no isatt key; every
				// other type reads uname and requires isatt.
				if(type == UserConcernList.ConcernType.ATTENTIONLIST){
					userConcern.setNickname(ob.getString("auname"));
				}else{
					userConcern.setNickname(ob.getString("uname"));
					userConcern.setisatt(ob.getString("isatt"));
				}
				
				userConcern.setAuid(ob.getString("auid"));
				userConcern.setUid(ob.getString("uid"));
				userConcern.setHeader(ob.getString("headimgurl"));
				
				userConcern.setPageCount(pageCount);
				userConcernList.add(userConcern);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userConcernList;
	}

}
