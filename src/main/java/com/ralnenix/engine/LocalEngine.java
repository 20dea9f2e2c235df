/*
 * Reads and writes rows of the audios table through the db handle inherited from DBEngine, turning
 * each cursor row into a LocalModel. Most list queries keep only rows with state above zero,
 * newest id first, and fill the same fields, deriving hasMV from mvsize and type from the file
 * path. The plural query variants repeat a single-value query once for each element of a given
 * list and join the results. The delete methods remove files on disk for each item whose id is not
 * "-1" and then remove rows, inside one transaction per call.
 */
package com.ralnenix.engine;

import static com.ralnenix.Utils.Utils.buildFileType;
import static com.ralnenix.Utils.Utils.deleteFile;
import static com.ralnenix.Utils.Utils.fileType2Int;

import android.database.Cursor;

import com.ralnenix.model.LocalModel;

import java.util.ArrayList;

/**
 * All members are static and work on the inherited db field; none of them opens or closes it, so
 * it must be ready before any call.
 */
public class LocalEngine extends DBEngine{

	
	
	
	
	
	/**
	 * 批量插入
	 * @param lms
	 */
	public static void insert(ArrayList<LocalModel> lms){
		// Nine placeholders bind localid through year, while mvsize is written as the literal 0,
		// so a freshly inserted row reads back with hasMV false.
		String sql="insert into audios(localid,name,path,lrcpath,artist,album,style,state,year,mvsize) values(?,?,?,?,?,?,?,?,?,0)";
		
		db.beginTransaction();
		try {
			for(int i=0;i<lms.size();i++){
				// state is always bound as 2, which the state>0 queries include but the state=1
				// queries exclude. String.valueOf turns a null id, artist, album, style or year
				// into the text "null" rather than SQL NULL, so such a row later matches a lookup
				// for "null", not a missing value.
				db.execSQL(sql, new String[] { String.valueOf(lms.get(i).id), lms.get(i).name, lms.get(i).path,lms.get(i).lrcPath,
						String.valueOf(lms.get(i).artist), String.valueOf(lms.get(i).album), String.valueOf(lms.get(i).style),String.valueOf(2),
						String.valueOf(lms.get(i).year)});
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Because this sits in finally, the transaction commits whether or not the loop
			// finished: rows executed before an exception stay, and the exception is only printed
			// above, never rethrown to the caller.
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
	
	/**
	 * Returns every row with state above zero whose artist equals singer exactly, newest id first;
	 * an unmatched singer gives an empty list, never null.
	 */
	public static ArrayList<LocalModel> querylistBySinger(String singer){
		ArrayList<LocalModel> lists=new ArrayList<LocalModel>();
		String sql="select localid,name,path,lrcpath,artist,album,style,state,year,mvsize from audios where artist = ? and state > 0 order by id desc";
		
		Cursor cursor = db.rawQuery(sql, new String[]{singer});
		while (cursor.moveToNext()) {
			LocalModel lm = new LocalModel();
			lm.id = cursor.getString(cursor.getColumnIndex("localid"));
			lm.name = cursor.getString(cursor.getColumnIndex("name"));
			lm.path = cursor.getString(cursor.getColumnIndex("path"));
			lm.lrcPath=cursor.getString(cursor.getColumnIndex("lrcpath"));
			lm.artist=cursor.getString(cursor.getColumnIndex("artist"));
			lm.album=cursor.getString(cursor.getColumnIndex("album"));
			lm.style=cursor.getString(cursor.getColumnIndex("style"));
			lm.year=cursor.getString(cursor.getColumnIndex("year"));
			lm.mvsize=cursor.getInt(cursor.getColumnIndex("mvsize"));
			// Any mvsize above zero counts as having an MV. type is computed from the path via
			// buildFileType and fileType2Int, not read from a column.
			lm.hasMV=lm.mvsize>0;
			lm.type = fileType2Int(buildFileType(lm.path));
			lm.checked=false;
			lists.add(lm);
		}
		cursor.close();
		
		return lists;
	}
	
	/**
	 * Runs the artist query once per element of list and appends each batch, so results are
	 * grouped in input order with each group newest first. A repeated artist in list yields its
	 * rows twice, and an empty list returns an empty result without querying db.
	 */
	public static ArrayList<LocalModel> querylistBySingers(ArrayList<LocalModel> list) {
		ArrayList<LocalModel> lists=new ArrayList<LocalModel>();
		Cursor cursor=null;
		String sql="select localid,name,path,lrcpath,artist,album,style,state,year,mvsize from audios where artist = ? and state>0 order by id desc";
		for (int i = 0; i < list.size(); i++) {
			// Closes the previous element's cursor before replacing it; the last cursor is closed
			// after the loop.
			if(cursor!=null){cursor.close();}
			cursor=db.rawQuery(sql, new String[]{list.get(i).artist});
			while(cursor.moveToNext()){
				LocalModel lm = new LocalModel();
				lm.id = cursor.getString(cursor.getColumnIndex("localid"));
				lm.name = cursor.getString(cursor.getColumnIndex("name"));
				lm.path = cursor.getString(cursor.getColumnIndex("path"));
				lm.lrcPath=cursor.getString(cursor.getColumnIndex("lrcpath"));
				lm.artist=cursor.getString(cursor.getColumnIndex("artist"));
				lm.album=cursor.getString(cursor.getColumnIndex("album"));
				lm.style=cursor.getString(cursor.getColumnIndex("style"));
				lm.year=cursor.getString(cursor.getColumnIndex("year"));
				lm.mvsize=cursor.getInt(cursor.getColumnIndex("mvsize"));
				lm.hasMV=lm.mvsize>0;
				lm.type = fileType2Int(buildFileType(lm.path));
				lm.checked=false;
				lists.add(lm);
			}
		}
		if(cursor!=null){
			cursor.close();
		}
		return lists;
	}
	
	
	
	/**
	 * Same as querylistBySinger but matched exactly on album.
	 */
	public static ArrayList<LocalModel> querylistByAlbum(String album){
		ArrayList<LocalModel> lists=new ArrayList<LocalModel>();
		String sql="select localid,name,path,lrcpath,artist,album,style,state,year,mvsize from audios where album = ? and state>0 order by id desc";
		
		Cursor cursor = db.rawQuery(sql, new String[]{album});
		while (cursor.moveToNext()) {
			LocalModel lm = new LocalModel();
			lm.id = cursor.getString(cursor.getColumnIndex("localid"));
			lm.name = cursor.getString(cursor.getColumnIndex("name"));
			lm.path = cursor.getString(cursor.getColumnIndex("path"));
			lm.lrcPath=cursor.getString(cursor.getColumnIndex("lrcpath"));
			lm.artist=cursor.getString(cursor.getColumnIndex("artist"));
			lm.album=cursor.getString(cursor.getColumnIndex("album"));
			lm.style=cursor.getString(cursor.getColumnIndex("style"));
			lm.year=cursor.getString(cursor.getColumnIndex("year"));
			lm.mvsize=cursor.getInt(cursor.getColumnIndex("mvsize"));
			lm.hasMV=lm.mvsize>0;
			lm.type = fileType2Int(buildFileType(lm.path));
			lm.checked=false;
			lists.add(lm);
		}
		cursor.close();
		
		return lists;
	}
	
	/**
	 * Album counterpart of querylistBySingers: one query per element's album, results concatenated
	 * in input order, with duplicate albums giving duplicate rows.
	 */
	public static ArrayList<LocalModel> querylistByClips(ArrayList<LocalModel> list) {
		ArrayList<LocalModel> lists=new ArrayList<LocalModel>();
		Cursor cursor=null;
		String sql="select localid,name,path,lrcpath,artist,album,style,state,year,mvsize from audios where album = ? and state>0 order by id desc";
		for (int i = 0; i < list.size(); i++) {
			if(cursor!=null){cursor.close();}
			cursor=db.rawQuery(sql, new String[]{list.get(i).album});
			while(cursor.moveToNext()){
				LocalModel lm = new LocalModel();
				lm.id = cursor.getString(cursor.getColumnIndex("localid"));
				lm.name = cursor.getString(cursor.getColumnIndex("name"));
				lm.path = cursor.getString(cursor.getColumnIndex("path"));
				lm.lrcPath=cursor.getString(cursor.getColumnIndex("lrcpath"));
				lm.artist=cursor.getString(cursor.getColumnIndex("artist"));
				lm.album=cursor.getString(cursor.getColumnIndex("album"));
				lm.style=cursor.getString(cursor.getColumnIndex("style"));
				lm.year=cursor.getString(cursor.getColumnIndex("year"));
				lm.mvsize=cursor.getInt(cursor.getColumnIndex("mvsize"));
				lm.hasMV=lm.mvsize>0;
				lm.type = fileType2Int(buildFileType(lm.path));
				lm.checked=false;
				lists.add(lm);
			}
		}
		if(cursor!=null){
			cursor.close();
		}
		return lists;
	}
	
	
	
	/**
	 * Same as querylistBySinger but matched exactly on style.
	 */
	public static ArrayList<LocalModel> querylistByAlStyle(String style){
		ArrayList<LocalModel> lists=new ArrayList<LocalModel>();
		String sql="select localid,name,path,lrcpath,artist,album,style,state,year,mvsize from audios where style = ? and state>0 order by id desc";
		
		Cursor cursor = db.rawQuery(sql, new String[]{style});
		while (cursor.moveToNext()) {
			LocalModel lm = new LocalModel();
			lm.id = cursor.getString(cursor.getColumnIndex("localid"));
			lm.name = cursor.getString(cursor.getColumnIndex("name"));
			lm.path = cursor.getString(cursor.getColumnIndex("path"));
			lm.lrcPath=cursor.getString(cursor.getColumnIndex("lrcpath"));
			lm.artist=cursor.getString(cursor.getColumnIndex("artist"));
			lm.album=cursor.getString(cursor.getColumnIndex("album"));
			lm.style=cursor.getString(cursor.getColumnIndex("style"));
			lm.year=cursor.getString(cursor.getColumnIndex("year"));
			lm.mvsize=cursor.getInt(cursor.getColumnIndex("mvsize"));
			lm.hasMV=lm.mvsize>0;
			lm.type = fileType2Int(buildFileType(lm.path));
			lm.checked=false;
			lists.add(lm);
		}
		cursor.close();
		
		return lists;
	}
	
	/**
	 * Style counterpart of querylistBySingers: one query per element's style, batches concatenated
	 * in input order.
	 */
	public static ArrayList<LocalModel> querylistByStyles(ArrayList<LocalModel> list) {
		ArrayList<LocalModel> lists=new ArrayList<LocalModel>();
		Cursor cursor=null;
		String sql="select localid,name,path,lrcpath,artist,album,style,state,year,mvsize from audios where style = ? and state>0 order by id desc";
		for (int i = 0; i < list.size(); i++) {
			if(cursor!=null){cursor.close();}
			cursor=db.rawQuery(sql, new String[]{list.get(i).style});
			while(cursor.moveToNext()){
				LocalModel lm = new LocalModel();
				lm.id = cursor.getString(cursor.getColumnIndex("localid"));
				lm.name = cursor.getString(cursor.getColumnIndex("name"));
				lm.path = cursor.getString(cursor.getColumnIndex("path"));
				lm.lrcPath=cursor.getString(cursor.getColumnIndex("lrcpath"));
				lm.artist=cursor.getString(cursor.getColumnIndex("artist"));
				lm.album=cursor.getString(cursor.getColumnIndex("album"));
				lm.style=cursor.getString(cursor.getColumnIndex("style"));
				lm.year=cursor.getString(cursor.getColumnIndex("year"));
				lm.mvsize=cursor.getInt(cursor.getColumnIndex("mvsize"));
				lm.hasMV=lm.mvsize>0;
				lm.type = fileType2Int(buildFileType(lm.path));
				lm.checked=false;
				lists.add(lm);
			}
		}
		if(cursor!=null){
			cursor.close();
		}
		return lists;
	}
	
	
	
	/**
	 * Matches year exactly as the given text against the year column, state above zero, newest id
	 * first.
	 */
	public static ArrayList<LocalModel> querylistByDate(String year){
		ArrayList<LocalModel> lists=new ArrayList<LocalModel>();
		String sql="select localid,name,path,lrcpath,artist,album,style,state,year,mvsize from audios where year = ? and state>0 order by id desc";
		
		Cursor cursor = db.rawQuery(sql, new String[]{year});
		while (cursor.moveToNext()) {
			LocalModel lm = new LocalModel();
			lm.id = cursor.getString(cursor.getColumnIndex("localid"));
			lm.name = cursor.getString(cursor.getColumnIndex("name"));
			lm.path = cursor.getString(cursor.getColumnIndex("path"));
			lm.lrcPath=cursor.getString(cursor.getColumnIndex("lrcpath"));
			lm.artist=cursor.getString(cursor.getColumnIndex("artist"));
			lm.album=cursor.getString(cursor.getColumnIndex("album"));
			lm.style=cursor.getString(cursor.getColumnIndex("style"));
			lm.year=cursor.getString(cursor.getColumnIndex("year"));
			lm.mvsize=cursor.getInt(cursor.getColumnIndex("mvsize"));
			lm.hasMV=lm.mvsize>0;
			lm.type = fileType2Int(buildFileType(lm.path));
			lm.checked=false;
			lists.add(lm);
		}
		cursor.close();
		
		return lists;
	}
	
	/**
	 * Year counterpart of querylistBySingers: one query per element's year, batches concatenated
	 * in input order.
	 */
	public static ArrayList<LocalModel> querylistByAddTimes(ArrayList<LocalModel> list) {
		ArrayList<LocalModel> lists=new ArrayList<LocalModel>();
		Cursor cursor=null;
		String sql="select localid,name,path,lrcpath,artist,album,style,state,year,mvsize from audios where year = ? and state>0 order by id desc";
		for (int i = 0; i < list.size(); i++) {
			if(cursor!=null){cursor.close();}
			cursor=db.rawQuery(sql, new String[]{list.get(i).year});
			while(cursor.moveToNext()){
				LocalModel lm = new LocalModel();
				lm.id = cursor.getString(cursor.getColumnIndex("localid"));
				lm.name = cursor.getString(cursor.getColumnIndex("name"));
				lm.path = cursor.getString(cursor.getColumnIndex("path"));
				lm.lrcPath=cursor.getString(cursor.getColumnIndex("lrcpath"));
				lm.artist=cursor.getString(cursor.getColumnIndex("artist"));
				lm.album=cursor.getString(cursor.getColumnIndex("album"));
				lm.style=cursor.getString(cursor.getColumnIndex("style"));
				lm.year=cursor.getString(cursor.getColumnIndex("year"));
				lm.mvsize=cursor.getInt(cursor.getColumnIndex("mvsize"));
				lm.hasMV=lm.mvsize>0;
				lm.type = fileType2Int(buildFileType(lm.path));
				lm.checked=false;
				lists.add(lm);
			}
		}
		if(cursor!=null){
			cursor.close();
		}
		return lists;
	}
	
	/**
	 * Unlike the filtered queries, this also reads path1 and path2, which delete needs for type 3
	 * items.
	 */
	public static ArrayList<LocalModel> querylist(){
		ArrayList<LocalModel> lists=new ArrayList<LocalModel>();
		String sql="select localid,name,path,lrcpath,artist,album,style,state,path1,path2,year,mvsize from audios where state>0 order by id desc";
		
		Cursor cursor = db.rawQuery(sql, null);
		// The count check only skips the loop for an empty cursor; the cursor is still closed and
		// an empty list returned.
		if(cursor.getCount()>=1){
			while (cursor.moveToNext()) {
				LocalModel lm = new LocalModel();
				lm.id = cursor.getString(cursor.getColumnIndex("localid"));
				lm.name = cursor.getString(cursor.getColumnIndex("name"));
				lm.path = cursor.getString(cursor.getColumnIndex("path"));
				lm.lrcPath=cursor.getString(cursor.getColumnIndex("lrcpath"));
				lm.artist=cursor.getString(cursor.getColumnIndex("artist"));
				lm.album=cursor.getString(cursor.getColumnIndex("album"));
				lm.style=cursor.getString(cursor.getColumnIndex("style"));
				lm.path1 = cursor.getString(cursor.getColumnIndex("path1"));
				lm.path2 = cursor.getString(cursor.getColumnIndex("path2"));
				lm.year=cursor.getString(cursor.getColumnIndex("year"));
				lm.mvsize=cursor.getInt(cursor.getColumnIndex("mvsize"));
				lm.hasMV=lm.mvsize>0;
				lm.type = fileType2Int(buildFileType(lm.path));
				lm.checked=false;
				lists.add(lm);
			}
		}
		cursor.close();
		
		return lists;
	}
	
	
	
	
	/**
	 * Same columns as querylist but only rows whose state is exactly 1; rows written by insert
	 * carry state 2 and so never appear here.
	 */
	public static ArrayList<LocalModel> queryDownList(){
		ArrayList<LocalModel> lists=new ArrayList<LocalModel>();
		String sql="select localid,name,path,lrcpath,artist,album,style,state,path1,path2,year,mvsize from audios where state=1 order by id desc";
		
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor.getCount()>=1){
			while (cursor.moveToNext()) {
				LocalModel lm = new LocalModel();
				lm.id = cursor.getString(cursor.getColumnIndex("localid"));
				lm.name = cursor.getString(cursor.getColumnIndex("name"));
				lm.path = cursor.getString(cursor.getColumnIndex("path"));
				lm.lrcPath=cursor.getString(cursor.getColumnIndex("lrcpath"));
				lm.artist=cursor.getString(cursor.getColumnIndex("artist"));
				lm.album=cursor.getString(cursor.getColumnIndex("album"));
				lm.style=cursor.getString(cursor.getColumnIndex("style"));
				lm.path1 = cursor.getString(cursor.getColumnIndex("path1"));
				lm.path2 = cursor.getString(cursor.getColumnIndex("path2"));
				lm.year=cursor.getString(cursor.getColumnIndex("year"));
				lm.mvsize=cursor.getInt(cursor.getColumnIndex("mvsize"));
				lm.hasMV=lm.mvsize>0;
				lm.type = fileType2Int(buildFileType(lm.path));
				lm.checked=false;
				lists.add(lm);
			}
		}
		cursor.close();
		
		return lists;
	}
	
	public static ArrayList<LocalModel> querylistOrderBy(String orderWay,String orderBy){
		ArrayList<LocalModel> lists=new ArrayList<LocalModel>();
		// orderWay and orderBy are spliced straight into the SQL text, so both must be column
		// names; orderWay becomes the only selected column, one row per distinct value. The LIKE
		// filters keep rows whose path contains "mp3" or "mac" anywhere, so a folder name
		// containing "mp3" also passes, and SQLite matches these ASCII letters case-insensitively.
		String sql="select distinct "+orderWay+" from audios where state>0 and (path like '%mp3%' or path like '%mac%') order by "+orderBy+" desc";
		
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			LocalModel lm = new LocalModel();
			// Only the field named by orderWay is filled; for any other column name each model
			// carries nothing but checked=false.
			if("artist".equals(orderWay)){
				lm.artist=cursor.getString(cursor.getColumnIndex("artist"));
			}else if("album".equals(orderWay)){
				lm.album=cursor.getString(cursor.getColumnIndex("album"));
			}else if("style".equals(orderWay)){
				lm.style=cursor.getString(cursor.getColumnIndex("style"));
			}else if("year".equals(orderWay)){
				lm.year=cursor.getString(cursor.getColumnIndex("year"));
			}
			lm.checked=false;
			lists.add(lm);
		}
		cursor.close();
		return lists;
	}
	
	/**
	 * 以歌曲路径查找是否存在
	 * @param path
	 * @return
	 */
	public static LocalModel querylistByPath(String path){
		// Returns null when no row has this path; otherwise the first row, which by the ordering
		// is the one with the highest id. state is not filtered, and mvsize is selected but never
		// read, so hasMV keeps whatever LocalModel starts with.
		LocalModel lm=null;
		String sql="select localid,name,path,lrcpath,artist,album,style,state,year,mvsize from audios where path = ? order by id desc";
		Cursor cursor = db.rawQuery(sql, new String[]{path});
		if(cursor.getCount()>=1){
			cursor.moveToNext();
			lm=new LocalModel();
			lm.id = cursor.getString(cursor.getColumnIndex("localid"));
			lm.name = cursor.getString(cursor.getColumnIndex("name"));
			lm.path = cursor.getString(cursor.getColumnIndex("path"));
			lm.lrcPath=cursor.getString(cursor.getColumnIndex("lrcpath"));
			lm.artist=cursor.getString(cursor.getColumnIndex("artist"));
			lm.album=cursor.getString(cursor.getColumnIndex("album"));
			lm.style=cursor.getString(cursor.getColumnIndex("style"));
			lm.year=cursor.getString(cursor.getColumnIndex("year"));
			lm.type = fileType2Int(buildFileType(lm.path));
			lm.checked=false;
		}
		cursor.close();
		
		return lm;
	}
	
	/**
	 * Like querylistByPath but only a row with state exactly 1 counts; mvsize and hasMV are
	 * likewise left unread.
	 */
	public static LocalModel queryDownlistByPath(String path){
		LocalModel lm=null;
		String sql="select localid,name,path,lrcpath,artist,album,style,state,year,mvsize from audios where path = ? and state=1 order by id desc";
		Cursor cursor = db.rawQuery(sql, new String[]{path});
		if(cursor.getCount()>=1){
			cursor.moveToNext();
			lm=new LocalModel();
			lm.id = cursor.getString(cursor.getColumnIndex("localid"));
			lm.name = cursor.getString(cursor.getColumnIndex("name"));
			lm.path = cursor.getString(cursor.getColumnIndex("path"));
			lm.lrcPath=cursor.getString(cursor.getColumnIndex("lrcpath"));
			lm.artist=cursor.getString(cursor.getColumnIndex("artist"));
			lm.album=cursor.getString(cursor.getColumnIndex("album"));
			lm.style=cursor.getString(cursor.getColumnIndex("style"));
			lm.year=cursor.getString(cursor.getColumnIndex("year"));
			lm.type = fileType2Int(buildFileType(lm.path));
			lm.checked=false;
		}
		cursor.close();
		
		return lm;
	}
	
	
	/**
	 * 以歌曲路径查找是否存在
	 * @param path
	 * @return
	 */
	public static LocalModel querylistByPaths(String path){
		LocalModel lm=null;
		String sql="select localid,name,path,lrcpath,artist,album,style,state,year,mvsize from audios where path = ? order by id desc";
		Cursor cursor = db.rawQuery(sql, new String[]{path});
		// Requires exactly one matching row: zero rows and two or more rows with the same path
		// both give null, where querylistByPath would return the newest of several.
		if(cursor.getCount()==1){
			cursor.moveToNext();
			lm=new LocalModel();
			lm.id = cursor.getString(cursor.getColumnIndex("localid"));
			lm.name = cursor.getString(cursor.getColumnIndex("name"));
			lm.path = cursor.getString(cursor.getColumnIndex("path"));
			lm.lrcPath=cursor.getString(cursor.getColumnIndex("lrcpath"));
			lm.artist=cursor.getString(cursor.getColumnIndex("artist"));
			lm.album=cursor.getString(cursor.getColumnIndex("album"));
			lm.style=cursor.getString(cursor.getColumnIndex("style"));
			lm.year=cursor.getString(cursor.getColumnIndex("year"));
			lm.mvsize=cursor.getInt(cursor.getColumnIndex("mvsize"));
			lm.hasMV=lm.mvsize>0;
			lm.type = fileType2Int(buildFileType(lm.path));
			lm.checked=false;
		}
		cursor.close();
		
		return lm;
	}

	
	
	/**
	 * Removes files and rows for each item in one transaction. The file deletions are outside it,
	 * so if a later execSQL throws, the row deletions roll back while files already removed stay
	 * gone.
	 */
	public static void delete(ArrayList<LocalModel> list){
		
		db.beginTransaction();
		try {
		
		
			String sql="delete from audios where localid= ? and path = ?";
			for(int i=0;i<list.size();i++){
				// Type 3 items own path, path1 and path2; other types own path and lrcPath. For
				// type 3 this relies on path1 and path2 having been loaded, as only querylist and
				// queryDownList do.
				if(list.get(i).type==3){
					// An id of "-1" skips every file deletion for the item, yet its row is still
					// deleted below.
					if(!"-1".equals(list.get(i).id)){
						deleteFile(list.get(i).path);
						deleteFile(list.get(i).path1);
						deleteFile(list.get(i).path2);
					}
				}else{
					if(!"-1".equals(list.get(i).id)){
						deleteFile(list.get(i).path);
						deleteFile(list.get(i).lrcPath);
					}
				}
			
				// The row must match both localid and path, so an item whose id is right but path
				// differs deletes nothing.
				db.execSQL(sql, new String[]{list.get(i).id,list.get(i).path});
			}
			// Reached only when every item went through; otherwise endTransaction discards every
			// row deletion made in this call.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * For each item, deletes every row with state above zero and an mp3/mac path that has the
	 * item's artist, not just the item's own row. Files are removed only for the item's own path
	 * and lrcPath, so files of other rows with that artist stay on disk. A later item with the
	 * same artist finds no rows left to delete.
	 */
	public static void deleteBySinger(ArrayList<LocalModel> list){
		String del="delete from audios where artist = ? and state>0 and (path like '%mp3%' or path like '%mac%')";
		db.beginTransaction();
		try {
			for (int i = 0; i < list.size(); i++) {
				if(!"-1".equals(list.get(i).id)){
					deleteFile(list.get(i).path);
					deleteFile(list.get(i).lrcPath);
				}
			
				// String.valueOf turns a null artist into "null", which matches only rows storing
				// that exact text.
				db.execSQL(del, new String[]{String.valueOf(list.get(i).artist)});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Album counterpart of deleteBySinger: each item removes every matching album row, but only
	 * the item's own files.
	 */
	public static void deleteByClip(ArrayList<LocalModel> list){
		String del="delete from audios where album = ? and state>0 and (path like '%mp3%' or path like '%mac%')";
		db.beginTransaction();
		try {
			for (int i = 0; i < list.size(); i++) {
				if(!"-1".equals(list.get(i).id)){
					deleteFile(list.get(i).path);
					deleteFile(list.get(i).lrcPath);
				}
			
				// A null album becomes the text "null" here, matching only rows that store it.
				db.execSQL(del, new String[]{String.valueOf(list.get(i).album)});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Style counterpart of deleteBySinger: each item removes every matching style row, but only
	 * the item's own files.
	 */
	public static void deleteByStyle(ArrayList<LocalModel> list){
		String del="delete from audios where style = ? and state>0 and (path like '%mp3%' or path like '%mac%')";
		db.beginTransaction();
		try {
			for (int i = 0; i < list.size(); i++) {
				if(!"-1".equals(list.get(i).id)){
					deleteFile(list.get(i).path);
					deleteFile(list.get(i).lrcPath);
				}
			
				// A null style becomes the text "null" here, matching only rows that store it.
				db.execSQL(del, new String[]{String.valueOf(list.get(i).style)});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Year counterpart of deleteBySinger: each item removes every matching year row, but only the
	 * item's own files.
	 */
	public static void deleteByAddtime(ArrayList<LocalModel> list){
		String del="delete from audios where year = ? and state>0 and (path like '%mp3%' or path like '%mac%')";
		db.beginTransaction();
		try {
			for (int i = 0; i < list.size(); i++) {
				if(!"-1".equals(list.get(i).id)){
					deleteFile(list.get(i).path);
					deleteFile(list.get(i).lrcPath);
				}
			
				db.execSQL(del, new String[]{String.valueOf(list.get(i).year)});
			}
			// Committed only when every item's file and row deletion completed without throwing.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
