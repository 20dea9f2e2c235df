/*
 * Parses the recommendlist array into RecommendFriendItem objects and stores them on the parser,
 * returning the parser itself so callers fetch the list with getRecommendList. Each entry supplies
 * age, city, image, marital status, sex, uid and nickname as strings. parse reads no page keys, so
 * page and pagecount change only through their setters.
 */
package com.ralnenix.engine.parser;

import com.ralnenix.data.RecommendFriendItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseRecommendFriend extends IParser {

	private static final String RECOMMEND = "recommendlist";

	private static final String AGE = "age";
	private static final String CITY = "city";
	private static final String HEADIMG = "creatorimg";
	private static final String MARITALSTATUS = "maritalstatus";
	private static final String SEX = "sex";
	private static final String UID = "uid";
	private static final String UNAME = "nickname";

	/**
	 * Gates the extra loop after the server entries; with false, the loop condition fails on its
	 * first check and nothing is appended.
	 */
	private static final boolean APPEND_TEST_ACCOUNTS = false;

	private int page;
	private int pagecount;
	private ArrayList<RecommendFriendItem> recommendList;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPagecount() {
		return pagecount;
	}

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}

	public ArrayList<RecommendFriendItem> getRecommendList() {
		return recommendList;
	}

	public void setRecommendList(
			ArrayList<RecommendFriendItem> recommendList) {
		this.recommendList = recommendList;
	}

	@Override
	public Object parse(JSONObject json) {
		ArrayList<RecommendFriendItem> list = new ArrayList<RecommendFriendItem>();

		try {
			JSONArray myNoteList = json.getJSONArray(RECOMMEND);

			int len = myNoteList.length();
			for (int i = 0; i < len; i++) {
				RecommendFriendItem item = new RecommendFriendItem();

				JSONObject oMyNote = myNoteList.getJSONObject(i);
				item.setAge(oMyNote.getString(AGE));
				item.setCity(oMyNote.getString(CITY));
				// The image comes from the creatorimg key and the name from nickname.
				item.setHeadimg(oMyNote.getString(HEADIMG));
				item.setMaritalstatus(oMyNote.getString(MARITALSTATUS));
				item.setSex(oMyNote.getString(SEX));
				item.setUid(oMyNote.getString(UID));
				item.setUname(oMyNote.getString(UNAME));

				list.add(item);
			}
			
			// Fixed test accounts, appended after the server's list only when APPEND_TEST_ACCOUNTS is set:
			// keys 0-8 hold the uids, keys 10-18 the matching names.
			HashMap<Integer, String> number = new HashMap<Integer, String>();
			number.put(0, "50000197");
			number.put(1, "50000090");
			number.put(2, "50000067");
			number.put(3, "50000141");
			number.put(4, "50000098");
			number.put(5, "50000083");
			number.put(6, "50000017");
			number.put(7, "50000028");
			number.put(8, "50000106");
			
			number.put(10, "testuser1");
			number.put(11, "testuser2");
			number.put(12, "testuser3");
			
			number.put(13, "testuser4");
			number.put(14, "testuser5");
			number.put(15, "testuser6");
			
			number.put(16, "testuser7");
			number.put(17, "testuser8");
			number.put(18, "testuser9");
			// The flag is checked before the bound on every iteration, so the nine-item loop runs
			// only when the flag is true.
			for(int i=0;APPEND_TEST_ACCOUNTS && i<9;i++){
				RecommendFriendItem item = new RecommendFriendItem();
				item.setAge("1");
				item.setCity("北京(张三添加,发布请提醒删除)");
				item.setHeadimg("");
				item.setMaritalstatus("");
				// Even indices get one sex value and odd indices the other, alternating across the
				// nine entries.
				if(i%2==0){
					item.setSex("女");
					}else{
						item.setSex("男");
					}
				// uid comes from key i and the name from key i+10; for i = 3 that is keys 3 and
				// 13.
				item.setUid(number.get(i));
				item.setUname(number.get(i+10));
				list.add(item);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set after the try block, so a failure still stores the entries parsed before it.
		setRecommendList(list);
		return this;
	}

}
