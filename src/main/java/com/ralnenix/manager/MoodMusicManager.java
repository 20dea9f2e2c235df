/*
 * Manages the mood editor's music-selection screen: it holds a working list of chosen tracks,
 * opens sub-screens for picking local tracks, lists or search results, merges what they return,
 * and hands the final list back to the MoodEditManager. initData must run before onClicked or
 * onMusicAdded, because both read audioList, which only initData creates. The local and list
 * screens are built once and refilled on every visit. Confirming returns the list to the editor
 * only when it holds at most ten tracks.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.ralnenix.dc.MoodSeleMusicAllDC;
import com.ralnenix.dc.MoodSeleMusicDC;
import com.ralnenix.dc.MoodSeleMusicListDC;
import com.ralnenix.fake.FakeDB;
import com.ralnenix.model.AudioModel;
import com.ralnenix.player.R;
import com.ralnenix.player.SpaceActivity;

import java.util.ArrayList;

public class MoodMusicManager extends CommonManager{

	private MoodSeleMusicAllDC allDC;
	private MoodSeleMusicListDC listDC;
	private MoodEditManager manager;
	private MoodSeleMusicDC musicDC;
	ArrayList<AudioModel> totalList;
	ArrayList<AudioModel> insertList;
	ArrayList<AudioModel> audioList;
	public MoodMusicManager(Context context,MoodEditManager manager) {
		super(context);
		this.manager = manager;
	}
	
	@Override
	public void handleMessage(Message msg) {
		
	}

	@Override
	public void onClicked(int id) {
		switch (id) {
		case R.id.leftButton:
			back();
			break;
		case R.id.homebtn:
			SpaceActivity.application.quit();
			break;
		case R.id.rightButton:
			// Ten or fewer tracks go back to the editor and the screen closes; eleven or more show
			// a toast and keep the screen open.
			if(audioList.size()<=10){				
				manager.onInsertMusic(audioList);
				back();
			}
			else{
				Toast.makeText(context, "最多只能选择十首音乐哦!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.moodMusicBtnLocal:
			// The screen is built only once, but its data is reloaded from FakeDB on every visit,
			// so the list always reflects the current local tracks.
			if(allDC==null){
				allDC = new MoodSeleMusicAllDC(context, SpaceActivity.getLayoutId(R.layout.mood_sele_all_music), this);
			}
			allDC.initData(FakeDB.getAllLocalAudios());
			this.enterDC(allDC);
			break;
		case R.id.moodMusicBtnList:
			if(listDC==null){
				listDC = new MoodSeleMusicListDC(context, SpaceActivity.getLayoutId(R.layout.mood_sele_list_music), this);
			}
			listDC.initData(FakeDB.getAllLists());
			this.enterDC(listDC);
			break;
		case R.id.moodMusicBtnSearch:
			// The search manager and its screen are created once; initData runs again on every
			// visit before the screen is shown.
			if(insertMusicAudioModelSingleManager==null){
				insertMusicAudioModelSingleManager = new InsertMusicAudioModelSingleManager(context, this);
				insertMusicAudioModelSingleManager.initDC();
			}
			insertMusicAudioModelSingleManager.initData();
			insertMusicAudioModelSingleManager.showDC();
			break;
		default:
			break;
		}
	}

	@Override
	public void initDC() {
		if(musicDC==null){
			musicDC = new MoodSeleMusicDC(context, SpaceActivity.getLayoutId(R.layout.mood_sele_music), this);
		}
	}
	InsertMusicAudioModelSingleManager insertMusicAudioModelSingleManager;
	@Override
	public void initData() {
		initDC();
		// A new list holding the editor's models, so adding or removing entries here does not
		// change the editor's list until the selection is confirmed; the AudioModel objects
		// themselves are shared.
		audioList = new ArrayList<AudioModel>();
		for(AudioModel model:manager.audioList){
			audioList.add(model);
		}
		musicDC.initData(audioList);
		
	}
public void onMusicAdded(ArrayList<AudioModel> audiosList) {		
	// Both lists are rebuilt on each call: totalList counts every checked model, and insertList
	// counts only those whose id is not yet in audioList.
	totalList = new ArrayList<AudioModel>();
	insertList = new ArrayList<AudioModel>();
	
	if(audiosList!=null){
		for(AudioModel model:audiosList){
			if(model.checked){
				totalList.add(model);
			}
			// notHad checks against audioList as it grows, so two checked models with the same id
			// in one batch count the second as a duplicate.
			if(model.checked&&notHad(model)){
				
				insertList.add(model);
				audioList.add(model);
				
			}
		}
		// Example: 5 checked, 2 already present gives a toast reporting 2 duplicates and 3
		// inserted; a null argument skips everything, including the refresh.
		if(totalList.size()!=insertList.size()){			
			Toast.makeText(context, "重复"+(totalList.size()-insertList.size())+"条,插入"+insertList.size()+"条", Toast.LENGTH_LONG).show();
		}
		
		musicDC.notifyDataSetChanged();
	}
	
}

/**
 * Returns false as soon as any model in audioList has an equal id.
 */
private boolean notHad(AudioModel model){
	boolean result = true;
	for(AudioModel model2:audioList){
		if(model2.id.equals(model.id)){
			result = false;
			break;
		}
	}
	
	
	return result;
	
}
@Override
public void showDC() {
	
	enterDC(musicDC);
	
}
	
}
