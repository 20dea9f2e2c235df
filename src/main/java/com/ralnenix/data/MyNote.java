/*
 * Serializable record for one note: message ID, text, creator ID, name and image, creation date
 * and a privacy flag. All fields except pageCount are private and reached through plain getters
 * and setters, and values are stored as given.
 */
package com.ralnenix.data;

import java.io.Serializable;

public class MyNote implements Serializable {
	private static final long serialVersionUID = -5638780095713016439L;
	
	private String msgId;
	private String noteContent;
	private String creatorId;
	private String createUserName;
	private String creatorImg;
	private String createDate;
	/**
	 * The privacy flag is a string; this class attaches no meaning to its values.
	 */
	private String isPrivate;
	/**
	 * Public, unlike the other fields, so it is read and written directly without accessors; it
	 * defaults to 0.
	 */
	public int pageCount;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getNoteContent() {
		return noteContent;
	}

	public void setNoteContent(String noteContent) {
		this.noteContent = noteContent;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getCreatorImg() {
		return creatorImg;
	}

	public void setCreatorImg(String creatorImg) {
		this.creatorImg = creatorImg;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getIsPrivate() {
		return isPrivate;
	}

	public void setIsPrivate(String isPrivate) {
		this.isPrivate = isPrivate;
	}

}
