/*
 * Sets up the local shelf database, shelf.db at version 1, with two tables. The book table holds
 * each user's books together with their download fields, and the tip table holds tip text per user
 * and book.
 */
package com.obdera.chinalawedu.ebook.shelf.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 书架库：用户的书（含下载信息）和书架提示
 */
class ShelfDbHelper extends SQLiteOpenHelper {

	ShelfDbHelper(Context context) {
		super(context, "shelf.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// When an insert leaves out shelf_state, read_time, status, size or downloaded_size, that
		// column starts at 0. user_id and book_id are plain text columns.
		db.execSQL("create table book (user_id text, book_id text, book_name text, cover_url text, price text,"
				+ " original_price text, class_id text, product_id text, ebook_id text, package_type text,"
				+ " book_type text, is_buy integer, shelf_state integer default 0, read_time integer default 0,"
				+ " ebook_url text, ebook_title text, status integer default 0, size integer default 0,"
				+ " downloaded_size integer default 0)");
		// Tips are looked up by the pair of user_id and book_id.
		db.execSQL("create table tip (user_id text, book_id text, content text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
