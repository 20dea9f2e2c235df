/*
 * Converts a music search response into AudioModel objects. Without a musiclist key, or when an
 * entry lacks id, album, artist or name, parse returns null instead of a list.
 */
package com.ralnenix.engine.parser;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.model.AudioModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseSearchMusic extends IParser {
	private final String MUSICLIST = "musiclist";
	private final String ID = "id";
	private final String ALBUM = "album";
	private final String NAME = "name";
	private final String ARTIST = "artist";
	
	@Override
	public Object parse(JSONObject json) {
		if (json.has(MUSICLIST)) {
			JSONArray list;
			try {
				list = json.getJSONArray(MUSICLIST);
				ArrayList<AudioModel> music = new ArrayList<AudioModel>();
				for (int i = 0; i < list.length(); i++) {
					AudioModel model = new AudioModel();
					model.id = list.getJSONObject(i).getString(ID);
					model.album = list.getJSONObject(i).getString(ALBUM);
					model.artist = list.getJSONObject(i).getString(ARTIST);
					model.name = list.getJSONObject(i).getString(NAME);
					// mvsize is optional per song: if it is absent or non-numeric, the failure is
					// logged and mvSize keeps its default.
					try {
						model.mvSize = list.getJSONObject(i).getInt("mvsize");
					} catch (Exception e) {
						LogInfo.LogOut("search music hadn't mvsize");
					}
					music.add(model);
				}
				// Returned only after every entry is parsed; there is no partial list.
				return music;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
