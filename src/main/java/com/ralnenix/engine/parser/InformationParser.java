/*
 * Turns the "messagelist" array of a response into Information objects, choosing between two key
 * layouts. When parse runs, the uType given to the constructor is compared with
 * AdminData.loginUserID. On a match, each field is read only if present; otherwise a fixed set of
 * msg-prefixed keys is required. Every item also gets the response's overall page count.
 */
package com.ralnenix.engine.parser;

import com.ralnenix.common.AdminData;
import com.ralnenix.data.Information;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InformationParser extends IParser 
{
	/**信息ID*/
	private static final String INFORMATION_FLAG 	= "id";
	/**创建者ID*/
	private static final String CREATOR_ID 	        = "creatorId";
	/**创建者名称*/
	private static final String CREATOR_NAME 	    = "creator";
	/**创建者头像*/
	private static final String CREATOR_IMAGE 	    = "creatorimg";
	/**创建时间*/
	private static final String CREATE_DATE 	    = "createdate";
	/**信息内容*/
	private static final String  INFORMATION_CONTENT 	= "content";
	/**是否是私信*/
	private static final String  IS_PRIVATE          = "private";
	/**页数*/
	private static final String  PAGE_COUNT          = "pagecount";
	/**信息列表*/
	private static final String  INFORMATION_LIST    = "messagelist";
	
	/**信息ID*/
	private static final String MSG_ID               = "msgid";
	/**信息创建者ID*/
	private static final String MSG_CREATOR_ID       = "creatorid";
	/**信息创建者名称*/
	private static final String MSG_CREATOR_NAME     = "creatorname";
	/**信息内容*/
	private static final String MSG_CONTENT          = "msgcontent";
	/**信息状态*/
	private static final String MSG_STATUS           = "msgstatus";
	/**信息类型*/
	private static final String MSG_TYPE             = "msgtype";
	/**昵称*/
	private static final String NICKNAME             = "nickname";
	/**信息用户名*/
	private static final String UNAME                = "uname";
	
	/**
	 * Compared with the logged-in user id on each parse to pick the layout. A null value throws
	 * inside the try, so parse then returns an empty list.
	 */
	private String uType;
	
	public InformationParser(String uType)
	{
		this.uType = uType;
	}
	
	@Override
	public ArrayList<Information> parse(JSONObject json) 
	{
		ArrayList<Information> informations = new ArrayList<Information>();
		try
		{
			JSONArray informationJsonArray = json.getJSONArray(INFORMATION_LIST);
			// The page count is read before any item, so a response without "pagecount" yields an
			// empty list even if messages are present.
			int pageCounts                 = json.getInt(PAGE_COUNT);
			int length                     = informationJsonArray.length();
			Information information;
			JSONObject informationJson;
			
			// In the matching branch every key is optional, so a sparse entry still produces an
			// item with only some of its fields set.
			if(uType.equals(AdminData.loginUserID))
			{
			
				for(int i = 0; i < length; i++ ) 
				{
					information = new Information();
					informationJson = informationJsonArray.getJSONObject(i);
					
					if(informationJson.has(INFORMATION_FLAG))
					{
						information.setId(informationJson.getString(INFORMATION_FLAG));
					}
					
					if(informationJson.has(CREATOR_ID))
					{
						information.setCreatorId(informationJson.getString(CREATOR_ID));
					}
					
					if(informationJson.has(CREATOR_NAME))
					{
						information.setUserName(informationJson.getString(CREATOR_NAME));
					}
					
					if(informationJson.has(CREATOR_IMAGE))
					{
						information.setCreatorImg(informationJson.getString(CREATOR_IMAGE));
					}
					
					if(informationJson.has(INFORMATION_CONTENT))
					{
						information.setContent(informationJson.getString(INFORMATION_CONTENT));
					}
					
					if(informationJson.has(CREATE_DATE))
					{
						information.setCreateDate(informationJson.getString(CREATE_DATE));
					}
					
					if(informationJson.has(IS_PRIVATE))
					{
					    information.setIsPrivate(informationJson.getString(IS_PRIVATE));
					}
					
					information.setPageCount(pageCounts);
					
					if(informationJson.has(com.ralnenix.engine.parser.InformationParser.MSG_TYPE))
					{
						 information.setMsgtype(informationJson.getString(com.ralnenix.engine.parser.InformationParser.MSG_TYPE));
					}
					
					if(informationJson.has(com.ralnenix.engine.parser.InformationParser.NICKNAME))
					{
						 information.setNickname(informationJson.getString(com.ralnenix.engine.parser.InformationParser.NICKNAME));
					}
					
					if(informationJson.has(com.ralnenix.engine.parser.InformationParser.UNAME))
					{
						 // uname is applied after creator, so when both keys exist, the uname
						 // value is the one kept as the user name.
						 information.setUserName(informationJson.getString(com.ralnenix.engine.parser.InformationParser.UNAME));
					}
					
					if(informationJson.has(com.ralnenix.engine.parser.InformationParser.MSG_STATUS))
					{
						 information.setMsgStatus(informationJson.getString(com.ralnenix.engine.parser.InformationParser.MSG_STATUS));
					}
					
					
					informations.add(information);
					
				}
				
			}
			else
			{
				// In the other branch, all seven keys are required, and creatorname goes to the
				// nickname rather than the user name. The first entry missing any key ends the
				// loop, keeping only the items before it.
				for(int i = 0; i < length; i++ )
				{
					information = new Information();
					informationJson = informationJsonArray.getJSONObject(i);
					information.setId(informationJson.getString(MSG_ID));
					information.setCreatorId(informationJson.getString(MSG_CREATOR_ID));
					information.setNickname(informationJson.getString(MSG_CREATOR_NAME));
					// creatorimg, createdate and private share their key names with the first
					// layout; the other keys use the msg-prefixed names.
					information.setCreatorImg(informationJson.getString(CREATOR_IMAGE));
					information.setContent(informationJson.getString(MSG_CONTENT));
					information.setCreateDate(informationJson.getString(CREATE_DATE));
					information.setIsPrivate(informationJson.getString(IS_PRIVATE));
					information.setPageCount(pageCounts);
					informations.add(information);
				}
				
			}
		}
		catch (Exception e){e.printStackTrace();}
		return informations;
	}
}
