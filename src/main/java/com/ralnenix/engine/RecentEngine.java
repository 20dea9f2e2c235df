/*
 * Keeps the mood feed that is shown page by page, together with the viewer's basic info.
 */
package com.ralnenix.engine;

import com.ralnenix.data.Mood;
import com.ralnenix.data.MyBasicInfo;

import java.util.ArrayList;

/**
 * 
 * @Description: 动态数据逻辑处理类
 */
public class RecentEngine {

	
	private ArrayList<Mood> moodList;

	
	private MyBasicInfo userInfo;

	
	public ArrayList<Mood> getMoodList() {
		return moodList;
	}

	
	public void setMoodList(ArrayList<Mood> moodList) {
		this.moodList = moodList;
	}

	/** 追加一页动态; 列表为空时新建 */
	public void addMoodList(ArrayList<Mood> list) {
		// The list is created on the first page; after that, pages are appended to whatever list
		// setMoodList stored, which is the caller's own object.
		if (moodList == null) {
			moodList = new ArrayList<Mood>();
		}
		moodList.addAll(list);
	}

	
	public void setUserInfo(MyBasicInfo userInfo) {
		this.userInfo = userInfo;
	}
	
}
