/*
 * Reads, adds and removes rows of the favorites table through the inherited db handle, turning
 * rows into CategoryModel items and returning plain success flags instead of throwing.
 */
package com.ralnenix.engine;

import android.database.Cursor;
import android.database.SQLException;

import com.ralnenix.model.CategoryModel;
import com.ralnenix.model.Model;

import java.util.ArrayList;

public class FavoritesEngine extends DBEngine {
	
	public ArrayList<Model> getFavorites(){
		ArrayList<Model> tempList = new ArrayList<Model>();
		try{
			// Rows come newest first by addtime, and every item starts unchecked; if the query
			// fails, the list holds whatever was read before the error.
			String sql = "select favoriteid,name from favorites order by addtime desc";
			Cursor cursor = db.rawQuery(sql, null);
			
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					CategoryModel lm = new CategoryModel();
					lm.id = cursor.getString(cursor.getColumnIndex("favoriteid"));
					lm.name = cursor.getString(cursor.getColumnIndex("name"));
					lm.checked=false;
					tempList.add(lm);
				}
			}
			cursor.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return tempList;
	}
	public boolean addFavorite(Model model){
		String sql = "insert into favorites(favoriteid,name,addtime) values(?,?,?)";
		boolean rs = false ;
		db.beginTransaction();
		try {
			db.execSQL(sql,new String[]{String.valueOf(model.id),model.name,com.ralnenix.Utils.Utils.returnNowTime()});
			rs = true ;
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		
		return rs;
	}
	public boolean delete(ArrayList<Model> models){
		boolean rs = false ;
		try {
			// All deletes share one transaction that is marked successful only after every row is
			// removed, so one failed delete rolls back the rest and returns false; an empty list
			// commits nothing and returns true.
			db.beginTransaction();
			try {
				String sql = "delete from favorites where favoriteid= ?";
				for (Model m : models) {
					db.execSQL(sql, new String[]{m.id});
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			rs = true ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rs ;
	}
}
