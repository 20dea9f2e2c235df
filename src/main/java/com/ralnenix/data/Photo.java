/*
 * Carries one album photo; only id and imageUrl have getters, while the other fields can be set
 * but not read back from outside. Being Serializable, every field here goes along when the photo
 * is passed on.
 */
package com.ralnenix.data;

import java.io.Serializable;

/**
 * A photo of an album. Serializable: it is handed to the photo screen as an intent extra.
 */
public class Photo implements Serializable {
	/**
	 * Fixed so Java serialization does not derive a version from the class shape; a change to the
	 * fields keeps the same id unless this is raised.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int albumId;
	private String albumName;
	private String imageUrl;
	private String des;
	private String createTime;
	private String userId;
	private int vote;
	private int commentCount;
	private String page;
	private int pagecount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setVote(int vote) {
		this.vote = vote;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}
}
