/*
 * Reads one mood from the "mood" object of a response into a Mood by assigning its public fields.
 * It returns null when that object is absent.
 */
package com.ralnenix.engine.parser;

import com.ralnenix.data.Mood;

import org.json.JSONObject;

public class MoodInfoParser extends IParser {

	@Override
	public Mood parse(JSONObject json) {
		Mood mood = null;
		try {
			JSONObject moodJson = json.getJSONObject("mood");
			mood = new Mood();
			mood.moodID = moodJson.getString("id");
			mood.userID = moodJson.getString("uid");
			mood.userName = moodJson.getString("uname");
			mood.title = moodJson.getString("title");
			mood.description = moodJson.getString("content");
			mood.imageUrl = moodJson.getString("imgurl");
			mood.createDate = moodJson.getString("createdate");
			mood.browseTimes = moodJson.getString("viewcount");
			mood.reproduceFromID = moodJson.getString("sourceid");
			mood.reproduceFrom = moodJson.getString("sourcename");
			mood.reproduceTimes = moodJson.getString("reprintedcount");
			mood.commentTimes = moodJson.getString("commentcount");
			// hasImage and hasMusic are read as booleans; all other fields are kept as strings,
			// the counts included.
			mood.hasImage = moodJson.getBoolean("hasImage");
			mood.hasMusic = moodJson.getBoolean("hasMusic");
			mood.musicInfo = moodJson.getString("musicInfo");
			mood.downTime = moodJson.getString("musicDownloads");
			// Only the original id and name are optional. Any other missing key ends parsing
			// through the catch, which returns a Mood filled up to that key.
			if (moodJson.has("originalId")) {
			    mood.originalID = moodJson.getString("originalId");
			}
			if (moodJson.has("originalName")) {
                mood.originalName = moodJson.getString("originalName");
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mood;
	}

}
