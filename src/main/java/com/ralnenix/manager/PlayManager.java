package com.ralnenix.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.Utils.Utils;
import com.ralnenix.model.LocalModel;
import com.ralnenix.model.Model;
import com.ralnenix.model.PlayModel;
import com.ralnenix.model.ProgramModel;
import com.ralnenix.p2m.IPlayBinder;
import com.ralnenix.player.Application;
import com.ralnenix.player.CmdForPlay;
import com.ralnenix.player.Configs;
import com.ralnenix.player.PlayApplication;
import com.ralnenix.player.R;

import java.util.ArrayList;

public class PlayManager extends BaseManager {

	/**
	 * Binder to the playback service, set by setService; while it is null, isPlaying returns null
	 * and setPara sends broadcasts instead.
	 */
	IPlayBinder mService;

	/** 已播放的列表 */
	public ArrayList<PlayModel> mainList = new ArrayList<PlayModel>();
	/** 当前播放的音频信息，包括在线、本地 */
	public PlayModel model = new PlayModel();
	/**
	 * Static, so it is shared by every instance; each write is paired with setIsOnline so the
	 * saved preference matches it.
	 */
	public static boolean isOnline = false;
	/**
	 * Set by playOnline when a ProgramModel has empty albumid and artistid, and cleared again on
	 * the new-track path of the same method.
	 */
	private boolean isDefine = false;
	public PlayManager(Context context) {
		super(context);
	}

	public void setService(IPlayBinder service) {
		mService = service;
	}

	@Override
	public void handleMessage(Message msg) {
	}
	
	/**
	 * Records the position passed to playLocal or playOnline; enterToPlayDC resets it to -1.
	 */
	int playIndex = -1;

	/**
	 * 获得正在播放的信息
	 * 
	 * @return 正在播放的音频信息，没有则为 null
	 */
	public PlayModel isPlaying() {
		// These defaults stay if the service call throws, including the NullPointerException when
		// mService was never set, so the method then returns null.
		int index = -1;
		boolean isOnline = false;
		try {
			index = mService.isPlaying();
			isOnline = mService.isOnline();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The returned object is the shared model field itself, refreshed by onPlaying, so later
		// plays change what a caller holds.
		if (index >= 0 && mainList != null && mainList.size() > index) {
			onPlaying(index);
			PlayModel tModel = model;
			tModel.isOnline = isOnline;
			return tModel;
		}

		return null;
	}

	/**
	 * 进入播放界面
	 */
	public void enterToPlayDC() {
		playIndex = -1;
		showPlay(playIndex);
		if (Application.hasSpace()) {
			Application.spaceStartPlay2();
		} else {
			Application.application.overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
		}
	}

	/**
	 * 返回播放界面
	 */
	public void backToPlayDC() {
		// -2 makes showPlay skip Application.toPlay(); it still sends playIndex -1, like
		// enterToPlayDC.
		showPlay(-2);
		if (Application.hasSpace()) {
			Application.spaceStartPlay2();
		} else {
			Application.application.overridePendingTransition(R.anim.slideinleft, R.anim.slideoutright);
		}
	}

	/**
	 * 播放音频
	 * 
	 * @param index 播放位置，-2 表示返回播放界面
	 */
	void showPlay(int index) {
		// -2 only suppresses toPlay; the index sent on is -1 in that case and unchanged otherwise.
		if (index == -2) {
			index = -1;
		} else {
			Application.toPlay();
		}
		// The three buttons are shown only when neither JiePang nor space mode is active.
		if (!Application.hasJiePang() && !Application.hasSpace()) {
			threeButtonShow(true);
		} else {
			threeButtonShow(false);
		}

		if (Application.hasSpace()) {
			Application.spaceStartPlay1();
		} else {
			// "activitystack" in TlPrefsFile is reset to 0 each time PlayApplication is started
			// from here.
			SharedPreferences preferences = context.getSharedPreferences("TlPrefsFile", Context.MODE_PRIVATE);
			preferences.edit().putInt("activitystack", 0).commit();
			Intent i = new Intent(Application.application, PlayApplication.class);
			i.setFlags(0x00400000);
			i.putExtra("typeAndVsersion", Configs.typeAndVsersion);

			Application.application.startActivity(i);
		}

		Intent todoPara = new Intent(CmdForPlay.action);
		todoPara.putExtra("todo", 3);
		todoPara.putExtra("typeAndVsersion", Configs.typeAndVsersion);
		Application.application.sendBroadcast(todoPara);

		Intent todo = new Intent(CmdForPlay.action);
		todo.putExtra("todo", 2);
		todo.putExtra("com.ralnenix.manager.list", mainList);
		todo.putExtra("playIndex", index);

		Application.application.sendBroadcast(todo);

		if (Configs.isCheckin) {
			loadWapUrl();
		} else {
			AsynCheckUser task = new AsynCheckUser();
			task.execute();
		}
	}

	@Override
	public void onClicked(int id) {
		Intent intent = new Intent(CmdForPlay.action);
		intent.putExtra("todo", 1);
		intent.putExtra("id", id);
		Application.application.sendBroadcast(intent);
	}

	void threeButtonShow(boolean isShow) {
		Intent todo = new Intent(CmdForPlay.action);
		todo.putExtra("todo", 5);
		todo.putExtra("isShow", isShow);
		Application.application.sendBroadcast(todo);
	}

	void loadWapUrl() {
		Intent todo = new Intent(CmdForPlay.action);
		todo.putExtra("todo", 7);
		Application.application.sendBroadcast(todo);
	}

	public void onPlaying(int index) {
		LogInfo.LogOut("PlayManager.onPlaying.playIndex" + index);
		// An index out of range leaves model untouched. Fields are copied into the existing
		// object, so references returned by isPlaying see the new track.
		if (index >= 0 && mainList != null && mainList.size() > index) {
			model.id = mainList.get(index).id;
			model.name = mainList.get(index).name;
			model.type = mainList.get(index).type;
			model.url = mainList.get(index).url;
			model.lrcUrl = mainList.get(index).lrcUrl;
			model.path1 = mainList.get(index).path1;
			model.path2 = mainList.get(index).path2;
			model.artist = mainList.get(index).artist;
			model.hasMV = mainList.get(index).hasMV;
			model.mvsize = mainList.get(index).mvsize;
			model.album = mainList.get(index).album;

			// Type 0 means the type is derived from the url's file type through Utils; a stored
			// nonzero type is kept.
			if (model.type == 0) {
				model.type = Utils.fileType2Int(Utils.buildFileType(model.url));
			}
		}
	}

	/**
	 * 播放
	 * 
	 * @param list
	 * @param position
	 */
	public void playLocal(ArrayList<LocalModel> list, int position) {

		// A bad position returns before mainList or the online flag are touched.
		if (position < 0 || list == null || list.size() <= position) {
			return;
		}

		playIndex =position;
		isOnline = false;
		setIsOnline(isOnline);

		// The queue is rebuilt even when the pick turns out to be the current track.
		mainList.clear();

		for (LocalModel lModel : list) {
			PlayModel tModel = new PlayModel();

			tModel.id = lModel.id;
			tModel.lrcUrl = lModel.lrcPath;
			tModel.name = lModel.name;
			tModel.type = lModel.type;
			tModel.url = lModel.path;
			tModel.path1 = lModel.path1;
			tModel.path2 = lModel.path2;
			tModel.artist = lModel.artist;
			tModel.hasMV = lModel.hasMV;
			// Local sizes are divided by 1024 here, for example 5120 becomes 5; playOnline copies
			// mvsize unchanged.
			tModel.mvsize = lModel.mvsize / 1024;

			mainList.add(tModel);
		}

		// Same id and same path as the current model means it is already loaded: type 3 goes back
		// to the karaoke manager, anything else reopens the player without restarting.
		if (list.get(position).id.equals(model.id) && list.get(position).path.equals(model.url)) {
			if (model.type == 3) {
				Application.playKalaokManager.playLocal(model);
			} else {
				enterToPlayDC();
			}
			return;
		}

		// Karaoke goes on only from karaoke to karaoke; any other pick plays in the player.
		boolean wasKalaok = model.type == 3;
		// wasKalaok must be read before onPlaying overwrites model.type.
		onPlaying(position);
		if (wasKalaok && model.type == 3) {
			onClicked(R.id.pStop);
			Application.playKalaokManager.playLocal(model);
		} else {
			showPlay(position);
			if (Application.hasSpace()) {
				// The slide animation runs only outside space mode, where an activity was started.
				Application.spaceStartPlay2();
			} else {
				Application.application.overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
			}
		}
	}

	/**
	 * 播放
	 * 
	 * @param list
	 * @param position
	 */
	public void playOnline(ArrayList<Model> list, int position) {

		if (position < 0 || list == null || list.size() <= position) {
			return;
		}

		// Cleared before rebuilding so mainList matches list one-to-one and position indexes both.
		mainList.clear();
		playIndex =position;
		for (Model lModel : list) {
			PlayModel tModel = new PlayModel();
			tModel.id = lModel.id;
			tModel.name = lModel.name;

			if (lModel instanceof LocalModel) {
				LocalModel tlModel = (LocalModel) lModel;
				tModel.lrcUrl = tlModel.lrcPath;
				tModel.type = tlModel.type;
				tModel.url = tlModel.path;
				tModel.path1 = tlModel.path1;
				tModel.path2 = tlModel.path2;
				tModel.artist = tlModel.artist;
				tModel.hasMV = tlModel.hasMV;
				tModel.mvsize = tlModel.mvsize;
				tModel.album = tlModel.album;
			} else if (lModel instanceof ProgramModel) {
				ProgramModel pModel = (ProgramModel) lModel;
				tModel.type = pModel.type;
				tModel.artist = pModel.artist;
				// hasMV is derived from the size: any mvsize above 0 counts as having an MV.
				tModel.hasMV = pModel.mvsize > 0 ? true : false;
				tModel.mvsize = pModel.mvsize;
				tModel.album = pModel.album;
				tModel.url = pModel.url;
				if("".equals(pModel.albumid)&&"".equals(pModel.artistid)){
					if(!isDefine){
						isDefine = true;
					}
				}
			}

			mainList.add(tModel);
		}

		// When the current model carries Configs.localId, ids can't identify it, so the path or
		// url is compared instead; TextUtils.equals also accepts nulls.
		if (Configs.localId.equals(model.id)) {
			isOnline = true;
			setIsOnline(isOnline);
			if (list.get(position) instanceof LocalModel) {
				LocalModel lModel = (LocalModel) list.get(position);
				if (lModel.path.equals(model.url)) {
					enterToPlayDC();
					return;
				}
			} else if (list.get(position) instanceof ProgramModel) {
				ProgramModel pModel = (ProgramModel) list.get(position);
				if (TextUtils.equals(pModel.url, model.url)) {
					enterToPlayDC();
					return;
				}
			}

		} else if (list.get(position).id.equals(model.id)) {

			// For other ids a same-id item only counts as current if its type also matches;
			// otherwise it falls through and is played anew.
			if (list.get(position) instanceof LocalModel) {
				isOnline = true;
				setIsOnline(isOnline);
				LocalModel lModel = (LocalModel) list.get(position);
				if (lModel.type == model.type) {
					enterToPlayDC();
					return;
				}
			} else if (list.get(position) instanceof ProgramModel) {
				isOnline = true;
				setIsOnline(isOnline);
				ProgramModel pModel = (ProgramModel) list.get(position);
				if (pModel.type == model.type) {
					enterToPlayDC();
					return;
				}
			}
		}

		// Karaoke goes on only from karaoke to karaoke; any other pick plays in the player.
		boolean wasKalaok = model.type == 3;
		onPlaying(position);
		if (wasKalaok && model.type == 3) {
			onClicked(R.id.pStop);
			Application.playKalaokManager.playLocal(model);
		} else {
			// Every new track started through this branch is marked online.
			isOnline = true;
			setIsOnline(isOnline);
			if(isDefine){
				isOnline = true;
				setIsOnline(isOnline);
				isDefine= false;
			}
			showPlay(position);
			if (Application.hasSpace()) {
				Application.spaceStartPlay2();
			} else {
				Application.application.overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
			}
		}
	}

	/**
	 * Mirrors playOnline for JiePang mode: ProgramModel items are matched only by id and type,
	 * there is no karaoke branch, playIndex and isDefine are not touched, and the three buttons
	 * are always hidden.
	 */
	public void playOnlineFromJiePang(ArrayList<Model> list, int position) {
		if (position < 0 || list == null || list.size() <= position) {
			return;
		}

		mainList.clear();
		for (Model lModel : list) {
			PlayModel tModel = new PlayModel();
			tModel.id = lModel.id;
			tModel.name = lModel.name;

			if (lModel instanceof LocalModel) {
				LocalModel tlModel = (LocalModel) lModel;
				tModel.lrcUrl = tlModel.lrcPath;
				tModel.type = tlModel.type;
				tModel.url = tlModel.path;
				tModel.path1 = tlModel.path1;
				tModel.path2 = tlModel.path2;
				tModel.artist = tlModel.artist;
				tModel.hasMV = tlModel.hasMV;
				tModel.mvsize = tlModel.mvsize;
				tModel.album = tlModel.album;
			} else if (lModel instanceof ProgramModel) {
				ProgramModel pModel = (ProgramModel) lModel;
				tModel.type = pModel.type;
				tModel.artist = pModel.artist;
				tModel.hasMV = pModel.mvsize > 0 ? true : false;
				tModel.mvsize = pModel.mvsize;
				tModel.album = pModel.album;
				tModel.url = pModel.url;
			}

			mainList.add(tModel);
		}

		if (Configs.localId.equals(model.id)) {
			isOnline = true;
			setIsOnline(isOnline);
			if (list.get(position) instanceof LocalModel) {
				LocalModel lModel = (LocalModel) list.get(position);
				if (lModel.path.equals(model.url)) {
					enterPlayByJiepang();
					return;
				}
			}

		} else if (list.get(position).id.equals(model.id)) {

			if (list.get(position) instanceof LocalModel) {
				isOnline = true;
				setIsOnline(isOnline);
				LocalModel lModel = (LocalModel) list.get(position);
				if (lModel.type == model.type) {
					enterPlayByJiepang();
					return;
				}
			} else if (list.get(position) instanceof ProgramModel) {
				isOnline = true;
				setIsOnline(isOnline);
				ProgramModel pModel = (ProgramModel) list.get(position);
				if (pModel.type == model.type) {
					enterPlayByJiepang();
					return;
				}
			}
		}

		int index = position;
		if (index == -2) {
			index = -1;
		} else {
			Application.toPlay();
		}
		threeButtonShow(false);

		SharedPreferences preferences = context.getSharedPreferences("TlPrefsFile", Context.MODE_PRIVATE);
		preferences.edit().putInt("activitystack", 0).commit();
		Intent i = new Intent(Application.application, PlayApplication.class);
		i.setFlags(0x00400000);
		i.putExtra("typeAndVsersion", Configs.typeAndVsersion);

		Application.application.startActivity(i);
		setPara(Configs.typeAndVsersion);

		Intent todoPara = new Intent(CmdForPlay.action);

		Intent todo = new Intent(CmdForPlay.action);
		todo.putExtra("todo", 2);
		todo.putExtra("com.ralnenix.manager.list", mainList);
		todo.putExtra("playIndex", index);

		Application.application.sendBroadcast(todo);
		Application.application.overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
	}

	public void enterPlayByJiepang() {
		Application.toPlay();
		threeButtonShow(false);

		SharedPreferences preferences = context.getSharedPreferences("TlPrefsFile", Context.MODE_PRIVATE);
		preferences.edit().putInt("activitystack", 0).commit();
		Intent i = new Intent(Application.application, PlayApplication.class);
		i.setFlags(0x00400000);
		i.putExtra("typeAndVsersion", Configs.typeAndVsersion);

		Intent todoPara = new Intent(CmdForPlay.action);
		todoPara.putExtra("todo", 3);
		todoPara.putExtra("typeAndVsersion", Configs.typeAndVsersion);

		Application.application.startActivity(i);
		Application.application.sendBroadcast(todoPara);

		Intent todo = new Intent(CmdForPlay.action);
		todo.putExtra("todo", 2);
		todo.putExtra("com.ralnenix.manager.list", mainList);
		todo.putExtra("playIndex", -1);

		Application.application.sendBroadcast(todo);
		Application.application.overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
	}

	public void setPara(int isJiepang, int isBaoBei, int isGuangGuang) {
		if (mService != null) {
			try {
				mService.setParaSwitch(isJiepang, isBaoBei, isGuangGuang);
			} catch (Exception e) {

			}
		} else {
			Intent todo = new Intent(CmdForPlay.action);
			todo.putExtra("todo", 6);
			todo.putExtra("isJiepang", isJiepang);
			todo.putExtra("isBaoBei", isBaoBei);
			todo.putExtra("isGuangGuang", isGuangGuang);
			Application.application.sendBroadcast(todo);
		}
	}

	public void setPara(String para) {
		if (mService != null) {
			try {
				mService.setPara(para);
			} catch (Exception e) {
			}
		} else {
			Intent todo = new Intent(CmdForPlay.action);
			todo.putExtra("todo", 3);
			todo.putExtra("typeAndVsersion", Configs.typeAndVsersion);
			Application.application.sendBroadcast(todo);
		}
	}

	private class AsynCheckUser extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected String doInBackground(String... arg0) {
			Application.userManager.checkUser();
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			loadWapUrl();
		}

	}
	
	/**
	 * Writes the flag to the "showWap" preferences with a blocking commit; the static field is not
	 * changed here.
	 */
	public static void setIsOnline(boolean isOnline) {
		SharedPreferences preferences = Application.application.getSharedPreferences("showWap", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean("isOnline", isOnline).commit();
	}
	
}
