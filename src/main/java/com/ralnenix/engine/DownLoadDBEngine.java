/*
 * Keeps the download queue in the audios table, and cover paths in covers, through the inherited
 * db handle. save writes each queued row with state 0 and puts the type string from
 * Utils.fileInt2Type into its path column. delete and onDownOver find a row by localid plus that
 * same string, so they only reach rows whose path has not yet been replaced. onDownOver stores the
 * real file paths and sets state 1, after which getdownloadlist no longer returns the row.
 */
package com.ralnenix.engine;

import android.database.Cursor;
import android.database.SQLException;

import com.ralnenix.Utils.Utils;
import com.ralnenix.model.DownModel;
import com.ralnenix.player.Configs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownLoadDBEngine extends DBEngine {

	/**
	 * Inserts every model in one transaction; mvsize receives the model's duration.
	 * setTransactionSuccessful runs in finally, so if an SQLException stops the loop, the rows
	 * inserted before it are still committed.
	 */
	public void save(List<DownModel> list) {
		String sql = "insert into audios(localid,name,path,artist,album,mvsize,state) values(?,?,?,?,?,?,0)";
		db.beginTransaction();
		try {
			for (int i = 0; i < list.size(); i++) {
				DownModel m = list.get(i);
				db.execSQL(
						sql,
						new String[] {
								String.valueOf(m.id),
								m.name,
								Utils.fileInt2Type(m.type),
								m.artist,
								m.album,
								String.valueOf(m.duration)});
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();
		}

	}

	/**
	 * Builds models from pending rows in insertion order. type is recovered from the path column,
	 * which still holds the type string. For type 3 the stored mvsize doubles as duration, and a
	 * positive mvsize sets hasMV. On an error the list gathered so far is returned.
	 */
	public ArrayList<DownModel> getdownloadlist() {
		ArrayList<DownModel> downlist = new ArrayList<DownModel>();
		try {
			String sql = "select localid,name,path,artist,album,mvsize from audios where state=0 order by id asc";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					DownModel model = new DownModel();
					model.id = cursor.getString(cursor.getColumnIndex("localid"));
					model.name = cursor.getString(cursor.getColumnIndex("name"));
					model.path = cursor.getString(cursor.getColumnIndex("path"));
					model.artist = cursor.getString(cursor.getColumnIndex("artist"));
					model.album = cursor.getString(cursor.getColumnIndex("album"));
					model.mvsize = cursor.getInt(cursor.getColumnIndex("mvsize"));
					model.type = Utils.fileType2Int(model.path);
					if (model.type == 3) {
						model.duration = model.mvsize;
					}
					if (model.mvsize > 0) {
						model.hasMV = true;
					} else {
						model.hasMV = false;
					}
					model.checked = false;
					downlist.add(model);
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downlist;
	}

	

	/**
	 * One row per cover path; an empty list inserts nothing, and rows added before a failure are
	 * committed.
	 */
	public void onSaveCovers(String id, ArrayList<String> covers) {
		String sql = "insert into covers(id,url) values(?,?)";
		db.beginTransaction();
		try {
			for (int i = 0; i < covers.size(); i++) {
				String cover = covers.get(i);
				db.execSQL(sql, new String[] { id, cover });
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * Only checked models are handled: their .tmp file goes, then for type 3 the id_0 to id_2 .mp3
	 * files, then the row, and the model is dropped from datas. Walking from the end keeps
	 * unvisited indexes valid during removal. Success is marked after the loop, so an exception
	 * rolls back the row deletes while deleted files stay gone.
	 */
	public void delete(ArrayList<DownModel> datas) {
		db.beginTransaction();
		try {
			String sql = "delete from audios where localid= ? and path = ?";
			for (int i = datas.size() - 1; i >= 0; i--) {
				DownModel m = datas.get(i);
				if (m.checked) {
					File tmpFile = new File(Configs.tlcyMusicPath + m.id + "_" + m.type + ".tmp");
					if (tmpFile.exists()) {
						tmpFile.delete();
					}
					if (m.type == 3) {
						File tmpMP3_0File = new File(Configs.tlcyMusicPath + m.id + "_0.mp3");
						if (tmpMP3_0File.exists()) {
							tmpMP3_0File.delete();
						}
						File tmpMP3_1File = new File(Configs.tlcyMusicPath + m.id + "_1.mp3");
						if (tmpMP3_1File.exists()) {
							tmpMP3_1File.delete();
						}
						File tmpMP3_2File = new File(Configs.tlcyMusicPath + m.id + "_2.mp3");
						if (tmpMP3_2File.exists()) {
							tmpMP3_2File.delete();
						}
					}
					db.execSQL(sql, new String[] { m.id, Utils.fileInt2Type(m.type) });
					datas.remove(m);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The lrc path is stored empty when that file is absent. For type 3, part 0 falls back to the
	 * type string if its file is missing, and parts 1 and 2 are stored unchecked; other types
	 * leave path1 and path2 null.
	 */
	public void onDownOver(DownModel model) {
		String lrcpath = Configs.tlcyLrcPath + model.id + "." + Utils.buildFileType(model.lrcUrl);
		if(!Utils.isFileExist(lrcpath)){
			lrcpath = "";
		}
		db.beginTransaction();
		// 下载结束，更新数据库状态
		String sql = "update audios set path=?, lrcpath=?,path1=?,path2=?,style=?,year=?,state=1 where localid=? and path=?";
		try {
			String path = null;
			String path1 = null;
			String path2 = null;
			if (model.type == 3) {
				path = Configs.tlcyMusicPath + model.id + "_0." + Utils.buildFileType(model.url[0]);
				if (!Utils.isFileExist(path)) {
					path = Utils.fileInt2Type(3);
				}
				path1 = Configs.tlcyMusicPath + model.id + "_1." + Utils.buildFileType(model.url[1]);
				path2 = Configs.tlcyMusicPath + model.id + "_2." + Utils.buildFileType(model.url[2]);
			} else {
				path = Configs.tlcyMusicPath + model.id + "." + Utils.buildFileType(model.url[0]);
			}
			db.execSQL(sql,
					new String[] {
							path,
							lrcpath,
							path1,
							path2,
							model.style,
							model.year,
							String.valueOf(model.id),
							Utils.fileInt2Type(model.type)
							});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
}
