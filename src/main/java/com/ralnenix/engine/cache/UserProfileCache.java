/*
 * Holds references to one image view and four text views, together with a list-view position, in a
 * plain holder that only stores and returns them through getters and setters.
 */
package com.ralnenix.engine.cache;

import android.widget.ImageView;
import android.widget.TextView;

public class UserProfileCache {
	private ImageView header;
	private TextView userName;
	private TextView title;
	private TextView extraInfo;
	/**
	 * List-view position these views are paired with; as an int it reads 0 until it is set.
	 */
	private int positionOfListView;
	/**
	 * Text view for comments, kept with the other views of the same position.
	 */
	private TextView comments;
	public ImageView getHeader() {
		return header;
	}
	public void setHeader(ImageView header) {
		this.header = header;
	}
	public TextView getUserName() {
		return userName;
	}
	public void setUserName(TextView userName) {
		this.userName = userName;
	}
	public TextView getTitle() {
		return title;
	}
	public void setTitle(TextView title) {
		this.title = title;
	}
	public TextView getExtraInfo() {
		return extraInfo;
	}
	public void setExtraInfo(TextView extraInfo) {
		this.extraInfo = extraInfo;
	}
	public int getPositionOfListView() {
		return positionOfListView;
	}
	public void setPositionOfListView(int positionOfListView) {
		this.positionOfListView = positionOfListView;
	}
	public TextView getComments() {
		return comments;
	}
	public void setComments(TextView comments) {
		this.comments = comments;
	}

}
