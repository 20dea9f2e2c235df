/*
 * Manages the local-songs feature, which has two screens: a list of songs already imported and a
 * browser for adding MP3 files from external storage. getMainDC builds both screens lazily and
 * fills the list from OriginalEngine.query(). handleMessage then drives navigation, deletion and
 * playback from message codes. getFileDir and folderScan share the isDigui and oriFile fields to
 * reduce each directory listing to the entries that lead to an MP3. The floor field records
 * whether the browser screen is open, so back() knows whether to return to the list or leave the
 * manager.
 */
package com.ralnenix.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.ralnenix.Utils.Utils;
import com.ralnenix.dc.BaseDC;
import com.ralnenix.dc.OriginalAddDC;
import com.ralnenix.dc.OriginalDC;
import com.ralnenix.engine.OriginalEngine;
import com.ralnenix.engine.OriginalThreadEngine;
import com.ralnenix.model.LocalModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地字管理器
 * 
 */
public class OriginalManger extends BaseManager {
	
	/**本地歌曲界面 */
	public OriginalDC originalDC;
	
	/**扫描添加界面 */
	public OriginalAddDC originalAddDC;
	
	/**扫描查询歌曲线程引擎 */
	public OriginalThreadEngine originalThreadEngine;
	
	/**本地歌曲列表 */
	private ArrayList<LocalModel> data = new ArrayList<LocalModel>();
	
	/**将要删除的本地歌曲 */
	private ArrayList<LocalModel> delData = new ArrayList<LocalModel>();
	
	/**文件路径列表 */
	private List<String> items = null;
	
	/** [路径..]*/
	private ArrayList<String> paths = null;
	
	/** 当前路径*/
	private String path = "";
	
	/** 根路径*/
	private String rootPath = Environment.getExternalStorageDirectory().toString();
	
	/**
	 * Index of the browser entry last chosen through message 7; it indexes paths.
	 */
	private int position = 0;
	
	//是否递归处理标志位
	private boolean isDigui;
	
	//是否包含MP3标志位
	private boolean isContainMp3;
	
	//标注是否是原创文件夹
	private File oriFile;
	
	/**
	 * Index into data of the song asked for through message 25; the confirm dialog's click
	 * listener reads it later.
	 */
	private int playIndex;
	
	public OriginalManger(Context context) {
		super(context);
	}

	/* (non-Javadoc)
	 * @see com.ralnenix.manager.BaseManager#getMainDC()
	 */
	@Override
	public BaseDC getMainDC() {
		// The data list is reloaded on every call, but each screen is built only when its field is
		// null. Message MSG_BACK_OUT_END nulls both screens, so the next call builds them again.
		if (originalThreadEngine == null) {
			originalThreadEngine = new OriginalThreadEngine(this, context);
		}
		data = OriginalEngine.query();
		if (originalAddDC == null) {
			originalAddDC = new OriginalAddDC(context, Application.getLayoutId(R.layout.originaladd), this);
			originalAddDC.setData(items,paths,rootPath);
			originalAddDC.init();
		}
		
		if (originalDC == null) {
			originalDC = new OriginalDC(context, Application
					.getLayoutId(R.layout.originalsongs), this);
			originalDC.setData(data);
			originalDC.init();
			// When the imported list is empty, the screen also shows a dialog.
			if (data.size() == 0) {
				originalDC.showDialog();
				originalDC.setALLButton();
			}else {
				originalDC.setALLButton();
			}
		}
		return originalDC;
	}

	@Override
	public BaseDC getLastDC() {
		return getMainDC();
	}

	@Override
	public boolean back() {
		// A floor value of 1 means the browser screen is showing, so back closes only that screen
		// and reveals the list. Otherwise the whole manager is left.
		if(floor == 1){
			backSubDC(originalDC);
			floor = 0;
		}else{
			Application.leaveManager();
		}
		return super.back();
	}
	
	/**
	 * Set to 1 by message 3, which opens the browser. Reset to 0 by back, by message 29 and by
	 * message 26.
	 */
	int floor = 0;//楼层
	/*
	 * (non-Javadoc)
	 * @see com.ralnenix.manager.BaseManager#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:// 退出本地歌曲管理
			back();
			break;
		case 1:// 删除本地资源
			del(msg);
			break;
		// Lists the storage root again before the browser is shown, so it never shows a stale
		// directory. The check for no items can only be true at the root, because any other
		// directory starts with two navigation entries.
		case 3 :
			floor = 1;
			getFileDir(rootPath);
			if (items != null && items.size() == 0) {
				originalAddDC.showDialog("您的SD卡内没有可添加的mp3文件");
			}
			enterSubDC(originalAddDC);
			break;
		case 29:
			quitToMainDC();
			floor = 0;
			break;
		case MSG_BACK_OUT_END:
			originalDC = null;
			originalAddDC = null;
			break;
		case 26:
			// The new list arrives from another component in msg.obj. Setting floor to 0 here
			// records that the browser is no longer on top.
			data = (ArrayList<LocalModel>) msg.obj;
			originalDC.setData(data);
			originalDC.init();
			originalDC.setALLButton();
			floor = 0;
			enterSubDC( originalDC );
			break;
		case 7:
			position = msg.arg1;
			getChild(position);
			break;
		case 25: 
			playIndex = msg.arg1;
			// Every song's type is worked out again from its file path before playback, so the
			// player never relies on a stored value.
			for (int i = 0; i < data.size(); i++) {
				data.get(i).type = Utils.fileType2Int(Utils.buildFileType(data.get(i).path));
			}
			// Switching away from a different track that is already playing needs confirmation.
			// Replaying the same URL, or playing when nothing is playing, starts at once.
			if (Application.playManager.isPlaying() != null) {
				if (!data.get(playIndex).path.equals(Application.playManager.isPlaying().url)) {
					final TlcyTipDialog dialog = new TlcyTipDialog(originalDC,context);
					dialog.setMessageText(context.getString(R.string.palyerpopinfo));
					dialog.setPositiveMethod(context.getString(R.string.userOK), context.getString(R.string.userCancel), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Application.playManager.playLocal(data, playIndex);
							dialog.cancleDialog();
						}
					}, null);
					dialog.show();
				}else{
					Application.playManager.playLocal(data, playIndex);
				}
			}else{
				Application.playManager.playLocal(data, playIndex);
			}
			break;
		}
	}

	/**
	 *  设置项数据加载
	 */
	@Override
	public void initData() {
		data = OriginalEngine.query();
		getFileDir(rootPath);//初始化音频文件数据	
	}
	
    /**
     * 目录文件树
     * @param filePath
     */
    private void getFileDir(String filePath) {
		// Replaces items and paths on each call, so they always describe only the directory most
		// recently listed.
		path = filePath;
		File f = new File(filePath);
		File[] files = f.listFiles();
		items = new ArrayList<String>();
		paths = new ArrayList<String>();
		// Below the root, the listing starts with two fixed entries: "b1" leads to the root and
		// "b2" to the parent directory. They sit at index 0 and 1, ahead of the scanned entries.
		if (!filePath.equals(rootPath)) {
			items.add("b1");
			paths.add(rootPath);
			items.add("b2");
			paths.add(f.getParent());
		}
		for (int i = 0; files != null && i < files.length; i++) {
			File file = files[i];
			// Clearing the flag marks the next folderScan call as top level, so oriFile is set to
			// this child.
			isDigui = false;
			File result = folderScan(file);
			if (result != null) {
				items.add(result.getName());
				paths.add(result.getPath());
			}
		}
		if (originalAddDC != null) {
			originalAddDC.setData(items, paths, path);
			originalAddDC.init();
		}
	}
    
    /**
     * 判断即将播放媒体文件是否包含在删除列表中
     * @param path
     * @param delData
     * @return
     */
	public boolean isContainPlay(String path,ArrayList<LocalModel> delData){
		// Compares paths with a linear, exact, case-sensitive equals. A null path never matches.
		if (path != null) {
			for (int i = 0; i < delData.size(); i++) {
				if (path.equals(delData.get(i).path)) {
					return true;
				}
			}
		}else {
			return false;
		}
		return false;
	}
    
    public void del(Message msg ){
		// The checked items are gathered again from the list in msg.obj, so delData shows only
		// this request.
		delData.clear();
		data = (ArrayList<LocalModel>) msg.obj;
		if (data == null || data.size() == 0) {
			return;
		}
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).checked) {
				delData.add(data.get(i));
			}
		}
		if (delData.size() == 0) {
			final TlcyTipDialog dialog = new TlcyTipDialog(originalDC,context);
			dialog.setMessageText(context.getString(R.string.seldownloaditem));
			dialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
			dialog.show();
			return;
		}
		// A delete stops if any selected song is the one playing now, and nothing is deleted.
		if (Application.playManager.isPlaying() != null ) {
			if (isContainPlay(Application.playManager.isPlaying().url,delData)) {
				final TlcyTipDialog dialog = new TlcyTipDialog(originalDC,context);
				dialog.setMessageText(context.getString(R.string.isHavePlay) );
				dialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
				dialog.show();
				return;
			}
		}
				
		final TlcyTipDialog dialog = new TlcyTipDialog(originalDC, context);
		dialog.setMessageText(context.getString(R.string.downloadconfirm));
				
		dialog.setPositiveMethod(context.getString(R.string.userOK),context.getString(R.string.userCancel),new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Rows are removed from storage through OriginalEngine first, then from the
				// in-memory list, so the screen matches what was deleted.
				OriginalEngine.delete(delData);
				data.removeAll(delData);
				originalDC.setData(data);
				originalDC.notifyDataSetChanged();
				if (data.size() == 0) {
					originalDC.setALLButton();
				}else {
					originalDC.setALLButton();
				}
				originalDC.setALLButton();
				dialog.cancleDialog();
		}}, null);
		dialog.show();
	}

	

	/**
	 *  递归检索文件夹
	 */
	public File folderScan(File file) {
		// For a top-level directory, returns that directory if any file under it ends in .mp3
		// (case is ignored). For a plain file, returns it only if it is an MP3; otherwise it
		// returns null. For example, when scanning Music, the subfolder Album holding a.mp3 makes
		// the nested call return oriFile, which is Music. Music then matches its own path and is
		// returned.
		isContainMp3 = false;
		if (file.isDirectory())        //检查此路径名的文件是否是一个目录(文件夹)
		{
			// Only the top-level call sets oriFile. Nested calls keep it, so any hit deep in the
			// tree reports the top-level folder.
			if (!isDigui) {
				oriFile = file;
			}
			File[] array = file.listFiles(); //得到文件夹下的所有文件
			int length = 0;
			if (array != null) {
				length = array.length;
			}
			for (int i = 0; i < length; i++) {
				File f = array[i];
				if (f.isFile()) { //如果是文件
					String name = f.getName();
					if (name.toLowerCase().endsWith(".mp3")) {
						isContainMp3 = true;
						// The first MP3 found is enough, so the rest of this folder is not read.
						break;
					}
				} else {             
					//如果是文件夹,递归调用
					isDigui = true;
					File subResult = folderScan(f);
					if (subResult != null) {
						// A non-null result is passed up only when it is the top-level folder.
						// This carries a deep hit up through every level of the recursion.
						if (subResult.getPath().equals(oriFile.getPath())) {
							return subResult;
						}
					}
				}
			}
			if (isContainMp3) {
				return oriFile;
			}
		} else if (file.isFile()) {
			if (file.getName().toLowerCase().endsWith(".mp3")) {
				return file;
			}
		}
		return null;
	}
	
	public void getChild(int position) {
		// The position must index the paths list built by the last getFileDir call. Directories
		// open in place, and MP3 files go to the thread engine to be imported.
		File file = new File(paths.get(position));
		if (file.canRead()) {
			if (file.isDirectory()) {
				getFileDir(paths.get(position));
			} else if(file.isFile()) {
				String name = file.getName();
				if (name.toLowerCase().endsWith(".mp3")) {
					String absolutePath = file.getAbsolutePath();
					if (absolutePath.toLowerCase() == null
							|| absolutePath.toLowerCase().equals("")
							|| absolutePath.toLowerCase().equals("null")) {
						Toast.makeText(context, "文件格式不支持", Toast.LENGTH_LONG);
					} else {
						originalThreadEngine.scanQuaryIns(absolutePath);
					}
				}
			} 
		} else {
			new AlertDialog.Builder(context).setTitle("Message").
			setMessage("权限不足!").setPositiveButton("OK", null).show();
		}
	}
	
	/**
	 * 刷新本地歌曲列表
	 */
	public void refreshOrigin() {
		if (originalDC != null) {
			// Runs only once the list screen exists. It reloads through the thread engine rather
			// than through OriginalEngine directly.
			data = originalThreadEngine.query();
			originalDC.setData(data);
			originalDC.init();
		}
	}
	
	/**
	 * 查询本地歌曲列表
	 * @return
	 */
	public ArrayList<LocalModel> query() {
		return OriginalEngine.query();
	}
}
