/*
 * Holds one item record as string fields with a separately stored Bitmap, reached through one
 * getter and setter pair per field.
 */
package com.ralnenix.model;

import android.graphics.Bitmap;

/**
 * All fields are package-private, so code outside com.ralnenix.model reaches them only through
 * these getters and setters. Setters store the value as given, with no null or format check.
 */
public class JVGroupModel {
	/**
	 * Every String field starts as null and stays so until its setter runs.
	 */
	String group_id;
	/**
	 * Prices, stock and counts are kept as strings, so any arithmetic needs the caller to parse
	 * them first.
	 */
	String activity_price;
	String category_id;
	String child_category;
	String city;
	String current_stock;
	String discount;
	String exist_hold_stock;
	String is_lock;
	String item_desc;
	String item_guarantee;
	String item_id;
	String item_status;
	/**
	 * Stored as given; nothing here fetches or checks it.
	 */
	String item_url;
	String long_name;
	String original_price;
	String parent_category;
	String pay_postage;
	/**
	 * Both picture strings are independent of pic_bitmap; setting either does not load or clear
	 * the Bitmap.
	 */
	String pic_url;
	String pic_url_from_ic;
	String platform_id;
	/**
	 * Seller fields, like the rest, are plain strings with no link to each other.
	 */
	String seller_credit;
	String seller_id;

	String seller_nick;
	String shop_type;
	String short_name;
	String sold_count;

	/**
	 * Set only through setPic_bitmap; null until then.
	 */
	Bitmap pic_bitmap;

	/**
	 * Returns null until setPic_bitmap has been called.
	 */
	public Bitmap getPic_bitmap() {
		return pic_bitmap;
	}

	public void setPic_bitmap(Bitmap pic_bitmap) {
		this.pic_bitmap = pic_bitmap;
	}

	/**
	 * Returns null until setGroup_id has been called.
	 */
	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getActivity_price() {
		return activity_price;
	}

	public void setActivity_price(String activity_price) {
		this.activity_price = activity_price;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getChild_category() {
		return child_category;
	}

	public void setChild_category(String child_category) {
		this.child_category = child_category;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCurrent_stock() {
		return current_stock;
	}

	public void setCurrent_stock(String current_stock) {
		this.current_stock = current_stock;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getExist_hold_stock() {
		return exist_hold_stock;
	}

	public void setExist_hold_stock(String exist_hold_stock) {
		this.exist_hold_stock = exist_hold_stock;
	}

	public String getIs_lock() {
		return is_lock;
	}

	public void setIs_lock(String is_lock) {
		this.is_lock = is_lock;
	}

	public String getItem_desc() {
		return item_desc;
	}

	public void setItem_desc(String item_desc) {
		this.item_desc = item_desc;
	}

	public String getItem_guarantee() {
		return item_guarantee;
	}

	public void setItem_guarantee(String item_guarantee) {
		this.item_guarantee = item_guarantee;
	}

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getItem_status() {
		return item_status;
	}

	public void setItem_status(String item_status) {
		this.item_status = item_status;
	}

	public String getItem_url() {
		return item_url;
	}

	public void setItem_url(String item_url) {
		this.item_url = item_url;
	}

	public String getLong_name() {
		return long_name;
	}

	public void setLong_name(String long_name) {
		this.long_name = long_name;
	}

	public String getOriginal_price() {
		return original_price;
	}

	public void setOriginal_price(String original_price) {
		this.original_price = original_price;
	}

	public String getParent_category() {
		return parent_category;
	}

	public void setParent_category(String parent_category) {
		this.parent_category = parent_category;
	}

	public String getPay_postage() {
		return pay_postage;
	}

	public void setPay_postage(String pay_postage) {
		this.pay_postage = pay_postage;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getPic_url_from_ic() {
		return pic_url_from_ic;
	}

	public void setPic_url_from_ic(String pic_url_from_ic) {
		this.pic_url_from_ic = pic_url_from_ic;
	}

	public String getPlatform_id() {
		return platform_id;
	}

	public void setPlatform_id(String platform_id) {
		this.platform_id = platform_id;
	}

	public String getSeller_credit() {
		return seller_credit;
	}

	public void setSeller_credit(String seller_credit) {
		this.seller_credit = seller_credit;
	}

	public String getSeller_id() {
		return seller_id;
	}

	public void setSeller_id(String seller_id) {
		this.seller_id = seller_id;
	}

	public String getSeller_nick() {
		return seller_nick;
	}

	public void setSeller_nick(String seller_nick) {
		this.seller_nick = seller_nick;
	}

	public String getShop_type() {
		return shop_type;
	}

	public void setShop_type(String shop_type) {
		this.shop_type = shop_type;
	}

	public String getShort_name() {
		return short_name;
	}

	public void setShort_name(String short_name) {
		this.short_name = short_name;
	}

	public String getSold_count() {
		return sold_count;
	}

	/**
	 * Stores the count string as given; no numeric check.
	 */
	public void setSold_count(String sold_count) {
		this.sold_count = sold_count;
	}

}
