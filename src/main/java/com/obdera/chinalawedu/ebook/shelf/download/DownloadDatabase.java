package com.obdera.chinalawedu.ebook.shelf.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载记录：每本书的下载状态（1 完成，2 下载中，4 暂停）和已下载的字节数
 */
class DownloadDatabase extends SQLiteOpenHelper {

	DownloadDatabase(Context context) {
		super(context, "download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE download (book_id TEXT PRIMARY KEY, status INTEGER NOT NULL DEFAULT 0,"
				+ " downloaded_size INTEGER NOT NULL DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	void updateStatus(String bookId, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		put(bookId, values);
	}

	void saveProgress(String bookId, int downloadedSize) {
		ContentValues values = new ContentValues();
		values.put("downloaded_size", downloadedSize);
		put(bookId, values);
	}

	void markFinished(String bookId) {
		updateStatus(bookId, 1);
	}

	int getDownloadedSize(String bookId) {
		Cursor c = getReadableDatabase().query("download", new String[] { "downloaded_size" }, "book_id=?",
				new String[] { bookId }, null, null, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	private synchronized void put(String bookId, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		if (db.update("download", values, "book_id=?", new String[] { bookId }) == 0) {
			values.put("book_id", bookId);
			db.insert("download", null, values);
		}
	}
}
