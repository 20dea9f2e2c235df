/*
 * Builds Information records from a paged message list: parse reads the msglist array and the
 * top-level pagecount, then fills one record per entry with id, content, creator details, date,
 * privacy flag and reply count, all as strings. The page count is copied onto every record. A
 * failure on any key prints the exception and returns the records completed so far, which is none
 * if either top-level key is missing.
 */
package com.ralnenix.engine.parser;

import com.ralnenix.data.Information;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyNoteParser extends IParser {

	private static final String PAGE_COUNT = "pagecount";
	private static final String MYNOTE_LIST = "msglist";

	private static final String MYNOTE_ID = "msgid";
	private static final String MYNOTE_CONTENT = "msgcontent";
	private static final String CREATOR_ID = "creatorid";
	private static final String CREATOR_NAME = "creatorname";
	private static final String CREATOR_IMAGE = "creatorimg";
	private static final String CREATE_DATE = "createdate";
	private static final String IS_PRIVATE = "private";
	private static final String REPLY_COUNT = "replycount";

	@Override
	public ArrayList<Information> parse(JSONObject json) {

		ArrayList<Information> list = new ArrayList<Information>();
		try {

			JSONArray myNoteList = json.getJSONArray(MYNOTE_LIST);
			int count = json.getInt(PAGE_COUNT);
			int len = myNoteList.length();
			for (int i = 0; i < len; i++) {
				Information myNote = new Information();
				JSONObject oMyNote = myNoteList.getJSONObject(i);
				myNote.setId(oMyNote.getString(MYNOTE_ID));
				myNote.setContent(oMyNote.getString(MYNOTE_CONTENT));
				myNote.setCreatorId(oMyNote.getString(CREATOR_ID));
				myNote.setNickname(oMyNote.getString(CREATOR_NAME));
				myNote.setCreatorImg(oMyNote.getString(CREATOR_IMAGE));
				myNote.setCreateDate(oMyNote.getString(CREATE_DATE));
				// The private flag and reply count stay raw strings; no conversion happens here.
				myNote.setIsPrivate(oMyNote.getString(IS_PRIVATE));
				myNote.setReplycount(oMyNote.getString(REPLY_COUNT));
				myNote.setPageCount(count);
				list.add(myNote);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

}
