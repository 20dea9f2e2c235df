package com.ralnenix.fake;

import android.text.format.DateFormat;

import com.ralnenix.Utils.Json;
import com.ralnenix.engine.OriginalEngine;
import com.ralnenix.model.AudioModel;
import com.ralnenix.model.ListModel;
import com.ralnenix.model.LocalModel;
import com.ralnenix.model.OriginalModel;
import com.ralnenix.player.SpaceActivity;

import java.util.ArrayList;
import java.util.Date;

public class FakeDB {
	public static ArrayList<AudioModel> getAllLocalAudios() {

		ArrayList<AudioModel> result = new ArrayList<AudioModel>();
		
		ArrayList<String> ids = new ArrayList<String>();

		if (SpaceActivity.MAIN_SERVICE != null) {
			try {
				Json jsonRequest = new Json();
				jsonRequest.put("todo", "getAllLocalAudios");
				
				String jsonRes = SpaceActivity.MAIN_SERVICE.doAction( jsonRequest.toNormalString() );
				
				Json jso = new Json(jsonRes);
				
				Json[] array = jso.getJsonArray("result");

				for (Json j : array) {
					AudioModel model = new AudioModel();
					model.id = j.getString("id");
					model.name = j.getString("name");
					model.artist = j.getString("artist");
					model.album = j.getString("album");
					model.mvSize = j.getInt("mvsize");
					model.type = j.getInt("type");

					// 按id去重
					if (!ids.contains(model.id)) {
						ids.add(model.id);
						result.add(model);
					}
				}

				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public static ArrayList<ListModel> getAllLists() {
		ArrayList<ListModel> result = new ArrayList<ListModel>();

		if (SpaceActivity.MAIN_SERVICE != null) {
			try {
				Json jsonRequest = new Json();
				jsonRequest.put("todo", "getAllLists");
				
				String jsonRes = SpaceActivity.MAIN_SERVICE.doAction(jsonRequest.toNormalString() );
				
				Json jso = new Json(jsonRes);
				
				Json[] array = jso.getJsonArray("result");


				for (Json j : array) {
					ListModel listModel = new ListModel();
					listModel.id = j.getString("id");
					listModel.name = j.getString("name");
					
					Json[] modelArray = j.getJsonArray("models");

					// When the "models" array is empty, the list's models field is left as the
					// ListModel constructor set it.
					if (modelArray.length > 0) {
						ArrayList<AudioModel> models = new ArrayList<AudioModel>();

						for (Json map : modelArray) {
							AudioModel aModel = new AudioModel();
							aModel.id = map.getString("id");
							aModel.name = map.getString("name");
							aModel.artist = map.getString("artist");
							aModel.album = map.getString("album");
							aModel.mvSize = map.getInt("mvsize");
							aModel.type = map.getInt("type");
							
							models.add( aModel );
						}
						
						// Only filled lists get their models field replaced.
						listModel.models = models;

					}
					
					result.add(listModel);
					
				}

				return result;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			
		return result;
	}

	public static ArrayList<AudioModel> getListAudios(ListModel m) {
		// Returns the list's own models reference, so any change to the result also changes the
		// ListModel.
		return m.models;
	}

	public static ArrayList<OriginalModel> getAllOriginals() {
		
		ArrayList<OriginalModel> result = new ArrayList<OriginalModel>();
		
		try {
			ArrayList<LocalModel> list = OriginalEngine.query();
			
			for( LocalModel l : list ){
				OriginalModel m = new OriginalModel();
				
				m.id = l.id;
				m.name = l.name;
				m.path = l.path;
				// The local entry's year is stored as the model's time, and author is always set
				// to an empty string.
				m.time = l.year;
				m.author = "";
				
				result.add(m);
			}
			
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 将毫秒时间戳转换为yyyyMMddkkmmss格式的数字，转换失败时原样返回
	 * 
	 * @param time
	 * @return
	 */
	public static long return1970_to_Time(long time){
    	Date date = new Date(time);
    	try {
			// The pattern gives a fourteen-digit number in the order year, month, day, hour,
			// minute, second.
			long o =Long.parseLong(DateFormat.format("yyyyMMddkkmmss", date).toString());
			return o;
		} catch (Exception e) {
			// If parsing fails, the input milliseconds are returned unchanged, and both outcomes
			// have the same long type.
			return time;
		}
    }

}
