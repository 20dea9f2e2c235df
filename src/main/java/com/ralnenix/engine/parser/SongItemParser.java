/*
 * Converts a JSON array of song objects into SongItem values, reading four string keys from each
 * entry.
 */
package com.ralnenix.engine.parser;

import com.ralnenix.data.SongItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongItemParser {
	private static final String NAME = "name";
	private static final String SINGER = "singer";
	private static final String ALBUM = "album";
	private static final String SONG_URL = "songUrl";

	public static ArrayList<SongItem> parse(JSONArray jsonData) {
		ArrayList<SongItem> result = new ArrayList<SongItem>();
		try {
			int len = jsonData.length();

			// A failing entry ends the loop and the exception is swallowed, so the songs read
			// before it are still returned as a shorter list.
			for (int i = 0; i < len; i++) {
				SongItem song = new SongItem();
				JSONObject tmp = jsonData.getJSONObject(i);
				song.name = tmp.getString(NAME);
				song.singer = tmp.getString(SINGER);
				song.album = tmp.getString(ALBUM);
				song.songUrl = tmp.getString(SONG_URL);
				result.add(song);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
