/*
 * Turns a paged album-list response into MusicList objects. parse reads the page count from the
 * top level, then walks the mgrouplist array and copies each entry's fields, all read as strings,
 * into a new MusicList, giving every item the same page count. A missing key or wrong type ends
 * parsing at that point: the exception is printed and the list built so far is returned, so
 * callers get an empty or partial list instead of an exception.
 */
package com.ralnenix.engine.parser;

import com.ralnenix.data.MusicList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicListParser extends IParser {
	private static final String PAGE_COUNT = "pagecount";
	private static final String MUSIC_LIST = "mgrouplist";

	private static final String ID = "musicalbumid";
	private static final String MUSIC_LIST_TITLE = "albumname";
	private static final String CREATE_DATE = "createdate";
	private static final String DOWNLOAD_TIMES = "downcount";
	private static final String COMMENT_TIMES = "commentcount";
	private static final String REPRODUCE_FROM = "sourcename";
	private static final String REPRODUCE_ID = "sourceid";
	private static final String REPRODUCE_TIMES = "reprintedcount";
	private static final String CREATE_USER_ID = "uid";
	private static final String CREATE_USER_NAME = "uname";
	private static final String DESCRIPTION = "albumdesc";
	private static final String IMAGE_URL = "uheadimg";

	@Override
	public ArrayList<MusicList> parse(JSONObject json) {
		ArrayList<MusicList> musicLists = new ArrayList<MusicList>();
		try {
			// Read before the array, so a response without pagecount yields an empty list even
			// when entries are present.
			int count = json.getInt(PAGE_COUNT);
			JSONArray musicListArr = json.getJSONArray(MUSIC_LIST);
			int len = musicListArr.length();
			for (int i = 0; i < len; i++) {
				MusicList musicList = new MusicList();
				JSONObject musicListJson = musicListArr.getJSONObject(i);
				musicList.id = musicListJson.getString(ID);
				musicList.title = musicListJson.getString(MUSIC_LIST_TITLE);
				musicList.createDate = musicListJson.getString(CREATE_DATE);
				musicList.downloadTimes = musicListJson
						.getString(DOWNLOAD_TIMES);
				musicList.commentTimes = musicListJson
						.getString(COMMENT_TIMES);
				musicList.reproduceFrom = musicListJson
						.getString(REPRODUCE_FROM);
				musicList.reproduceFromID = musicListJson
						.getString(REPRODUCE_ID);
				musicList.reproduceTimes = musicListJson
						.getString(REPRODUCE_TIMES);
				musicList.userID = musicListJson.getString(CREATE_USER_ID);
				musicList.userName = musicListJson
						.getString(CREATE_USER_NAME);
				musicList.description = musicListJson.getString(DESCRIPTION);
				musicList.imageUrl = musicListJson.getString(IMAGE_URL);
				// Every item carries the whole response's page count, so a caller can check paging
				// from any element.
				musicList.pageCount = count;
				musicLists.add(musicList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return musicLists;
	}

}
