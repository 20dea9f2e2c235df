/*
 * Imports one audio file into the original table in the background. scanQuaryIns saves the path
 * and starts ScanInsert, which asks the media scanner to index the file and waits two seconds. It
 * then reads the title and year from MediaStore and inserts a row unless queryByPath already finds
 * exactly one. On the main thread it either shows a tip dialog for a duplicate or a failed insert,
 * or shows a toast and sends message 26 with the refreshed list. isHave and data carry the
 * background result to onPostExecute.
 */
package com.ralnenix.engine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.Toast;

import com.ralnenix.dc.OriginalAddDC;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.model.LocalModel;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

import java.util.ArrayList;

public class OriginalThreadEngine {

	private Cursor cursor = null;
	
	/**
	 * Read by the background task when querying MediaStore.
	 */
	private String path = "";
	
	private ProgressDialog progressDialog = null;

	Context context;
	BaseManager callback;

	public OriginalAddDC originalAddDC;

	String[] projection = new String[] { // 结果集的列
			MediaStore.Audio.Media.TITLE, // 歌曲名列
			MediaStore.Audio.Media.YEAR // 发行年份
	};

	private String folderQuery;
	
	private ArrayList<LocalModel> data = new ArrayList<LocalModel>();
	
	/**
	 * Set in doInBackground and read in onPostExecute; true means the path already existed or the
	 * insert failed.
	 */
	private boolean isHave = false;

	public OriginalThreadEngine(BaseManager callback, Context context) {

		this.callback = callback;
		this.context = context;
	}

	/**
	 * 查询原创数据并插入数据库
	 */
	public void scanQuaryIns(String path) {
		
		this.path =	path;
		
		ScanInsert si = new ScanInsert();
		si.execute(path);
	}

	/**
	 * 查询媒体库
	 */
	public LocalModel queryMediaStore(String path) {

		// Exact-path selection; single quotes are doubled so a path like it's.mp3 stays inside the
		// SQL literal.
		folderQuery = MediaStore.Audio.Media.DATA + "=" + "'" + path.replaceAll("'", "''") + "'";

		// 根据条件查询出结果集

		cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, folderQuery, null, null);

		LocalModel localModel = new LocalModel();

		// Fields are filled only when exactly one row matches; otherwise the model keeps its
		// default values.
		if (cursor.getCount() == 1) {
			cursor.moveToNext();
			
			localModel.id = "-1";
			
			localModel.name = cursor.getString(0);

			localModel.year = cursor.getString(1);

			localModel.path = path;
			
		}

		cursor.close();

		return localModel;
	}

	public boolean insert(LocalModel localModel) {

		return OriginalEngine.insert(localModel);
	}
	
	/**
	 * 查询全部数据
	 * @return
	 */
	public ArrayList<LocalModel> query(){
		
		return OriginalEngine.query();
		
	}
	
	public int query(String path){
	    
	    return OriginalEngine.queryByPath(path);
	    
	}
	
	public void createDiaulog(){
		if (originalAddDC == null) {
			// The dialog content is created once and reused on later duplicate warnings.
			originalAddDC = new OriginalAddDC(context, R.layout.originaladd, callback);
		}

		TlcyTipDialog tlcyTipDialog = new TlcyTipDialog(originalAddDC, context);
		
		tlcyTipDialog.setMessageText(context.getString(R.string.orireluError));
		tlcyTipDialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
		tlcyTipDialog.show();
	} 
	
	/**
	 * 单文件扫描
	 * @param file
	 */
	public void fileScan(String file) {
	    Uri data = Uri.parse("file://" + file);
	    context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", data));
	}

	private class ScanInsert extends AsyncTask<String, String, String> {

		private LocalModel localModel;

		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
			}
			if (!progressDialog.isShowing()) {
				progressDialog.setMessage(context.getString(R.string.importing));
				progressDialog.setCancelable(true);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			}

		}

		@Override
		protected void onCancelled() {
			progressDialog.dismiss();
		}

		@Override
		protected String doInBackground(String... params) {
			
		    fileScan(params[0]);  //单文件扫描
			
			try {
				// The scan request returns immediately, so the pause gives the scanner time to
				// index the file before MediaStore is queried.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			localModel = queryMediaStore(path); // 查询原创的媒体库
			
			  // Exactly one existing row counts as a duplicate, and nothing is inserted.
			  if(query(params[0])==1){
			        
			        isHave = true;
			        
			    }else {
			        
			        // 插入失败时与重复记录一样提示
			        isHave = !insert(localModel); // 插入原创数据

			        // The list is reloaded only on the insert branch, so data is current when it
			        // is sent to the callback.
			        data = query();
			        
			    }
			
			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			progressDialog.dismiss();
			
			if(isHave){ //表里有相同记录
			    
			    createDiaulog();
			    
			}else {
			
			    Toast.makeText(context, "已成功导入", Toast.LENGTH_SHORT).show();
                Message msg = new Message();
    
                // Message code 26 carries the full reloaded list in obj for the callback to
                // display.
                msg.what = 26;
    
                msg.obj = data;
    
                callback.sendMessage(msg);
			    
			}
			
			

		}
	}

}
