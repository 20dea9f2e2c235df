/*
 * Holds one channel poster: its id, description, short title, picture address with the decoded
 * picture, and the shop items it leads to, all null until set.
 */
package com.ralnenix.model;

import android.graphics.Bitmap;
import java.util.ArrayList;

/**
 * A poster of a channel: its picture and the shop items it shows.
 */
public class PosterModel {
	private String id;
	private String desc;
	private String imgUrl;
	private String short_title;
	private Bitmap img;
	private ArrayList<BaoBeiDescModel> bbs;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getShort_title() {
		return short_title;
	}

	public void setShort_title(String short_title) {
		this.short_title = short_title;
	}

	public Bitmap getImg() {
		return img;
	}

	public void setImg(Bitmap img) {
		this.img = img;
	}

	public ArrayList<BaoBeiDescModel> getBbs() {
		return bbs;
	}

	/**
	 * The list is kept by reference, so getBbs returns that same list and any changes to it show
	 * through.
	 */
	public void setBbs(ArrayList<BaoBeiDescModel> bbs) {
		this.bbs = bbs;
	}
}
