/*
 * Stores and reads push message history rows in the jpush_history SQLite table through a single
 * content URI. Each operation acts only when the given URI equals historyUri exactly; any other
 * URI gets a null cursor, a null row URI or a count of zero. insert fills in default date, package
 * and state columns before writing, and successful writes notify observers of the URI so screens
 * watching it can refresh. The database helper is created once in onCreate and shared by every
 * operation.
 */
package com.obdera.chinalawedu.ebook.jpush;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.obdera.frame.jpush.history.JPushDbHelper;

/**
 * 
 * 这个类用于存储消息记录到数据库和从数据库读取消息记录
 * 通过继承{@link ContentProvider}类来实现
 */
public class JPushHistoryContentProvider extends ContentProvider {

	/**
	 * 记录消息记录的URL地址
	 */
	public static final Uri historyUri = Uri
			.parse("content://com.obdera.chinalawedu.ebook.jpush.history");
	private JPushDbHelper dbHelper;
	private int dbVersion = 2;

	@Override
	public boolean onCreate() {
		dbHelper = new JPushDbHelper(getContext(), dbVersion);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		if (historyUri.equals(uri)) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// A caller that gives no selection sees only rows tagged with this app's package name;
			// a caller that supplies its own selection gets no package filter at all.
			if (selection == null) {
				selection = "package=?";
				selectionArgs = new String[] { getContext().getPackageName() };
			}
			cursor = db.query("jpush_history", projection, selection,
					selectionArgs, null, null, sortOrder);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// The same directory MIME type is returned for every URI, row URIs included.
		return "vnd.android.cursor.dir/jpush";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri rowUri = null;
		if (historyUri.equals(uri)) {
			// 如果插入的数据没有包括日期，则加入当前时间的毫秒数
			if (!values.containsKey("date")) {
				values.put("date", System.currentTimeMillis());
			}
			// 如果插入的数据没有包括包名
			// 加入当前包名
			if (!values.containsKey("package")) {
				values.put("package", getContext().getPackageName());
			}
			// 如果插入的数据没有插入消息状态
			// false - 未阅读
			if (!values.containsKey("state")) {
				values.put("state", false);
			}
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			long row = db.insert("jpush_history", "query", values);
			// SQLiteDatabase.insert returns -1 on failure, which the check below turns into an
			// exception; a new row id such as 7 becomes the URI historyUri/7.
			if (row > 0) {
				rowUri = Uri.withAppendedPath(historyUri, String.valueOf(row));
			}
			if (row < 0) {
				throw new IllegalArgumentException("Unknown Uri");
			}
			// 通知URI改变
			getContext().getContentResolver().notifyChange(rowUri, null);
		}
		return rowUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		if (historyUri.equals(uri)) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Delete and update notify on historyUri itself rather than a row URI, and only when
			// at least one row changed.
			count = db.delete("jpush_history", selection, selectionArgs);
			if (count > 0) {
				// 通知URI改变
				getContext().getContentResolver().notifyChange(historyUri, null);
			}
		}

		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		if (historyUri.equals(uri)) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			count = db.update("jpush_history", values, selection, selectionArgs);
			if (count > 0) {
				// 通知URI改变
				getContext().getContentResolver().notifyChange(historyUri, null);
			}
		}
		return count;
	}
}
