/*
 * Runs a download queue. The list of entries is loaded from DownLoadDBEngine into mainList. An
 * entry is given to DownLoadEngine when the engine is idle; otherwise it waits with state 2 until
 * downNext starts the first waiting entry after a pause, error or finish. Engine and URL callbacks
 * arrive as handler messages that move an entry's state (3 when started here, 1 once the engine
 * reports the start, 4 on error, 0 when paused or finished) and refresh the DownloadDC screen if
 * one exists. Finished entries are written back through DB.onDownOver and removed from mainList,
 * so initData or startDown must fill mainList before clicks or callbacks use it.
 */
package com.ralnenix.manager;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.Utils.Utils;
import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.DownloadDC;
import com.ralnenix.engine.DownLoadDBEngine;
import com.ralnenix.engine.DownLoadEngine;
import com.ralnenix.engine.GetUrlEngine;
import com.ralnenix.model.DownModel;
import com.ralnenix.model.LocalModel;
import com.ralnenix.model.Model;
import com.ralnenix.model.ProgramModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager extends BaseManager {

	/**
	 * Created lazily by several entry points, because any of them may be called first.
	 */
	public DownLoadDBEngine DB;
	DownLoadEngine down = null;
	GetUrlEngine guEngine;
	DownloadDC mainDC;
	ArrayList<DownModel> mainList;
	/**
	 * Scratch list that is cleared at the start of each toolbar action; it only records whether
	 * anything was checked.
	 */
	ArrayList<DownModel> checkList=new ArrayList<DownModel>();
	/**
	 * Time of the last progress redraw, used by onDowing to throttle screen refreshes.
	 */
	long lastDown=0;
	

	public DownloadManager(Context c) {
		super(c);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:// guEngine.getUrl
			DownModel dm = (DownModel) msg.obj;
			// The URL engine can be needed here before getMainDC or addDownload has created it.
			if (guEngine == null) {
				guEngine = new GetUrlEngine(this);
			}
			guEngine.getUrl(dm.id, dm.type);
			dm.state = 3;
			if (mainDC != null) {
				mainDC.refreshList();
			}
			break;
		case 1:
			onUrlResult((String[]) msg.obj);
			break;
		// Cases 1 and 2 both carry the URL array; case 3 passes null, which onUrlResult treats as
		// a failure of the current download.
		case 2:
			onUrlResult((String[]) msg.obj);
			break;
		case 3:
			onUrlResult(null);
			break;

		// Shows the first string of the payload, then marks the running entry as failed, which
		// also starts the next waiting entry.
		case 4:
			if (mainDC != null) {
				String[] str = (String[]) msg.obj;
				mainDC.showAlert(str[0]);
			}
			onError(down.getDowing());
			break;
		case 5:
			onStartDown((DownModel) msg.obj);
			break;
		case 6:
			onDowing((DownModel) msg.obj);
			break;
		case 7:
			onError((DownModel) msg.obj);
			break;
		case 8:
			onDownOver((DownModel) msg.obj);
			break;
		case 9:
			if (mainDC != null) {
				mainDC.refreshList();
			}
			break;
			
		case 11:
			if(mainDC!=null){
				mainDC.refreshList();
			}
			Application.userManager.showProbationDC();
			break;
		case 12:
			if (mainDC != null) {
				String st;
				// A present card means it is out of space; otherwise the card is missing. Either
				// way every entry is reset to 0 and the engine is stopped.
				if(Utils.isSDCard()){
					st=context.getString(R.string.noSDCARDmem);
				}
				else{
					st=context.getString(R.string.noSDCARD);
				}
				mainDC.showAlert(st);
			}
			for (DownModel m : mainList) {
				m.state = 0;
			}
            down.stop();
			break;
		case 13:
			del();
			break;
		case 14:
			DownModel md=(DownModel)msg.obj;
			md.state=6;
			if(mainDC!=null){
				mainDC.refreshList();	
			}
			break;
		// Does the same reset as case 12, but without an alert.
		case 100:
			Application.toManager(23);
			for (DownModel m : mainList) {
				m.state = 0;
			}
            down.stop();
            break;
		// Dropping the screen makes every later callback skip its UI refresh.
		case MSG_BACK_OUT_END:
			mainDC=null;
			break;
		}
	}

	@Override
	public void onClicked(int resId) {
		switch (resId) {
		case R.id.back:
			back();
			break;
		case R.id.home:
			quitToMainDC();
			break;
		// Sets every checked entry to 0 and stops the engine if it was running one of them. If the
		// list is non-empty and nothing is checked, it prompts and keeps the selection. Otherwise
		// the next waiting entry can take over.
		case R.id.dwPause://down_pause
			checkList.clear();
			for (DownModel m : mainList) {
				if (m.checked) {
					m.state = 0;
					if(down.isDowing(m)){
						down.stop();
					}
					checkList.add(m);
				}
			}
			if (mainList.size() != 0 && (checkList ==null || checkList.size()==0) && mainDC != null) {
				mainDC.showDialog("请选择要暂停的条目");
				break;
			}
			if (!down.isDowing()) {
				downNext();
			}
			for (DownModel m : mainList) {
				  m.checked=false;
			}
			if (mainDC != null) {
				mainDC.refreshList();
			}
			break;
		case R.id.dwRestart://down_continue
			// Resuming does nothing when settingManager.isOnlyLocation() is true. When the engine
			// is busy, checked entries except the running one are queued with 2; when it is idle,
			// a checked entry is started with 3.
			if(!Application.settingManager.isOnlyLocation()){
				checkList.clear();
				for (DownModel m : mainList) {
					if (m.checked) {
						if (down.isDowing()) {
							if (m != down.getDowing()) {
								m.state = 2;
							}
						} else {
							m.state = 3;
							down.start(m);
						}
						checkList.add(m);
					}
				}
				if (mainList.size() != 0 && (checkList ==null || checkList.size()==0) && mainDC != null) {
					mainDC.showDialog("请选择要下载的条目");
					break;
				}else{
					for (DownModel m : mainList) {
						m.checked=false;
					}
				}
				if (mainDC != null) {
					mainDC.refreshList();
				}
			}
			break;
		case R.id.dwDelSel://down_del
			// Only the first checked entry is recorded and triggers one confirmation alert; del()
			// does the actual stopping and removal.
			checkList.clear();
			for (DownModel m : mainList) {
				if (m.checked) {
					if (mainDC != null) {
						mainDC.showConfirmAlert();
					}
					checkList.add(m);
					break;
				}
			}
			if (mainList.size() != 0 && (checkList ==null || checkList.size()==0)) {
				if (mainDC != null) {
					mainDC.showDialog("请选择要删除的条目");
				}
				break;
			}
			break;
		}
	}

	/**
	 * Stops the engine if a checked entry is running, then passes the whole list to DB.delete. It
	 * refreshes the buttons and starts the next waiting entry if the engine is now idle.
	 */
	void del(){
		for (DownModel m : mainList) {
			if (m.checked) {
				if (down.isDowing(m)) {
					down.stop();
				}
			}
		}
		DB.delete(mainList);
		if(mainList.size()==0){
			if(mainDC!=null){
				mainDC.setALLButton();
			}
		}else if(mainDC!=null){
			mainDC.setALLButton();
		}
		if (!down.isDowing()) {
			downNext();
		}
		if (mainDC != null) {
			mainDC.refreshList();
		}
	}
	
	/**
	 * Toggles an entry. Active states 1, 2 and 3 become 0, and the next waiting entry starts.
	 * Example: tapping a paused entry while another downloads gives it 2, so downNext picks it up
	 * later.
	 */
	public void onItemStateClicked(DownModel m) {
		LogInfo.LogOut("onItemStateClicked id=" + m.id + "  state=" + m.state
				+ " time=" + Utils.returnNowTime());
		if (m.state == 1 || m.state == 2 || m.state == 3) {
			m.state = 0;
			if (down.isDowing(m)) {
				down.stop();
			}
			if (!down.isDowing()) {
				downNext();
			}
		} else {
			if (down.isDowing()) {
				m.state = 2;
			} else {
				m.state = 3;
				down.start(m);
			}
		}
		if (mainDC != null) {
			mainDC.refreshList();
		}
	}

	/**
	 * The order of mainList is the queue order: the first entry with state 2 is started, and the
	 * method returns false if there is none.
	 */
	boolean downNext() {
		for (DownModel dm : mainList) {
			if (dm.state == 2) {
				dm.state = 3;
				down.start(dm);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns -1 when the list is missing or empty, or when nothing matches. It returns 1 for a
	 * match in state 1, 2 or 3, and 0 for a match in any other state.
	 */
	public int isDowning(String id,int type){
		if(mainList==null||mainList.size()==0){
			return -1;
		}
		// only the first matching entry decides
		for (DownModel m : mainList) {
			if (m.id.equals(id)&&m.type==type) {
				if (m.state == 1 || m.state == 2 || m.state == 3) {
					return 1;
				}
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Returns true only when the entry was started right away. A queued or unknown entry gives
	 * false.
	 */
	public boolean startDown(String id, int type) {
		if (DB == null) {
			DB = new DownLoadDBEngine();
		}
		if (down == null) {
			down = new DownLoadEngine(this);
		}
		if(mainList==null){
			mainList= DB.getdownloadlist();
		}
		boolean result=false;
		
		for (DownModel m : mainList) {
			if (m.id.equals(id)&&m.type==type) {
				if (down.isDowing()) {
					m.state = 2;
				} else {
					m.state = 3;
					down.start(m);
					result=true;
				}
				break;
			}
		}	
		return result;
	}

	/**
	 * First pass unchecks items that already exist locally or in mainList, so duplicates are never
	 * added. This pass reads mainList, so the list must already be loaded.
	 */
	public boolean addDownload(ArrayList<Model> child) {

		if (DB == null) {
			DB = new DownLoadDBEngine();
		}
		if (down == null) {
			down = new DownLoadEngine(this);
		}
		if (guEngine == null) {
			guEngine = new GetUrlEngine(this);
		}

		List<LocalModel> Locallist = Application.localManager.getAllLocalModels();
		for (Model m : child) {
			ProgramModel pm = (ProgramModel) m;
			if (pm.checked) {
				for (LocalModel  l : Locallist) {
					if (pm.id.equals(l.id)&&pm.type==l.type) {
						pm.checked = false;
					} 
				}
				for (DownModel  l : mainList) {
					if (pm.id.equals(l.id)&&pm.type==l.type) {
						pm.checked = false;
					} 
				}
			}
		}
		ArrayList<DownModel> add = new ArrayList<DownModel>();
		for (Model m : child) {
			ProgramModel pm = (ProgramModel) m;
			if (pm.checked) {
				DownModel model = new DownModel();
				model.id = pm.id;
				model.name = pm.name;
				model.type = pm.type;
				// A blank artist or album is replaced by "-1" on the source ProgramModel as well
				// as on the new entry.
				if (pm.artist==null ||pm.artist.trim().equals("")) {
					pm.artist="-1";
				}
				model.artist=pm.artist;
				if (pm.album==null ||pm.album.trim().equals("")) {
					pm.album="-1";
				}
				model.album=pm.album;
				model.style="-1";
				model.year="-1";
				// Type 3 is always accepted. Type 2 needs largesize > 0 and type 1 needs smallsize
				// > 0. Example: mvsize 500 gives a duration of 512000.
				if((model.type == 3 )
						||(pm.type==2&&pm.largesize>0)
						||(pm.type==1&&pm.smallsize>0)){
					model.duration = pm.mvsize*1024;
					mainList.add(model);
					add.add(model);
					if (!down.isDowing()) {
						model.state = 3;
						down.start(model);
					}
					else{
						model.state = 2;
					}
				}
			}
		}
					
		// The list is refreshed even when nothing was added; only the new entries are saved, and
		// false means none qualified.
		sendEmptyMessage(9);
		if (add.size() > 0) {
			DB.save(add);
		} else {
			return false;
		}
		return true;
	}

	public void onStartDown(DownModel model) {
		model.state = 1;
		if (mainDC != null) {
			mainDC.refreshList();
		}
	}

	public void onDowing(DownModel model) {
		if (mainDC != null ) {
			// Redraws at most about twice a second; Math.abs keeps refreshes going if the clock
			// moves backwards.
			if(Math.abs(System.currentTimeMillis()-lastDown)>500){
				lastDown=System.currentTimeMillis();
				mainDC.refreshList();
			}
		}
	}

	public void onError(DownModel model) {
		// getDowing() may return null when nothing is running, so that case is ignored.
		if (model != null) {
			model.state = 4;
			down.stop();
			downNext();
			if (mainDC != null) {
				mainDC.refreshList();
			}
		}
	}

	/**
	 * Payload order is [0] first URL, [1] lyric URL, [2] "id#type" key, [3] and [4] further URLs.
	 * Example: id "42" with type 2 must match "42#2"; a result for any other entry is dropped. On
	 * a match the filled entry is restarted.
	 */
	public void onUrlResult(String result[]) {
		if (result == null) {
			onError(down.getDowing());
		} else {
			if (down.getDowing() != null
					&& (down.getDowing().id + "#" + down.getDowing().type)
							.equals(result[2])) {
				
				down.getDowing().lrcUrl = result[1];
				down.getDowing().url[0] = result[0];
				down.getDowing().url[1] = result[3];
				down.getDowing().url[2] = result[4];
				down.start(down.getDowing());
			}
		}
	}

	/**
	 * Persists the finished entry, removes it and shows a toast. Type 3 is reported as going to
	 * the MV list and every other type to the local list. It then starts the next waiting entry
	 * and notifies the local manager.
	 */
	public void onDownOver(DownModel model) {
		model.state = 0;
		LogInfo.LogOut("addLocal id=" + model.id + "  pos=" + model.position
				+ " dur=" + model.duration);
		DB.onDownOver(model);
		mainList.remove(model);
		String type;
		if(model.type==1){
			type = context.getString(R.string.typeMac);
		}else if(model.type==2){
			type = context.getString(R.string.typeMp3);
		}else{
			type = context.getString(R.string.typeMV);
		}
		String toWhat;
		if(model.type==3){
			toWhat=context.getString(R.string.typeMV)+"管理列表";
		}else{
			toWhat="本地管理列表";
		}
		Toast.makeText(context,
				model.name + " " + type + " 下载完成,已添加到"+toWhat,
				Toast.LENGTH_SHORT).show();
		down.stop();
		downNext();
		if (mainDC != null) {
			mainDC.refreshList();
		}
		Application.localManager.notifyLocal();
	}
	
	/**
	 * Posts message 11 first, then stops the engine and resets every entry to 0, so nothing
	 * resumes by itself.
	 */
	public void GoToPay(){
		sendEmptyMessage(11);
		down.stop();
		for (int k = 0; k < mainList.size(); k++) {
			mainList.get(k).state = 0;
		}
	}

	public void onSdcardFull(){
		// Skips the post if a message 12 is already pending, so repeated callbacks give a single
		// alert.
		if(!hasMessages(12)){
			sendEmptyMessage(12);
		}
	}
	
	@Override
	public BaseDC getMainDC() {
		if (DB == null) {
			DB = new DownLoadDBEngine();
		}
		if (down == null) {
			down = new DownLoadEngine(this);
		}
		if (guEngine == null) {
			guEngine = new GetUrlEngine(this);
		}
		if (mainDC == null) {
			mainDC = new DownloadDC(context, Application.getLayoutId(R.layout.download), this);
		}
		// The empty-list dialog appears only for a loaded, empty list; a null list skips it.
		if (mainList != null && mainList.size() == 0) {
			mainDC.showDialog();
			mainDC.setALLButton();
		} 
		mainDC.initData(mainList);
		return mainDC;
	}

	@Override
	public BaseDC getLastDC() {
		return getMainDC();
	}

	@Override
	public boolean back() {
		Application.leaveManager();
		return super.back();

	}

	@Override
	public void initData() {
		if (DB == null) {
			DB = new DownLoadDBEngine();
		}
		// Reloads from the database and sets each position to the length of its temp file, e.g. id
		// "42" with type 2 reads "42_2.tmp". All states are reset to 0, so a reload never resumes
		// a download.
		mainList = DB.getdownloadlist();
		int count = mainList.size();
		for (int i = 0; i < count; i++) {
			int pos = (int) Utils.getTempFileLength(Configs.tlcyMusicPath+ mainList.get(i).id + "_" + mainList.get(i).type + ".tmp");
			mainList.get(i).position = pos;
			mainList.get(i).state = 0;
		}
	}
	
	/**
	 * Unlike the per-item overload, this one never returns 0: it gives 1 if any entry is in state
	 * 1, 2 or 3, and -1 otherwise.
	 */
	public int isDowning(){
		if(mainList==null||mainList.size()==0){
			return -1;
		}
		for (DownModel m : mainList) {
			if (m.state == 1 || m.state == 2 || m.state == 3) {
				return 1;
			}
		}
		return -1;
	}
	
	/**
	 * Does not call downNext, so the queue stays halted after stopping.
	 */
	public void stopDown(){
		if(isDowning()==1){
			for (DownModel m : mainList) {
				if (m.state == 1 || m.state == 2 || m.state == 3) {
					m.state=0;
					if (down.isDowing(m)) {
						down.stop();
					}
				}
			}
		}
	}

}
