/*
 * Reads the counters under uinfoex into a UserExtraCount. The object is returned even when parsing
 * stops part way, holding whatever counters were set before the failure.
 */
package com.ralnenix.engine.parser;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.data.UserExtraCount;

import org.json.JSONException;
import org.json.JSONObject;

public class UserExtraInfoParser extends IParser {

	@Override
	public Object parse(JSONObject json) {
		UserExtraCount userExtra = new UserExtraCount();
		try {
			JSONObject jsonObj = json.getJSONObject("uinfoex");
			userExtra.setAttentionNum(jsonObj.getString("attentionnum"));
			userExtra.setFansNum(jsonObj.getString("fansnum"));
			userExtra.setMoodNum(jsonObj.getString("moodnum"));
			userExtra.setOriginalNum(jsonObj.getString("originalnum"));
			userExtra.setMusicListNum(jsonObj.getString("musiclistnum"));
			userExtra.setMessagesNum(jsonObj.getString("msgnum"));
			userExtra.setCommentsNum(jsonObj.getString("commentsnum"));
			// This value is read as an int and turned back into text. A value that is not a number
			// throws here, skipping the setter and the log line after it.
			int piccount = jsonObj.getInt("userAlbumPicNum");
			userExtra.setAlbumPicNum(String.valueOf(piccount));
			LogInfo.LogOut("count.getCommentsNum = " + userExtra.getCommentsNum());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return userExtra;
	}

}
