/*
 * Runs the local-music section: a main screen, a song list, a grouped list (by artist, album,
 * style or year) and a folder browser for importing mp3 files. onClicked and handleMessage are the
 * entry points; they query LocalEngine, drop entries whose type is 3 or more through saveAudio,
 * push the results into one of the four screen objects and switch screens with
 * enterSubDC/backSubDC. Shared fields record where the user is: floor, localId3Flag, localflag and
 * flag steer back() and getMainDC, while lastDC, orderName, id3name and the scroll fields let
 * getLastDC rebuild the last sub-screen. The data field is a scratch list that most methods
 * overwrite, and confirmation-dialog callbacks read it only when clicked.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Environment;
import android.os.Message;
import android.view.View;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.LocalAudioDC;
import com.ralnenix.dc.LocalDC;
import com.ralnenix.dc.LocalId3DC;
import com.ralnenix.dc.LocalImportDC;
import com.ralnenix.engine.DefineEngine;
import com.ralnenix.engine.LocalEngine;
import com.ralnenix.engine.LocalThreadEngine;
import com.ralnenix.model.DefineModel;
import com.ralnenix.model.LocalModel;
import com.ralnenix.model.Model;
import com.ralnenix.model.ProgramModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalManager extends BaseManager {

	/**
	 * Screen objects are created lazily by getMainDC, getLastDC, enter, getLocalAudioDC and
	 * getDownLocalModels; the MSG_BACK_OUT_END message sets all four to null so the next getter
	 * rebuilds them.
	 */
	public LocalDC mainDC = null;
	public LocalAudioDC localAudioDC = null;
	public LocalId3DC localId3DC = null;
	public LocalImportDC localImportDC = null;
	public LocalEngine localEngine = null;	
	/**
	 * Created in initData; the import actions (message 20 and the confirm click) call it, so
	 * initData must run before them.
	 */
	LocalThreadEngine localThreadEngine = null;
	//页面关闭滚动位置保存
	static int lastPostion = 0;
	/**
	 * Static, so the saved scroll survives a rebuilt manager; getLastDC applies it once and then
	 * resets both to 0.
	 */
	static int lastTop = 0;
	/**
	 * Scroll position of the grouped list, saved by orderWay when an entry is opened and restored
	 * by back() when returning to that list.
	 */
	private static int localId3LastPostion = 0;
	private static int localId3LastTop = 0;
	private static String id3name = "";

	/**
	 * Static choice for getLastDC: 0 reopens the song list (tempAllData, orderName), 1 reopens the
	 * grouped list (tempData, id3name).
	 */
	static int lastDC = 0;
	/**
	 * Title of the open song list; notifyLocal uses it to query the open group again, and the
	 * unknown string stands for entries stored as "-1".
	 */
	private static String orderName = "";
	private String id;
	
	/**
	 * Scratch list replaced by almost every method; a dialog callback sees whatever it holds at
	 * click time, not when the dialog opened.
	 */
	private ArrayList<LocalModel> data = new ArrayList<LocalModel>();
	private ArrayList<LocalModel> orderListdata = new ArrayList<LocalModel>(); 
	ArrayList<LocalModel> addDatas = new ArrayList<LocalModel>();
	/**
	 * Grouped entries handed in by message 23; the delete confirmation removes the checked ones
	 * from this same list.
	 */
	private ArrayList<LocalModel> totalData = null;
	/**
	 * Grouped list shown in localId3DC; tempAllData is the song list shown in localAudioDC.
	 */
	private ArrayList<LocalModel> id3data = new ArrayList<LocalModel>();
	private ArrayList<LocalModel> tempData = new ArrayList<LocalModel>();
	private ArrayList<LocalModel> tempAllData = new ArrayList<LocalModel>();
	
	/**
	 * Holds the selection for the delete dialogs, but saveAudio also replaces it with its own
	 * scratch list.
	 */
	private ArrayList<LocalModel> delData = null;
	private ArrayList<LocalModel> addData = null;
	private boolean isSpcialList = false;	
	private List<String> items = null;
	private List<String> paths = null;
	private List<Integer> isCheckedList = null;
	private String path = "";
	private String rootPath = Environment.getExternalStorageDirectory().toString();
	private int position = 0;
	private int playIndex;
	
	/**
	 * 1 when the song list was opened from a grouped entry (message 21), 0 from the all-songs
	 * button; delLocal re-queries the grouping only when it is 1.
	 */
	public int way = 0;
	/**
	 * 0 = all songs, 1 artist, 2 album, 3 style, 4 year, 5 shared download list; notifyLocal and
	 * delLocal query the matching view again.
	 */
	public  int orderContents = 0;
	
	private boolean isContainMp3;
	/**
	 * 0 on the main screen, 1 inside a sub-screen; back() reads it.
	 */
	int floor = 0;
	/**
	 * 100 once getDownLocalModels finds songs, which makes getMainDC return the song list; back()
	 * and the home button set it to 0.
	 */
	private int flag = 0; 
	/**
	 * 100 after getLocalAudioDC, so back() leaves the manager at once; otherwise 1.
	 */
	private int localflag = 1;
	/**
	 * 1 while the song list was opened from the grouped list, so back() returns to that list
	 * instead of the main screen.
	 */
	private int localId3Flag = 0;
	private File oriFile = null;
	/**
	 * Recursion marker for folderScan: false on the outer call so oriFile is set to the folder
	 * being tested, true for nested calls so oriFile is kept.
	 */
	private boolean isDigui = false; 
	private File file2 = null;
	private List<String> checkPaths = null;
	
	public LocalManager(Context c){
		super(c);
		this.context = c ;	
		totalData = new ArrayList<LocalModel>();
	}
	
	/**
	 * Clears every checked flag so a reopened list starts with no selection; a null or empty list
	 * is left as it is.
	 */
	public void setLocalModelDataFalse(List<LocalModel> data){
		if(data != null && data.size() > 0){
			for(int i = 0; i < data.size(); i++){
				data.get(i).checked = false;
			}
		}	
	}
	
	/**
	 * With flag 0, creates whichever of the four screens is missing and returns the main screen;
	 * with flag 100, returns the song list, creating it only if needed.
	 */
	@Override
	public BaseDC getMainDC(){
		if(flag == 0){
			if(mainDC == null){
				floor = 0;
				mainDC = new LocalDC(context, Application.getLayoutId(R.layout.local), this);		
			}
			if(localAudioDC == null){
				localAudioDC = new LocalAudioDC(context, Application.getLayoutId(R.layout.localaudio),this);
				localAudioDC.setData(data);
				localAudioDC.init();
			}
			if(localId3DC == null){
				localId3DC = new LocalId3DC(context, Application.getLayoutId(R.layout.localid3),this);
				localflag = 1 ;
				localId3Flag = 0 ;
			} 	
			if(localImportDC == null){
				localImportDC = new LocalImportDC(context, Application.getLayoutId(R.layout.localimport),this);
				localImportDC.setData(items, paths, rootPath,isCheckedList);
				localImportDC.init();
			}
		}else if(flag == 100){
			if(localAudioDC == null){
				localAudioDC = new LocalAudioDC(context, Application.getLayoutId(R.layout.localaudio),this);
				localAudioDC.setData(data);
				localAudioDC.init();
			}
			return localAudioDC ;
		}	
		return mainDC;
	}
	
	/**
	 * Creates any missing screen, then rebuilds the one named by lastDC from the saved list, title
	 * and scroll, clearing checks first so no old selection returns.
	 */
	@Override
	public BaseDC getLastDC() {
		if(localAudioDC == null){
			localAudioDC = new LocalAudioDC(context, Application.getLayoutId(R.layout.localaudio),this);
			localflag = 1 ;
		}
		if(localId3DC == null){
			localId3DC = new LocalId3DC(context, Application.getLayoutId(R.layout.localid3),this);
		}
		if(mainDC == null){
			mainDC = new LocalDC(context, Application.getLayoutId(R.layout.local), this);	
		} 
		
		if(lastDC == 0){
			setLocalModelDataFalse(tempAllData);
			localAudioDC.showId3Name(orderName);
			localAudioDC.setData(tempAllData);
			localAudioDC.init();
			localAudioDC.setPositon(lastPostion, lastTop);
			
			lastPostion = 0;
			lastTop = 0;
			
			return localAudioDC;
		}else{			
			setLocalModelDataFalse(tempData);
			localId3DC.setName(id3name);
			localId3DC.setData(tempData);
			localId3DC.init();
			localId3DC.setPositon(lastPostion, lastTop);
			
			lastPostion = 0;
			lastTop = 0;
		
			return localId3DC;
		}
	}
	
	/**
	 * Picks the back target from the state fields: with localflag 100 it leaves the manager;
	 * inside a sub-screen opened from the main screen it returns there; inside a song list opened
	 * from a grouped entry it reloads tempData and the saved scroll and returns to the grouped
	 * list; otherwise it leaves the manager. Each path ends in super.back().
	 */
	@Override
	public boolean back() {		
		if(localflag==100){
			Application.leaveManager();
			isSpcialList = false ;
			localflag = 1 ;
			flag = 0 ;
		}else if(localflag == 1){
			if(floor == 1 && localId3Flag == 0){
				floor = 0;
				backSubDC(mainDC);
			}else if(floor == 1 && localId3Flag == 1){
				// floor stays 1 because the grouped list is still a sub-screen.
				floor = 1;
				localId3Flag  = 0;
				setLocalModelDataFalse(tempData);
				localId3DC.setName(id3name);
				localId3DC.setData(tempData);
				lastDC = 1; //from localid3 
				localId3DC.init();

				localId3DC.setPositon(localId3LastPostion, localId3LastTop);
				
				localId3LastPostion = 0;
				localId3LastTop = 0;
				
				backSubDC(localId3DC);
			}else{
				Application.leaveManager();
				isSpcialList = false ;
				flag = 0 ;	
			}	
		}		
		return super.back();
	}
	
	@Override
	public void initData() {
		localThreadEngine = new LocalThreadEngine(this,context);	
	}	
	
	/**
	 * Builds the parallel lists items, paths and isCheckedList for one folder of the import
	 * browser, keeping one entry for each child that folderScan accepts. Outside the root, two
	 * leading entries go to the root and the parent. isCheck 1 marks every listed child as
	 * checked, so checking a folder carries into its subfolders.
	 */
	private void getFileDir(String filePath, int isCheck) {
		path = filePath;
		File f = new File(filePath);
		File[] files = f.listFiles();//获得当前下所有文件列表
		items = new ArrayList<String>();
		paths = new ArrayList<String>();
		isCheckedList = new ArrayList<Integer>();		
		// Reset per scan, so a folder with no accepted child leaves it null.
		file2 = null;
	
		if (!filePath.equals(rootPath)) {
			items.add("b1");// 根路径
			paths.add(rootPath);
			isCheckedList.add(0);
			
			items.add("b2");// 上一级
			paths.add(f.getParent());
			isCheckedList.add(0);
			
		}
		for (int i = 0; files != null && i < files.length; i++) { // 循环遍历文件列表
			File file = files[i]; // 取出每一个文件
			
			isDigui = false;
			file2 = folderScan(file);			
			if (file2 != null) {			
				items.add(file2.getName());
				paths.add(file2.getPath()); // 以全路径形 式存入路径列表
				if(isCheck == 1){ //选中了父目录那么它的子目录自动为选中
					isCheckedList.add(1); 
				}else{
					isCheckedList.add(0); 
				}
				
			}
		}
		
		// A reused screen gets the current folder as its path, while a new screen starts from
		// rootPath.
		if(localImportDC != null){
			localImportDC.setData(items, paths, path,isCheckedList);
			localImportDC.init();
		}else{
			localImportDC = new LocalImportDC(context, Application.getLayoutId(R.layout.localimport),this);
			localImportDC.setData(items, paths, rootPath,isCheckedList);
			localImportDC.init();			
		}
	}
	
	/**
	 * Returns the file itself for an .mp3 file (any case), and for a folder returns the outermost
	 * folder of the scan (oriFile) when an mp3 sits anywhere beneath it; otherwise null. Example:
	 * scanning A, which holds only B/C/song.mp3, sets oriFile to A, recurses into B and C, and C's
	 * match returns A, which is passed up.
	 */
	public File folderScan(File file) {
		// Reset on every call, including nested ones; a parent breaks out of its loop as soon as
		// it finds an mp3 and recurses only before that, so this reset does not undo a hit at the
		// parent level.
		isContainMp3 = false;

		if (file.isDirectory()) {
			if (!isDigui) {
				oriFile = file;
			}
			File[] array = file.listFiles();
			int length = 0;
			if (array != null)
				length = array.length;
			for (int i = 0; i < length; i++) {

				File f = array[i];
				if (f.isFile()) {

					String name = f.getName();
					if (name.toLowerCase().endsWith(".mp3")) {
						isContainMp3 = true;
						break;
					}
				}else if(!f.getAbsolutePath().contains("RalnenixPlayer/music")){

					isDigui = true;
					File file1 = folderScan(f);
					if (file1 != null) {
						// A nested hit always returns oriFile, so a path equal to it means an mp3
						// was found below and the search can stop.
						if (file1.getPath().equals(oriFile.getPath())) {
							return file1;
						}
					}
				}
			}
			if (isContainMp3) {
				return oriFile;
			} else {
				return null;
			}
		} else if (file.isFile()) {
			String name = file.getName();
			if (name.toLowerCase().endsWith(".mp3")) {
				return file;
			}
		}
		return null;
	}	
	
	/**
	 * Opens the folder at the given index of paths, passing on that entry's check state from the
	 * screen so checking carries down; if the entry cannot be read it shows a dialog, and a
	 * readable plain file does nothing.
	 */
	public  void getChild(int position) {
		File file = new File(paths.get(position));
		
		if (file.canRead()){
			if(file.isDirectory()){
				getFileDir(paths.get(position), localImportDC.isCheckList.get(position));			
			}	
		}else{			
			TlcyTipDialog dialog = new TlcyTipDialog(localImportDC, context);
			dialog.setMessageText("权限不足!");
			dialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));			
			dialog.show();
		}
		
	}
	
	/**
	 * Shows a grouped list and enters it as a sub-screen. lastDC 1 makes getLastDC come back here
	 * and localId3Flag 0 makes back() go to the main screen; an empty list also shows the screen's
	 * dialog.
	 */
	public void setDataAndEnterDC(LocalId3DC localId3DC,ArrayList<LocalModel> data,String name){
		tempData = data;
		
		localId3DC.setName(name);
		localId3DC.setData(data);
		localId3DC.init();		
		floor = 1;
		lastDC = 1;
		localId3Flag = 0;
		enterSubDC(localId3DC);
		if(data.size() == 0){			
			localId3DC.showDialog();
			localId3DC.setALLButton();
		}else{
			localId3DC.setALLButton();
		}
	}
	
	/**
	 * Opens the songs of the grouped entry at arg1 of tempData and saves arg1/arg2 as the grouped
	 * list's scroll. It queries by the first field that passes the test, in the order artist,
	 * album, style, year; if none passes, data and orderName keep their earlier values.
	 */
	public  void orderWay(Message message){
		position = message.arg1;
		localId3LastPostion = message.arg1;
		localId3LastTop = message.arg2;
		
		String artist = tempData.get(position).artist;
		String album = tempData.get(position).album;
		String style = tempData.get(position).style;
		String year = tempData.get(position).year;
		LogInfo.LogOut("album = "+album+"  artist = "+artist+"  style = "+style+"  year = "+year);
		
		if( "" != artist && artist != null){
			data = LocalEngine.querylistBySinger(artist);
			orderName = artist;
		}else if("" != album && album != null){
			data = LocalEngine.querylistByAlbum(album);
			orderName = album;
		}else if("" != style && style != null){
			data = LocalEngine.querylistByAlStyle(style);
			orderName = style;
		}else if("" != year && year != null){
			data = LocalEngine.querylistByDate(year);
			orderName = year;
		}
		// Entries without a value are stored as "-1"; the title shows the localized unknown text,
		// and notifyLocal maps it back to "-1".
		if(orderName.equals("-1")){
			orderName = context.getString(R.string.unkown);
		}
		
		localAudioDC.showId3Name(orderName);
		localAudioDC.showLocal();
		localAudioDC.setData(data);
		localAudioDC.setALLButton();
		
		saveAudio(data);
		
		localAudioDC.init();				
		// localId3Flag 1 lets back() return to the grouped list, and lastDC 0 makes getLastDC
		// reopen this song list.
		floor = 1;	
		localId3Flag = 1;
		lastDC = 0;
		tempAllData = data;
		enterSubDC(localAudioDC); 	
	}
	
	/**
	 * Linear match of path against each entry's path; a null path gives false without reading the
	 * list.
	 */
	public boolean isContainPlay(String path,ArrayList<LocalModel> delData){
		boolean b = false;
		if(path != null){
			for(int i=0;i<delData.size();i++){
				if(path.equals(delData.get(i).path)){
					b = true;
					break;
				}
			}
		}		
		return b;
	}
	
	/**
	 * Deletes the checked songs of a song list after a confirmation. getMainDC first makes sure
	 * the screens used below exist. If the song now playing is among them, only a dialog is shown
	 * and nothing is deleted.
	 */
	public  void delLocal(Message message){	
		getMainDC();
		delData = new ArrayList<LocalModel>();
		data = (ArrayList<LocalModel>) message.obj;
		if(data == null || data.size() == 0){
			return;
		}
		for(int i=0;i<data.size();i++){
			if(data.get(i).checked){				
				delData.add(data.get(i));
			}
		}
				
		if(delData != null && delData.size() != 0){
			if(Application.playManager.isPlaying() != null &&  isContainPlay(Application.playManager.isPlaying().url, delData)){
				TlcyTipDialog dialog = new TlcyTipDialog(localAudioDC, context);
				dialog.setMessageText(context.getString(R.string.isHavePlay));
				dialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));			
				dialog.show();
				
				return;
			}
			
			final TlcyTipDialog dialog = new TlcyTipDialog(localAudioDC, context);
			dialog.setMessageText(context.getString(R.string.downloadconfirm));
			dialog.setPositiveMethod(context.getString(R.string.userOK), context.getString(R.string.userCancel),				
					new View.OnClickListener() {			
						@Override
						public void onClick(View v) {
							LocalEngine.delete(delData);
							data.removeAll(delData);
							tempAllData = data;
							localAudioDC.setData(data);
							localAudioDC.init();
							if(data.size() == 0){			
								localAudioDC.setALLButton();
							}else{
								localAudioDC.setALLButton();
							}
						
							// Coming from a grouped entry, the grouping is queried again so the
							// grouped list drops groups the delete emptied.
							if(way == 1){
								if(orderContents == 1){
									data = LocalEngine.querylistOrderBy("artist", "id");
								}else if(orderContents == 2){
									data = LocalEngine.querylistOrderBy("album", "id");
								}else if(orderContents == 3){
									data = LocalEngine.querylistOrderBy("style", "id");
								}else if(orderContents == 4){
									data = LocalEngine.querylistOrderBy("year", "year");
								}
							}
							tempData = data;
							localId3DC.setData(data);
							localId3DC.init();
							
							// The deleted songs are also removed from the custom lists held by
							// DefineEngine.
							delteteDefine(convertLocalToModel(delData));
							dialog.cancleDialog();
						}
					}, null);
			dialog.show();
		}else{
			TlcyTipDialog dialog = new TlcyTipDialog(localAudioDC, context);
			dialog.setMessageText(context.getString(R.string.seldownloaditem));
			dialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));			
			dialog.show();
		}
	}
	
	/**
	 * Loads every custom list and removes the given songs from them.
	 */
	protected void delteteDefine(ArrayList<Model> del){
		ArrayList<DefineModel> dms = DefineEngine.querylist();
		DefineEngine.deleteContent(del, dms);
	}
	
	/**
	 * Expands each grouped entry into its songs, by the first non-null field among artist, album,
	 * style and year, and checks the playing path against all of them; data is overwritten on the
	 * way.
	 */
	public boolean listIsContainPlay(String path,ArrayList<LocalModel> delData){		
		ArrayList<LocalModel> delDatas = new ArrayList<LocalModel>();
		
		for(int i=0;i<delData.size();i++){
			if(delData.get(i).artist != null){				
				data = LocalEngine.querylistBySinger(delData.get(i).artist);
				delDatas.addAll(data);
			}else if(delData.get(i).album != null){
				data = LocalEngine.querylistByAlbum(delData.get(i).album);
				delDatas.addAll(data);
			}else if(delData.get(i).style != null){
				data = LocalEngine.querylistByAlStyle(delData.get(i).style);
				delDatas.addAll(data);
			}else if(delData.get(i).year != null){
				data = LocalEngine.querylistByDate(delData.get(i).year);
				delDatas.addAll(data);
			}
		}	
		return isContainPlay(path,delDatas);
	}
	
	/**
	 * Deletes every song under the checked grouped entries. The kind of query is chosen from the
	 * first checked entry only, and the last branch covers year groups through the add-time
	 * queries.
	 */
	public  void delLocalOrder(Message message){	
		delData = new ArrayList<LocalModel>();
		totalData = (ArrayList<LocalModel>) message.obj;	
		if(totalData == null || totalData.size() == 0){
			return;
		}
		for(int i=0;i<totalData.size();i++){
			if(totalData.get(i).checked){			
				delData.add(totalData.get(i));
			}
		}

		if(delData != null && delData.size() != 0){
			if(Application.playManager.isPlaying() != null &&  listIsContainPlay(Application.playManager.isPlaying().url, delData)){
				TlcyTipDialog dialog = new TlcyTipDialog(localId3DC, context);
				dialog.setMessageText(context.getString(R.string.isHavePlay));
				dialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));			
				dialog.show();
				
				return;
			}
			
			final TlcyTipDialog dialog = new TlcyTipDialog(localId3DC, context);
			dialog.setMessageText(context.getString(R.string.downloadconfirm));
			dialog.setPositiveMethod(context.getString(R.string.userOK), context.getString(R.string.userCancel),				
					new View.OnClickListener() {			
						@Override
						public void onClick(View v) {
							ArrayList<LocalModel> dels = new ArrayList<LocalModel>();
							if(delData.get(0).artist != null){								
								dels = LocalEngine.querylistBySingers(delData);
								LocalEngine.deleteBySinger(dels);
							}else if(delData.get(0).album != null){
								dels = LocalEngine.querylistByClips(delData);
								LocalEngine.deleteByClip(dels);
							}else if(delData.get(0).style != null){
								dels = LocalEngine.querylistByStyles(delData);
								LocalEngine.deleteByStyle(dels);
							}else {
								dels = LocalEngine.querylistByAddTimes(delData);
								LocalEngine.deleteByAddtime(dels);
							}
														
							// Only the group entries leave totalData; dels, the songs that were
							// deleted, goes to the custom-list cleanup below.
							totalData.removeAll(delData);
							localId3DC.setData(totalData);
							localId3DC.init();
							if(totalData.size() == 0){			
								localId3DC.setALLButton();
							}else{
								localId3DC.setALLButton();
							}	
							
							delteteDefine(convertLocalToModel(dels));
							dialog.cancleDialog();
						}
					}, null);
			dialog.show();
		}else{
			TlcyTipDialog dialog = new TlcyTipDialog(localId3DC, context);
			dialog.setMessageText(context.getString(R.string.seldownloaditem));
			dialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));			
			dialog.show();
		}
	}	
	
	/**
	 * Expands each checked grouped entry into its songs, the same way listIsContainPlay does,
	 * drops entries of type 3 or more and marks the rest checked, because add() keeps only checked
	 * items.
	 */
	private void addLocalOrder(Message message){	
		addDatas.clear();
		addData = new ArrayList<LocalModel>();
		data = (ArrayList<LocalModel>) message.obj;
		if(data == null || data.size() == 0){
			return;
		}
		for(int i=0;i<data.size();i++){
			if(data.get(i).checked){				
				addData.add(data.get(i));
			}
		}
		
		for(int j=0;j<addData.size();j++){
			if(addData.get(j).artist != null){				
				orderListdata = LocalEngine.querylistBySinger(addData.get(j).artist);
				addDatas.addAll(orderListdata);
			}else if(addData.get(j).album != null){
				orderListdata = LocalEngine.querylistByAlbum(addData.get(j).album);
				addDatas.addAll(orderListdata);
			}else if(addData.get(j).style != null){
				orderListdata = LocalEngine.querylistByAlStyle(addData.get(j).style);
				addDatas.addAll(orderListdata);
			}else if(addData.get(j).year != null){
				orderListdata = LocalEngine.querylistByDate(addData.get(j).year);
				addDatas.addAll(orderListdata);
			}
			
		}		
		saveAudio(addDatas);
		for(int a = 0; a < addDatas.size();a++){
			addDatas.get(a).checked = true;
		}
		add(addDatas);
	}
	
	/**
	 * Removes entries whose type is 3 or more from the given list in place; the removed entries
	 * are collected in the delData field, which is replaced. A null list is ignored.
	 */
	public void saveAudio(ArrayList<LocalModel> data){
		if(data == null){
			return;
		}
		delData = new ArrayList<LocalModel>();
		
		for(int i=0;i<data.size();i++){
			if(data.get(i).type >= 3){
				delData.add(data.get(i));
			}
		}
		data.removeAll(delData);
	}
	
	@Override
	public void onClicked(int id) {	
		switch (id) {		
		case R.id.back:
			back();
			break;		
		case R.id.home:			
			quitToMainDC();
			isSpcialList = false ;
			floor = 0;
			lastDC = 0;
			flag = 0;
			break;
		case R.id.importNative:
			// Created fresh for each import session; the confirm case adds to it, so importNative
			// must come before confirm.
			checkPaths = new ArrayList<String>();
			getFileDir(rootPath,0);	
			floor = 1;
			enterSubDC(localImportDC);	
			if(items != null && items.size() == 0){
				localImportDC.showDialog();
			}
			
			break;
		case R.id.all:
				localAudioDC.showLocal();
				way = 0;
				orderContents = 0;
				data = LocalEngine.querylist();	
				saveAudio(data);
				localAudioDC.showId3Name(context.getString(R.string.allSongs));
				localAudioDC.setData(data);
				
				localAudioDC.init();
				tempAllData = data;
				// Kept next to the localized title as the saved name getLastDC shows.
				orderName = "全部歌曲";
				floor = 1;
				lastDC = 0;
				enterSubDC(localAudioDC);
				
				if(data.size() == 0){
					localAudioDC.showDialog();
					localAudioDC.setALLButton();
				}else{
					localAudioDC.setALLButton();
				}
			break;
		case R.id.orderBySinger:
			orderContents = 1;
			data = LocalEngine.querylistOrderBy("artist", "id");				
			saveAudio(data);
			
			id3name = "全部歌手";
			setDataAndEnterDC(localId3DC, data,id3name);
			break;
		case R.id.orderByAlbum:
			orderContents = 2;
			data = LocalEngine.querylistOrderBy("album", "id");
			saveAudio(data);
			
			id3name = "全部专辑";
			setDataAndEnterDC(localId3DC, data,id3name);
			break;
		case R.id.orderByCustom:
			orderContents = 3;
			data = LocalEngine.querylistOrderBy("style", "id");	
			saveAudio(data);
			
			id3name = "全部风格";
			setDataAndEnterDC(localId3DC, data,id3name);
			break;
		case R.id.orderByDate:
			orderContents = 4;
			// Year groups are ordered by year, the other groupings by id.
			data = LocalEngine.querylistOrderBy("year", "year");
			saveAudio(data);
			
			id3name = "发行日期";
			setDataAndEnterDC(localId3DC, data,id3name);
			break;	
		case R.id.confirm:		
			if(items != null && items.size() == 0){
				localImportDC.showDialog();
			}else{				
				// isCheckList on the screen runs parallel to paths, so index i names the same
				// folder in both.
				for(int i=0;i<paths.size();i++){
					Integer m = localImportDC.isCheckList.get(i);
					if(m == 1){
						checkPaths.add(paths.get(i));
					}
				}
				
				if(checkPaths.size() == 0){	
					localImportDC.showDialog("您还没有选择要导入的mp3文件，请选择后再执行本操作");
				}else{
					localThreadEngine.importLocal(checkPaths);
				}				
			}			
			break;
		case R.id.cancel:
			back();
		// The cancel case falls into default, so nothing runs after back().
		default:
			break;
		}		
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 7: // open a folder in the import list
			position = message.arg1;
			getChild(position);			
			break;

		case 20: // import the current folder
			localThreadEngine.importLocal(path);		
			break;
			
		case 21: // show the songs of the chosen id3 entry
			way = 1;
			orderWay(message);	
			break;		
			
		case 22: // delete checked songs
			delLocal(message);
			break;
		
		case 23: // delete checked id3 entries
			delLocalOrder(message);
			break;
				
		case 24: // add checked songs to a list
			data = (ArrayList<LocalModel>) message.obj;
			add(data);
			break;
		case 25: // add songs of checked id3 entries to a list
			addLocalOrder(message);
			break;
		case 26: // show all songs
			data = LocalEngine.querylist();
			saveAudio(data);
			tempAllData = data;
			localAudioDC.showId3Name(context.getString(R.string.allSongs));
			localAudioDC.setData(data);			
			localAudioDC.init();
			floor = 1;
			localAudioDC.setALLButton();
			enterSubDC(localAudioDC);
			break;
		// Plays at once when nothing is playing or the chosen path is the one playing. When the
		// path differs, it asks first, except when the chosen id is not "-1" and both id and type
		// equal the playing item, which plays directly. Entries with id "-1" always ask.
		case 27: // play a song
			playIndex = message.arg1;
			lastPostion = message.arg1;
			lastTop = message.arg2;
			
			data = (ArrayList<LocalModel>) message.obj;
			if(Application.playManager.isPlaying() != null){
				if(!data.get(playIndex).path.equals(Application.playManager.isPlaying().url)){
					if(!"-1".equals(data.get(playIndex).id)){						
						if(!Application.playManager.isPlaying().id.equals(data.get(playIndex).id) ||  
								Application.playManager.isPlaying().type != data.get(playIndex).type	){
							final TlcyTipDialog dialog = new TlcyTipDialog(localAudioDC, context);
							dialog.setMessageText(context.getString(R.string.palyerpopinfo));
							dialog.setPositiveMethod(context.getString(R.string.userOK), context.getString(R.string.userCancel), 
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// data and playIndex are read when the button is
												// pressed, so a later message that replaces them
												// changes what is played.
												Application.playManager.playLocal(data, playIndex);												
												dialog.cancleDialog();								
											}
										}, null);
							dialog.show();
							return;
						}
					}else{
						final TlcyTipDialog dialog = new TlcyTipDialog(localAudioDC, context);
						dialog.setMessageText(context.getString(R.string.palyerpopinfo));
						dialog.setPositiveMethod(context.getString(R.string.userOK), context.getString(R.string.userCancel), 
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Application.playManager.playLocal(data, playIndex);												
											dialog.cancleDialog();								
										}
									}, null);
						dialog.show();
						return;
					}
					
				}				
			}
			Application.playManager.playLocal(data, playIndex);
			break;
		
		case 28: // share the checked song
			// getId gives a non-empty id only when exactly one song is checked; in that case the
			// screen goes back.
			id = getId(message);
			if(!id.equals("")){
				back();
			}
			break;
		case 30:
			Application.playManager.loadWapUrl();
			break;
		case MSG_BACK_OUT_END: // release the views on logout
			localAudioDC = null;
			localId3DC = null;
			localImportDC = null;
			mainDC = null;
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the checked songs to DefineManager: in normal mode it opens the screen for adding
	 * songs to a custom list, and in the mode set by enter(true) it hands them over and leaves
	 * this manager. With none checked it shows a dialog.
	 */
	private void add(ArrayList<LocalModel> list){
		addData = new ArrayList<LocalModel>();		
		for(int i=0;i<list.size();i++){
			if(list.get(i).checked){				
				addData.add(list.get(i));
			}
		}		
		if(addData != null && addData.size() != 0){
			if(!isSpcialList){
				Application.defineManager.setDefineAddSongsDCData(addData);
				Application.toDefineAddSongs();
			}else{
				Application.defineManager.setDefineSongsDCData(addData);
				Application.leaveManager();
				isSpcialList = false ;
			}
			
		}else{
			TlcyTipDialog dialog = new TlcyTipDialog(localAudioDC, context);
			dialog.setMessageText(context.getString(R.string.seladditem));
			dialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));			
			dialog.show();	
		}		
	}
	
	/**
	 * Entry used by other screens to pick songs; isSpecialList decides where add() delivers them.
	 * It always loads the full filtered song list.
	 */
	public void enter(boolean isSpecialList){
		if(localAudioDC == null){
			localAudioDC = new LocalAudioDC(context, Application.getLayoutId(R.layout.localaudio),this);
		}
		isSpcialList = isSpecialList;		
		data = LocalEngine.querylist();
		saveAudio(data);
		tempAllData = data;
		localAudioDC.isLocalSongs(false);
		localAudioDC.showId3Name(context.getString(R.string.allSongs));
		localAudioDC.showLocal();
		localAudioDC.setData(data);
		localAudioDC.init();		
		if(data.size() == 0){			
			localAudioDC.showDialog();
			localAudioDC.setALLButton();
		}else{
			localAudioDC.setALLButton();
		}
	}
	
	/**
	 * Returns the id of the one checked song; zero or several checked show a dialog and return an
	 * empty string.
	 */
	public String getId(Message message){
		addData = new ArrayList<LocalModel>();				
		data = (ArrayList<LocalModel>) message.obj;
		for(int i=0;i<data.size();i++){
			if(data.get(i).checked){				
				addData.add(data.get(i));
			}
		}
		
		if(addData == null || addData.size() == 0){
			TlcyTipDialog dialog = new TlcyTipDialog(localAudioDC, context);
			dialog.setMessageText("请选择要分享的歌曲");
			dialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));			
			dialog.show();
			
		}else if(addData.size() > 1){
			TlcyTipDialog dialog = new TlcyTipDialog(localAudioDC, context);
			dialog.setMessageText(context.getString(R.string.orishareError));
			dialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));			
			dialog.show();
		}else{	
			return addData.get(0).id;	
		}
		return "";
	}
	
	/**
	 * Unlike the other loaders, the result is not filtered by saveAudio.
	 */
	public ArrayList<LocalModel> getAllLocalModels(){
		data = LocalEngine.querylist();
		return data;
	}
	
	/**
	 * Loads the shared download list, with orderContents 5 so notifyLocal queries it again. A
	 * non-empty result sets flag 100, so getMainDC then returns this song list instead of the main
	 * screen.
	 */
	public ArrayList<LocalModel> getDownLocalModels(){
		orderContents = 5;
		data = LocalEngine.queryDownList();	
		saveAudio(data);
	
		if(localAudioDC == null){
			localAudioDC = new LocalAudioDC(context, Application.getLayoutId(R.layout.localaudio),this);
		}
		localAudioDC.showJiepang();
		localAudioDC.showId3Name("分享歌曲列表");	
		localAudioDC.setData(data);
		localAudioDC.initJiePang();
		floor = 0;
		lastDC = 0;
		if(data.size() == 0){
			flag = 0;
			localAudioDC.isLocalSongs(true);
			localAudioDC.isLJiepangSongs(false);
		}else{
			flag = 100;	
			localAudioDC.isLocalSongs(false);
			localAudioDC.isLJiepangSongs(true);
		}
		return data;
	}
	
	/**
	 * Same filtered query as getDownLocalModels, without touching screens or state.
	 */
	public ArrayList<LocalModel> getDownDatas(){
		ArrayList<LocalModel> downDatas = new ArrayList<LocalModel>();
		downDatas =  LocalEngine.queryDownList();
		saveAudio(downDatas);
		return downDatas;
	}

	/**
	 * Shows songs of the unknown group under a fixed title and records them as tempAllData for
	 * getLastDC.
	 */
	public void unknownHandle(ArrayList<LocalModel> id3data){
		if(localAudioDC != null && id3data != null){
			saveAudio(id3data);
			tempAllData = id3data;
			localAudioDC.showId3Name("未知");
			localAudioDC.setData(id3data);
			localAudioDC.init();
		}
	}

	/**
	 * Refreshes the open group under orderName; unlike unknownHandle it leaves tempAllData as it
	 * is.
	 */
	public void knownHandle(ArrayList<LocalModel> id3data){
		if(localAudioDC != null && id3data != null){
			saveAudio(id3data);
			localAudioDC.showId3Name(orderName);
			localAudioDC.setData(id3data);
			localAudioDC.setALLButton();
			localAudioDC.init();
		}		
	}
	
	/**
	 * Queries the current view (orderContents) again after the stored songs change. For the
	 * grouping modes it also reloads the songs of the open group when orderName is set, using "-1"
	 * for the unknown group. The grouped list then takes data; for modes 0 and 5 that is the song
	 * list.
	 */
	public void notifyLocal(){
		if(orderContents == 5){
			data = LocalEngine.queryDownList();
		
			saveAudio(data);
			tempAllData = data;
			if(localAudioDC != null){
				localAudioDC.setData(data);
				localAudioDC.initJiePang();
				localAudioDC.setALLButton();
			}
		}else if(orderContents == 0){
			data = LocalEngine.querylist();
			saveAudio(data);
			tempAllData = data;
			if(localAudioDC != null){
				localAudioDC.setButtonBackGround("加入列表");
				localAudioDC.showId3Name(context.getString(R.string.allSongs));
				localAudioDC.setData(data);
				localAudioDC.setALLButton();
				localAudioDC.init();					
			}		
		}else if(orderContents == 1){
			data = LocalEngine.querylistOrderBy("artist", "id");
			
			if(!orderName.equals("") && !orderName.equals(context.getString(R.string.unkown))){
				id3data = LocalEngine.querylistBySinger(orderName);
				knownHandle(id3data);
			}else if(orderName.equals(context.getString(R.string.unkown))){
				id3data = LocalEngine.querylistBySinger("-1");
				unknownHandle(id3data);
			}
		}else if(orderContents == 2){
			data = LocalEngine.querylistOrderBy("album", "id");
			if(!orderName.equals("") && !orderName.equals(context.getString(R.string.unkown))){
				id3data = LocalEngine.querylistByAlbum(orderName);
				knownHandle(id3data);
			}else if(orderName.equals(context.getString(R.string.unkown))){
				id3data = LocalEngine.querylistByAlbum("-1");
				unknownHandle(id3data);
			}
		}else if(orderContents == 3){
			data = LocalEngine.querylistOrderBy("style", "id");		
			if(!orderName.equals("") && !orderName.equals(context.getString(R.string.unkown))){
				id3data = LocalEngine.querylistByAlStyle(orderName);
				knownHandle(id3data);
			}else if(orderName.equals(context.getString(R.string.unkown))){
				id3data = LocalEngine.querylistByAlStyle("-1");
				unknownHandle(id3data);
			}
		}else if(orderContents == 4){
			data = LocalEngine.querylistOrderBy("year", "year");
			if(!orderName.equals("") && !orderName.equals(context.getString(R.string.unkown))){
				id3data = LocalEngine.querylistByDate(orderName);
				knownHandle(id3data);
			}else if(orderName.equals(context.getString(R.string.unkown))){
				id3data = LocalEngine.querylistByDate("-1");
				unknownHandle(id3data);
			}
		}	
		
		tempData = data;
		if(localId3DC != null){
			localId3DC.setData(data);			
			localId3DC.init();		 
			localId3DC.setALLButton();
		}
		Application.videoManger.notifyVideo();			
	}
	
	/**
	 * Marks the manager as reached straight through the song list (localflag 100), so back()
	 * leaves the manager.
	 */
	public BaseDC getLocalAudioDC() {	
		localflag = 100; 
		if(localAudioDC == null){
			localAudioDC = new LocalAudioDC(context, Application.getLayoutId(R.layout.localaudio),this);
			localAudioDC.setData(data);
			localAudioDC.init();
		}
		
		return localAudioDC;
	}
	
	/**
	 * Keeps only the LocalModel items, in their order; the other converters work the same way, and
	 * the two ToModel variants keep every item.
	 */
	public ArrayList<LocalModel> convertLocal(List<Model> models){
		ArrayList<LocalModel> locals = new ArrayList<LocalModel>();
		for(int i =0 ; i<models.size() ; i++){
			if(models.get(i) instanceof LocalModel){
				locals.add((LocalModel) models.get(i));
			}
		}
		return locals;
	}
	
	public ArrayList<ProgramModel> convertProgram(List<Model> models){
		ArrayList<ProgramModel> locals = new ArrayList<ProgramModel>();
		for(int i =0 ; i<models.size() ; i++){
			if(models.get(i) instanceof ProgramModel){
				locals.add((ProgramModel) models.get(i));
			}
		}
		return locals;
	}
	
	public ArrayList<Model> convertLocalToModel(List<LocalModel> localModals){
		ArrayList<Model> models = new ArrayList<Model>();
		for(int i =0 ; i<localModals.size() ; i++){
				models.add(localModals.get(i));		
		}
		return models;
	}
	
	public ArrayList<Model> convertPrgramToModel(List<ProgramModel> programModels){
		ArrayList<Model> models = new ArrayList<Model>();
		for(int i =0 ; i<programModels.size() ; i++){
				models.add(programModels.get(i));		
		}
		return models;
	}
}
