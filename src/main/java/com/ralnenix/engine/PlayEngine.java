/*
 * Declares what a playback engine offers: transport control, position and duration queries,
 * seeking, download progress through onDowning, buffering and volume.
 */
package com.ralnenix.engine;

import com.ralnenix.model.DownModel;
import com.ralnenix.player.PlayApplication;

public interface PlayEngine {
	void DecodeAndPlay();
	
	boolean goon();
	
	void start();
	
	void pause();
	
	void stop();
	
	int getPosition();
	
	int getDuration();
	
	void onDowning(DownModel model);
	
	void seekByUser(int position);
	
	void setManager(PlayApplication manager);
	
	boolean isBuffering();
	
	void setVolume(float volume);
	
	void openKalaOK();
	
	void closeKalaOK();
}
