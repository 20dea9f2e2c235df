/*
 * Serializable record for one mood post, read and written through its public fields; dates and
 * counts are kept as strings with no checks.
 */
package com.ralnenix.data;

import java.io.Serializable;

public class Mood implements Serializable {
	private static final long serialVersionUID = 340477948589817177L;

	public String title;
	public String userID;
	public String description;
	public boolean hasMusic;
	public boolean hasImage;
	public String musicInfo;
	public String imageUrl;
	public String headUrl;
	public String originalID;
	public String originalName;
	public String reproduceTimes;
	public String createDate;
	/**
	 * Starts as "~" rather than null, so this field has text until a caller overwrites it.
	 */
	public String downTime = "~";
	public String moodID;
	public String reproduceFrom;
	public String reproduceFromID;
	public String commentTimes;
	public String userName;
	public String browseTimes;
	public int pageCount;
}
