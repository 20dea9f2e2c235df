package com.ralnenix.p2m;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.ralnenix.Utils.Json;
import com.ralnenix.model.CategoryDetailModel;
import com.ralnenix.model.DefineModel;
import com.ralnenix.model.LocalModel;
import com.ralnenix.model.Model;
import com.ralnenix.model.PlayModel;
import com.ralnenix.model.ProgramModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;
import com.ralnenix.player.SpaceActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerCallMain extends Service {

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 7:
				Application.toManager(Application.TO_BAOBEI);
				break;

			case 3:
				Application.leaveManager();
				break;
			case 8:
				Application.toManager(Application.TO_GUANGGUANG);
				break;

			case 4:
				Configs.isLocalOnly = false;
				break;

			case 9:
				Application.toManager(Application.TO_JIEPANG);
				break;

			
			case 16:
				Application.quitToMainFromSpace();
				break;
			case 17:
				Application.toMain_from_space();
				break;

			case 10://to dc
				if(Application.dcEngine != null){
					Application.dcEngine.showDC(Application.mainManger.getMainDC(), 0, Application.mainManger, Application.mainManger);
					Application.toMainManager();
					if(SpaceActivity.application != null){
						SpaceActivity.application.finish();
					}
					// Keeping this break inside the if is what lets a missing engine reach case
					// 11.
					break;
				}
				// without a DC engine, go on to the login page
			case 11:
				Application.toLoginManager();
				break;
			case 14:
				Application.toManager(Application.TO_JIEPANG);
				break;
			case 15:// 到达滴点
				Application.toManager(Application.TO_JIEPANG);
				break;		
			// doAction's toCategoryDetail posts 13 only after it has stored the category
			// parameters.
			case 13:// 分类单品详情
				Application.toCgDetail_from_space();
				break;
			default:
				break;
			}

		}

	};

	/**
	 * When a call comes from another process, each method runs on a binder thread. The navigating
	 * methods only post a code to the handler, while the others call managers directly on that
	 * thread.
	 */
	private final ITaskBinder.Stub mBinder = new ITaskBinder.Stub() {
		@Override
		public void checkUser() throws RemoteException {
			Application.userManager.checkUser();
		}

		@Override
		public void todo(int type) throws RemoteException {
			handler.sendEmptyMessage(type);
		}
		@Override
		public void playKala(String album, String artist, String id,
				String name, String lrcUrl, String url, String path1,
				String path2) throws RemoteException {
			// The model always gets type 3 and hasMV true; only the string fields come from the
			// arguments.
			PlayModel tModel=new PlayModel();
			tModel.id=id;
			tModel.lrcUrl=lrcUrl;
			tModel.name=name;
			tModel.type=3;
			tModel.url=url;
			tModel.path1=path1;
			tModel.path2=path2;		
			tModel.artist=artist;
			tModel.album=album;
			tModel.hasMV=true;
			Application.playKalaokManager.playLocal(tModel);
		}
		
		@Override
		public boolean isInPlayDC() throws RemoteException {// PlayDC
			return Application.isNowManager(Application.playManager);
		}
		
		@Override
		public boolean isLocalOnly() throws RemoteException {
			return Configs.isLocalOnly;
		}

		@Override
		public boolean inHasJiePang() throws RemoteException {
			return Application.hasJiePang();
		}


		@Override
		public boolean isLogin() throws RemoteException {
			return Configs.isLogin;
		}

		@Override
		public boolean inFromSpace() throws RemoteException {
			return Application.hasSpace();
		}

		@Override
		public int getLayoutId(int type) throws RemoteException {
			return Application.getLayoutId(type);
		}

		@Override
		public int isJPOn() throws RemoteException {
			return Configs.jiepang;
		}

		@Override
		public int isPosterOn() throws RemoteException {
			return Configs.poster;
		}

		@Override
		public int isBBOn() throws RemoteException {
			return Configs.baobei;
		}
		@Override
		public boolean finishSpace() throws RemoteException {
			return Application.finishSpace();
		}

		@Override
		public void onPlaying(int position) throws RemoteException {
			Application.playManager.onPlaying(position);
		}

		
		@Override
		public boolean addDown(String album, String artist, String id,
				String name, int mvsize) throws RemoteException {
			// Wraps the single program in a one-item list with type 3 and checked set, and returns
			// the download manager's answer as it is.
			ProgramModel pm = new ProgramModel();
			pm.album = album;
			pm.artist = artist;
			pm.id = id;
			pm.mvsize = mvsize;
			pm.name = name;
			pm.type = 3;
			pm.checked = true;
			ArrayList<Model> mvList = new ArrayList<Model>();
			mvList.add(pm);
			boolean isSuc = Application.downloadManager.addDownload(mvList);// 开始下载
			return isSuc;
		}

		@Override
		public boolean startDown(String id) throws RemoteException {
			// startDown and isDowning both pass type 3 with the id, the same type addDown gives
			// its models.
			boolean startDown = Application.downloadManager.startDown(id, 3);
			return startDown;
		}

		@Override
		public int isDowning(String program_id) throws RemoteException {
			int isDownLoading = Application.downloadManager.isDowning(
					program_id, 3);
			return isDownLoading;
		}

		@Override
		public String doAction(String action) throws RemoteException {
			Json resultJson=new Json();
			try{
				Json j=new Json(action);
				String todo=j.getString("todo");
				if(todo!=null){
					if(todo.equals("addDown")){
						Json[]list=j.getJsonArray("extra");
						ArrayList<Model> dList=new ArrayList<Model>();
						for (Json m : list) {
							// Only entries whose checked flag is true are queued; for example,
							// three entries with one checked add one model.
							if(m.getBoolean("checked")){
								ProgramModel pModel=new ProgramModel();
								pModel.id=m.getString("id");
								pModel.album=m.getString("album");
								pModel.artist=m.getString("artist");
								pModel.name=m.getString("name");
								pModel.type=m.getInt("type");
								pModel.checked=true;
								pModel.smallsize=1;
								pModel.largesize=1;
								// A type of 0 becomes 1 and any other value is kept, so an entry
								// with type 0 is queued as type 1 and one with type 3 stays 3.
								pModel.type=(pModel.type==0?1:pModel.type);
								dList.add(pModel);
							}
						}
						resultJson.put("result", Application.downloadManager.addDownload(dList));
					}else if(todo.equals("getAllLocalAudios")){
						ArrayList<LocalModel> mods=Application.localManager.getDownDatas();
						JSONArray jArray=new JSONArray();
						// A null list from the local manager still yields an empty array.
						if(mods!=null){
							for (LocalModel m : mods) {
								JSONObject map=new JSONObject();
								map.put("id", m.id);
								map.put("album", m.album);
								map.put("artist", m.artist);
								map.put("name", m.name);
								map.put("type", m.type);
								map.put("mvsize", m.mvsize);
								jArray.put(map);
							}
						}
						resultJson.put("result", jArray);
					}else if(todo.equals("getAllLists")){
						JSONArray jArray=new JSONArray();
						// Without a defineManager the result is an empty array. List ids are sent
						// as strings via +"", while each song keeps its numeric type and mvsize.
						if(Application.defineManager!=null){
							ArrayList<DefineModel>data=Application.defineManager.querylist();
							for (DefineModel dm : data) {
								JSONObject j1=new JSONObject();
								j1.put("id", dm.id+"");
								j1.put("name", dm.name);
								JSONArray models=new JSONArray();
								ArrayList<Model>mods=Application.defineManager.queryDownlistContent(dm);
								if(mods!=null){
									for (int i=0;i<mods.size();i++) {
										JSONObject mod=new JSONObject();
										// Each list entry must be a ProgramModel; any other Model
										// type throws here, the catch takes over, and the reply
										// has no result.
										ProgramModel pm=(ProgramModel)mods.get(i);
										mod.put("id", pm.id);
										mod.put("name", pm.name);
										mod.put("artist", pm.artist);
										mod.put("album", pm.album);
										mod.put("type", pm.type);
										mod.put("mvsize", pm.mvsize);
										models.put(mod);
									}
								}
								j1.put("models", models);
								jArray.put(j1);
							}
						}
						resultJson.put("result", jArray);
					}else if(todo.equals("queryPlay")){
						// Replies with the playing model's id, or an empty string when nothing is
						// playing.
						if(Application.playManager.isPlaying() == null){
							resultJson.put("result", "");
						}else{
							resultJson.put("result",
									Application.playManager.isPlaying().id);
						}
					}else if(todo.equals("toPlay")){
						// playIndex indexes into playList as sent; this command puts nothing into
						// the reply.
						int playIndex=j.getInt("playIndex");
						ArrayList<Model> pList=new ArrayList<Model>();
						Json[] jsons=j.getJsonArray("playList");
						for (Json j1 : jsons) {
							ProgramModel m=new ProgramModel();
							m.id=j1.getString("id");
							m.album=j1.getString("album");
							m.artist=j1.getString("artist");
							m.name=j1.getString("name");
							m.type=j1.getInt("type");
							m.checked=j1.getBoolean("checked");
							m.mvsize=j1.getInt("mvsize");
							pList.add(m);
						}
						Application.playManager.playOnline(pList, playIndex);
					}else if(todo.equals("toCategoryDetail")){
						String name=j.getString("name");
						String id=j.getString("id");
						int type=j.getInt("type");
						CategoryDetailModel dModel=new CategoryDetailModel();
						dModel.name=name;
						dModel.id=id;
						dModel.type=type;
						// The parameters are stored before code 13 is posted, so they are in place
						// when the handler later runs toCgDetail_from_space on the main thread.
						Application.categoryDetailManager
						.setPara(dModel);
						handler.sendEmptyMessage(13);
					}else if(todo.equals("toDidianDescFromSpace")){
						String addrid=j.getString("addrid");
						handler.sendMessage(
								handler.obtainMessage(14, addrid));
					}else if(todo.equals("toDidianMusicFromSpace")){
						String addrid=j.getString("addrid");
						handler.sendMessage(
								handler.obtainMessage(15, addrid));
					}else if(todo.equals("backToMain")){
						handler.sendEmptyMessage(16);
					}else if(todo.equals("quitToMain")){
						handler.sendEmptyMessage(17);
					}else if(todo.equals("getUserInfo")){
						resultJson.put("skin", Configs.skin);
						// userid is parsed back out of Configs.typeAndVsersion, so it reflects the
						// latest update to that string.
						resultJson.put("userid", new Json(Configs.typeAndVsersion).getString("userid"));
						resultJson.put("username", Configs.userName);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return resultJson.toNormalString();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind receives the same stub, so all clients share one handler.
		return mBinder;
	}

}
