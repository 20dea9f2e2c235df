/*
 * Returns comment items for display. Each getData call rebuilds commentsItemList with two fixed
 * entries from getDummyData, numbered 0 and 1 in user name and content and sharing one date and
 * avatar URL.
 */
package com.ralnenix.engine;

import com.ralnenix.data.CommentsItem;

import java.util.ArrayList;

public class CommentsEngine {

	private ArrayList<CommentsItem> commentsItemList;
	
	private ArrayList<CommentsItem> getDummyData(){
		CommentsItem item = null;
		ArrayList<CommentsItem> listData = new ArrayList<CommentsItem>();
		for(int i=0; i<2; i++){
			item = new CommentsItem();
			item.setUname("测试用户"+i);
			item.setContent("就喜欢你那么自信"+i);
			item.setCreatedate("9月21日  08:18:27");
			item.setUheadimg("http://assets.example/static/image/common/logo.png");
			listData.add(item);
		}
		return listData;
	}
	
	public ArrayList<CommentsItem> getData(){
		commentsItemList = getDummyData();
		return commentsItemList;
	}
}
