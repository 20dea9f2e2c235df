package com.ralnenix.data;

/**
 * A user of a follow (attention) or fans list. isatt tells whether the list's owner follows a fan
 * back.
 */
public class UserConcernList {
	/** The list an entry comes from; its lower-case name is the reply's array key. */
	public enum ConcernType { ATTENTIONLIST, FANSLIST }

	private String uid;
	private String auid;
	private String nickname;
	private String header;
	private String isatt;
	private int pageCount;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAuid() {
		return auid;
	}

	public void setAuid(String auid) {
		this.auid = auid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getisatt() {
		return isatt;
	}

	public void setisatt(String isatt) {
		this.isatt = isatt;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
