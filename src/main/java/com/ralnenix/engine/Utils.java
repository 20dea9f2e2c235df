/*
 * Static helpers for the space screens and music data. Paths are trimmed to their last two
 * segments, and AudioModel is converted to and from org.json. Page counts are computed, and the
 * network state is checked. The navigation methods rebuild the screen stack held by
 * SpaceActivity.dcEngine using the spaces in AdminData. isHavebeenIntoMySpace is set by
 * intoMySpace and later decides where intoOtherUserSpace unwinds to.
 */
package com.ralnenix.engine;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ralnenix.common.AdminData;
import com.ralnenix.dc.Space_BaseDC;
import com.ralnenix.manager.CommonManager;
import com.ralnenix.manager.MySpaceManager;
import com.ralnenix.model.AudioModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.SpaceActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	/**
	 * Keys shared by the writers and readers below so they round-trip; artistid and albumid are
	 * written but never read back.
	 */
	private static final String MUSICLIST = "musicList";
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String ARTIST = "artist";
	private static final String ARTISTID = "artistid";
	private static final String ALBUM = "album";
	private static final String ALBUMID = "albumid";
	private static final String TYPE = "type";
	
	
    /**
     * 是否进入过我的空间
     */
	public static boolean isHavebeenIntoMySpace = false;
	
	/**
	 * 从绝对地址获取相对路径
	 * @param url 放入的地址；
	 * @return 获取到的相对地址，url为null时返回空字符串
	 */
	public static String getRelativePath(String url)
	{
		// Keeps the last two segments, e.g. "a/b/c.mp3" gives "b/c.mp3"; with two parts or fewer
		// the input is returned unchanged.
		String ret = "";

		if (url != null) {
			String[] arrayStr = url.split("/");

			int len = arrayStr.length;

			if (len > 2) {
				ret = arrayStr[len - 2] + "/" + arrayStr[len - 1];
			} else {
				ret = url;
			}
		}
		return ret;
	}
	
	public static JSONObject convertToJson(AudioModel audio)
	{
		// A JSONException is only printed, so the object may come back partly filled.
		JSONObject info = new JSONObject();
		
		try {
			info.put(ID, audio.id);
			info.put(NAME, audio.name);
			info.put(ARTIST, audio.artist);
			info.put(ARTISTID, 1);
			info.put(ALBUM, audio.album);
			info.put(ALBUMID, 1);
			info.put(TYPE, audio.type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return info;
	}
	
	public static JSONObject convertToJson(ArrayList<AudioModel> audioList)
	{
		
		// Wraps the items as {"musicList": [...]}, the shape convertToAudioList expects; an empty
		// list gives an empty array.
		JSONObject info = new JSONObject();
		JSONArray musicList = new JSONArray();
		JSONObject tmp = null;
		
		try {
			for (AudioModel iterable_element : audioList) {
				tmp = convertToJson(iterable_element);
				musicList.put(tmp);
			}
			
			info.put(MUSICLIST, musicList);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return info;
	}
	
	public static AudioModel convertToAudio(String audio)
	{
		AudioModel music = new AudioModel();
		
		JSONObject musicJson;
		// Parsing stops at the first missing or mistyped key, and the model is returned with only
		// the fields set before it.
		try {
			musicJson = new JSONObject(audio);

			music.id = musicJson.getString(ID);
			music.name = musicJson.getString(NAME);
			music.artist = musicJson.getString(ARTIST);
			music.album = musicJson.getString(ALBUM);
			music.type = musicJson.getInt(TYPE);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return music;
	}
	
	public static ArrayList<AudioModel> convertToAudioList(String musicsJson)
	{
		

		ArrayList<AudioModel> list = new ArrayList<AudioModel>();

		JSONObject musicListJson;
		// On a parse error the list holds the items read before the failing one.
		try {
			musicListJson = new JSONObject(musicsJson);

			JSONArray array = musicListJson.getJSONArray(MUSICLIST);
			int length = array.length();

			JSONObject musicJson;
			for (int i = 0; i < length; i++) {
				AudioModel music = new AudioModel();
				musicJson = array.getJSONObject(i);
				music.id = musicJson.getString(ID);
				music.name = musicJson.getString(NAME);
				music.artist = musicJson.getString(ARTIST);
				music.album = musicJson.getString(ALBUM);
				music.type = musicJson.getInt(TYPE);
				list.add(music);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		return list;
	}
	public static  int countWithPageAlign(int total,int perCount)
	{		
		// Rounds up to a whole number of pages, e.g. total 23 with 10 per page gives 3 pages and
		// returns 30; perCount must be above zero.
		int count = (total+perCount-1)/perCount;		
		return count*perCount;	
	}
	/**
	 * 获取总页数
	 * @param total 全部数量
	 * @param perCount 每页数量
	 * @return 页数
	 */
	public static  int getPageNo(int total,int perCount)
	{
		// Ceiling division, e.g. 23 with 10 per page gives 3 and 20 gives 2; total 0 gives 0.
		return (total+perCount-1)/perCount;
	}
	/**
	 * 去到访问其他用户的空间
	 * @param userID 用户ID
	 * @param parent 当前Manager
	 * @param context 当前DC所在Activity
	 */
	public static void intoOtherUserSpace(String userID, CommonManager parent, Context context) {
		// 如果当前处于我的空间，需要回退
		// 判断从我的空间还是从定位空间前来访问用户空间
		if(AdminData.mySpace!=null)
		{
			// After visiting one's own space, the stack unwinds back to the other-user space if
			// one exists, otherwise back to my space.
			if(isHavebeenIntoMySpace && AdminData.otherSpace!= null)
			{
				SpaceActivity.dcEngine.removeUntil(AdminData.otherSpace);
			}
			else
			{
				SpaceActivity.dcEngine.removeUntil(AdminData.mySpace);
			}
		}
		else
		{
			// Without my space, the stack is always unwound to the other-user space.
			SpaceActivity.dcEngine.removeUntil(AdminData.otherSpace);
		}
		
		// Only a different user gets a new space built; the logged-in user's own id re-enters the
		// existing my-space screen.
		if (!AdminData.loginUserID.equals(userID)) 
		{
			// 取空间数据
			MySpaceManager mySapce = new MySpaceManager(context);
			mySapce.setUserID(userID);
			// 设置拥有着，通过父类设置
			if(AdminData.mySpace!=null)
			{
				if(isHavebeenIntoMySpace && AdminData.otherSpace!= null)
				{
					// The parent manager is chosen by the same rule as the unwind above, so it
					// belongs to the screen left on top.
					mySapce.setParentManager((CommonManager)((Space_BaseDC)AdminData.otherSpace).manager);
				}
				else
				{
					mySapce.setParentManager((CommonManager)((Space_BaseDC)AdminData.mySpace).manager);
				}
			}
			else
			{
				mySapce.setParentManager((CommonManager)((Space_BaseDC)AdminData.otherSpace).manager);
			}
			
			// Data must be loaded before the screen is created and then shown.
			mySapce.initData();
			// 创建DC
			mySapce.initDC();
			// 显示DC
			mySapce.showOtherUserDC();
		} 
		else {
			parent.enterDC(AdminData.mySpace);
		}
	}
	
	
	public static void intoMySpace(Context context)
	{
		// Setting the flag changes where later calls to intoOtherUserSpace unwind to.
		isHavebeenIntoMySpace = true;
		// 取空间数据
		MySpaceManager mySapce = new MySpaceManager(context);
		mySapce.setUserID(AdminData.loginUserID);
		mySapce.initData();
		// 创建DC
		mySapce.initDC();
		// 显示DC
		mySapce.showDC();
	}
	
	/**
	 * Clears every screen before building my space again, unlike intoMySpace which stacks on top.
	 */
	public static void backMySpace(Context context)
	{
		// 释放其他的的资源
		SpaceActivity.dcEngine.removeAll();
		// 取空间数据
		MySpaceManager mySapce = new MySpaceManager(context);
		mySapce.setUserID(AdminData.loginUserID);
		mySapce.initData();
		// 创建DC
		mySapce.initDC();
		// 显示DC
		mySapce.showBackMySpaceDC();
	}
	
	public static boolean isNetworkValidate()
	{
		ConnectivityManager cm = (ConnectivityManager) Application.application
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network counts as unavailable.
		if (cm.getActiveNetworkInfo() != null) 
		{
			return cm.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

}
