/*
 * Serializable playlist record: header fields, counts kept as strings, and a list of AudioModel
 * tracks assigned by callers.
 */
package com.ralnenix.data;

import com.ralnenix.model.AudioModel;

import java.io.Serializable;
import java.util.ArrayList;

public class MusicList implements Serializable {
	private static final long serialVersionUID = -5638780095713016439L;

	public String id;
	public String userName;
	public String userID;
	public int pageCount;
	public String title;
	public String description;
	public String createDate;
	public String originalID;
	public String originalName;
	public String reproduceFromID;
	public String reproduceFrom;
	/**
	 * Null until a caller assigns a list; no empty list is created here.
	 */
	public ArrayList<AudioModel> songs; // 歌单
	public String reproduceTimes; // 被转载次数
	public String commentTimes; // 被评论次数
	public String downloadTimes; // 被下载次数
	public String downloadUrl; // 打包下载地址
	public String imageUrl;
}
