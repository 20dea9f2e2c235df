/*
 * Parses one page of a user's content list, whose kind is fixed by the ProfileType passed in; for
 * example, MOODLIST reads the array under moodlist. For each entry, a type-specific block fills
 * id, title, counts and content from keys that differ by type. A shared block then fills author,
 * date and counter fields. Every result keeps the reply's page count, and the list gathered before
 * any failure is returned.
 */
package com.ralnenix.engine.parser;

import com.ralnenix.data.UserProfileList;
import com.ralnenix.data.UserProfileList.ProfileType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfileListParser extends IParser {
	
	private ProfileType type;
	
	public UserProfileListParser(ProfileType typ) {
		super();
		this.type = typ;
	}

	@Override
	public Object parse(JSONObject json) {
		List<UserProfileList> userProfileList = new ArrayList<UserProfileList>();
		try {
			int pageCount = json.getInt("pagecount");
			JSONArray jsonArray = json.getJSONArray(type.name().toLowerCase());
			for (int i = 0; i < jsonArray.length(); i++) {
				UserProfileList userProfile = new UserProfileList();
				JSONObject ob = jsonArray.getJSONObject(i);
				// Only mood entries carry media fields; their download count is kept in downTime,
				// read from musicDownloads.
				if(type == UserProfileList.ProfileType.MOODLIST){
					userProfile.setType(ProfileType.MOODLIST);
					userProfile.setId(ob.getString("id"));
					userProfile.setTitle(ob.getString("title"));
					userProfile.setViewCount(ob.getString("viewcount"));
					userProfile.setContent(ob.getString("content"));
					userProfile.setSourceId(ob.getString("sourceid"));
					
					// hasImage and hasMusic are required booleans, so a missing key ends parsing
					// for this entry and all later ones.
					userProfile.hasImage = ob.getBoolean("hasImage");
					userProfile.hasMusic = ob.getBoolean("hasMusic");
					userProfile.musicInfo = ob.getString("musicInfo");
					userProfile.downTime = ob.getString("musicDownloads");
					userProfile.imageUrl = ob.getString("imgurl");
					
				}else if(type == UserProfileList.ProfileType.ORIGINALLIST){
					userProfile.setType(ProfileType.ORIGINALLIST);
					userProfile.setId(ob.getString("id"));
					userProfile.setTitle(ob.getString("title"));
					userProfile.setDownCount(ob.getString("downloadcount"));
					userProfile.setContent(ob.getString("content"));
					userProfile.setSourceId(ob.getString("sourceid"));
				}else if(type == UserProfileList.ProfileType.MUSICLIST){
					userProfile.setType(ProfileType.MUSICLIST);
					userProfile.setId(ob.getString("musiclistid"));
					userProfile.setTitle(ob.getString("musiclisttitle"));
					userProfile.setDownCount(ob.getString("downcount"));
					userProfile.setContent(ob.getString("musiclistdesc"));
					userProfile.setSourceId(ob.getString("sourceid"));
				}
				// A type outside the three branches still gets these shared fields, but no id,
				// title or content.
				userProfile.setUid(ob.getString("uid"));
				userProfile.setUserName(ob.getString("uname"));
				userProfile.setCreateDate(ob.getString("createdate"));
				userProfile.setSourceName(ob.getString("sourcename"));
				userProfile.setReprintedCount(ob.getString("reprintedcount"));
				userProfile.setCommentCount(ob.getString("commentcount"));
				// originalId and originalName are optional. Every other shared key is required, so
				// a missing one drops this entry, because it is added only at the end, and stops
				// the loop.
				if(ob.has("originalId")){
					userProfile.setOriginalID(ob.getString("originalId"));
				}
				if(ob.has("originalName")){
					userProfile.setOriginalName(ob.getString("originalName"));
				}
				userProfile.setHeadURL(ob.getString("uheadimg"));
				userProfile.setPageCount(pageCount);
				userProfileList.add(userProfile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userProfileList;
	}

}
