/*
 * Imports local MP3 files into the app's stored song list in the background. importLocal saves the
 * paths and starts Import, which shows a cancellable spinner and runs query over them. query walks
 * each path with folderScan, which collects MP3 and LRC paths and asks the media scanner to index
 * each MP3; it then reads the matching MediaStore rows, and addToList turns them into LocalModel
 * entries in data. The task then loads the songs already stored, moves entries whose path is
 * already stored into cacheData and removes them from data. It inserts the rest through
 * LocalEngine, shows both counts in a toast and sends message 26 to the callback.
 */
package com.ralnenix.engine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.Toast;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.model.LocalModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalThreadEngine implements DialogInterface.OnCancelListener {

	private ProgressDialog progressDialog = null;
	/**
	 * Scanned entries whose path is already in the stored table, filled by saveDuplicate; its size
	 * is the duplicate count in the final toast.
	 */
	private ArrayList<LocalModel> cacheData = new ArrayList<LocalModel>();
	/**
	 * Absolute MP3 paths found by folderScan; addToList keeps only MediaStore rows whose path
	 * equals one of these, ignoring case.
	 */
	ArrayList<String> names = new ArrayList<String>();
	/**
	 * Lyric paths found while scanning; a song gets the one whose path minus extension equals its
	 * own.
	 */
	ArrayList<String> lrcs = new ArrayList<String>();// 存放lrc
	/**
	 * Models built by addToList; after duplicates are removed this is what gets inserted and
	 * counted as imported.
	 */
	private ArrayList<LocalModel> data = new ArrayList<LocalModel>();
	/**
	 * Songs already stored, loaded by the task before duplicate checking.
	 */
	private ArrayList<LocalModel> SQLdata = new ArrayList<LocalModel>();
	private Cursor cursor = null;
	private String folderQuery = "";

	Context context;
	BaseManager callback;

	/**
	 * addToList reads columns by index 0 to 5, so this order must match those reads.
	 */
	String[] projection = new String[] { // 结果集的列
	MediaStore.Audio.Media._ID, // id列
			MediaStore.Audio.Media.ARTIST, // 歌手列
			MediaStore.Audio.Media.TITLE, //歌曲名列
			MediaStore.Audio.Media.DATA, //路径列
			MediaStore.Audio.Media.ALBUM, //专辑名列
			MediaStore.Audio.Media.YEAR //发行年份
	};

	Import aysnImport = null;

	private String uri;
	private Cursor audioCursor;
	private Uri tempUri;

	/**
	 * Read by the background task; the argument passed to execute is not used there.
	 */
	private List<String> paths;

	public LocalThreadEngine(BaseManager callback, Context context) {

		this.callback = callback;
		this.context = context;

	}

	/**
	 * 导入本地音频逻辑
	 */
	public void importLocal(String path) {

		// Wraps the single path in a one-element list so both overloads feed the same query loop.
		this.paths = Arrays.asList(path);
		aysnImport = new Import();
		aysnImport.execute(path);

	}

	public void importLocal(List<String> paths) {

		this.paths = paths;

		aysnImport = new Import();
		aysnImport.execute();

	}

	public void cancel() {

		// Only acts on a task that has not finished; the dialog is dismissed before the task is
		// cancelled.
		if (aysnImport != null && !aysnImport.isFinished()) {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			aysnImport.cancel(true);
		}
	}

	/**
	 * 多目录扫描查询
	 * 
	 * @param source
	 */
	public void query(List<String> source) {
		names.clear();
		if (data.size() != 0) {
			data.clear();
		}
		try {
			for (int i = 0; i < source.size(); i++) {
				// folderScan appends to names and returns that same list, so names accumulates
				// over all sources.
				names = folderScan(source.get(i));
				boolean isFolder = new File(source.get(i)).isDirectory();
				// A directory gives DATA LIKE '/sdcard/Music%', a file gives DATA='/sdcard/a.mp3';
				// quotes are doubled so a path like it's.mp3 stays inside the SQL literal. The
				// prefix can match other folders, which addToList then filters out by names.
				folderQuery = MediaStore.Audio.Media.DATA + (isFolder ? " LIKE " : "=") + "'" + source.get(i).replaceAll("'", "''") + (isFolder ? "%'" : "'");
				// The previous source's cursor is closed before it is replaced.
				if (cursor != null) {
					cursor.close();
				}
				// 根据条件查询出结果集
				cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, folderQuery, null, null);
				addToList(cursor);

			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 目录扫描
	 * 
	 * @param path
	 * @return
	 */
	public ArrayList<String> folderScan(String path) {
		File file = new File(path);
		if (file.isDirectory()) {
			File[] array = file.listFiles();
			int len = 0;
			if (array != null) {
				len = array.length;

			}
			for (int i = 0; i < len; i++) {
				if (array[i].isFile()) {
					String name = array[i].getName();
					if (name.toLowerCase().endsWith(".mp3")) {
						names.add(array[i].getAbsolutePath());
						// 导入单个文件
						fileScan(array[i].getAbsolutePath());

					} else if (name.toLowerCase().endsWith(".lrc")) {
						lrcs.add(array[i].getAbsolutePath());
					}
				} else {
					// Subdirectories whose path contains the player's own music folder are not
					// descended into.
					if (!array[i].getAbsolutePath().contains("RalnenixPlayer/music")) {
						folderScan(array[i].getAbsolutePath());
					}
				}
			}
		} else {
			String name = file.getName();
			if (name.toLowerCase().endsWith(".mp3")) {
				names.add(file.getAbsolutePath());
				// 导入单个文件
				fileScan(file.getAbsolutePath());
				// For a single song file, a lyric file with the same base name is picked up, e.g.
				// /sdcard/a.mp3 looks for /sdcard/a.lrc.
				File lrc = new File(path.substring(0, path.lastIndexOf(".")) + ".lrc");
				if (lrc.isFile()) {
					lrcs.add(lrc.getAbsolutePath());
				}
			} else if (name.toLowerCase().endsWith(".lrc")) {
				lrcs.add(file.getAbsolutePath());

			}

		}
		return names;
	}

	/**
	 * 单文件扫描
	 * 
	 * @param file
	 */
	public void fileScan(String file) {
		Uri data = Uri.parse("file://" + file);
		// The scan broadcast only asks the system to index the file; nothing here waits for it.
		context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", data));
	}

	public void addToList(Cursor cursor) {

		LocalModel localModel;

		while (cursor.moveToNext()) {// 遍历结果集

			// Each row is compared with every collected path, so a path collected twice yields two
			// models.
			for (int j = 0; j < names.size(); j++) {
				String name = cursor.getString(3).toLowerCase();

				if (name.equals(names.get(j).toLowerCase())) {

					localModel = new LocalModel();

					String genreName = "";
					try {
						// Genre is looked up per song by its MediaStore id and used only when
						// exactly one genre row comes back.
						uri = "content://media/external/audio/media/" + cursor.getString(0) + "/genres";
						tempUri = Uri.parse(uri);
						audioCursor = context.getContentResolver().query(tempUri, null, null, null, null);
						if (audioCursor != null && audioCursor.getCount() == 1) {
							audioCursor.moveToNext();
							genreName = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Genres.NAME));

							genreName = genreName.toLowerCase();
						}
					} catch (Exception e) {

					} finally {
						if (audioCursor != null) {
							audioCursor.close();
						}
					}

					// id "-1" marks an entry not yet stored; an "<unknown>" artist and a missing
					// year are also stored as "-1".
					localModel.id = "-1";
					if (cursor.getString(1).equals("<unknown>")) {// 未知歌手
						localModel.artist = "-1";
					} else {
						localModel.artist = cursor.getString(1);
					}

					localModel.name = cursor.getString(2);

					localModel.checked = false;

					localModel.path = cursor.getString(3);

					localModel.album = cursor.getString(4);

					if (cursor.getString(5) == null) {
						localModel.year = "-1";
					} else {
						localModel.year = cursor.getString(5);
					}

					localModel.type = 2;

					// An empty, "other" or "255" genre is treated as no style and stored as "-1".
					if (genreName.equals("") || genreName.equals("other") || genreName.equals(255) || genreName.equals("255")) {
						localModel.style = "-1";
					} else {
						localModel.style = genreName;
					}

					// The song path without its extension, e.g. /sdcard/a from /sdcard/a.mp3, is
					// compared with each lyric path without its extension.
					String str = cursor.getString(3);
					str = str.substring(0, str.lastIndexOf("."));
					if (lrcs == null || lrcs.size() == 0) {

					} else {
						for (int m = 0; m < lrcs.size(); m++) {
							if (str.equals(lrcs.get(m).substring(0, lrcs.get(m).lastIndexOf(".")))) {
								localModel.lrcPath = lrcs.get(m);
								break;
							} else {
								localModel.lrcPath = "";
							}
						}
					}

					data.add(localModel);
				}

			}
		}
	}

	/**
	 * 
	 * @Title: saveDuplicate
	 * @return void 返回类型
	 */

	private void saveDuplicate(LocalModel model) {
		// Linear search over the stored songs by path; a match puts the model into cacheData once.
		for (int i = 0; i < SQLdata.size(); i++) {

			if (SQLdata.get(i).path.equals(model.path)) {
				cacheData.add(model);

				break;
			}
		}
	}

	private class Import extends AsyncTask<String, String, String> {

		protected void onPreExecute() {
			// The dialog is created once and reused; the engine is its cancel listener, so backing
			// out of it cancels the import.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setOnCancelListener(LocalThreadEngine.this);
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

			query(paths);

			// The stored list must be loaded after the scan and before duplicates are marked,
			// since saveDuplicate compares against it.
			SQLdata = LocalEngine.querylist();

			Application.localManager.saveAudio(SQLdata);

			cacheData.clear();
			for (int i = 0; i < data.size(); i++) {
				saveDuplicate(data.get(i));// 保存重复
			}
			// Only after this removal does data hold new songs alone, so the insert and the toast
			// count skip duplicates.
			data.removeAll(cacheData);// 删除重复的数据

			LocalEngine.insert(data); // 插入

			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			progressDialog.dismiss();

			// E.g. three already-stored and five new files give a toast with 3 duplicates and 5
			// imported.
			Toast.makeText(context, "重复" + cacheData.size() + "条数据,已成功导入" + data.size() + "条数据", Toast.LENGTH_SHORT).show();

			Message msg = new Message();

			// Message code 26 tells the callback that the import finished.
			msg.what = 26;

			callback.sendMessage(msg);
		}

		public boolean isFinished() {

			// Lets cancel tell a running task from one that has already completed.
			return getStatus() == AsyncTask.Status.FINISHED;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		cancel();

	}
}
