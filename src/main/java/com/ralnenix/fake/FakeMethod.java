package com.ralnenix.fake;

import android.content.Intent;
import android.view.View;

import com.ralnenix.Utils.Json;
import com.ralnenix.model.AudioModel;
import com.ralnenix.model.ListModel;
import com.ralnenix.model.Model;
import com.ralnenix.model.ProgramModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;
import com.ralnenix.widget.TlcyTipDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FakeMethod {

	/**
	 * Holds the most recent serialized play request. The dialog's OK handler sends whatever this
	 * field holds when OK is pressed, so a later playAudio call replaces a pending request.
	 */
	static String playAction = null;
	
	public static void playAudio(ArrayList<AudioModel> list,int playIndex){
		if( list == null || playIndex >= list.size()){
			return;
		}
		
		if( SpaceActivity.MAIN_SERVICE != null ){
			try {
				
				Json request = new Json();
				request.put("todo", "toPlay");
				int filteredIndex = 0;
				// Converts a position in the full list into a position in the checked-only
				// playlist built below. With checked flags true, false, true, true and playIndex
				// 3, two checked items come before it, so filteredIndex is 2.
				for (int i = 0; i < playIndex; i++) {
					if (list.get(i).checked) {
						filteredIndex++;
					}
				}
				request.put("playIndex", filteredIndex);
				
				JSONArray playList = new JSONArray();
				
				for (AudioModel m : list) {
					if (m.checked) {
						JSONObject jO = new JSONObject();
						jO.put("id", m.id);
						jO.put("album", m.album);
						jO.put("artist", m.artist);
						jO.put("name", m.name);
						jO.put("mvsize", m.mvSize);
						// Every entry is sent with type 1, whatever the model's own type is.
						jO.put("type", 1);
						jO.put("checked", m.checked);

						
						playList.put(jO);
					}
				}
				
				request.put("playList", playList);
				playAction = request.toNormalString();
				
				// 正在播放其他音频时先弹框确认
				if( isPlayingOther( list.get(playIndex).id) ){
					
					final TlcyTipDialog dialog=new TlcyTipDialog(SpaceActivity.dcEngine.getContentView(),SpaceActivity.application);
					dialog.setMessageText(SpaceActivity.application.getString(R.string.palyerpopinfo));
					dialog.setPositiveMethod(SpaceActivity.application.getString(R.string.userOK), SpaceActivity.application.getString(R.string.userCancel), new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							onItemConfirmClicked();
							dialog.cancleDialog();
						}
					},null);
					dialog.show();
				}else{
					onItemConfirmClicked();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	private static void onItemConfirmClicked(){
		try {
			SpaceActivity.MAIN_SERVICE.doAction( playAction );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static boolean isPlayingOther( String id ){
		if( SpaceActivity.MAIN_SERVICE != null ){
			try {
				
				Json request = new Json();
				request.put("todo", "queryPlay");
				
				String jsonRes = SpaceActivity.MAIN_SERVICE.doAction( request.toNormalString() );
				
				String rs = new Json(jsonRes).getString("result");
				
				// Returns false when nothing is playing (a null or empty result) or when the same
				// id is playing. For example, a result of "b" checked against id "a" gives true.
				return rs == null || rs.equals("") || rs.equals(id) ? false : true;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		// This is reached when the service is absent or the query fails, so playAudio then asks
		// for confirmation before playing.
		return true;
	}

	
	@Deprecated
	public static void playOriginal(ArrayList<AudioModel> list,int index) {
	}
	
	public static boolean addDownloads(ArrayList<AudioModel> list) {
		
		boolean result = false;
		
		if( SpaceActivity.MAIN_SERVICE != null ){
			try {
				
				Json request = new Json();
				request.put("todo", "addDown");
				
				JSONArray extra=new JSONArray();
				
				for (AudioModel m : list) {
					// Unlike playAudio, each entry keeps its model's own type, and mvsize is not
					// sent.
					if (m.checked) {
						JSONObject map = new JSONObject();
						map.put("id", m.id);        
						map.put("album", m.album);     
						map.put("artist", m.artist);
						map.put("name", m.name);
						map.put("type", m.type);
						map.put("checked", m.checked);
						
						extra.put(map);
					}
				}
				
				request.put("extra", extra);
				
				String jsonRes = SpaceActivity.MAIN_SERVICE.doAction( request.toNormalString() );
				
				Json json = new Json( jsonRes );
				
				// The reply's boolean "result" is returned. A missing service or any failure
				// leaves the default of false.
				result = json.getBoolean("result");
				
				return result;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		return result;
	}
	
	public static void toDidianDescFromSpace(String addrid){
		
		
		if( SpaceActivity.MAIN_SERVICE != null ){
			try {
				Json request = new Json();
				request.put("todo", "toDidianDescFromSpace");
				request.put("addrid", addrid);
				
				// If doAction throws, the catch skips starting the activity below.
				SpaceActivity.MAIN_SERVICE.doAction( request.toNormalString() );
				
				Intent in = new Intent(SpaceActivity.application,com.ralnenix.player.Application.class);
				in.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				SpaceActivity.application.startActivity(in);
				// This is called right after startActivity so that the slide animation applies to
				// that transition.
				SpaceActivity.application.overridePendingTransition(R.anim.slideinright,R.anim.slideoutleft);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
	}
	
	public static void toDidianMusicFromSpace(String addrid){
		if( SpaceActivity.MAIN_SERVICE != null ){
			try {
				Json request = new Json();
				request.put("todo", "toDidianMusicFromSpace");
				request.put("addrid", addrid);
				
				SpaceActivity.MAIN_SERVICE.doAction( request.toNormalString() );
				
				Intent in = new Intent(SpaceActivity.application,com.ralnenix.player.Application.class);
				in.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				SpaceActivity.application.startActivity(in);
				// Same order as in toDidianDescFromSpace: the request is sent first, then the
				// activity starts with the slide animation.
				SpaceActivity.application.overridePendingTransition(R.anim.slideinright,R.anim.slideoutleft);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void toCategoryDetail(String title,String cateid, int type){
		if( SpaceActivity.MAIN_SERVICE != null ){
			try {
				Json request = new Json();
				request.put("todo", "toCategoryDetail");
				request.put("name", title);
				request.put("id",cateid);
				request.put("type",type);
				
				// The category's title, id and type travel in the request and are not set on the
				// Intent.
				SpaceActivity.MAIN_SERVICE.doAction( request.toNormalString() );
				
				
				Intent in = new Intent(SpaceActivity.application,com.ralnenix.player.Application.class);
				in.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				SpaceActivity.application.startActivity(in);
				SpaceActivity.application.overridePendingTransition(R.anim.slideinright,R.anim.slideoutleft);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * @param model
	 * @param models
	 * @return 同名列表已存在时返回false
	 */
	@Deprecated
	public static boolean saveAudioList(ListModel model, ArrayList<AudioModel> models){
		boolean result = true;
		
		ArrayList<Model> data = new ArrayList<Model>();
		
		for( AudioModel am : models ){
			ProgramModel pm = new ProgramModel();
			
			pm.id = am.id;
			pm.name = am.name;
			pm.album = am.album;
			pm.artist = am.artist;
			pm.type = 1;
			
			data.add( pm );
		}
		
		// This only checks, through defineManager, whether a list with this name already exists.
		// Nothing is stored here, and a true reply makes the result false.
		if (Application.defineManager.isHaveExsit( model.name, data) == true) {
			result = false;
		}
		
		return result;
	}

}
