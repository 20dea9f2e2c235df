/*
 * Holds one reply's ids, user, text, time and image string with an optional Bitmap.
 */
package com.ralnenix.model;

import android.graphics.Bitmap;

public class ReplyModel {
	public String id;
	public String commentid;
	public String userid;
	public String username;
	public String text;
	public String time;
	public String imageUrl;
	public Bitmap image;
}
