/*
 * Holds one tip's content, name, id, picture string and an optional loaded Bitmap.
 */
package com.ralnenix.model;

import android.graphics.Bitmap;

public class JiePangTipModel {
	
	public String content;
	public String name;
	public String id;
	public String picUrl;
	public Bitmap pic;
}
