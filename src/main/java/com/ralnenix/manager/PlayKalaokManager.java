/*
 * Starts karaoke playback by launching the KalaApplication activity. The activity receives the
 * song's fields as intent extras, along with the current skin. playLocal stops the main player
 * first and stores the model. restore launches the activity again from that stored model, passing
 * isPlay false. restore therefore depends on an earlier playLocal call having set model.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.ralnenix.model.PlayModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;
import com.ralnenix.player.KalaApplication;
import com.ralnenix.player.R;

public class PlayKalaokManager extends BaseManager {

	PlayModel model;
	
	public PlayKalaokManager(Context context) {
		super(context);
	}

	@Override
	public void handleMessage(Message msg) {

	}

	/**
	 * 停止播放KalaOK
	 */
	public void justStopKalaOk() {
		
	}

	/**
	 * 本地播放kalaok
	 */
	public void playLocal(PlayModel m) {
		// The main player is stopped through its stop-button handler, so the two players never
		// sound together.
		Application.playManager.onClicked(R.id.pStop);
		
		this.model = m;
		Intent intent = new Intent(context, KalaApplication.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		
		intent.putExtra("id", model.id);
		intent.putExtra("name", model.name);
		intent.putExtra("type", model.type);
		intent.putExtra("url", model.url);
		intent.putExtra("lrcUrl", model.lrcUrl);
		intent.putExtra("path1", model.path1);
		intent.putExtra("path2", model.path2);
		intent.putExtra("artist", model.artist);
		intent.putExtra("hasMV", model.hasMV);
		// Setting isPlay to true tells the activity to start playing. restore sends the same
		// fields with false.
		intent.putExtra("isPlay", true);
		
		intent.putExtra("skin", Configs.skin);
		Application.application.startActivity(intent);
	}
	
	
	/**
	 * Reads the model saved by the last playLocal call, so it must not run before that call.
	 */
	public void restore(){
		Intent intent = new Intent(context, KalaApplication.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra("id", model.id);
		intent.putExtra("name", model.name);
		intent.putExtra("type", model.type);
		intent.putExtra("url", model.url);
		intent.putExtra("lrcUrl", model.lrcUrl);
		intent.putExtra("path1", model.path1);
		intent.putExtra("path2", model.path2);
		intent.putExtra("artist", model.artist);
		intent.putExtra("hasMV", model.hasMV);
		intent.putExtra("isPlay", false);
		
		intent.putExtra("skin", Configs.skin);
		Application.application.startActivity(intent);
	}
	

}
