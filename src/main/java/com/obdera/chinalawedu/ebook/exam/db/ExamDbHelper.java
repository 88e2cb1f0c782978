/*
 * Creates the exam database at version 1 with three tables. question holds the bank, keyed by
 * question_id. record holds one row per answer or recycle marker, with solved and recycled
 * defaulting to 0. collect links users to favourite questions without any key. onUpgrade does
 * nothing, so a higher version number leaves the tables unchanged.
 */
package com.obdera.chinalawedu.ebook.exam.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 习题库：试题、做题记录、收藏
 */
class ExamDbHelper extends SQLiteOpenHelper {

	ExamDbHelper(Context context) {
		super(context, "exam.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table question (question_id text primary key, subject_id text, ques_type_id integer,"
				+ " type_name text, type_order integer, chapter_id text, chapter_no text, parent_id text,"
				+ " content text, options text, right_answer text, analysis text)");
		db.execSQL("create table record (_id integer primary key autoincrement, user_id text, question_id text,"
				+ " user_answer text, state integer, step integer, ebook_id text, chapter_id text, chapter_name text,"
				+ " section_id text, section_name text, create_time text, solved integer default 0,"
				+ " recycled integer default 0)");
		db.execSQL("create table collect (user_id text, question_id text, create_time text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
