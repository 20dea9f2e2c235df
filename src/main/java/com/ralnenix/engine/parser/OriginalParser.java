/*
 * Builds Original records from the mgrouplist array of a paged response. Each entry must supply
 * fifteen fields through getString; five more (oldid, album, artist, time, author) are read with
 * optString, so leaving them out does not stop parsing and the field gets an empty string. The
 * top-level pagecount is copied onto each record. The first missing required key, or a missing
 * array or pagecount, ends the loop; the exception is printed and the records completed before it
 * are returned.
 */
package com.ralnenix.engine.parser;

import com.ralnenix.data.Original;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OriginalParser extends IParser {
	private static final String PAGE_COUNT = "pagecount";
	private static final String ORIGINAL_LIST = "mgrouplist";

	private static final String ORIGINAL_ID = "id";
	private static final String USER_ID = "uid";
	private static final String USER_HEAD_IMAGE = "uheadimg";
	private static final String USER_NAME = "uname";
	private static final String ORIGINAL_TITLE = "title";
	private static final String AUDIO_NAME = "audioname";
	private static final String ORIGINAL_CONTENT = "content";
	private static final String AUDIO_URL = "audiourl";
	private static final String SOURCEN_ID = "sourceid";
	private static final String SOURCEN_NAME = "sourcename";
	private static final String REPRINTED_COUNT = "reprintedcount";
	private static final String CREATE_DATE = "createdate";
	private static final String IMAGE_URL = "imgurl";
	private static final String COMMENT_COUNT = "commentcount";
	private static final String DOWNLOAD_COUNT = "downloadcount";

	/**
	 * Keys read with optString; an entry may leave out any of them.
	 */
	private static final String ALBUM = "album";
	private static final String ARTIST = "artist";
	private static final String AUTHOR = "author";
	private static final String TIME = "time";
	private static final String OLDID = "oldid";

	@Override
	public ArrayList<Original> parse(JSONObject json) {
		ArrayList<Original> originals = new ArrayList<Original>();
		try {
			JSONArray originalArr = json.getJSONArray(ORIGINAL_LIST);
			// Read after the array; if either key is missing the loop never starts.
			int count = json.getInt(PAGE_COUNT);
			int len = originalArr.length();
			for (int i = 0; i < len; i++) {
				Original original = new Original();
				JSONObject originalJson = originalArr.getJSONObject(i);
				original.setid(originalJson.getString(ORIGINAL_ID));
				original.setUid(originalJson.getString(USER_ID));
				original.setUserName(originalJson.getString(USER_NAME));
				original.setUheadimg(originalJson.getString(USER_HEAD_IMAGE));
				original.setTitle(originalJson.getString(ORIGINAL_TITLE));
				original.setAudioname(originalJson.getString(AUDIO_NAME));
				original.setContent(originalJson.getString(ORIGINAL_CONTENT));
				original.setAudiourl(originalJson.getString(AUDIO_URL));
				// reprintedcount and sourcename fill the reproduce fields and sourceid fills
				// sourceId, so the Java names differ from the JSON keys.
				original.setReproduceTimes(originalJson
						.getString(REPRINTED_COUNT));
				original.setSourceId(originalJson.getString(SOURCEN_ID));
				original.setReproduceFrom(originalJson.getString(SOURCEN_NAME));
				original.setCreateDate(originalJson.getString(CREATE_DATE));
				original.setImageUrl(originalJson.getString(IMAGE_URL));
				original.setCommentTimes(originalJson.getString(COMMENT_COUNT));
				original.setDownloadCount(originalJson
						.getString(DOWNLOAD_COUNT));
				// The optional reads below do not throw for a missing key, so an entry that
				// reaches this point is always added.
				original.setPageCount(count);
				original.setOldId(originalJson.optString(OLDID));
				original.setAlbum(originalJson.optString(ALBUM));
				original.setArtist(originalJson.optString(ARTIST));
				original.setTime(originalJson.optString(TIME));
				original.setAuthor(originalJson.optString(AUTHOR));
				originals.add(original);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return originals;
	}
}
