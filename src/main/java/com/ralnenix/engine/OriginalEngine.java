/*
 * Provides static SQL helpers for the original table, using the db handle inherited from DBEngine
 * with file path as the lookup key. insert writes one LocalModel inside a transaction, query reads
 * all rows newest addtime first, queryByPath counts rows for one path, and delete removes rows by
 * path in a single transaction.
 */
package com.ralnenix.engine;

import android.database.Cursor;

import com.ralnenix.model.LocalModel;

import java.util.ArrayList;

public class OriginalEngine extends DBEngine{
	

	/**
	 * 插入原创表
	 * @param lm
	 */
	public static boolean insert(LocalModel lm) {
		String sql = "insert into original(localid, name , path , addtime) values(?,?,?,?)";

		db.beginTransaction();// 开始事务
		try {
			db.execSQL(sql,
					new String[] {String.valueOf(lm.id), String.valueOf(lm.name), lm.path, String.valueOf(lm.year)});
			db.setTransactionSuccessful();// 标记事务成功
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();// 提交事务
		}
	}
	/**
	 * 查询全部记录
	 * 
	 * @return
	 */
	public static ArrayList<LocalModel> query() {
		ArrayList<LocalModel> lists = new ArrayList<LocalModel>();
		LocalModel lm;
		String sql = "select localid,name,path,addtime from original order by addtime desc";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			lm = new LocalModel();

			lm.id = cursor.getString(cursor.getColumnIndex("localid"));
			lm.name = cursor.getString(cursor.getColumnIndex("name"));
			lm.path = cursor.getString(cursor.getColumnIndex("path"));
			// addtime is read back into year, mirroring how insert wrote it.
			lm.year = cursor.getString(cursor.getColumnIndex("addtime"));
			lm.checked = false;
			
			lists.add(lm);
		}
		cursor.close();
		return lists;

	}

	/**
	 * 根据路径查询
	 * @param path
	 * @return
	 */
	public static int queryByPath(String path) {

		String sql = "select localid,name,path,addtime from original where path=? order by addtime desc";
		Cursor cursor = db.rawQuery(sql, new String[]{path});
		// The row count lets callers detect a path that is already stored.
		int i = cursor.getCount();
		cursor.close();
		return i;
	}
	
	/**
	 * 批量删除
	 * @param lists
	 * @return
	 */
	public static int delete(ArrayList<LocalModel> lists) {
		String sql = "delete from original where path = ?";
		db.beginTransaction();// 开始事务
		try {

			for (int i = 0; i < lists.size(); i++) {
				db.execSQL(sql, new String[] { String.valueOf(lists.get(i).path) });
				// Rows whose id is "-2" also have their file deleted from disk.
				if (lists.get(i).id.equals("-2")) {

					com.ralnenix.Utils.Utils.deleteFile(lists.get(i).path);
				}
			}
			// If any statement throws, the transaction is not marked successful and every delete
			// in the batch is rolled back.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();// 提交事务
		}
		// Returns the number of models passed in, not the number of rows actually deleted.
		return lists.size();
	}
	
}
