// Stand-in for the maker's push library: the push-history database behind the app's provider.
package com.obdera.frame.jpush.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Table jpush_history: one row a received push message; state 0 = unread, 1 = read.
 */
public class JPushDbHelper extends SQLiteOpenHelper {

	public JPushDbHelper(Context context, int version) {
		super(context, "jpush_history.db", null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE jpush_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, content TEXT,"
				+ " url TEXT, date INTEGER, package TEXT, state INTEGER DEFAULT 0, query TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS jpush_history");
		onCreate(db);
	}
}
