/*
 * Caches the shop's categories in SQLite table class_type of category.db. saveClasses replaces the
 * whole table in one transaction, and getClasses reads the rows back in insertion order. getGroups
 * pairs those rows two at a time for the major list. hasClassType reports whether at least one row
 * is cached.
 */
package com.obdera.chinalawedu.ebook.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdera.chinalawedu.ebook.app.entity.ClassGroup;
import com.obdera.chinalawedu.ebook.app.entity.ClassInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城分类（专业）的本地缓存，取自接口getClassType
 */
public class CategoryLoader extends SQLiteOpenHelper {

	public CategoryLoader(Context context) {
		super(context, "category.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table class_type (class_id text, class_name text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean hasClassType() {
		// limit 1 stops at the first row, so the check costs the same however many categories are
		// stored.
		Cursor c = getReadableDatabase().rawQuery("select 1 from class_type limit 1", null);
		boolean found = c.moveToFirst();
		c.close();
		return found;
	}

	/** 换成服务器返回的分类，保持其顺序 */
	public void saveClasses(List<ClassInfo> classes) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Deleting inside the transaction means an exception partway through leaves the old
			// rows, because endTransaction without setTransactionSuccessful rolls back.
			db.delete("class_type", null, null);
			for (ClassInfo info : classes) {
				ContentValues values = new ContentValues();
				values.put("class_id", info.getClassId());
				values.put("class_name", info.getClassName());
				db.insert("class_type", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 分类，按服务器给的顺序 */
	public List<ClassInfo> getClasses() {
		List<ClassInfo> classes = new ArrayList<ClassInfo>();
		// The table has no ordering column. rowid grows with each insert, so it keeps the order
		// saveClasses wrote.
		Cursor c = getReadableDatabase().rawQuery("select class_id, class_name from class_type order by rowid", null);
		while (c.moveToNext()) {
			classes.add(new ClassInfo(c.getString(0), c.getString(1)));
		}
		c.close();
		return classes;
	}

	/** 分类按顺序两个一行；最后一行的第二个可以为空 */
	public List<ClassGroup> getGroups() {
		List<ClassInfo> classes = getClasses();
		ArrayList<ClassGroup> groups = new ArrayList<ClassGroup>();
		for (int i = 0; i < classes.size(); i += 2) {
			// Steps by two. With 5 classes, i runs 0, 2, 4, giving the pairs (0,1), (2,3) and
			// (4,null).
			groups.add(new ClassGroup(classes.get(i), i + 1 < classes.size() ? classes.get(i + 1) : null));
		}
		return groups;
	}
}
