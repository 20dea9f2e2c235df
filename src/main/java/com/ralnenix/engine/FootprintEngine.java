/*
 * Fetches one page of a user's activity trail from a remote command endpoint and turns it into
 * Footprint items. getDatat stores the user and trail type in fields before calling getDummyDatat,
 * which reads those fields to build the request and parse the reply. The result is also kept in
 * footprintList.
 */
package com.ralnenix.engine;

import com.ralnenix.Utils.HttpUtils;
import com.ralnenix.Utils.Json;
import com.ralnenix.Utils.LogInfo;
import com.ralnenix.data.Footprint;
import com.ralnenix.data.MyBasicInfo;

import java.util.ArrayList;

public class FootprintEngine {
	private ArrayList<Footprint> footprintList;
	private int type = 1 ;
	private MyBasicInfo userinfo ;
	/**
	 * Sent as the utype request field; the ctype field itself is always sent as 2.
	 */
	private int  ctype = 1 ;
	public FootprintEngine(int ctype){
		this.ctype = ctype ;
		
	}
	private ArrayList<Footprint> getDummyDatat() {
		ArrayList<Footprint> tempList = new ArrayList<Footprint>();

		Footprint log = new Footprint();
		try {
			Json json = new Json();
			json.put("trailtype", type);
			json.put("ctype", "2");

			json.put("utype", ctype);
			json.put("uid", userinfo.getId());
			json.put("product", "PLAYER");
			// Page 1 with a page count of 20 is always requested.
			json.put("page", "1");
			json.put("pagecount", "20");
			json.put("resolution", com.ralnenix.Utils.Utils.getScreenWidth()+"x"+com.ralnenix.Utils.Utils.getScreenHeight());
			String estString = HttpUtils.getServerString("http://server6.media.example/teana/common?cmd=174&rd="+java.net.URLEncoder.encode(json.toNormalString()), "", false,1);
			LogInfo.LogOut("-------------"+estString);
			Json data = new Json(estString);
			
			// A res other than 200, a missing user, or any failure to fetch or parse returns the
			// empty or partly filled list rather than throwing.
			if (data.getInt("res") != 200) {
				return tempList;
			}
			Json[] trails = data.getJsonArray("traillist");
			LogInfo.LogOut("trails.length = " + trails.length);
			for (int i = 0; i < trails.length; i++) {
				log = new Footprint();
				try {
					// Every item gets the user's id, nickname and image; if that fails, the loop
					// stops and the items already built are returned.
					if(type==2){
					log.setUid(userinfo.getId());
					log.setUserName(userinfo.getNickName());
					log.setImageUrl(userinfo.getImageURL());
					
						log.setTrailtype(type);
					
					}else{
						try{
						log = new Footprint();
						log.setUid(userinfo.getId());
						log.setUserName(userinfo.getNickName());
						log.setCreateDate(trails[i].getString("time"));
						log.setTrailtype(type);
						log.setImageUrl(userinfo.getImageURL());
						
							
						
						}catch(Exception e){
						
							break;
						}
						
					}
				}catch(Exception e){
					
					break;
				}
			
				
				// Fields are filled by trail type. Type 1 is a listened song, with content being a
				// fixed prefix plus the song name in angle brackets. Type 2 is a check-in at an
				// address, with a shared song appended when the item's own type is 2. Anything
				// else is a comment on a named item. A missing field stops the filling, but the
				// item is still added with what it has.
				try {
					
					if(log.getTrailtype()==1){
						log.setTrailid(trails[i].getString("id"));
						log.setExtraid(trails[i].getString("songid"));
						log.setExtraname(trails[i].getString("songname"));
						log.setType(1);
						log.setContent("收听了<" + log.getExtraname() + ">");
						log.setSmallsize(trails[i].getInt("smallsize"));
						log.setLargesize(trails[i].getInt("largesize"));
						log.setMvsize(trails[i].getInt("mvsize"));
						log.setArtist(trails[i].getString("artist"));
						log.setArtistid(trails[i].getInt("artistid"));
						log.setAlbum(trails[i].getString("album"));
						log.setAlbumid(trails[i].getInt("albumid"));
					}else if(log.getTrailtype()==2){
						log.setCreateDate(trails[i].getString("time"));
						log.setType(trails[i].getInt("type"));
						log.setAddrid(trails[i].getString("addressid"));
						log.setAddrname(trails[i].getString("addressname"));
					
						if (log.getType() == 2) {
							log.setExtraid(trails[i].getString("songid"));
							log.setExtraname(trails[i].getString("songname"));
							log.setContent("在" + log.getAddrname()
									+ "签到\r" + "分享音乐  "
									+ log.getExtraname());

						} else {
							log.setContent("在" + log.getAddrname() + "签到");
						}
					}else {
						log.setAddrid(trails[i].getString("commentid"));
						log.setAddrname(trails[i].getString("text"));
						log.setType(trails[i].getInt("type"));
						log.setExtraid(trails[i].getString("id"));
						log.setExtraname(trails[i].getString("name"));
						
							log.setContent("对 " + log.getExtraname()
									+ " 发表了评论");
						
					}
					
					
				} catch (Exception idex) {
					

				}
				tempList.add(log);
			}
		} catch (Exception ex) {
			

		}
		
		return tempList;
	}

	public ArrayList<Footprint> getDatat(MyBasicInfo info,int type) {
		this.userinfo = info;
		this.type =type ;
			footprintList= getDummyDatat();
		
		return footprintList;
	}
}
