package com.ralnenix.data;

/**
 * A reply to a comment.
 */
public class ReplyItem {
	private int id;
	private String uid;
	private String uname;
	private String uheadimg;
	private String content;
	private String createdate;
	private String typeid;
	private String parentId;
	private String sequencenumber;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getUheadimg() {
		return uheadimg;
	}

	public void setUheadimg(String uheadimg) {
		this.uheadimg = uheadimg;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setSequencenumber(String sequencenumber) {
		this.sequencenumber = sequencenumber;
	}
}
