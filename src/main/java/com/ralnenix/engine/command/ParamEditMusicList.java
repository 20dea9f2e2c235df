/*
 * Builds the JSON body for a music list that is either new or edited. The list ID is included only
 * for an edit, and the file name is converted with Utils.getRelativePath.
 */
package com.ralnenix.engine.command;

import com.ralnenix.engine.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamEditMusicList implements IParam{

	public String uid;
	public String musicalbumid;
	public String title;
	public String description;
	public String fileName;

	/**
	 * Set only by the constructor, since it is private and has no setter.
	 */
	private boolean isEdit = false;
	
	public ParamEditMusicList(boolean isEdit){
		this.isEdit = isEdit;
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			if(isEdit){
				json.put("musicalbumid", musicalbumid);
			}
			json.put("title", title);
			// description goes out under the key desc, and fileName goes out under filename.
			json.put("desc", description);
			json.put("filename",Utils.getRelativePath(fileName));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
