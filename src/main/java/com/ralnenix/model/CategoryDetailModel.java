package com.ralnenix.model;

/**
 * The detail page of a category (artist, album): text, icon, covers and comment count.
 */
public class CategoryDetailModel {
	public String id;
	public String name;
	public int type;
	public String commentId;
	public int commentNumber;
	public String detailText;
	public String detialTextMore;
	public String iconUrl;
	public String[] coversId;
	public String[] coversText;
	public String[] coversUrl;
}
