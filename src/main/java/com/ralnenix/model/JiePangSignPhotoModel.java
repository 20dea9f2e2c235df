/*
 * Holds a sign photo record: public content bytes and tip, plus package-private name, URLs and
 * Bitmaps behind getters and setters.
 */
package com.ralnenix.model;

import android.graphics.Bitmap;

public class JiePangSignPhotoModel {
	
	String  name;
	/**
	 * Public with no accessor, like tip, so callers read and write it directly.
	 */
	public byte[]  content;
	public String  tip;
	String  userImgUrl;
	String  photoUrl;	
	/**
	 * Both Bitmaps are set separately from their URL fields; setting a URL does not load an image.
	 */
	Bitmap  userImg;
	Bitmap  photo;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUserImgUrl() {
		return userImgUrl;
	}
	public void setUserImgUrl(String userImgUrl) {
		this.userImgUrl = userImgUrl;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public Bitmap getUserImg() {
		return userImg;
	}
	public void setUserImg(Bitmap userImg) {
		this.userImg = userImg;
	}
	public Bitmap getPhoto() {
		return photo;
	}
	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}
	

	
	
}
