/*
 * Supplies a fixed list of 15 sample Information records and fetches nothing. Each getData call
 * rebuilds the list and keeps it in the field. Even indexes are marked private "1" and odd ones
 * "0".
 */
package com.ralnenix.engine;

import com.ralnenix.data.Information;

import java.util.ArrayList;

public class InformationEngine {
	private ArrayList<Information> informationList;
	
	public InformationEngine(){
		
	}
	private ArrayList<Information> getDummyData(){
		ArrayList<Information> infoltis = new ArrayList<Information>();
		// User names run from index 0 to 14.
		for(int i=0;i<15;i++){
			Information info = new Information();
			info.setCreatorImg("http://images.example/static/image/common/logo.png");
			info.setCreateDate("2001/03/05 12:20:30");
			info.setUserName("测试用户"+i);
			info.setContent("Description CCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCC");
			info.setIsPrivate("0");
			if(i%2==0){
				info.setIsPrivate("1");
			}
			infoltis.add(info);
		}
		return infoltis;
	}
	public ArrayList<Information> getData(){
		informationList=getDummyData();
	    return informationList;
	}
}
