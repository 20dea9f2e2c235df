/*
 * Holds a user's counters, keyed by uid: attention, fans, moods, originals, music lists, messages,
 * comments and album pictures. Each is a String with a plain getter and setter and starts as null.
 * Unlike most classes in this package, it does not implement Serializable.
 */
package com.ralnenix.data;

public class UserExtraCount {
	/**
	 * Identifies which user these counts belong to; nothing checks it against the counts.
	 */
	private String uid;
	/**
	 * Counts are strings, so callers need Integer.parseInt or similar and must treat null as unset
	 * rather than zero.
	 */
	private String attentionNum;
	private String fansNum;
	private String moodNum;
	private String originalNum;
	private String musicListNum;
	private String messagesNum;
	private String commentsNum;
	private String albumPicNum;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAttentionNum() {
		return attentionNum;
	}

	public void setAttentionNum(String attentionNum) {
		this.attentionNum = attentionNum;
	}

	public String getFansNum() {
		return fansNum;
	}

	public void setFansNum(String fansNum) {
		this.fansNum = fansNum;
	}

	public String getMoodNum() {
		return moodNum;
	}

	public void setMoodNum(String moodNum) {
		this.moodNum = moodNum;
	}

	public String getOriginalNum() {
		return originalNum;
	}

	public void setOriginalNum(String originalNum) {
		this.originalNum = originalNum;
	}

	public String getMusicListNum() {
		return musicListNum;
	}

	public void setMusicListNum(String musicListNum) {
		this.musicListNum = musicListNum;
	}

	public String getMessagesNum() {
		return messagesNum;
	}

	public void setMessagesNum(String messagesNum) {
		this.messagesNum = messagesNum;
	}

	public String getCommentsNum() {
		return commentsNum;
	}

	public void setCommentsNum(String commentsNum) {
		this.commentsNum = commentsNum;
	}

    /**
     * The album picture count uses the same plain setter and getter pattern, stored as given.
     */
    public void setAlbumPicNum(String albumPicNum) {
        this.albumPicNum = albumPicNum;
    }

    public String getAlbumPicNum() {
        return albumPicNum;
    }
}
