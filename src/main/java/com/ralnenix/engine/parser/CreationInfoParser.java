/*
 * Reads one creation from the "originalmusic" object of a response into an Original, mapping each
 * server key to a setter. The result is null when that object is absent.
 */
package com.ralnenix.engine.parser;

import com.ralnenix.data.Original;

import org.json.JSONObject;

public class CreationInfoParser extends IParser
{
	@Override
	public Original parse(JSONObject json)
	{
		Original original = null;
		try
		{
			JSONObject music = json.getJSONObject("originalmusic");
			// The Original is created only after the nested object is found. If a later getString
			// fails on a missing key, the catch returns the object filled up to that key; for
			// example, a missing "artist" leaves artist, album, time and author unset.
			original = new Original();
			original.setid(music.getString("id"));
			original.setUid(music.getString("uid"));
			original.setUserName(music.getString("uname"));
			original.setTitle(music.getString("title"));
			original.setAudioname(music.getString("audioname"));
			original.setContent(music.getString("content"));
			original.setAudiourl(music.getString("audiourl"));
			original.setSourceId(music.getString("sourceid"));
			original.setReproduceFrom(music.getString("sourcename"));
			original.setCreateDate(music.getString("createdate"));
			original.setImageUrl(music.getString("imgurl"));
			original.setCommentTimes(music.getString("commentcount"));		
			original.setDownloadCount(music.getString("downloadcount"));
			original.setReproduceTimes(music.getString("reprintedcount"));
			original.setOriginalID(music.getString("originalid"));
			original.setOriginalName(music.getString("originalname"));	
			original.setOldId(music.getString("oldid"));
			original.setArtist(music.getString("artist"));
			original.setAlbum(music.getString("album"));
			original.setTime(music.getString("time"));
			original.setAuthor(music.getString("author"));
		}
		catch (Exception e){e.printStackTrace();}
		return original;
	}
}
