/*
 * Carries one note or message as fields filled by setters with no checks; ids, dates and even
 * replycount stay Strings, while pageCount is the only int. msgStatus and msgtype can be set but
 * have no getters, so they cannot be read back from outside.
 */
package com.ralnenix.data;

/**
 * A note or message: its text, its writer and its counts. isPrivate "0" means public.
 */
public class Information {
	private String id;
	private String content;
	private String createDate;
	private String creatorId;
	private String creatorImg;
	private String nickname;
	private String userName;
	/**
	 * Stored as a String, so the "0" mark is text, not a number.
	 */
	private String isPrivate;
	/**
	 * A String like isPrivate; callers that need arithmetic must parse it themselves.
	 */
	private String replycount;
	/**
	 * An int, 0 until set, unlike the String counts beside it.
	 */
	private int pageCount;
	private String msgStatus;
	private String msgtype;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getCreatorImg() {
		return creatorImg;
	}

	public void setCreatorImg(String creatorImg) {
		this.creatorImg = creatorImg;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIsPrivate() {
		return isPrivate;
	}

	public void setIsPrivate(String isPrivate) {
		this.isPrivate = isPrivate;
	}

	public String getReplycount() {
		return replycount;
	}

	public void setReplycount(String replycount) {
		this.replycount = replycount;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setMsgStatus(String msgStatus) {
		this.msgStatus = msgStatus;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}
}
