/*
 * Holds references to one image view, two text views and a button, together with a list-view
 * position. It only stores and returns them through getters and setters and does no work of its
 * own.
 */
package com.ralnenix.engine.cache;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class UserConcernCache {
	
	private ImageView header;
	private TextView nickname;
	private TextView uid;
	private Button concertButton;
	/**
	 * List-view position these views are paired with; as an int it reads 0 until it is set.
	 */
	private int positionOfListView;
	public TextView getUid() {
		return uid;
	}
	public void setUid(TextView uid) {
		this.uid = uid;
	}
	public ImageView getHeader() {
		return header;
	}
	public void setHeader(ImageView header) {
		this.header = header;
	}
	public TextView getNickname() {
		return nickname;
	}
	public void setNickname(TextView nickname) {
		this.nickname = nickname;
	}
	public Button getConcertButton() {
		return concertButton;
	}
	public void setConcertButton(Button concertButton) {
		this.concertButton = concertButton;
	}
	public int getPositionOfListView() {
		return positionOfListView;
	}
	public void setPositionOfListView(int positionOfListView) {
		this.positionOfListView = positionOfListView;
	}

}
