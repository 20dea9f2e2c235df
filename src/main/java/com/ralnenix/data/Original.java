/*
 * Serializable record for one original audio post. It holds the poster's ID, name and head image,
 * the title, audio name and URL, text content, counts, and links to the source and original
 * author. It also carries track details such as artist, album and time. Each field has one getter
 * and setter, except id, which has two setters, setid and setId, that assign the same field.
 * Values are stored as given with no checks; counts are strings, and pageCount is an int that
 * starts at 0.
 */
package com.ralnenix.data;

import java.io.Serializable;

public class Original implements Serializable {
	private static final long serialVersionUID = -5638780095713016439L;

	private String id;
	private String uid;
	private String userName;
	private String uheadimg;
	private String title;
	private String audioname;
	private String content;
	private String audiourl;
	/**
	 * The download count is kept as text, so callers parse it and must handle null.
	 */
	private String downloadCount;
	private String sourceId;
	private String reproduceTimes; // 被转次数
	private String createDate;
	private String imageUrl;
	private String commentTimes;
	private String reproduceFrom;
	private String originalID;
	private String originalName;
	/**
	 * The only numeric field here; it defaults to 0 when no setter is called.
	 */
	private int pageCount;
	/**
	 * Kept separate from id; nothing in this class links the two values.
	 */
	private String oldId;
	private String artist;
	/**
	 * Track time is stored as text, with no format or unit imposed here.
	 */
	private String time;
	private String album;
	private String author;

	public String getId() {
		return id;
	}

	/**
	 * Lowercase setter for id; it has the same effect as setId further down, so either name
	 * updates the one field.
	 */
	public void setid(String id) {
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

	public String getUheadimg() {
		return uheadimg;
	}

	public void setUheadimg(String uheadimg) {
		this.uheadimg = uheadimg;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAudioname() {
		return audioname;
	}

	public void setAudioname(String audioname) {
		this.audioname = audioname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAudiourl() {
		return audiourl;
	}

	public void setAudiourl(String audiourl) {
		this.audiourl = audiourl;
	}

	public String getDownloadCount() {
		return downloadCount;
	}

	public void setDownloadCount(String downloadCount) {
		this.downloadCount = downloadCount;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getReproduceTimes() {
		return reproduceTimes;
	}

	public void setReproduceTimes(String reproduceTimes) {
		this.reproduceTimes = reproduceTimes;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getCommentTimes() {
		return commentTimes;
	}

	public void setCommentTimes(String commentTimes) {
		this.commentTimes = commentTimes;
	}

	public String getReproduceFrom() {
		return reproduceFrom;
	}

	public void setReproduceFrom(String reproduceFrom) {
		this.reproduceFrom = reproduceFrom;
	}

	public String getOriginalID() {
		return originalID;
	}

	/**
	 * The parameter is named originalId, but it is stored into originalID.
	 */
	public void setOriginalID(String originalId) {
		this.originalID = originalId;
	}

	public String getOriginalName() {
		return originalName;
	}

	/**
	 * The parameter orgnlName is stored into originalName.
	 */
	public void setOriginalName(String orgnlName) {
		this.originalName = orgnlName;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public String getOldId() {
		return oldId;
	}

	public void setOldId(String oldId) {
		this.oldId = oldId;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * Static accessor for the shared stream version constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Assigns id exactly as setid does, so the last of the two calls wins.
	 */
	public void setId(String id) {
		this.id = id;
	}

}
