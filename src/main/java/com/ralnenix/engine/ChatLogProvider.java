/*
 * Exposes a chat log, stored in the SQLite table chatlog of tlchat.db, through a ContentProvider.
 * URI_MATCHER tells the whole-table URI from a single-row URI ending in a numeric _id, and query,
 * insert, update and delete each branch on that match. Writes notify the ContentResolver for the
 * URI used, and query registers its cursor on the requested URI, so observers see changes.
 * ChatLogDatabaseHelper is created in onCreate and opens the database on first use.
 */
package com.ralnenix.engine;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

public class ChatLogProvider extends ContentProvider 
{
	 private SQLiteOpenHelper sqlHelper; 
	 public static final String AUTHORITY = "com.ralnenix.provider.chatlog";
	 public static final String TABLE_NAME = "chatlog";	 
	 public static final Uri CONTENT_URI =Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME);
	 private static final int MESSAGES =1;
	 private static final int MESSAGE_ID =2;
	 private static final UriMatcher URI_MATCHER;
	 static{
		 URI_MATCHER= new UriMatcher(UriMatcher.NO_MATCH);
		 URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, MESSAGES);
		 // The # wildcard matches digits only, so path segment 1 in the MESSAGE_ID branches below
		 // is always numeric.
		 URI_MATCHER.addURI(AUTHORITY, TABLE_NAME+"/#", MESSAGE_ID);
	 }
	 
	 
	/**
	 * Holds the column names and MIME types shared by the schema, getType and callers that build
	 * ContentValues or selections.
	 */
	public static final class ChatLogConstants implements BaseColumns 
	{
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"+TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"+TABLE_NAME;		
		public static final String DATE = "date";
		public static final String MESSAGE_TYPE = "mtype";
		public static final String USER_TYPE = "utype";
		public static final String MESSAGE = "message";
		public static final String USER_NAME = "uname";
		public static final String USER_ID = "uid";
		public static final String USER_IMG = "uimg";
		public static final String ID = "_id";
		public static final String BELONG = "belong";
		public static final boolean OUTGOING = true;
		public static final boolean INCOMING = false;
		
		public static final boolean DELIVERED = true;
		public static final boolean UNREAD = false;
		
		public static final int ME=0;
		public static final int FRIEND =1;
	}
	
	private static class ChatLogDatabaseHelper extends SQLiteOpenHelper
	{
		private static final String DATABASE_NAME = "tlchat.db";
		private static final int DATABASE_VERSION = 1;
		
		public ChatLogDatabaseHelper(Context context) 
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			String sql = "CREATE TABLE " + TABLE_NAME + " ("
						+ ChatLogConstants.ID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT," 
						+ ChatLogConstants.DATE + " INTEGER,"
						+ ChatLogConstants.USER_TYPE + " INTEGER,"
						+ ChatLogConstants.USER_ID + " TEXT,"
						+ ChatLogConstants.USER_NAME + " TEXT,"
						+ ChatLogConstants.USER_IMG + " TEXT,"					
						+ ChatLogConstants.MESSAGE + " TEXT,"
						+ ChatLogConstants.MESSAGE_TYPE + " BOOLEAN,"
						+ ChatLogConstants.BELONG+ " TEXT);";
			db.execSQL(sql);
		}

		@Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
			// Any version change drops the table and recreates it, so stored messages are lost on
			// upgrade.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }		
		
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) 
	{
		int count = 0;
		SQLiteDatabase database =sqlHelper.getWritableDatabase();
		switch(URI_MATCHER.match(uri))
		{
			case MESSAGES:
				count= database.delete(TABLE_NAME, where, whereArgs);
				break;
			case MESSAGE_ID:
				String segment =uri.getPathSegments().get(1);
				// The row id from the URI always applies, and a caller's where is AND-ed in
				// parentheses. For example, .../chatlog/7 with where "uid=?" deletes under "_id=7
				// AND (uid=?)".
				count = database.delete(TABLE_NAME, TextUtils.isEmpty(where)?(ChatLogConstants.ID+ "=" + segment):(ChatLogConstants.ID +"=" + segment + " AND (" + where + ')'), whereArgs);
                break;
		}
		// The change notification is sent even when nothing was deleted or the URI matched neither
		// pattern, in which case count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	
	@Override
	public String getType(Uri uri) 
	{
		// Returns the directory MIME type for the table URI, the item type for a single row, and
		// null for anything else.
		return URI_MATCHER.match(uri) == MESSAGES ?ChatLogConstants.CONTENT_TYPE : (URI_MATCHER.match(uri) == MESSAGE_ID ? ChatLogConstants.CONTENT_ITEM_TYPE : null);
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) 
	{
		SQLiteDatabase db=null;
		
		try{
			db = sqlHelper.getWritableDatabase();			
     	}catch(Exception ex){
     		ex.printStackTrace();
     		return null;
     	}
		ContentValues values = (initialValues != null) ? new ContentValues(initialValues) : new ContentValues();
		// Passing uimg as the null-column hack lets an empty ContentValues still insert a row,
		// with uimg set to NULL.
		long rowId = db.insert(TABLE_NAME, ChatLogConstants.USER_IMG, values);
		Uri noteUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
		getContext().getContentResolver().notifyChange(noteUri, null);
		return noteUri;
	}

	@Override
	public boolean onCreate() 
	{
		sqlHelper = new ChatLogDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projectionIn, String selection,String[] selectionArgs, String sortOrder) 
	{        
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		
		switch(URI_MATCHER.match(uri))
		{
			case MESSAGES:
				sqlBuilder.setTables(TABLE_NAME);
				break;
			case MESSAGE_ID:
				sqlBuilder.setTables(TABLE_NAME);
				// For a single row, the id goes into the builder's WHERE clause, and the builder
				// ANDs the caller's selection with it.
				sqlBuilder.appendWhere(ChatLogConstants.ID+ "=");
				sqlBuilder.appendWhere(uri.getPathSegments().get(1));
				break;
		}		
		// A null or empty sortOrder becomes an empty ORDER BY, which leaves row order to SQLite.
		String orderBy = "";
        if (!TextUtils.isEmpty(sortOrder)) 
        {
        	orderBy = sortOrder;
        } 
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        Cursor ret = sqlBuilder.query(db, projectionIn, selection, selectionArgs, null,null, orderBy);
 
        if (ret != null) 
        {
            // Registering the cursor on the requested URI lets its observers hear when
            // notifyChange fires for that URI.
            ret.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		int count = 0;
		long rowId = 0;
		int match = URI_MATCHER.match(uri);
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		switch (match) 
		{
			case MESSAGES:
	            count = db.update(TABLE_NAME, values, where, whereArgs);
				break;
			case MESSAGE_ID:
				String segment = uri.getPathSegments().get(1);
				rowId = Long.parseLong(segment);
				// Uses the same id-plus-where combination as delete. parseLong gets digits only,
				// because the matcher's # accepts nothing else here.
				count = db.update(TABLE_NAME, values, TextUtils.isEmpty(where)?(ChatLogConstants.ID+"="+rowId):(ChatLogConstants.ID+"="+rowId+" AND ("+where+')'), whereArgs);
				break;
			default:
			break;
			}
			getContext().getContentResolver().notifyChange(uri, null);
	    	   return count;
	}
}
