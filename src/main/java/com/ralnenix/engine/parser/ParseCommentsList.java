/*
 * Parses a paged comment list into fields of the parser itself and returns the parser, so callers
 * read results through getPage, getPagecount and getCommentList after calling parse. Each
 * commentlist entry becomes a CommentsItem with an int id and int reply count and string fields
 * for the rest.
 */
package com.ralnenix.engine.parser;

import com.ralnenix.data.CommentsItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseCommentsList extends IParser {

	private static final String PAGE = "page";
	private static final String PAGECOUNT = "pagecount";
	private static final String COMMNETLIST = "commentlist";

	private static final String CREATEDAT = "createdate";
	private static final String ID = "id";
	private static final String UID = "uid";
	private static final String UNAME = "uname";
	private static final String TYPEID = "typeid";
	private static final String CONTENT = "content";
	private static final String PARENTID = "parentId";
	private static final String UHEADIMG = "uheadimg";
	private static final String SEQUENCENUMBER = "sequencenumber";
	private static final String REPLYCOUNT = "replycount";

	/**
	 * Start at 0 and keep their last values when a later parse fails before setting them.
	 */
	private int page;
	private int pagecount;
	private ArrayList<CommentsItem> commentList;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPagecount() {
		return pagecount;
	}

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}

	public ArrayList<CommentsItem> getCommentList() {
		return commentList;
	}

	public void setCommentList(ArrayList<CommentsItem> commentList) {
		this.commentList = commentList;
	}

	@Override
	public Object parse(JSONObject json) {
		ArrayList<CommentsItem> list = new ArrayList<CommentsItem>();

		try {
			// Set in the order page, pagecount, then items; a failure partway keeps the values
			// already stored.
			setPage(json.getInt(PAGE));
			setPagecount(json.getInt(PAGECOUNT));
			JSONArray myNoteList = json.getJSONArray(COMMNETLIST);

			int len = myNoteList.length();
			for (int i = 0; i < len; i++) {
				CommentsItem item = new CommentsItem();

				JSONObject oMyNote = myNoteList.getJSONObject(i);
				item.setId(oMyNote.getInt(ID));

				item.setUid(oMyNote.getString(UID));

				item.setUname(oMyNote.getString(UNAME));

				item.setUheadimg(oMyNote.getString(UHEADIMG));

				item.setTypeid(oMyNote.getString(TYPEID));

				item.setContent(oMyNote.getString(CONTENT));

				item.setCreatedate(oMyNote.getString(CREATEDAT));

				item.setParentId(oMyNote.getString(PARENTID));

				item.setSequencenumber(oMyNote.getString(SEQUENCENUMBER));

				// replycount must be an integer; a non-numeric value stops the loop at this entry.
				item.setReplyCount(oMyNote.getInt(REPLYCOUNT));

				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the try block, so even on failure commentList is replaced with the items
		// parsed so far, possibly none.
		setCommentList(list);
		return this;
	}

}
