/*
 * Opens the player's SQLite file tldb.db under Configs.tlcyPath. If opening read-write fails, it
 * creates the file, builds all six tables and sets version 1. A file at version 0 is then
 * migrated: original, mylists and mylistscontent are each renamed, recreated and refilled from the
 * renamed copy. Every method shares the static db handle, so create() must run first, and close()
 * releases the handle at the end. Each createTable helper runs one CREATE TABLE and returns
 * whether it succeeded, though create() ignores that result.
 */
package com.ralnenix.engine;

import android.database.sqlite.SQLiteDatabase;

import com.ralnenix.Utils.LogInfo;
import com.ralnenix.player.Configs;

public class DBEngine {

	/**
	 * Shared by all methods; it stays null until create() runs.
	 */
	static SQLiteDatabase db;
	public static final String TAG = "DBEngine";
	public static void create() {

		// openDatabase without a create flag throws when the file is missing, so the catch branch
		// is the first-run path.
		try {
			db = SQLiteDatabase.openDatabase(Configs.tlcyPath + "tldb.db",
					null, SQLiteDatabase.OPEN_READWRITE);
			LogInfo.LogOut("DBEngine open db");
		} catch (Exception ex) {
			LogInfo.LogOut("DBEngine open db error and create db start ");
			db = SQLiteDatabase.openOrCreateDatabase(Configs.tlcyPath
					+ "tldb.db", null);
			DBEngine.createTableAudios();
			DBEngine.createTableMyLists();
			DBEngine.createTableMyListContents();
			DBEngine.createTableFavorites();
			DBEngine.createTableOriginal();
			DBEngine.createTableCovers();
            // Stamping version 1 here means the version-0 migration below skips a freshly built
            // file.
            db.setVersion(1);
			LogInfo.LogOut("DBEngine open db error and create db end");
		}

		try {
			// Version 0 marks a file made before versioning. Each table is renamed to a temp copy,
			// recreated with the current columns, refilled from the copy, and the copy is dropped.
			if (db.getVersion() == 0) {
                String sql= "alter table original rename to temp_original";
                db.execSQL(sql);
                DBEngine.createTableOriginal();
				sql = "insert into original (localid,name,path,addtime) select localid,name,path,addtime from temp_original";
                db.execSQL(sql);
                db.execSQL("drop table temp_original");

                db.execSQL("alter table mylists rename to temp_mylists");
                createTableMyLists();
                sql = "insert into mylists (name,addtime) select name,addtime from temp_mylists";
                db.execSQL(sql);
                db.execSQL("drop table temp_mylists");
                db.execSQL("alter table mylistscontent rename to temp_mylistscontent");
                createTableMyListContents();
                // Because this is an inner join with audios, only playlist rows whose path matches
                // an audios.path are copied. Name, artist and album come from audios, the old path
                // becomes url, and type is set to 2.
                sql=  "insert into mylistscontent (parentid ,auidoid ,name, songer, album, url, orderby , addtime, type) select temp_mylistscontent.parentid,temp_mylistscontent.auidoid,audios.name,audios.artist,audios.album,temp_mylistscontent.path,temp_mylistscontent.orderby,temp_mylistscontent.addtime, 2 from temp_mylistscontent,audios where temp_mylistscontent.path = audios.path";
                db.execSQL(sql);
                // Rows whose url contains "mac" (matched case-insensitively for ASCII by SQLite
                // LIKE) are switched from type 2 to type 1.
                sql = "update mylistscontent set type = 1 where url like '%mac%'";
                db.execSQL(sql);
                db.execSQL("drop table temp_mylistscontent");
                // The version is set only after every step above succeeds. If any statement
                // throws, the catch below logs it, the version stays 0, and the block runs again
                // on the next create().
                db.setVersion(1);
			}
		} catch (Exception ex) {
			LogInfo.LogOut("DBEngine updata db error ");
		}

	}

	/**
	 * Returns true when the table is created. If SQLite throws, for example because the table
	 * already exists, it logs the message and returns false.
	 */
	private static boolean createTableAudios() {
		boolean is = false;
		try {
			db.execSQL("CREATE TABLE audios ("
					+ "id INTEGER PRIMARY KEY autoincrement"
					+ ", localid text"
					+ ",name TEXT "
					+ ",path TEXT "
					+ ",lrcpath TEXT "
					+ ",artist TEXT "
					+ ",album TEXT "
					+ ",style TEXT "
					+ ",state INTEGER "
					+ ",path1 TEXT "
					+ ",path2 TEXT "
					+ ",year INTEGER "
					+ ",mvsize INTEGER " + ");");

			LogInfo.LogOut("DBEngine Create Table audios ok");
			is = true;
		} catch (Exception ex) {
			is = false;
			LogInfo.LogOut("DBEngine Create Table audios err,table exists."
					+ ex.getMessage());
		}
		return is;
	}

	private static boolean createTableOriginal() {
		boolean is = false;
		try {
			db.execSQL("CREATE TABLE original ("
					+ " id INTEGER PRIMARY KEY autoincrement "
					+ ",localid text" + ", name text"
					+ ",path text"
					+ ",addtime NUMERIC " + ");");

			LogInfo.LogOut("DBEngine Create Table original ok");
			is = true;
		} catch (Exception ex) {
			is = false;
			LogInfo.LogOut("DBEngine Create Table original err,table exists."
					+ ex.getMessage());
		}
		return is;
	}

	private static boolean createTableMyLists() {
		boolean is = false;
		try {
			db.execSQL("CREATE TABLE mylists ("
					+ " id INTEGER PRIMARY KEY autoincrement "
					+ ", name TEXT"
					+ ", addtime NUMERIC " + ");");

			LogInfo.LogOut("DBEngine Create Table mylists ok");
			is = true;
		} catch (Exception ex) {
			is = false;
			LogInfo.LogOut("DBEngine Create Table mylists err,table exists."
					+ ex.getMessage());
		}
		return is;
	}

	private static boolean createTableMyListContents() {
		boolean is = false;
		try {
			db.execSQL("CREATE TABLE mylistscontent ("
					+ "id INTEGER PRIMARY KEY autoincrement"
					+ ",  parentid INTEGER"
					+ ", auidoid text"
					+ ", name text"
					+ ", songerid text"
					+ ", songer text"
					+ ", albumid Text"
					+ ", album Text"
					+ ", type Text"
					+ ", url Text"
					+ ", orderby Text"
					+ ", addtime NUMERIC " + ");");

			LogInfo.LogOut("DBEngine Create Table mylistscontent ok");
			is = true;
		} catch (Exception ex) {
			is = false;
			LogInfo.LogOut("DBEngine Create Table mylistscontent err,table exists."
					+ ex.getMessage());
		}
		return is;
	}

	private static boolean createTableFavorites() {
		boolean is = false;
		try {
			db.execSQL("CREATE TABLE favorites ("
					+ "favoriteid TEXT PRIMARY KEY" + ", name TEXT"
					+ ", addtime NUMERIC " + ");");

			LogInfo.LogOut("DBEngine Create Table Favorites ok");
			is = true;
		} catch (Exception ex) {
			is = false;
			LogInfo.LogOut("DBEngine Create Table Favorites err,table exists."
					+ ex.getMessage());
		}
		return is;
	}

	/**
	 * covers has no primary key, so repeated inserts of the same id give duplicate rows.
	 */
	private static boolean createTableCovers() {
		boolean is = false;
		try {
			db.execSQL("CREATE TABLE covers ("
					+ "id TEXT" + ", img_id TEXT" + ", url TEXT" + ");");

			LogInfo.LogOut("DBEngine Create Table Favorites ok");
			is = true;
		} catch (Exception ex) {
			is = false;
			LogInfo.LogOut("DBEngine Create Table Favorites err,table exists."
					+ ex.getMessage());
		}
		return is;
	}

	/**
	 * Clears SQLite's memory caches, then closes the shared handle. db must already be set by
	 * create().
	 */
	public static void close(){
		SQLiteDatabase.releaseMemory();
		db.close();
	}
}
