/*
 * Serializable set of per-user visibility and notification settings keyed by id. Each setting is a
 * private int reached through a plain getter and setter, so callers decide what each value means.
 * Fields default to 0 until set.
 */
package com.ralnenix.data;

import java.io.Serializable;

public class UserAuthSettingInfo implements Serializable {
	/**
	 * Fixed stream version: serialized settings load only against a class declaring this same
	 * value.
	 */
	private static final long serialVersionUID = 193235479L;

	private String id;
	/**
	 * Each setting is an int that stays 0 until set; this class gives no meaning to particular
	 * values and checks no range.
	 */
	private int userinfo;// 基本信息
	private int hobby;// 兴趣爱好享
	private int originallist;// 原创列表
	private int moodlist;// 心情列表
	private int musiclist;// 歌单列表
	private int leavewordlist;// 给你留言
	private int logonnotify;// 登录提示
	private int foodmark;// 口味标签

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(int userinfo) {
		this.userinfo = userinfo;
	}

	public int getHobby() {
		return hobby;
	}

	public void setHobby(int hobby) {
		this.hobby = hobby;
	}

	public int getOriginallist() {
		return originallist;
	}

	public void setOriginallist(int originallist) {
		this.originallist = originallist;
	}

	public int getMoodlist() {
		return moodlist;
	}

	public void setMoodlist(int moodlist) {
		this.moodlist = moodlist;
	}

	public int getMusiclist() {
		return musiclist;
	}

	public void setMusiclist(int musiclist) {
		this.musiclist = musiclist;
	}

	public int getLeavewordlist() {
		return leavewordlist;
	}

	public void setLeavewordlist(int leavewordlist) {
		this.leavewordlist = leavewordlist;
	}

	public int getLogonnotify() {
		return logonnotify;
	}

	public void setLogonnotify(int logonnotify) {
		this.logonnotify = logonnotify;
	}

	public int getFoodmark() {
		return foodmark;
	}

	public void setFoodmark(int foodmark) {
		this.foodmark = foodmark;
	}

	/**
	 * Static accessor for the stream version constant; it touches no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
