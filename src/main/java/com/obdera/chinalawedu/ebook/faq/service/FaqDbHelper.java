/*
 * SQLiteOpenHelper for faq.db at schema version 1, holding one table, faq, whose columns match
 * FaqController.COLUMNS.
 */
package com.obdera.chinalawedu.ebook.faq.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 答疑库
 */
class FaqDbHelper extends SQLiteOpenHelper {

	FaqDbHelper(Context context) {
		super(context, "faq.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is text except the autoincrement _id. faq_id has no unique constraint, so
		// one row per id depends on FaqController.save looking the id up first.
		db.execSQL("create table faq (_id integer primary key autoincrement, faq_id text, parent_id text, "
				+ "is_first_ask text, faq_type text, question_id text, ebook_id text, book_id text, "
				+ "book_name text, chapter_id text, chapter_name text, section_id text, section_name text, "
				+ "oid text, content text, old_content text, quote_content text, create_time text, "
				+ "time text, answer_status text, answer_time text, teacher_name text, answer_content text, "
				+ "read_status text, upload_status text)");
	}

	/**
	 * Empty body: at version 1 this is never called, and raising the version alone would keep the
	 * existing table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
