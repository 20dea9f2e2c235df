/*
 * Holds the MusicList being edited, starting with an empty one until setMusicList replaces it.
 */
package com.ralnenix.engine;

import com.ralnenix.data.MusicList;

public class MusicListEditEngine{

	
	private MusicList musicList = new MusicList();
	
	public void setMusicList(MusicList musicList){
		
		this.musicList = musicList;
	}
	
	public MusicList getMusicList(){
		
		return musicList;
	}
	
	 
}
