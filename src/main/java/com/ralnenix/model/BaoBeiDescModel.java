/*
 * Plain holder for one listed shop item: a parser fills it through the setters, and list screens
 * read back the id, title, price, picture, link, location, seller nick, score and volume through
 * getters. Every value is kept as the API's string, so price, score and volume must be parsed
 * before any arithmetic, and any field not set stays null.
 */
package com.ralnenix.model;

import android.graphics.Bitmap;

/**
 * A shop item as the shop API lists it. All values are the API's strings; pic_bitmap is the loaded
 * picture.
 */
public class BaoBeiDescModel {
	private String id;
	private String title;
	private String price;
	private String pic_url;
	/**
	 * Null until setPic_bitmap is called, so a view must allow for an item whose picture is not
	 * loaded yet.
	 */
	private Bitmap pic_bitmap;
	private String click_url;
	private String location;
	private String nick;
	private String score;
	private String volume;
	private String cid;
	private String delist_time;
	private String post_fee;
	private String type;
	private String commission;
	private String commission_num;
	private String commission_rate;
	private String commission_volume;
	private String seller_credit_score;
	private String shop_click_url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPic_url() {
		return pic_url;
	}

	/**
	 * Setting a new pic_url leaves pic_bitmap as it was; only the caller keeps the two in step.
	 */
	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public Bitmap getPic_bitmap() {
		return pic_bitmap;
	}

	public void setPic_bitmap(Bitmap pic_bitmap) {
		this.pic_bitmap = pic_bitmap;
	}

	public String getClick_url() {
		return click_url;
	}

	public void setClick_url(String click_url) {
		this.click_url = click_url;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	/**
	 * Fields from cid down have setters but no getters, so their values are stored but no method
	 * of this class reads them back.
	 */
	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setDelist_time(String delist_time) {
		this.delist_time = delist_time;
	}

	public void setPost_fee(String post_fee) {
		this.post_fee = post_fee;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCommission(String commission) {
		this.commission = commission;
	}

	public void setCommission_num(String commission_num) {
		this.commission_num = commission_num;
	}

	public void setCommission_rate(String commission_rate) {
		this.commission_rate = commission_rate;
	}

	public void setCommission_volume(String commission_volume) {
		this.commission_volume = commission_volume;
	}

	public void setSeller_credit_score(String seller_credit_score) {
		this.seller_credit_score = seller_credit_score;
	}

	public void setShop_click_url(String shop_click_url) {
		this.shop_click_url = shop_click_url;
	}
}
