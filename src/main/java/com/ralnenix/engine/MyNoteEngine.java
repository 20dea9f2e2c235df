/*
 * Holds a list of Information messages; getMsgList returns null until setMsgList has been called.
 */
package com.ralnenix.engine;

import com.ralnenix.data.Information;

import java.util.ArrayList;

/**
 * 
 * @Description: 消息数据逻辑处理类
 */
public class MyNoteEngine {

	
	private ArrayList<Information> msgList;

	
	public ArrayList<Information> getMsgList() {
		return msgList;
	}

	
	public void setMsgList(ArrayList<Information> msgList) {
		this.msgList = msgList;
	}
	
}
