/*
 * Stores the cart in a local SQLite table keyed by book id, one row per book, with name, prices
 * and cover URL as text. Each method opens the database through SQLiteOpenHelper and runs one
 * statement. getBookIds turns the rows into a comma-joined id list in insertion order.
 */
package com.obdera.chinalawedu.ebook.shopping.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 购物车：选购的书（本机一个购物车）
 */
public class OrderManager extends SQLiteOpenHelper {

	public OrderManager(Context context) {
		super(context, "cart.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table cart (book_id text primary key, book_name text, price text, original_price text,"
				+ " cover_url text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addBook(String bookId, String bookName, String price, String originalPrice, String coverUrl) {
		ContentValues values = new ContentValues();
		values.put("book_id", bookId);
		values.put("book_name", bookName);
		values.put("price", price);
		values.put("original_price", originalPrice);
		values.put("cover_url", coverUrl);
		// Replace on conflict means adding a book already in the cart overwrites its row instead
		// of failing. The new row gets a new rowid, so that book moves to the end of the
		// getBookIds order.
		getWritableDatabase().insertWithOnConflict("cart", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void removeBook(String bookId) {
		getWritableDatabase().delete("cart", "book_id = ?", new String[] { bookId });
	}

	public boolean isInCart(String bookId) {
		Cursor c = getReadableDatabase().rawQuery("select 1 from cart where book_id = ?", new String[] { bookId });
		boolean found = c.moveToFirst();
		c.close();
		return found;
	}

	public int getCount() {
		Cursor c = getReadableDatabase().rawQuery("select count(*) from cart", null);
		// count(*) always returns one row, so moveToFirst succeeds even for an empty cart and the
		// result is 0.
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return count;
	}

	/** 购物车中书的id，逗号分隔，按加入的顺序（空时为""） */
	public String getBookIds() {
		StringBuilder sb = new StringBuilder();
		// rowid grows with each insert, which gives insertion order; e.g. rows a then b give
		// "a,b".
		Cursor c = getReadableDatabase().rawQuery("select book_id from cart order by rowid", null);
		while (c.moveToNext()) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(c.getString(0));
		}
		c.close();
		return sb.toString();
	}

	/** 支付成功后清空 */
	public void clearCart() {
		getWritableDatabase().delete("cart", null, null);
	}

	/** 清除数据时清空选购的书 */
	public void clearPurchased() {
		clearCart();
	}
}
