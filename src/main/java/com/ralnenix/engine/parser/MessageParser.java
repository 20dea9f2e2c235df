/*
 * Reads a page of notes from the "msglist" array into MyNote objects and keeps the results on the
 * parser itself. parse returns this, so callers cast the result back and read getPage,
 * getPagecount and getMsgList afterwards.
 */
package com.ralnenix.engine.parser;

import com.ralnenix.data.MyNote;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageParser extends IParser 
{
    /** 创建者名称 */
    private static final String CREATOR_NAME    = "creatorname";
    /** 创建者头像 */
    private static final String CREATOR_IMAGE   = "creatorimg";
    /** 创建时间 */
    private static final String CREATOR_DATE    = "createdate";
    /** 留言内容 */
    private static final String MYNOTE_CONTENT  = "msgcontent";
    /** 当前页 */
    private static final String PAGE            = "page";
    /** 总页 */
    private static final String PAGECOUNT       = "pagecount";
    /** MyNote 列表 */
    private static final String MYNOTE_LIST     = "msglist";
    
    /** 当前页 */
    private int page;
    /** 总页数 */
    private int pagecount;
    
    /**
     * The list is created once per parser and only appended to, so parsing two responses with one
     * instance gives a list holding the notes of both.
     */
    private ArrayList<MyNote> msgList = new ArrayList<MyNote>();
    
    
    public int getPage() 
    {
		return page;
	}
    
    public int getPagecount() 
    {
		return pagecount;
	}
    
    public ArrayList<MyNote> getMsgList()
    {
    	return msgList;
    }
    @Override
    public Object parse(JSONObject json) 
    {
        try
        {
            JSONArray myNoteJsonArray    = json.getJSONArray(MYNOTE_LIST);
            // page and pagecount are set only after the list key is found. If msglist is absent,
            // they keep their earlier values, which are 0 on a new parser.
            page                           = json.getInt(PAGE);
            pagecount                     = json.getInt(PAGECOUNT);
            int length                     = myNoteJsonArray.length();
            MyNote myNote;
            JSONObject myNoteJson;
            
             // A note missing any of its four keys ends the loop, leaving only the notes before it
             // in msgList.
             for(int i = 0; i < length; i++ ) 
                {
                    myNote = new MyNote();
                    myNoteJson = myNoteJsonArray.getJSONObject(i);
                    myNote.setNoteContent(myNoteJson.getString(MYNOTE_CONTENT));
                    myNote.setCreateUserName(myNoteJson.getString(CREATOR_NAME));
                    myNote.setCreatorImg(myNoteJson.getString(CREATOR_IMAGE));
                    myNote.setCreateDate(myNoteJson.getString(CREATOR_DATE));
                    msgList.add(myNote);
                }
            
        } catch (Exception e) {e.printStackTrace();}
        return this;
    }
}
