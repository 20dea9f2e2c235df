/*
 * Exposes one SQLite table of friends through a ContentProvider. A UriMatcher sorts each request
 * URI into the whole table or a single row picked by _id, and delete, query, update and getType
 * branch on that code. The database helper is built in onCreate and creates the table on first
 * open. Every write notifies observers of the URI it changed, and query cursors watch the URI they
 * were asked for.
 */
package com.ralnenix.engine;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

public class FriendsProvider extends ContentProvider {

	public static final String AUTHORITY = "com.ralnenix.provider.friends";

	public static final String TABLE_NAME = "friends";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);

	private static final UriMatcher URI_MATCHER;

	private static final int FRIENDS = 1;

	private static final int FRIEND_ID = 2;

	private SQLiteOpenHelper sqlHelper;

	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, FRIENDS);
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/#",
				FRIEND_ID);
	}

	public static final class FriendsConstants implements BaseColumns {

		public static final boolean ON = true;

		public static final boolean OFF = false;

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/friends";

		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/friends";

		public static final String ID = "_id";

		public static final String USER_ID = "uid";// 好友ID

		public static final String REMARKS = "remarks";// 好友昵称

		public static final String SHOW_ONLINE = "olflag";// 是否上线状态

		public static final String BELONG = "belong";// 属于哪个
	}

	private static class FriendListDatabaseHelper extends SQLiteOpenHelper {

		private static final String DATABASE_NAME = "tlfriends.db";

		private static final int DATABASE_VERSION = 1;

		public FriendListDatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Builds CREATE TABLE friends (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT,
			// remarks TEXT, olflag BOOLEAN, belong TEXT); SQLite has no boolean type, so olflag
			// gets numeric affinity.
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE ");
			sb.append(TABLE_NAME);
			sb.append(" (");
			sb.append(FriendsConstants.ID);
			sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
			sb.append(FriendsConstants.USER_ID);
			sb.append(" TEXT,");
			sb.append(FriendsConstants.REMARKS);
			sb.append(" TEXT,");
			sb.append(FriendsConstants.SHOW_ONLINE);
			sb.append(" BOOLEAN,");
			sb.append(FriendsConstants.BELONG);
			sb.append(" TEXT);");
			String sql = sb.toString();
			db.execSQL(sql);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table and all its rows before recreating it empty.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);

		}

	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String segmentUserID = null;
		SQLiteDatabase db = sqlHelper.getWritableDatabase();

		int countAffected = 0;

		int code = URI_MATCHER.match(uri);
		// A URI that matches neither code deletes nothing and returns 0, but observers are still
		// notified.
		switch (code) {
		case FRIENDS:
			countAffected = db.delete(TABLE_NAME, selection, selectionArgs);
			break;
		case FRIEND_ID:
			// Segment 1 is the number after "friends". Delete, query and update match it against
			// the _id column.
			segmentUserID = uri.getPathSegments().get(1);
			// For .../friends/5 with selection belong=? the clause becomes _id=5 AND (belong=?);
			// the caller's selection is wrapped in parentheses so an OR inside it cannot widen the
			// match beyond that row.
			StringBuilder sb = new StringBuilder();
			sb.append(FriendsConstants.ID);
			sb.append("=");
			sb.append(segmentUserID);
			if (!TextUtils.isEmpty(selection)) {
				sb.append(" AND (");
				sb.append(selection);
				sb.append(')');
			}
			String whereClause = sb.toString();
			countAffected = db.delete(TABLE_NAME, whereClause, selectionArgs);
			break;
		}

		getContext().getContentResolver().notifyChange(uri, null);

		return countAffected;
	}

	public String getType(Uri uri) {
		if (URI_MATCHER.match(uri) == FRIENDS) {
			return FriendsConstants.CONTENT_TYPE;
		} else if (URI_MATCHER.match(uri) == FRIEND_ID) {
			return FriendsConstants.CONTENT_ITEM_TYPE;
		} else
			return null;
	}

	public Uri insert(Uri uri, ContentValues initialValues) {
		SQLiteDatabase db = null;
		try {
			db = sqlHelper.getWritableDatabase();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		// Passing remarks as the null-column hack lets an empty ContentValues still insert a row,
		// with remarks set to NULL; a negative row id from SQLite means the insert failed and is
		// reported as SQLException.
		long rowId = db.insert(TABLE_NAME, FriendsConstants.REMARKS, values);
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		// The returned URI carries the new _id, which a FRIEND_ID query, update or delete
		// matches against _id.
		Uri noteUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
		getContext().getContentResolver().notifyChange(noteUri, null);
		return noteUri;
	}

	public boolean onCreate() {
		// Only the helper is created here; the database file is opened, and the table created, on
		// the first get*Database call.
		sqlHelper = new FriendListDatabaseHelper(getContext());
		return true;
	}

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

		int code = URI_MATCHER.match(uri);

		switch (code) {

		case FRIENDS:
			qBuilder.setTables(TABLE_NAME);
			break;

		case FRIEND_ID:
			qBuilder.setTables(TABLE_NAME);

			// For a row URI, the id segment is added as a WHERE term of its own, which the builder
			// ANDs with the caller's selection.
			qBuilder.appendWhere(FriendsConstants.ID + "=");
			qBuilder.appendWhere(uri.getPathSegments().get(1));
			break;
		}

		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		Cursor cursor = qBuilder.query(db, projection, selection,
				selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		int code = URI_MATCHER.match(uri);

		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		switch (code) {
		case FRIENDS:
			count = db.update(TABLE_NAME, values, selection, selectionArgs);
			break;
		case FRIEND_ID:

			String segment = uri.getPathSegments().get(1);
			// The matcher only accepts digits for this segment, so parsing to long succeeds for
			// ids in range, and the clause is built the same way as in delete.
			long rowId = Long.parseLong(segment);
			count = db.update(TABLE_NAME, values, FriendsConstants._ID + "="
					+ rowId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
			break;
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
