/*
 * Caches the recommended-app list in table recommend of recommend.db. save replaces every row in
 * one transaction, and queryList rebuilds RecommendApp objects in the order they were saved.
 * hasCache reports whether any row is stored. An upgrade drops and recreates the table, emptying
 * the cache.
 */
package com.obdera.chinalawedu.ebook.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdera.chinalawedu.ebook.app.entity.RecommendApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用推荐列表的本地缓存
 */
public class RecommendStore extends SQLiteOpenHelper {

	private static final String TABLE = "recommend";

	public RecommendStore(Context context) {
		super(context, "recommend.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT never reuses an id, so rows that save writes after clearing still sort by
		// _id in insertion order.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
				+ " packageName TEXT, downloadUrl TEXT, iconUrl TEXT, description TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public boolean hasCache() {
		Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
		try {
			// COUNT(*) always yields one row, so this is false only when the table is empty;
			// moveToFirst positions the cursor before getInt.
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}

	public List<RecommendApp> queryList() {
		List<RecommendApp> list = new ArrayList<RecommendApp>();
		// A null column list selects every column. Values are read by name through getColumnIndex,
		// so the column order in onCreate does not matter.
		Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
		try {
			while (c.moveToNext()) {
				RecommendApp app = new RecommendApp();
				app.setName(c.getString(c.getColumnIndex("name")));
				app.setPackageName(c.getString(c.getColumnIndex("packageName")));
				app.setDownloadUrl(c.getString(c.getColumnIndex("downloadUrl")));
				app.setIconUrl(c.getString(c.getColumnIndex("iconUrl")));
				app.setDescription(c.getString(c.getColumnIndex("description")));
				list.add(app);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * 用新列表替换缓存
	 */
	public void save(List<RecommendApp> apps) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// If the loop throws, endTransaction runs without setTransactionSuccessful and rolls
			// back, so the previous list stays intact.
			db.delete(TABLE, null, null);
			for (RecommendApp app : apps) {
				ContentValues values = new ContentValues();
				values.put("name", app.getName());
				values.put("packageName", app.getPackageName());
				values.put("downloadUrl", app.getDownloadUrl());
				values.put("iconUrl", app.getIconUrl());
				values.put("description", app.getDescription());
				db.insert(TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
