/*
 * Holds one comment's text, author fields, counts and an optional loaded author Bitmap.
 */
package com.ralnenix.model;

import android.graphics.Bitmap;

public class CommentModel {
	
	public String id;
	public String authorId;
	public String authorName;
	public String text;
	public String time;
	public String authorPhotoUrl;
	/**
	 * Set separately from authorPhotoUrl; null until assigned.
	 */
	public Bitmap authorPhoto;
	public int readCount;
	public int replyCount;
	public boolean isSpace;
	public int type;
	

}
