/*
 * Opens read.db at schema version 1 through one lazily created helper and creates its five tables
 * on first open. read_record and question use composite primary keys, so REPLACE inserts overwrite
 * one row per user and book, or per user and oid. note is keyed by note_id. mark and bookmark rows
 * get autoincrement _id values, which BookLoader writes back and deletes by.
 */
package com.obdera.chinalawedu.ebook.read.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdera.frame.activity.BaseApplication;

/**
 * 阅读数据库：阅读进度、标记、笔记、书签、提问位置
 */
class ReadDatabase extends SQLiteOpenHelper {

	private static ReadDatabase instance;

	private ReadDatabase(Context context) {
		super(context, "read.db", null, 1);
	}

	/**
	 * Synchronized, so only one helper is built, using the application context.
	 * getWritableDatabase hands back the helper's already open database on later calls.
	 */
	static synchronized SQLiteDatabase get() {
		if (instance == null) {
			instance = new ReadDatabase(BaseApplication.getInstance());
		}
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE read_record (user_id TEXT, book_id TEXT, html_index INTEGER, pid TEXT,"
				+ " page_label TEXT, time TEXT, PRIMARY KEY (user_id, book_id))");
		db.execSQL("CREATE TABLE mark (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, book_id TEXT,"
				+ " html_index INTEGER, type INTEGER, start_pid TEXT, start_index INTEGER, end_pid TEXT,"
				+ " end_index INTEGER, selected_text TEXT, content TEXT, time TEXT)");
		db.execSQL("CREATE TABLE note (note_id TEXT PRIMARY KEY, user_id TEXT, book_id TEXT, book_name TEXT,"
				+ " section_id TEXT, section_name TEXT, start_pid TEXT, start_index INTEGER, end_pid TEXT,"
				+ " end_index INTEGER, selected_text TEXT, content TEXT, time TEXT)");
		db.execSQL("CREATE TABLE bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, book_id TEXT,"
				+ " html_index INTEGER, position TEXT, page_label TEXT, summary TEXT, time TEXT)");
		db.execSQL("CREATE TABLE question (user_id TEXT, oid TEXT, book_id TEXT, book_name TEXT, chapter_id TEXT,"
				+ " chapter_name TEXT, section_id TEXT, section_name TEXT, html_index INTEGER, offset INTEGER,"
				+ " pid TEXT, PRIMARY KEY (user_id, oid))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
