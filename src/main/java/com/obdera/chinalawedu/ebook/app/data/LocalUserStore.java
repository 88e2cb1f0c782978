/*
 * Keeps the accounts that have logged in on this device in table user of user.db, keyed by userId,
 * with username, the stored password string and loginTime. Every read through query sorts by
 * loginTime descending, so getAllAccounts lists the most recent login first. getLastUserId
 * likewise picks the newest login. saveAccount stores an empty loginTime, which updateLoginTime
 * fills in later. An upgrade drops the table, removing every saved account.
 */
package com.obdera.chinalawedu.ebook.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdera.chinalawedu.ebook.app.entity.UserAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地用户表，以userId为主键；密码为加密后的字符串
 */
public class LocalUserStore extends SQLiteOpenHelper {

	private static final String TABLE = "user";

	public LocalUserStore(Context context) {
		super(context, "user.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (userId TEXT PRIMARY KEY, username TEXT,"
				+ " password TEXT, loginTime TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * 最近登录的用户，没有时为""
	 */
	public String getLastUserId() {
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "userId" }, null, null, null,
				null, "loginTime DESC", "1");
		try {
			return c.moveToFirst() ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	public UserAccount findAccount(String userId) {
		List<UserAccount> list = query("userId = ?", new String[] { userId });
		// userId is the primary key, so this list holds at most one account.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 没有本地用户时返回null
	 */
	public List<UserAccount> getAllAccounts() {
		List<UserAccount> list = query(null, null);
		// Empty becomes null, so callers must check for null rather than for an empty list.
		return list.isEmpty() ? null : list;
	}

	public boolean hasAccount(String userId) {
		return findAccount(userId) != null;
	}

	public void saveAccount(String userId, String username, String password) {
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("username", username);
		values.put("password", password);
		// An empty string sorts below any non-empty time under DESC, so a new account comes last
		// until updateLoginTime runs.
		values.put("loginTime", "");
		// On a duplicate userId, insert returns -1 instead of throwing, so saving an existing user
		// again keeps the old row. updatePassword changes an existing one.
		getWritableDatabase().insert(TABLE, null, values);
	}

	public void updatePassword(String userId, String password) {
		update(userId, "password", password);
	}

	public void updateLoginTime(String userId, String time) {
		update(userId, "loginTime", time);
	}

	private void update(String userId, String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		// An unknown userId matches no row, and nothing changes.
		getWritableDatabase().update(TABLE, values, "userId = ?", new String[] { userId });
	}

	private List<UserAccount> query(String selection, String[] args) {
		List<UserAccount> list = new ArrayList<UserAccount>();
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "userId", "username", "password" },
				selection, args, null, null, "loginTime DESC");
		try {
			while (c.moveToNext()) {
				list.add(new UserAccount(c.getString(0), c.getString(1), c.getString(2)));
			}
		} finally {
			c.close();
		}
		return list;
	}
}
