/*
 * Stores user-made lists in the mylists table and their entries in mylistscontent, linked by
 * parentid equal to the list's id, through static methods on the db handle inherited from
 * DBEngine. Each method opens its own transaction, marks it successful in finally and then ends
 * it. As a result, statements that ran before a caught exception still commit, and errors show
 * only as printed stack traces. Entries are written from ProgramModel objects and read back as
 * ProgramModel inside Model lists. Deleting a list takes both delete and deleteContentByParentId,
 * since each touches only its own table.
 */
package com.ralnenix.engine;

import android.database.Cursor;

import com.ralnenix.model.DefineModel;
import com.ralnenix.model.Model;
import com.ralnenix.model.ProgramModel;

import java.util.ArrayList;
import java.util.List;

public class DefineEngine extends DBEngine {
	
	/**
	 * Adds a row with the list name and the current time in milliseconds. dm.id is not filled in,
	 * so a caller that needs the new id reads it back with quaryDefineModelByName. A null name is
	 * stored as the text "null" by String.valueOf.
	 */
	public static void insert(DefineModel dm){
		String sql = "insert into mylists(name , addtime) values(?,?)";
		db.beginTransaction();
		try{
			db.execSQL(sql, new String[]{String.valueOf(dm.name),String.valueOf(System.currentTimeMillis())});
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
	
	
	/**
	 * Renames the row whose id matches dm.id to name; dm.name itself is left unchanged.
	 */
	public static void update(DefineModel dm,String name){
		String sql = "update mylists set name=? where id=?";
		db.beginTransaction();
		try{
			db.execSQL(sql, new String[]{name,String.valueOf(dm.id)});
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
	
	/**
	 * Returns how many lists already carry this name, so 0 means the name is free; a failed query
	 * also returns 0.
	 */
	public static int quaryByName(String name){
		String sql = "select * from mylists where name=?";
		int count = 0;
		Cursor cursor = null;
		db.beginTransaction();
		try{
			cursor = db.rawQuery(sql,  new String[]{name});
			count = cursor.getCount();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.setTransactionSuccessful();
			db.endTransaction();
			if(cursor!=null){
				cursor.close();
			}
			
		}
		return count;
	}
	
	/**
	 * Builds a model from the first row with this name only, taking the id from the row and the
	 * name from the argument. Returns null when no row matches or the query fails.
	 */
	public static DefineModel quaryDefineModelByName(String name){
		String sql = "select * from mylists where name=?";
		DefineModel dm = null;
		Cursor cursor = null;
		db.beginTransaction();
		try{
			cursor = db.rawQuery(sql, new String[]{name});
			if(cursor!=null&&cursor.moveToNext()){
				dm = new DefineModel();
				dm.id = cursor.getInt(cursor.getColumnIndex("id"));
				dm.name = name;
				dm.checked = false;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.setTransactionSuccessful();
			db.endTransaction();
			if(cursor!=null){
				cursor.close();
			}
			
		}
		return dm;
	}
	
	/**
	 * Writes one row per entry under dm.id, with orderby set to the entry's position, so three
	 * entries get 0, 1 and 2. Every element must be a ProgramModel; a cast failure stops the loop,
	 * and rows already inserted stay.
	 */
	public static void insertContent(DefineModel dm,List<Model> lms){
		String sql = "insert into mylistscontent(parentid , auidoid ,name, songerid, songer, albumid, album, type, url, orderby , addtime) values(?,?,?,?,?,?,?,?,?,?,?)";
		db.beginTransaction();
		try{
			for(int i=0;i<lms.size();i++){
				ProgramModel pm = (ProgramModel) lms.get(i);
				db.execSQL(sql, new String[]{String.valueOf(dm.id),pm.id,pm.name,
						pm.artistid,pm.artist,pm.albumid,
						pm.album,String.valueOf(pm.type),pm.url,
						String.valueOf(i),String.valueOf(System.currentTimeMillis())});
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
	
	
	/**
	 * Returns all lists, highest id first, each with checked reset to false.
	 */
	public static ArrayList<DefineModel> querylist(){
		ArrayList<DefineModel> lists = new ArrayList<DefineModel>();
		String sql = "select id, name from mylists order by id desc";
		Cursor cursor = null;
		db.beginTransaction();
		try {
			cursor = db.rawQuery(sql, null);
			while(cursor.moveToNext()){
				DefineModel dm = new DefineModel();
				dm.id = cursor.getInt(cursor.getColumnIndex("id"));
				dm.name = cursor.getString(cursor.getColumnIndex("name"));
				dm.checked = false;
				lists.add(dm);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.setTransactionSuccessful();
			db.endTransaction();
			if(cursor!=null){
				cursor.close();
			}
		}
		return lists;
	}
	
	
	/**
	 * Reads every entry of list dm.id; orderby and addtime are selected but not copied into the
	 * model. type is parsed from its text, so a non-numeric value ends the loop and returns only
	 * the entries read before it.
	 */
	public static ArrayList<Model> querylistContent(DefineModel dm){
		ArrayList<Model> lists = new ArrayList<Model>();
		String sql = "select parentid , auidoid , name , songerid, songer, albumid, album, type, url, orderby , addtime from mylistscontent where parentid = ?";
		Cursor cursor = null;
		db.beginTransaction();
		try {
			cursor = db.rawQuery(sql, new String[]{String.valueOf(dm.id)});
			while(cursor.moveToNext()){
				ProgramModel pm = new ProgramModel();
				pm.id = cursor.getString(cursor.getColumnIndex("auidoid"));
				pm.name = cursor.getString(cursor.getColumnIndex("name"));
				pm.artistid = cursor.getString(cursor.getColumnIndex("songerid"));
				pm.artist = cursor.getString(cursor.getColumnIndex("songer"));
				pm.albumid = cursor.getString(cursor.getColumnIndex("albumid"));
				pm.album = cursor.getString(cursor.getColumnIndex("album"));
				pm.type = new Integer(cursor.getString(cursor.getColumnIndex("type")));
				pm.url = cursor.getString(cursor.getColumnIndex("url"));
				lists.add(pm);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.setTransactionSuccessful();
			db.endTransaction();
			if(cursor!=null){
				cursor.close();
			}
		}
		return lists;
	}
	
	
	public static ArrayList<Model> querylistContentOnlyDown(DefineModel dm){
		ArrayList<Model> lists = new ArrayList<Model>();
		// Same columns as querylistContent, but entries whose auidoid is -1 are left out.
		String sql = "select parentid , auidoid , name , songerid, songer, albumid, album, type, url, orderby , addtime from mylistscontent where parentid = ? and auidoid != -1";
		Cursor cursor = null;
		db.beginTransaction();
		try {
			cursor = db.rawQuery(sql, new String[]{String.valueOf(dm.id)});
			while(cursor.moveToNext()){
				ProgramModel pm = new ProgramModel();
				pm.id = cursor.getString(cursor.getColumnIndex("auidoid"));
				pm.name = cursor.getString(cursor.getColumnIndex("name"));
				pm.artistid = cursor.getString(cursor.getColumnIndex("songerid"));
				pm.artist = cursor.getString(cursor.getColumnIndex("songer"));
				pm.albumid = cursor.getString(cursor.getColumnIndex("albumid"));
				pm.album = cursor.getString(cursor.getColumnIndex("album"));
				pm.type = new Integer(cursor.getString(cursor.getColumnIndex("type")));
				pm.url = cursor.getString(cursor.getColumnIndex("url"));
				lists.add(pm);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.setTransactionSuccessful();
			db.endTransaction();
			if(cursor!=null){
				cursor.close();
			}
		}
		return lists;
	}
	
	public static ArrayList<Model> queryDownlistContent(DefineModel dm){
		ArrayList<Model> lists = new ArrayList<Model>();
		Cursor cursor = null;
		// Joins entries with audios on localid to attach mvsize; url is not selected, so pm.url
		// keeps its default.
		String sql = "select m.parentid , m.auidoid , m.name , m.songerid, m.songer, m.albumid, m.album, m.type, m.orderby , m.addtime,a.mvsize from mylistscontent m,audios a "+
		"where m.auidoid=a.localid and m.parentid = ? and m.auidoid != -1";
		db.beginTransaction();
		try {
			cursor = db.rawQuery(sql, new String[]{String.valueOf(dm.id)});
			while(cursor.moveToNext()){
				ProgramModel pm = new ProgramModel();
				pm.id = cursor.getString(cursor.getColumnIndex("auidoid"));
				pm.name = cursor.getString(cursor.getColumnIndex("name"));
				pm.artistid = cursor.getString(cursor.getColumnIndex("songerid"));
				pm.artist = cursor.getString(cursor.getColumnIndex("songer"));
				pm.albumid = cursor.getString(cursor.getColumnIndex("albumid"));
				pm.album = cursor.getString(cursor.getColumnIndex("album"));
				pm.type = new Integer(cursor.getString(cursor.getColumnIndex("type")));
				pm.mvsize = cursor.getInt(cursor.getColumnIndex("mvsize"));
				// One entry can match several audios rows. If an earlier result has the same id
				// and this row's mvsize is above 0, the size is copied onto that result instead of
				// adding a second model. For example, rows (id 5, mvsize 0) then (id 5, mvsize
				// 300) yield one model with mvsize 300.
				boolean addYet = false;
				for(int i=0;i<lists.size();i++){
					if(lists.get(i).id.equals(pm.id)&&pm.mvsize>0){
						((ProgramModel)lists.get(i)).mvsize = pm.mvsize;
						addYet = true;
					}
				}
				if(!addYet)
					lists.add(pm);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.setTransactionSuccessful();
			db.endTransaction();
			if(cursor!=null){
				cursor.close();
			}
		}
		return lists;
	}
	
	
	/**
	 * Removes only the mylists rows; their entries stay until deleteContentByParentId runs with
	 * the same list.
	 */
	public static void delete(ArrayList<DefineModel> list){
		String del = "delete from mylists where id = ?";
		db.beginTransaction();
		try{
			for(int i=0;i<list.size();i++){
				db.execSQL(del, new String[]{String.valueOf(list.get(i).id)});
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
	
	public static void deleteContentByParentId(ArrayList<DefineModel> list){
		String del = "delete from mylistscontent where parentid = ?";
		db.beginTransaction();
		try{
			for(int i=0;i<list.size();i++){
				db.execSQL(del, new String[]{String.valueOf(list.get(i).id)});
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		
	}
	
	
	/**
	 * Deletes by name within list dm.id, so every entry sharing a name goes at once. The return
	 * value is the input size, not the number of rows removed.
	 */
	public static int deleteContent(ArrayList<Model> list,DefineModel dm){
		String del = "delete from mylistscontent where name = ? and parentid = ?";
		db.beginTransaction();
		try{
			for(int i=0;i<list.size();i++){
				db.execSQL(del, new String[]{list.get(i).name,String.valueOf(dm.id)});
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		return list.size();
	}
	
	/**
	 * Runs the single-list deleteContent for each list inside an outer transaction, with the inner
	 * begin and end calls nested inside it. Returns list.size(), or 0 when either argument is
	 * null.
	 */
	public static int deleteContent(ArrayList<Model> list,ArrayList<DefineModel> dms){
		int size = 0;
		db.beginTransaction();
		try{
			if(list!=null&&dms!=null){
				try{
					for(int i=0;i<dms.size();i++){
						deleteContent(list,dms.get(i));
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				size = list.size();
			}
		}finally{
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		return size;
	}
	

}
