/*
 * Holds one poster set: a numeric id, big and small image strings, a decoded Bitmap for the list
 * item, and the server's channel, hit count, timestamps, titles, tags and weight as given. Each
 * setter stores its argument as is, with no checks or conversion.
 */
package com.ralnenix.model;

import android.graphics.Bitmap;

/**
 * A poster set of the posters screen: its images and the server's descriptive fields.
 */
public class PostersModel {
	private int id;
	private String bigImage;
	/**
	 * Unlike the two image strings, this is a decoded Bitmap, and the setter keeps the reference
	 * it is given.
	 */
	private Bitmap itemImage;
	private String smallImage;
	private int channel_id;
	private int hits;
	private String create;
	private String modified;
	private String title;
	private String short_title;
	private String tags;
	/**
	 * Stored as a String; nothing here parses it into a number.
	 */
	private String weight;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBigImage() {
		return bigImage;
	}

	public void setBigImage(String bigImage) {
		this.bigImage = bigImage;
	}

	public Bitmap getItemImage() {
		return itemImage;
	}

	public void setItemImage(Bitmap itemImage) {
		this.itemImage = itemImage;
	}

	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}

	public void setChannel_id(int channel_id) {
		this.channel_id = channel_id;
	}

	public void setHits(int hits) {
		this.hits = hits;
	}

	public void setCreate(String create) {
		this.create = create;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShort_title(String short_title) {
		this.short_title = short_title;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}
}
