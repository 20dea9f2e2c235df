/*
 * Holds one bulletin's fields, with both an image string and a Bitmap.
 */
package com.ralnenix.model;

import android.graphics.Bitmap;

public class BulletinModel {
	public int id;
	public String title;
	public String summary;
	public String image;
	public String posttime;
	/**
	 * Stays null until a caller assigns a decoded image; nothing links it to image.
	 */
	public Bitmap img;
}
