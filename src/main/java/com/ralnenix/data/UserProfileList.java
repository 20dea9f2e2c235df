/*
 * Holds one list entry; the private fields go through getters and setters with no checks, and the
 * five public fields are read and written directly. type records which list the entry came from
 * and is null until setType is called. The counts are Strings, while pageCount is the only int
 * field.
 */
package com.ralnenix.data;

/**
 * An entry of a user's mood, original or music list (type). The public fields are the mood's image
 * and music parts.
 */
public class UserProfileList {
	/** The list an entry comes from; its lower-case name is the reply's array key. */
	public enum ProfileType { MOODLIST, MUSICLIST, ORIGINALLIST }

	/**
	 * Public and without accessors, so any code holding the entry can change it directly.
	 */
	public String downTime;
	public String imageUrl;
	public String musicInfo;
	/**
	 * false by default, and not tied to imageUrl: setting imageUrl does not set it.
	 */
	public boolean hasImage;
	/**
	 * Likewise false by default and set apart from musicInfo.
	 */
	public boolean hasMusic;
	/**
	 * A switch on a null type throws NullPointerException, so it must be set before being switched
	 * on.
	 */
	private ProfileType type;
	private String id;
	private String uid;
	private String userName;
	private String title;
	private String content;
	private String createDate;
	private String headURL;
	/**
	 * sourceId/sourceName and originalID/originalName are pairs kept apart; nothing here keeps
	 * each pair matching.
	 */
	private String sourceId;
	private String sourceName;
	private String originalID;
	private String originalName;
	/**
	 * The counts are Strings; callers must parse them to compare or add.
	 */
	private String viewCount;
	private String commentCount;
	private String reprintedCount;
	private String downCount;
	/**
	 * An int, 0 until set.
	 */
	private int pageCount;

	public ProfileType getType() {
		return type;
	}

	public void setType(ProfileType type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getHeadURL() {
		return headURL;
	}

	public void setHeadURL(String headURL) {
		this.headURL = headURL;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getOriginalID() {
		return originalID;
	}

	public void setOriginalID(String originalID) {
		this.originalID = originalID;
	}

	public String getOriginalName() {
		return originalName;
	}

	public void setOriginalName(String originalName) {
		this.originalName = originalName;
	}

	public String getViewCount() {
		return viewCount;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getReprintedCount() {
		return reprintedCount;
	}

	public void setReprintedCount(String reprintedCount) {
		this.reprintedCount = reprintedCount;
	}

	public String getDownCount() {
		return downCount;
	}

	public void setDownCount(String downCount) {
		this.downCount = downCount;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
