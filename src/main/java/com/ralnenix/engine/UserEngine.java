/*
 * Checks the user with the server and spreads the reply into shared static state. checkUser either
 * skips the request when Configs.FLAG is 2 or fetches a reply synchronously on the calling thread
 * and passes it to getInfo. getInfo reports result "0" to the UserManager handler as message 24.
 * For result "1" it fills the static Configs fields (update, ads, SMS entries, user id, switches,
 * wap URL) and sends message 0. For any result other than "0", it may also start a login thread.
 */
package com.ralnenix.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnenix.Utils.HttpUtils;
import com.ralnenix.Utils.Json;
import com.ralnenix.manager.BaoBeiManager;
import com.ralnenix.manager.UserManager;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;

import java.util.ArrayList;

public class UserEngine {
	
	Context context;
		/**
		 * Base endpoint taken from slot 6 of Configs.HostNameTest; checkUser concatenates the
		 * serialized JSON straight onto this path.
		 */
		String url = Configs.HostNameTest[6]+"/tlcy/user/commonmessage.action";
		UserManager callback;
		public UserEngine(UserManager callback,Context context)
		{
			this.callback = callback;
			this.context = context;
		}
		public void checkUser()
		{	
			// FLAG is set from the server's update flag in getInfo, so once a reply has set it to
			// 2, later checks only send message 0 and make no request.
			if(Configs.FLAG == 2)
			{
				callback.sendEmptyMessage(0);
			}
			else
			{
				Json json = new Json(1);
				
				json.put("simtype",com.ralnenix.Utils.Utils.getSimType());//将sim判断方式和需要上传的json合并成下面的url
				String checkUrl = url+json.toString();
				// Blocks until the server answers; a null or empty reply is handled in getInfo.
				String result = HttpUtils.getServerString(checkUrl);
				getInfo(result);
			}	
		}
		public void getInfo(String result)
		{
			
			// A missing reply returns silently, so the handler receives no message at all.
			if(result==null||"".equals(result))
			{
				return;
			}
			Json jso = new Json(result);
			String res = jso.getString("result");
			String text = jso.getString("text");
			if(res.equals("0"))
			{
				// Result "0" also skips the login thread below, which only runs in the else
				// branch.
				callback.sendMessage(callback.obtainMessage(24,text));
			}
			else
			{
			if(res.equals("1"))
			{
				Json update = jso.getJson("update");
				Configs.FLAG = update.getInt("flag");
				Configs.u_ShowPopStr = update.getString("text");
				Configs.u_Url = update.getString("url");
				// Message 0 is sent right after the update fields are stored, ahead of the ad, SMS
				// and switch fields filled below.
				callback.sendEmptyMessage(0);
				
				// isCheckin is false only for flag 2, matching the skip in checkUser.
				if(Configs.FLAG == 2)
				{
					Configs.isCheckin = false;
				}else
				{
					Configs.isCheckin = true;
				}
				Json ad[] = jso.getJsonArray("advertise");
				// The list is replaced on every reply; each entry is {text, url, image}, and
				// showAd runs only after it is filled.
				Configs.ADS = new ArrayList<String[]>();//获取广告信息
				for(int i=0;i<ad.length;i++)
				{
					String adtext = ad[i].getString("text");
					String adurl = ad[i].getString("url");
					String adimage = ad[i].getString("image");
					String adad[] = {adtext,adurl,adimage};
					Configs.ADS.add(adad);
				}
				Application.mainManger.showAd();//显示主页面广告
				Json sms = jso.getJson("sms");
				// SMS is reset even when "sms" is absent, so entries from an earlier reply do not
				// survive; each entry is {id, sp, text, number}.
				Configs.SMS = new ArrayList<String[]>();
				if(sms!=null)
				{
					Json smss[] = sms.getJsonArray("content");
					for(int i=0;smss!=null&&i<smss.length;i++)
					{
						String id  = smss[i].getString("id");
						String sp  = smss[i].getString("sp");
						String s   = smss[i].getString("text");
						String num = smss[i].getString("number");
						String sm[] = {id,sp,s,num};
						Configs.SMS.add(sm);
					}
				}
				if(sms!=null)
				{
					Configs.u_postText = sms.getString("postttext");
					Configs.u_PreText = sms.getString("pretext");
				}

				String userId = jso.getString("userid");
				Configs.setCustomId(userId);
				Configs.updateUidToTypeAndVsersion(userId);//将uid转化为type，和version
				
				//开关配置
				Json taobaoJson = jso.getJson("switch");
				Configs.jiepang = taobaoJson.getInt("jiepang");
				Configs.poster = taobaoJson.getInt("poster");
				Configs.baobei = taobaoJson.getInt("baobei");
				Configs.juhuasuan = taobaoJson.getInt("juhuasuan");
				Configs.juhuasuan_p = taobaoJson.getInt("juhuasuan_p");
				
				//处理缓存
				SharedPreferences sharep=context.getSharedPreferences("adsw",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=sharep.edit();
				editor.putInt("poster", Configs.poster);
				editor.putInt("baobei", Configs.baobei);
				editor.commit();
				
				//淘宝接口更新
				Json uris[] = taobaoJson.getJsonArray("uri");
				// Only the first element of the "uri" array is used.
				Configs.wapUrl = uris[0].getString("uri");
				if( Configs.wapUrl !=null )
				{
					StringBuilder  sDefaultSid=new StringBuilder();
					// Picks the separator from the existing query, e.g. "a/b" becomes "a/b?sid=…"
					// while "a/b?x=1" becomes "a/b?x=1&sid=…".
					if(! Configs.wapUrl.contains("?"))
					{
						sDefaultSid.append("?").append("sid").append("=").append(Configs.TAOBAO_SID_DEFAULT);
					}
					else
					{
						sDefaultSid.append("&").append("sid").append("=").append(Configs.TAOBAO_SID_DEFAULT);
					}
				  Configs.wapUrl =  Configs.wapUrl +sDefaultSid;
					//添加ttid,imei,imsi
					String imei=com.ralnenix.Utils.Utils.getIMEI();
					String imsi=com.ralnenix.Utils.Utils.getIMSI();
					// A null IMEI falls back to a fixed default, and a null IMSI then reuses the
					// IMEI value.
					if(imei==null){
						imei="000000000000001";
					}
					if(imsi==null){
						imsi=imei;
					}
					Configs.wapUrl =  Configs.wapUrl +"&imsi="+imsi;
					Configs.wapUrl =  Configs.wapUrl +"&imei="+imei;
					Configs.wapUrl =  Configs.wapUrl +"&ttid="+BaoBeiManager.ttid;//ttid配置
					
				}
				// Runs even when the "uri" entry had no URL, storing that null.
				Configs.setWapUrl( Configs.wapUrl);
				
			}
			if( PostersEngine.isFirst() )
			{
				new Thread(){

					@Override
					public void run() {
						//登陆淘宝
						Application.loginTaoBao();						
					}}.start();
			}
			}
		}
}
