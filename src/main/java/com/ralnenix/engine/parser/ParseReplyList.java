/*
 * Parses a paged reply list into the parser's own page, pagecount and replylist fields and returns
 * the parser, so callers use the getters after parse. Each replytlist entry becomes a ReplyItem
 * with an int id and string fields for the rest.
 */
package com.ralnenix.engine.parser;

import com.ralnenix.data.ReplyItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseReplyList extends IParser {

	private static final String PAGE = "page";
	private static final String PAGECOUNT = "pagecount";
	private static final String REPLYLIST = "replytlist";

	private static final String CREATEDATE = "createdate";
	private static final String ID = "id";
	private static final String UID = "uid";
	private static final String UNAME = "uname";
	private static final String TYPEID = "typeid";
	private static final String CONTENT = "content";
	private static final String PARENTID = "parentId";
	private static final String UHEADIMG = "uheadimg";
	private static final String SEQUENCENUMBER = "sequencenumber";

	/**
	 * Results of the most recent parse call; each call replaces the list and may overwrite the
	 * page numbers.
	 */
	private int page;
	private int pagecount;
	private ArrayList<ReplyItem> replylist;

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

	public ArrayList<ReplyItem> getReplylist() {
		return replylist;
	}

	public void setReplylist(ArrayList<ReplyItem> commentList) {
		this.replylist = commentList;
	}

	@Override
	public Object parse(JSONObject json) {
		ArrayList<ReplyItem> list = new ArrayList<ReplyItem>();
		try {
			// page and pagecount are read before the array, so a missing key leaves the list empty
			// and the later fields unchanged.
			setPage(json.getInt(PAGE));
			setPagecount(json.getInt(PAGECOUNT));
			JSONArray myNoteList = json.getJSONArray(REPLYLIST);

			int len = myNoteList.length();
			for (int i = 0; i < len; i++) {
				ReplyItem item = new ReplyItem();

				JSONObject oMyNote = myNoteList.getJSONObject(i);
				// id must be an integer; every other item field is read as a string.
				item.setId(oMyNote.getInt(ID));

				item.setUid(oMyNote.getString(UID));

				item.setUname(oMyNote.getString(UNAME));

				item.setUheadimg(oMyNote.getString(UHEADIMG));

				item.setTypeid(oMyNote.getString(TYPEID));

				item.setContent(oMyNote.getString(CONTENT));

				item.setCreatedate(oMyNote.getString(CREATEDATE));
				item.setParentId(oMyNote.getString(PARENTID));

				item.setSequencenumber(oMyNote.getString(SEQUENCENUMBER));
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the catch, so replylist always reflects the latest call, holding only the
		// items finished before any failure.
		setReplylist(list);
		return this;
	}

}
