package com.ralnenix.manager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ralnenix.Utils.FormFile;
import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.DefineAddSongsDC;
import com.ralnenix.dc.DefineDC;
import com.ralnenix.dc.DefineSongsDC;
import com.ralnenix.engine.DefineEngine;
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

public class DefineManager extends BaseManager implements DialogInterface.OnCancelListener {

	private List<DefineModel> data = new ArrayList<DefineModel>();
	DefineDC defineDC;
	DefineSongsDC defineSongsDC;
	DefineAddSongsDC defineAddSongsDC;
	ArrayList<Model> songModals = null;
	private ArrayList<Model> SQLdata = new ArrayList<Model>();
	private ArrayList<Model> cacheData = new ArrayList<Model>();
	private ArrayList<Model> songs = new ArrayList<Model>();
	private List<Model> addSongs = new ArrayList<Model>();
	private List<Model> tempAddSongs = new ArrayList<Model>();
	private ArrayList<DefineModel> delData = null;
	private ArrayList<Model> delSongData = null;
	private AlertDialog.Builder builder = null;
	private ProgressDialog addProgressDialog = null;
	DefineModel defineModel = null;
	DefineModel dm = null;
	LocalModel localModel = null;
	private static int lastPostion;
	private static int lastTop;
	private int postion = 0;
	File[] files = null;
	FormFile[] formfiles = null;
	int playIndex = 0;
	int floor = 1;
	int lastDC = 0;
	private int flag = 1;
	private boolean isNotBack = false;
	private int tlastTop = 0;
	private int tPostion = 0;
	InsertContentAysn inConAysn = null;

	public DefineManager(Context context) {
		super(context);

	}

	public BaseDC getMainDC() {
		if(data.size()>0){
			int i = 0;
			for(i = 0;i<data.size();i++){
				data.get(i).checked = false;
			}
		}
		if (defineDC == null) {
			floor = 1;
			defineDC = new DefineDC(context,
					Application.getLayoutId(R.layout.define), this);
			defineDC.setData(data);
			defineDC.init();
			if (data.size() == 0) {
				defineDC.showDialog();
				defineDC.setALLButton();
			} else {
				defineDC.setALLButton();
			}

		}
		if (defineSongsDC == null) {
			defineSongsDC = new DefineSongsDC(context,
					Application.getLayoutId(R.layout.definesongs), this);
		}
		if (defineAddSongsDC == null) {
			defineAddSongsDC = new DefineAddSongsDC(context,
					Application.getLayoutId(R.layout.defineaddsongs), this);
			data = DefineEngine.querylist();
			defineAddSongsDC.setData(data);
			defineAddSongsDC.init();
		}

		return defineDC;
	}

	public BaseDC getLastDC() {
		if (lastDC == 0) {
			setDataFalse(data);
			defineAddSongsDC.setData(data);
			defineAddSongsDC.init();
			return defineAddSongsDC;
		} else {
			setLocalModelDataFalse(songs);
			defineSongsDC.setData(songs);
			defineSongsDC.init();
			defineSongsDC.setPositon(lastPostion, lastTop);
			lastPostion = 0;
			lastTop = 0;
			return defineSongsDC;
		}

	}

	@Override
	public boolean back() {
		if (flag == 1) {
			if (floor == 2) {
				floor = 1;
				setDataFalse(data);
				defineDC.setData(data);
				defineDC.init();
				defineDC.setPositon(tPostion, tlastTop);
				tlastTop = 0;
				tPostion = 0;
				backSubDC(defineDC);
			} else if (floor == 1) {
				floor = 1;
				Application.leaveManager();
			}
		} else if (flag == 3) {
			if (floor == 2) {
				floor = 3;
				Application.leaveManager();
			} else if (floor == 3) {
				floor = 1;
				flag = 1;
				Application.leaveManager();
			} else if (floor == 1) {
				floor = 1;
				Application.leaveManager();
			}
		}

		return super.back();
	}

	public void initData() {
		data = querylist();
		Log.i("data.sizi=", String.valueOf(data.size()));
		data = DefineEngine.querylist();
		setDataFalse(data);
	}

	public void setDataFalse(List<DefineModel> data) {
		int i = 0;
		if (data != null && data.size() > 0) {
			for (i = 0; i < data.size(); i++) {
				data.get(i).checked = false;
			}
		}
	}

	public void setLocalModelDataFalse(List<Model> data) {
		int i = 0;
		if (data != null && data.size() > 0) {
			for (i = 0; i < data.size(); i++) {
				data.get(i).checked = false;
			}
		}
	}

	public BaseDC enterDefineAddSongsDC(List<LocalModel> addSongs) {
		this.addSongs.clear();
		for (LocalModel lModel : addSongs) {
			ProgramModel pm = new ProgramModel();
			pm.id = lModel.id;
			pm.name = lModel.name;
			pm.album = lModel.album;
			pm.albumid = "";
			pm.artist = lModel.artist;
			pm.artistid = "";
			pm.url = lModel.path;
			pm.type = lModel.type;
			this.addSongs.add(pm);
		}
		if (defineAddSongsDC == null) {
			defineAddSongsDC = new DefineAddSongsDC(context,
					Application.getLayoutId(R.layout.defineaddsongs), this);
		}
		data = DefineEngine.querylist();
		defineAddSongsDC.setData(data);
		defineAddSongsDC.init();
		
		return defineAddSongsDC;
	}

	public void setDefineAddSongsDCData(List<LocalModel> addSongs) {
		this.addSongs.clear();
		floor = 3;
		flag = 3;
		for (LocalModel lModel : addSongs) {
			ProgramModel pm = new ProgramModel();
			pm.id = lModel.id;
			pm.name = lModel.name;
			pm.album = lModel.album;
			pm.albumid = "";
			pm.url = lModel.path;
			pm.artist = lModel.artist;
			pm.artistid = "";
			pm.type = lModel.type;
			this.addSongs.add(pm);
		}
	}

	public BaseDC enterDefineSongsDC(List<LocalModel> addSongs) {
		this.addSongs.clear();
		for (LocalModel lModel : addSongs) {
			ProgramModel pm = new ProgramModel();
			pm.id = lModel.id;
			pm.name = lModel.name;
			pm.album = lModel.album;
			pm.albumid = "";
			pm.url = lModel.path;
			pm.artist = lModel.artist;
			pm.artistid = "";
			pm.type = -1;
			this.addSongs.add(pm);
		}
		getMainDC();
		new AsyncTask<String, String, String>() {

			protected void onPreExecute() {
				if (addProgressDialog == null) {
					addProgressDialog = new ProgressDialog(context);
					addProgressDialog.setOnCancelListener(DefineManager.this);
				}
				if (!addProgressDialog.isShowing()) {
					addProgressDialog.setMessage(context
							.getString(R.string.adding));
					addProgressDialog.setCancelable(true);
					addProgressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					addProgressDialog.show();
				}

			};

			protected void onCancelled() {
				addProgressDialog.dismiss();
			};

			@Override
			protected String doInBackground(String... arg0) {
				isRepeatContent(dm);
				songs = DefineEngine.querylistContent(dm);
				return null;
			}

			protected void onPostExecute(String result) {
				addProgressDialog.dismiss();
				defineSongsDC.setData(songs);
				defineSongsDC.init();
				defineSongsDC.showListName(dm.name);
				Toast.makeText(context,
						"重复" + cacheData.size() + "条数据,已成功导入"
								+ tempAddSongs.size() + "条数据", Toast.LENGTH_SHORT)
						.show();
			};

		}.execute();

		return defineSongsDC;
	}

	public void setDefineSongsDCData(List<LocalModel> addSongs) {
		this.addSongs.clear();
		if (flag != 3) {
			flag = 2;
		}
		isNotBack = true;
		for (LocalModel lModel : addSongs) {
			ProgramModel pm = new ProgramModel();
			pm.id = lModel.id;
			pm.name = lModel.name;
			pm.album = lModel.album;
			pm.albumid = "";
			pm.url = lModel.path;
			pm.artist = lModel.artist;
			pm.artistid = "";
			pm.type = lModel.type;
			this.addSongs.add(pm);
		}
	}

	public ArrayList<Model> conversion(ArrayList<LocalModel> list) {
		songModals = new ArrayList<Model>();
		for (int i = 0; i < list.size(); i++) {
			songModals.add((Model) list.get(i));
		}
		return songModals;
	}

	public void insert(Message msg) {
		defineModel = new DefineModel();
		defineModel.name = (String) msg.obj;
		defineModel.checked = false;
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				DefineEngine.insert(defineModel);
				data = DefineEngine.querylist();
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				defineDC.setData(data);
				defineDC.init();
				defineDC.setALLButton();
				setDataFalse(data);
				defineAddSongsDC.setData(data);
				defineAddSongsDC.init();

			}
		}.execute();
	}

	public void insert2(Message msg) {
		if (defineDC == null) {
			defineDC = new DefineDC(context,
					Application.getLayoutId(R.layout.define), this);
		}
		if (defineAddSongsDC == null) {
			defineAddSongsDC = new DefineAddSongsDC(context,
					Application.getLayoutId(R.layout.defineaddsongs), this);
		}
		defineModel = new DefineModel();
		defineModel.name = (String) msg.obj;
		defineModel.checked = false;
		DefineEngine.insert(defineModel);
		data = DefineEngine.querylist();
		for(int i = 0; i < data.size(); i++){
			if(data.get(i).id == msg.arg1){
				data.get(i).checked = true;
			}
		}
		defineDC.setData(data);
		defineDC.init();
		defineAddSongsDC.setData(data);
		defineAddSongsDC.init();
	}

	public void insertContent(Message msg) {
		defineModel = new DefineModel();
		defineModel = (DefineModel) msg.obj;

		dm = defineModel;
		insertContentAysn();
	}

	public void insertContentAysn() {
		inConAysn = new InsertContentAysn();
		inConAysn.execute();
	}

	public void querylistContentAndEnterDC(DefineModel dm) {
		this.dm = dm;
		songs = DefineEngine.querylistContent(dm);
		defineSongsDC.setData(songs);
		defineSongsDC.init();
		defineSongsDC.showListName(dm.name);
		enterSubDC(defineSongsDC);
		if (songs.size() == 0) {
			defineSongsDC.showDialog();
			defineSongsDC.setALLButton();
		} else {
			defineSongsDC.setALLButton();
		}
	}

	public boolean listIsHavePlay(String name,ArrayList<DefineModel> delData){
		ArrayList<Model> delDatas = new ArrayList<Model>();
		for(int i = 0;i<delData.size();i++){
			delDatas.addAll(DefineEngine.querylistContent(delData.get(i)));
		}
		return isContainPlay(name, delDatas);
	}
	
	public boolean isContainPlay(String name,ArrayList<Model> delData){
		if(name!=null){
			for(int i = 0;i<delData.size();i++){
				if(name.equals(delData.get(i).name)){
					return true;
				}
			}
		}else{
			return false;
		}
		return false;
	}

	public void delete(Message msg) {
		delData = new ArrayList<DefineModel>();
		data = (ArrayList<DefineModel>) msg.obj;
		if (data != null) {
			if (data.size() != 0) {
				for (int i = 0; i < data.size(); i++) {
					if (data.get(i).checked) {
						delData.add(data.get(i));
					}
				}
				if (delData != null && delData.size() != 0) {
					final TlcyTipDialog dialog = new TlcyTipDialog(defineDC,context);
					dialog.setMessageText(context
							.getString(R.string.downloadconfirm));
					dialog.setPositiveMethod(
							context.getString(R.string.userOK),
							context.getString(R.string.userCancel),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									DefineEngine.delete(delData);
									DefineEngine.deleteContentByParentId(delData);
									data.removeAll(delData);
									defineDC.setData(data);
									defineDC.init();
									defineDC.setALLButton();
									dialog.cancleDialog();
								}
							}, null);
					dialog.show();

				} else {
					final TlcyTipDialog dialog = new TlcyTipDialog(defineDC,context);
					dialog.setMessageText(context
							.getString(R.string.seldownloaditem));
					dialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
					dialog.show();
				}
			}
		}
	}

	public void deleteContent(Message msg) {
		delSongData = new ArrayList<Model>();
		songs = (ArrayList<Model>) msg.obj;
		if (songs != null) {
			if (songs.size() != 0) {
				for (int i = 0; i < songs.size(); i++) {
					if (songs.get(i).checked) {
						delSongData.add(songs.get(i));
					}
				}
				if (delSongData != null && delSongData.size() != 0) {
					final TlcyTipDialog dialog = new TlcyTipDialog(defineSongsDC,context);
					dialog.setMessageText(context
							.getString(R.string.downloadconfirm));
					dialog.setPositiveMethod(
							context.getString(R.string.userOK),
							context.getString(R.string.userCancel),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									DefineEngine.deleteContent(delSongData,
											dm);
									songs.removeAll(delSongData);
									defineSongsDC.setData(songs);
									defineSongsDC.init();
									if (songs.size() == 0) {
										defineSongsDC.setALLButton();
									} else {
										defineSongsDC.setALLButton();
									}
									dialog.cancleDialog();

								}
							}, null);
					dialog.show();

				} else {
					final TlcyTipDialog dialog = new TlcyTipDialog(defineSongsDC,context);
					dialog.setMessageText(context
							.getString(R.string.seldownloaditem));
					dialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
					dialog.show();
				}
			}
		}
	}

	public void isRepeatContent(DefineModel dm) {
		SQLdata = DefineEngine.querylistContent(dm);
		cacheData.clear();
		tempAddSongs.clear();
		for (int i = 0; i < addSongs.size(); i++) {
			if (SQLdata != null && SQLdata.size() != 0) {
				saveDuplicate(addSongs.get(i));
			}
			tempAddSongs.add(addSongs.get(i));
		}

		if (cacheData.size() != 0) {
			tempAddSongs.removeAll(cacheData);
		}
		DefineEngine.insertContent(dm, tempAddSongs);
	}

	private void saveDuplicate(Model localModel) {
		for (int i = 0; i < SQLdata.size(); i++) {
			if (SQLdata.get(i).name.equals(localModel.name)) {
				cacheData.add(localModel);
				break;
			}
		}
	}

	@Override
	public void onClicked(int id) {

		switch (id) {
		case R.id.back:
			back();
			break;
		case R.id.home:
			quitToMainDC();
			flag = 1;
			floor = 1;
			break;

		case R.id.defineSongsAdd:
			lastDC = 1;
			boolean isSpcialList=true;
			Application.localManager.enter(isSpcialList);
			Application.tolocalAudio(isSpcialList);
			break;

		default:
			break;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			insert(msg);
			break;
		case 2:
			delete(msg);
			break;
		case 3:
			deleteContent(msg);
			break;
		case 4:
			boolean isspecial=true;
			Application.localManager.enter(isspecial);
			break;
		case 5:
			// rename the current list
			String newName = (String) msg.obj;
			DefineEngine.update(dm, newName);
			for(int i = 0; i < data.size(); i++){
				if(data.get(i).id == dm.id){
					data.get(i).name = newName;
					break;
				}
			}
			if (defineDC == null) {
				defineDC = new DefineDC(context,
						Application.getLayoutId(R.layout.define), this);
			}
			if (defineAddSongsDC == null) {
				defineAddSongsDC = new DefineAddSongsDC(context,
						Application.getLayoutId(R.layout.defineaddsongs), this);
			}
			defineDC.setData(data);
			defineDC.init();
			defineAddSongsDC.setData(data);
			defineAddSongsDC.init();
			break;
		case 21:
			// open the songs of the selected list
			floor = 2;
			flag = 1;
			postion = msg.arg1;
			tPostion = msg.arg1;
			tlastTop = msg.arg2;
			querylistContentAndEnterDC(data.get(postion));
			break;
		case 22:
			// play a song of the current list
			playIndex = msg.arg1;
			lastPostion = msg.arg1;
			lastTop = msg.arg2;
			if((Application.playManager.isPlaying()!= null)&&(!songs.get(playIndex).name
					.equals(Application.playManager.isPlaying().name))){
				final TlcyTipDialog dialog = new TlcyTipDialog(defineSongsDC,context);
				dialog.setMessageText(context
						.getString(R.string.palyerpopinfo));
				dialog.setPositiveMethod(
						context.getString(R.string.userOK),
						context.getString(R.string.userCancel),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								lastDC = 1;

								Application.playManager.playOnline(songs,
										playIndex);
								dialog.cancleDialog();
							}
						}, null);
				dialog.show();
			}else{
				
				lastDC = 1;
				Application.playManager.playOnline(songs, playIndex);
			}

			break;
		case 24:
			insertContent(msg);
			break;
		case 25:
			insert2(msg);
			break;
		case MSG_BACK_IN_END:
			if (flag == 3) {
				if (isNotBack) {
					initDefinSong();
					floor = 2;
					isNotBack = false;
				}
			} else if (flag == 2) {
				initDefinSong();
				floor = 2;
				flag = 1;
			}
			setDataFalse(data);
			setLocalModelDataFalse(songs);
			break;
		case MSG_BACK_OUT_END:
			defineAddSongsDC = null;
			defineDC = null;
			defineSongsDC = null;
			break;
		}
	}

	private void initDefinSong() {
		if (defineSongsDC == null) {
			defineSongsDC = new DefineSongsDC(context,
					Application.getLayoutId(R.layout.definesongs), this);
		}
		new AsyncTask<String, String, String>() {

			protected void onPreExecute() {
				if (addProgressDialog == null) {
					addProgressDialog = new ProgressDialog(context);
					addProgressDialog.setOnCancelListener(DefineManager.this);
				}
				if (!addProgressDialog.isShowing()) {
					addProgressDialog.setMessage(context
							.getString(R.string.adding));
					addProgressDialog.setCancelable(true);
					addProgressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					addProgressDialog.show();
				}

			};

			protected void onCancelled() {
				addProgressDialog.dismiss();
			};

			@Override
			protected String doInBackground(String... arg0) {
				isRepeatContent(dm);
				songs = DefineEngine.querylistContent(dm);
				return null;
			}

			protected void onPostExecute(String result) {
				addProgressDialog.dismiss();
				defineSongsDC.setData(songs);
				defineSongsDC.init();
				defineSongsDC.showListName(dm.name);
				defineSongsDC.setALLButton();
				Toast.makeText(context,
						"重复" + cacheData.size() + "条数据,已成功导入"
								+ tempAddSongs.size() + "条数据", Toast.LENGTH_SHORT)
						.show();
			};

		}.execute();
	}

	public void onlineAdd(ArrayList<ProgramModel> pms) {
		addSongs.clear();
		if (pms != null && pms.size() != 0) {
			for (int i = 0; i < pms.size(); i++) {
				if (pms.get(i).checked) {
					addSongs.add(pms.get(i));
				}
			}

		}
		if (addSongs == null || addSongs.size() == 0) {
			builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getString(R.string.seldownloaditem))
					.setCancelable(false)
					.setPositiveButton(context.getString(R.string.userOK),
							null);
			builder.show();
		} else {
			initData();
			defineAddSongsDC.setData(data);
			defineAddSongsDC.init();
			floor = 3;
			enterSubDC(defineAddSongsDC);
		}
	}

	public BaseDC getDefineAddDC() {
		if (defineAddSongsDC == null) {
			defineAddSongsDC = new DefineAddSongsDC(context,
					Application.getLayoutId(R.layout.defineaddsongs), this);
			data = DefineEngine.querylist();
			defineAddSongsDC.setData(data);
			defineAddSongsDC.init();
		}
		return defineAddSongsDC;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		cancel();
	}

	public void cancel() {
	}

	public ArrayList<DefineModel> querylist() {
		ArrayList<DefineModel> list = new ArrayList<DefineModel>();
		ArrayList<DefineModel> deleteModels = new ArrayList<DefineModel>();
		ArrayList<DefineModel> defineModels = DefineEngine.querylist();
		for(int i = 0; i < defineModels.size(); i++){
			if(DefineEngine.querylistContentOnlyDown(defineModels.get(i)).size() == 0){
				deleteModels.add(defineModels.get(i));
			}
		}
		defineModels.removeAll(deleteModels);
		return defineModels;
	}

	public ArrayList<Model> queryDownlistContent(DefineModel dm) {
		ArrayList<Model> models = DefineEngine.queryDownlistContent(dm);
		return models;
	}

	private class InsertContentAysn extends AsyncTask<String, String, String> {
		protected void onPreExecute() {
			if (addProgressDialog == null) {
				addProgressDialog = new ProgressDialog(context);
				addProgressDialog.setOnCancelListener(DefineManager.this);
			}
			if (!addProgressDialog.isShowing()) {
				addProgressDialog.setMessage(context
						.getString(R.string.adding));
				addProgressDialog.setCancelable(true);
				addProgressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				addProgressDialog.show();
			}

		};

		protected void onCancelled() {
			addProgressDialog.dismiss();
		};

		@Override
		protected String doInBackground(String... arg0) {
			isRepeatContent(defineModel);
			songs = DefineEngine.querylistContent(defineModel);
			return null;
		}

		protected void onPostExecute(String result) {
			addProgressDialog.dismiss();
			if (defineSongsDC == null) {
				defineSongsDC = new DefineSongsDC(context,
						Application.getLayoutId(R.layout.definesongs),
						DefineManager.this);
			}
			defineSongsDC.setData(songs);
			defineSongsDC.init();
			defineSongsDC.setALLButton();
			defineSongsDC.showListName(defineModel.name);
			Toast.makeText(context,
					"重复" + cacheData.size() + "条数据,已成功导入"
							+ tempAddSongs.size() + "条数据", Toast.LENGTH_SHORT)
					.show();
			floor = 2;
			enterSubDC(defineSongsDC);
		};

	}

	public boolean isHaveExsit(String listname,List<Model> data){
		boolean isHaveExsit;
		if (isRepeat(listname)) {
			isHaveExsit = true;
		} else {
			DefineModel dm = new DefineModel();
			dm.name = listname;
			DefineEngine.insert(dm);
			dm = DefineEngine.quaryDefineModelByName(listname);
			if (dm != null) {
				DefineEngine.insertContent(dm, data);
			}
			isHaveExsit = false;
		}
		return isHaveExsit;
	}
	
	public boolean isRepeat(String name){
		int count = DefineEngine.quaryByName(name);
		return count>0? true:false;
	}
}
