/*
 * Reads the last reading position written by BookLoader.saveProgress, and saves and reads where a
 * question was asked in a book, all through the shared ReadDatabase handle. The position comes
 * back as a loosely typed map and a question location as a QuestionRecord. Both reads return null
 * when no row exists, and the cursor is closed in finally.
 */
package com.obdera.chinalawedu.ebook.read.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * 读阅读进度和书中提问的位置
 */
public class ReadRecordDao {

	private final SQLiteDatabase db = ReadDatabase.get();

	/**
	 * 上次阅读位置："html_index"（Integer）、"pid"（页首位置"块下标:偏移"）、"page_label"；没有时为null
	 */
	public Map<String, Object> getReadRecord(String uid, String bookId) {
		Cursor c = db.query("read_record", null, "user_id = ? AND book_id = ?", new String[] { uid, bookId },
				null, null, null);
		try {
			// read_record holds at most one row per user and book, so only the first row is read.
			// html_index is boxed as an Integer in the map.
			if (!c.moveToFirst()) {
				return null;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("html_index", c.getInt(c.getColumnIndex("html_index")));
			map.put("pid", c.getString(c.getColumnIndex("pid")));
			map.put("page_label", c.getString(c.getColumnIndex("page_label")));
			return map;
		} finally {
			c.close();
		}
	}

	public void saveQuestionRecord(String uid, QuestionRecord r) {
		ContentValues values = new ContentValues();
		values.put("user_id", uid);
		values.put("oid", r.oid);
		values.put("book_id", r.bookId);
		values.put("book_name", r.bookName);
		values.put("chapter_id", r.chapterId);
		values.put("chapter_name", r.chapterName);
		values.put("section_id", r.sectionId);
		values.put("section_name", r.sectionName);
		values.put("html_index", r.htmlIndex);
		values.put("offset", r.offset);
		values.put("pid", r.pid);
		// (user_id, oid) is the primary key, so saving again for the same question replaces the
		// earlier location.
		db.insertWithOnConflict("question", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 书中提问的位置，没有时为null
	 */
	public QuestionRecord getQuestionRecord(String uid, String oid) {
		Cursor c = db.query("question", null, "user_id = ? AND oid = ?", new String[] { uid, oid },
				null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			QuestionRecord r = new QuestionRecord();
			// oid is taken from the argument; it equals the stored value because the query matched
			// on it.
			r.oid = oid;
			r.bookId = c.getString(c.getColumnIndex("book_id"));
			r.bookName = c.getString(c.getColumnIndex("book_name"));
			r.chapterId = c.getString(c.getColumnIndex("chapter_id"));
			r.chapterName = c.getString(c.getColumnIndex("chapter_name"));
			r.sectionId = c.getString(c.getColumnIndex("section_id"));
			r.sectionName = c.getString(c.getColumnIndex("section_name"));
			r.htmlIndex = c.getInt(c.getColumnIndex("html_index"));
			r.offset = c.getInt(c.getColumnIndex("offset"));
			r.pid = c.getString(c.getColumnIndex("pid"));
			return r;
		} finally {
			c.close();
		}
	}
}
