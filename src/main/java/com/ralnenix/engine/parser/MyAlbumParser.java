/*
 * Maps each entry of the userAlbumList array to a Photo holding album name, creation time, numeric
 * id and user id. An entry without one of these keys stops the loop; the exception is printed and
 * the albums parsed before it are returned.
 */
package com.ralnenix.engine.parser;

import com.ralnenix.data.Photo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAlbumParser extends IParser {

	private static final String USERALBUM_LIST = "userAlbumList";

	private static final String ID = "id";
	private static final String USERID = "userId";
	private static final String ALBUM_NAME = "albumName";
	private static final String CREATETIME = "createTime";

	@Override
	public ArrayList<Photo> parse(JSONObject json) {

		ArrayList<Photo> list = new ArrayList<Photo>();
		try {

			JSONArray myNoteList = json.getJSONArray(USERALBUM_LIST);
			int len = myNoteList.length();
			for (int i = 0; i < len; i++) {
				Photo alist = new Photo();
				JSONObject oMyNote = myNoteList.getJSONObject(i);
				alist.setAlbumName(oMyNote.getString(ALBUM_NAME));
				alist.setCreateTime(oMyNote.getString(CREATETIME));
				// id is read as an int, while userId stays a string.
				alist.setId(oMyNote.getInt(ID));
				alist.setUserId(oMyNote.getString(USERID));
				list.add(alist);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

}
