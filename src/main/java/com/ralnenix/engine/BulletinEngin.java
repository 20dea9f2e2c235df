/*
 * Loads the bulletin list and bulletin images from the server on background threads and reports to
 * the manager with handler messages. getBulletinList keeps the caller's list, cancels any pending
 * list request and starts a new one. When that request finishes on the UI thread, parsed entries
 * are appended to the list and message 2 is sent, or message 1 carries an error text.
 * getBitMapsForDC downloads the image named by a detail's model, stores it on that detail and
 * sends message 4 with the detail.
 */
package com.ralnenix.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Message;

import com.ralnenix.Utils.HttpUtils;
import com.ralnenix.Utils.Json;
import com.ralnenix.Utils.LogInfo;
import com.ralnenix.dc.BulletinDetailDC;
import com.ralnenix.manager.BulletinManager;
import com.ralnenix.model.BulletinModel;
import com.ralnenix.player.Configs;
import com.ralnenix.player.R;

import java.util.List;

public class BulletinEngin {
	private Context context = null;
	private BulletinManager manager;
	/**
	 * The caller owns this list and the list task appends into it; nothing here clears it, so
	 * repeated loads add to what is already there.
	 */
	private List<BulletinModel> bulletins = null;
	
	GetBulletinContents getBulletinContents;

	public BulletinEngin(BulletinManager manager,Context context) {
		super();
		this.manager = manager;
		this.context = context;
	}
	
	/**
	 * 获取公告列表
	 */
	public void getBulletinList(List<BulletinModel> bulletins) {
		this.bulletins = bulletins;
		String url = new StringBuilder(String.valueOf(Configs.HostNameTest[8])).append("/tlcy/content/bulletin.action")
				.append(new Json(0).toString()).toString();
		// Cancelling first keeps an older request from also appending into the new list, because a
		// cancelled AsyncTask skips onPostExecute.
		cancell();
		getBulletinContents = new GetBulletinContents();
		getBulletinContents.execute(url);
	}
	
	
	/**
	 * 取消返回
	 */
	public void cancell(){
		if(getBulletinContents != null){
			getBulletinContents.stop();
	        getBulletinContents = null;
		}
	}
	
	/**
	 * Each call starts its own task, and none of these tasks are kept for cancellation.
	 */
	public void getBitMapsForDC(BulletinDetailDC dc){
		if(dc != null &&  dc.model != null)
		{
			GetBitMaps getbitmap = new GetBitMaps();
			getbitmap.execute(dc);
		}
	}

	class GetBitMaps extends AsyncTask<BulletinDetailDC, Void, Void>{
		boolean isStop = false;
		
		@Override
		protected Void doInBackground(BulletinDetailDC... params) {
			try{
				// Any exception from the download or the send is logged and swallowed, so a failed
				// download sends no message.
				Bitmap datas = HttpUtils.getBitmap(params[0].model.image);
				params[0].bitmap = datas;
				Message msg = new Message();
				msg.what = 4;
				msg.obj = params[0];
				manager.sendMessage(msg);
			}catch(Exception e){
				e.printStackTrace();
				LogInfo.LogOut("dataException:"+e.getMessage());
			}
			return null;
		}

	}
	
	
	/**
	 * 获取公告AsyncTask
	 */
	private class GetBulletinContents extends AsyncTask<String, String, String> {

		String errorString = null;


		@Override
		protected String doInBackground(String... params) {
			String returnString = HttpUtils.getServerString(params[0]);

			return returnString;
		}

		/**
		 * Cancels with interruption only while the task is still pending or running.
		 */
		public void stop() {
			if (!isFinished()) {
				super.cancel(true);
			}
		}

		public boolean isFinished() {
			return getStatus() == AsyncTask.Status.FINISHED;
		}

		@Override
		protected void onPostExecute(String returnString) {

			if (returnString != null) {

				Json json = new Json(returnString);
				// 判断获取结果 0失败，1 成功
				int sucessFlag = json.getInt("result");

				if (sucessFlag == 1) {
					Json [] mjsonArray = json.getJsonArray("bulletin");
					// An empty array still counts as success, so message 2 is sent with nothing
					// appended.
					if(mjsonArray.length > 0){
						BulletinModel bm;
						for(int i = 0;i < mjsonArray.length;i++){
							bm = new BulletinModel();
							bm.id = mjsonArray[i].getInt("id");
							bm.title =  mjsonArray[i].getString("name");
							bm.summary =  mjsonArray[i].getString("summary");
							bm.image = mjsonArray[i].getString("image");
							bm.posttime = mjsonArray[i].getString("time");
							bulletins.add(bm);
						}
					}
					manager.sendEmptyMessage(2);
				} else {
					// 获取失败，显示失败消息
					errorString = json.getString("text");
				}

			} else {
				// 连接服务器失败
				errorString = context.getString(R.string.networkerror);
			}

			Message msg = new Message();
			msg.what = 1;
			msg.obj = errorString;
			// errorString stays null on success, so message 1 goes out only when the server
			// reports a failure or no response arrives.
			if(errorString != null){
				manager.sendMessage(msg);
			}
			
		}
	}

}
