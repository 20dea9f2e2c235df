/*
 * Fetches cover images for a program id. getCovers checks connectivity and local-only mode, then
 * startDownLoad runs a thread that requests the cover URL list (getLocationCover, parsCover) and
 * downloads each image into the shared content list. The caller's Handler gets message 2008 after
 * each image attempt and 2009 when the list is parsed and again at the end, with arg1 -1 for an
 * empty list, else 1. The thread reads the fields getCovers sets, so getCovers must run first.
 */
package com.ralnenix.engine;

import android.net.ConnectivityManager;
import android.os.Handler;
import android.widget.Toast;

import com.ralnenix.Utils.HttpUtils;
import com.ralnenix.Utils.Json;
import com.ralnenix.model.CoverModel;
import com.ralnenix.player.Configs;
import com.ralnenix.player.PlayApplication;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayDBEngine extends DBEngine {

	ArrayList<CoverModel> content;
    String id;
    Handler manager;
    PlayApplication context;
	/**
	 * Returns the new list at once; the background thread fills it later, so covers are usable
	 * only after the Handler messages arrive. With no network, or a null or empty id, no download
	 * starts.
	 */
	public ArrayList<CoverModel> getCovers(String id, Handler manager,PlayApplication content) {
		this.content = new ArrayList<CoverModel>();
		this.id = id;
		this.manager = manager;
		this.context = content;
		ConnectivityManager cm = (ConnectivityManager) content.getSystemService(content.CONNECTIVITY_SERVICE);
		boolean isnetwork = false;
		if(cm.getActiveNetworkInfo() != null)
			isnetwork = cm.getActiveNetworkInfo().isAvailable();
		if (!isnetwork) {
			Toast.makeText(context, "网络连接失败...", Toast.LENGTH_SHORT).show();
		} else if ((this.content == null||this.content.size() == 0)&&!isLocalOnly()&&id!=null&&id.length() > 0) {
				Toast.makeText(context, "获取封面...", Toast.LENGTH_SHORT).show();
				startDownLoad();
		}
		return this.content;
	}

	public byte[] getFileByte(String path) {
		if (com.ralnenix.Utils.Utils.isFileExist(path)) {
			byte[] b = null;
			File img = new File(path);

			try {
				FileInputStream is = new FileInputStream(img);
				b = getData(is);
				is.close();
				return b;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Copies the stream into memory in reads of up to 1024 bytes until read returns -1. Returns
	 * null if a read throws, and leaves the stream open for the caller to close.
	 */
	public byte[] getData(InputStream in) {

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		byte[] result = null;
		int len;
		try {
			while ((len = in.read(buffer, 0, buffer.length)) != -1) {
				output.write(buffer, 0, len);
			}
			result = output.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Refreshes Configs.isLocalOnly from the service and keeps the old value if that call throws.
	 * When the flag is set, the dialog's positive button clears it and starts the download itself,
	 * while this still returns true so getCovers does not start a second one.
	 */
	boolean isLocalOnly(){
		try {
				Configs.isLocalOnly = context.mService.isLocalOnly();
		} catch(Exception e){
		}
		if(Configs.isLocalOnly){
			TlcyDialog alert=new TlcyDialog(context);
			alert.setTitleText(context.getString(R.string.userTip));
			alert.setPositiveMethod(context.getString(R.string.userOK), context.getString(R.string.userCancel), new TlcyDialog.TlcyDialogListener(){
				public void onClick() {
					Configs.isLocalOnly=false;
					PlayApplication.pApplication.toMainDo(4);
					Toast.makeText(context, "获取封面...", Toast.LENGTH_SHORT).show();
					startDownLoad();
				}
			},null);
			
			alert.setMessageText(context.getString(R.string.onlyUerLocationTip));
			alert.show();
		}
		return Configs.isLocalOnly;
	}
	
	public void startDownLoad() {
		// Setting flag through interrupt() stops the loop between images. A failed image leaves
		// its content unset but still posts 2008, and 2009 is sent even when the list request
		// fails.
		Thread thread = new Thread() {
			boolean flag = false;// 标记是否停止数据下载

			public void run() {
				if (getLocationCover(id)) {
					for (int i = 0; i < content.size() && !flag; i++) {
						String url = content.get(i).url;
						try {
							URL uri = new URL(Configs.serverUrl(url));
							URLConnection conn = uri.openConnection();
							conn.setConnectTimeout(5 * 1000);
							conn.connect();
							InputStream is = conn.getInputStream();
							byte[] data = getData(is);
							is.close();
							content.get(i).content = data;
						} catch (Exception e) {
							e.printStackTrace();
						}
						manager.sendEmptyMessage(2008);
					}
				}
				// 通知已下载完毕
				manager.sendMessage(manager.obtainMessage(
						2009,
						content.size() == 0 ? -1 : 1,0));
				super.run();
			};

			public void interrupt() {
				flag = true;
				super.interrupt();
			};
		};
		thread.start();
	}

	protected boolean getLocationCover(String id) {
		Json json= new Json(0);
		json.put("id", id);
		json.put("picture", 1);
		String url="/tlcy/content/program.action"+json.toString();
		String result = HttpUtils.getServerString(Configs.HostNameTest[8]+url);
		return parsCover(result);
	}

	/**
	 * Clears content, then adds one CoverModel per entry of the image array, holding only its url.
	 * Returns false on null input, on a result field of 0, or on any parse error. On success it
	 * posts 2009 before any image is downloaded.
	 */
	private boolean parsCover(String result) {
		if (result != null) {
			if (content == null)
				content = new ArrayList<CoverModel>();
			content.clear();
			try {
				JSONObject root = new JSONObject(new String(result.getBytes("UTF-8"),"UTF-8"));
				if (root.getInt("result")==0)
					return false;
				JSONArray ja = root.getJSONArray("image");
				CoverModel cm;
				for (int i = 0; i < ja.length(); i++) {
					cm = new CoverModel();
					cm.url = ja.getJSONObject(i).getString("url");
					content.add(cm);
				}
				manager.sendMessage(manager.obtainMessage(2009, content.size() == 0 ? -1 : 1,0));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
