/*
 * Reads one music list from the "musicalbum" object of a response into a MusicList, renaming
 * server keys such as "albumname" to title and "desc" to description.
 */
package com.ralnenix.engine.parser;

import com.ralnenix.data.MusicList;

import org.json.JSONObject;

public class MusicListInfoParser extends IParser {

	@Override
	public MusicList parse(JSONObject json) {
		// The result is null when "musicalbum" is absent. Once the MusicList is created, a missing
		// key returns it filled up to that key; for example, no "originalid" leaves originalID,
		// originalName and downloadUrl unset.
		MusicList musicList = null;
		try {
			JSONObject musicListJson = json.getJSONObject("musicalbum");
			musicList = new MusicList();
			musicList.id = musicListJson.getString("id");
			musicList.title = musicListJson.getString("albumname");
			musicList.createDate = musicListJson.getString("createdate");
			musicList.commentTimes = musicListJson.getString("commentcount");
			musicList.reproduceFrom = musicListJson.getString("sourcename");
			musicList.reproduceFromID = musicListJson.getString("sourceid");
			musicList.reproduceTimes = musicListJson.getString("reprintedcount");
			musicList.userID = musicListJson.getString("uid");
			musicList.userName = musicListJson.getString("uname");
			musicList.description = musicListJson.getString("desc");
			musicList.downloadTimes = musicListJson.getString("downcount");
			musicList.originalID = musicListJson.getString("originalid");
			musicList.originalName = musicListJson.getString("originalname");
			musicList.downloadUrl = musicListJson.getString("downurl");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return musicList;
	}

}
