package com.ralnenix.model;

import android.graphics.Bitmap;

/**
 * A cover picture: its url, the downloaded bytes and the decoded image.
 */
public class CoverModel {
	public String url;
	public byte[] content;
	public Bitmap img;
}
