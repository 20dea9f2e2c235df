/*
 * Parses two different responses about a user's photo storage. parse turns the userAlbumPicList
 * array into Photo objects, each tagged with the response's page and pagecount; parsefeeList turns
 * the feeList array into feeListModel entries, each carrying the top-level albumsize and usedsize.
 * Both methods print any exception and return what they had built, so a missing top-level key
 * gives an empty list.
 */
package com.ralnenix.engine.parser;

import com.ralnenix.data.Photo;
import com.ralnenix.model.feeListModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPhotosParser extends IParser {
	private static final String USER_ALBUM_PICLIST = "userAlbumPicList";
	private static final String ID = "id";
	private static final String USERID = "userId";
	private static final String ALBUMID = "albumId";

	private static final String CREATETIME = "createTime";
	private static final String COMMENTCOUNT = "commentCount";
	private static final String VOTE = "vote";
	private static final String DES = "des";
	private static final String IMAGEURL = "imageUrl";
	private static final String PAGE = "page";
	private static final String PAGE_COUNT = "pagecount";

	private static final String ALBUMSIZE = "albumsize";
	private static final String USEDSIZE = "usedsize";
	private static final String FEELIST = "feeList";
	private static final String TYPE = "type";
	private static final String HINT = "hint";
	private static final String SIZE = "size";

	@Override
	public ArrayList<Photo> parse(JSONObject json) {

		ArrayList<Photo> list = new ArrayList<Photo>();

		try {
			// page is kept as a string and pagecount as an int; both are read before the array, so
			// if either is missing the list stays empty.
			String page = json.getString(PAGE);
			int page_count = json.getInt(PAGE_COUNT);
			JSONArray userAlbumPicList = json
					.getJSONArray(USER_ALBUM_PICLIST);
			int len = userAlbumPicList.length();

			// With an empty array the list comes back empty, the same result the loop alone would
			// give.
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					Photo myaArlbum = new Photo();
					myaArlbum.setPage(page);
					myaArlbum.setPagecount(page_count);
					JSONObject album = userAlbumPicList.getJSONObject(i);
					// albumId, commentCount, id and vote are read as ints; a non-numeric value
					// stops parsing at this entry.
					myaArlbum.setAlbumId(album.getInt(ALBUMID));
					myaArlbum.setCommentCount(album.getInt(COMMENTCOUNT));
					myaArlbum.setCreateTime(album.getString(CREATETIME));
					myaArlbum.setDes(album.getString(DES));
					myaArlbum.setId(album.getInt(ID));
					myaArlbum.setImageUrl(album.getString(IMAGEURL));
					myaArlbum.setUserId(album.getString(USERID));
					myaArlbum.setVote(album.getInt(VOTE));
					list.add(myaArlbum);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Reads the storage sizes once from the top level and repeats them on every fee entry, so any
	 * item can show the quota.
	 */
	public ArrayList<feeListModel> parsefeeList(JSONObject json) {

		ArrayList<feeListModel> list = new ArrayList<feeListModel>();

		try {
			String albumsize = json.getString(ALBUMSIZE);
			String usedsize = json.getString(USEDSIZE);
			JSONArray feeList = json.getJSONArray(FEELIST);
			int len = feeList.length();

			if (len > 0) {
				for (int i = 0; i < len; i++) {
					feeListModel myaArlbum = new feeListModel();
					myaArlbum.setalbumsize(albumsize);
					myaArlbum.setusedsize(usedsize);
					JSONObject album = feeList.getJSONObject(i);
					myaArlbum.settype(album.getString(TYPE));
					// The hint field is stored through settianlaidian.
					myaArlbum.settianlaidian(album.getString(HINT));
					myaArlbum.setsize(album.getString(SIZE));
					list.add(myaArlbum);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
