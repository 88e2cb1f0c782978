/*
 * SQLite store for received push messages in one table holding the text, the receive time and a
 * read flag. Messages are inserted as unread, read back newest first as PushMessage objects, and
 * switched to read in one bulk update.
 */
package com.obdera.chinalawedu.ebook.push.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdera.chinalawedu.ebook.push.entity.PushMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息的本地存储
 */
public class PushDao extends SQLiteOpenHelper {

	private static final String TABLE = "push_message";

	public PushDao(Context context) {
		super(context, "push_message.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// read defaults to 0, so rows start unread even when that column is omitted.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT,"
				+ " time INTEGER, read INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, losing stored messages, and then recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * 保存一条未读消息
	 */
	public void saveMessage(String message) {
		ContentValues values = new ContentValues();
		values.put("message", message);
		// The receive time is taken here at save time, in milliseconds since the epoch.
		values.put("time", System.currentTimeMillis());
		values.put("read", 0);
		getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * 所有消息，最新的在前
	 */
	public List<PushMessage> getAllMessages() {
		List<PushMessage> list = new ArrayList<PushMessage>();
		// Ordering by the autoincrement _id in descending order puts the most recently saved
		// message first.
		Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "_id DESC");
		try {
			while (c.moveToNext()) {
				PushMessage message = new PushMessage();
				message.setContent(c.getString(c.getColumnIndex("message")));
				message.setTime(c.getLong(c.getColumnIndex("time")));
				// Only a stored 1 counts as read.
				message.setRead(c.getInt(c.getColumnIndex("read")) == 1);
				list.add(message);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public void markAllRead() {
		ContentValues values = new ContentValues();
		values.put("read", 1);
		// Only rows still at 0 are updated, so rows already read are left alone.
		getWritableDatabase().update(TABLE, values, "read=?", new String[] { "0" });
	}
}
