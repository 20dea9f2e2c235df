/*
 * Turns the "mgrouplist" array of a response into a list of Mood objects, copying the
 * response-wide "pagecount" into every mood. Keys come from the constants, except the image, music
 * and original fields, which are named inline. A missing required key ends parsing and returns the
 * moods read so far.
 */
package com.ralnenix.engine.parser;

import com.ralnenix.data.Mood;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoodListParser extends IParser {

	/** id */
	private static final String ID = "id";
	/** 标题 */
	private static final String TITLE = "title";
	/** 创建时间 */
	private static final String CREATE_DATE = "createdate";
	/** 浏览次数 */
	private static final String BROWSE_TIMES = "viewcount";
	/** 评论次数 */
	private static final String COMMENT_TIMES = "commentcount";
	/** 转载次数 */
	private static final String REPRODUCE_TIMES = "reprintedcount";
	/** 来自哪里 */
	private static final String REPRODUCE_FROM = "sourcename";
	/** 来源ID */
	private static final String REPRODUCE_ID = "sourceid";
	/** 创建者ID */
	private static final String CREATE_USER_ID = "uid";
	/** 创建者名称 */
	private static final String CREATE_USER_NAME = "uname";
	/** 描述 */
	private static final String DESCRIPTION = "content";
	/** 图片地址 */
	private static final String IMAGE_URL = "imgurl";
	/** 页数 */
	private static final String PAGE_COUNT = "pagecount";
	/** 心情列表 */
	private static final String MOOD_LIST = "mgrouplist";
	/** 头像地址 */
	private static final String HEAD_URL = "uheadimg";


	@Override
	public ArrayList<Mood> parse(JSONObject json) {
		ArrayList<Mood> moods = new ArrayList<Mood>();
		try {
			JSONArray moodJsonArray = json.getJSONArray(MOOD_LIST);
			// The page count is read before the loop, so a response without "pagecount" gives an
			// empty list even when moods are listed.
			int pageCounts = json.getInt(PAGE_COUNT);
			int length = moodJsonArray.length();
			Mood mood;
			JSONObject moodJson;
			for (int i = 0; i < length; i++) {
				mood = new Mood();
				moodJson = moodJsonArray.getJSONObject(i);
				mood.moodID = moodJson.getString(ID);
				mood.title = moodJson.getString(TITLE);
				mood.createDate = moodJson.getString(CREATE_DATE);
				mood.browseTimes = moodJson.getString(BROWSE_TIMES);
				mood.commentTimes = moodJson.getString(COMMENT_TIMES);
				mood.reproduceFrom = moodJson.getString(REPRODUCE_FROM);
				mood.reproduceFromID = moodJson.getString(REPRODUCE_ID);
				mood.reproduceTimes = moodJson.getString(REPRODUCE_TIMES);
				mood.userID = moodJson.getString(CREATE_USER_ID);
				mood.userName = moodJson.getString(CREATE_USER_NAME);
				mood.description = moodJson.getString(DESCRIPTION);
				mood.imageUrl = moodJson.getString(IMAGE_URL);
				// Each list entry also carries the creator's head image, which MoodInfoParser does
				// not read.
				mood.headUrl = moodJson.getString(HEAD_URL);
				mood.pageCount = pageCounts;
				// The original id and name are optional, and when absent those fields are left
				// unassigned.
				if (moodJson.has("originalId")) 
				{
				    mood.originalID = moodJson.getString("originalId");
                }
                if (moodJson.has("originalName")) 
                {
                    mood.originalName = moodJson.getString("originalName");
                }
				// These four keys are required: with three entries where the second lacks
				// "hasMusic", only the first mood is returned.
				mood.hasImage = moodJson.getBoolean("hasImage");
				mood.hasMusic = moodJson.getBoolean("hasMusic");
				mood.musicInfo = moodJson.getString("musicInfo");
				mood.downTime =  moodJson.getString("musicDownloads");
				moods.add(mood);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return moods;
	}
}
