/*
 * Reads and writes the shelf SQLite database behind ShelfDbHelper, which has a book table and a
 * tip table. query maps book rows to ShelfBook objects and attaches an EbookInfo built from the
 * download columns. saveBooks upserts server data without touching download progress, read time or
 * shelf state. The download service writes status, size and downloaded_size through updateDownload
 * by book_id. checkData turns downloads left in progress into paused ones at startup.
 */
package com.obdera.chinalawedu.ebook.shelf.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.model.ShelfTip;
import com.obdera.chinalawedu.ebook.shopping.entity.EbookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架：用户已购（已订）的书及其下载状态
 */
public class ShelfBookChecker {
	/**
	 * The order here fixes the column indices that query reads; reordering it requires changing
	 * those indices too.
	 */
	private static final String COLUMNS = "book_id, book_name, cover_url, price, original_price, class_id,"
			+ " product_id, ebook_id, package_type, book_type, is_buy, ebook_url, ebook_title, status, size,"
			+ " downloaded_size";

	private final ShelfDbHelper helper;

	public ShelfBookChecker(Context context) {
		helper = new ShelfDbHelper(context);
	}

	/**
	 * 用户是否已购买这本书；bookIds可以是逗号分隔的多本，全部已购才为true
	 */
	public boolean isBookPurchased(String userId, String bookIds) {
		// A missing user or an empty id list counts as not purchased.
		if (userId == null || bookIds == null || bookIds.length() == 0) {
			return false;
		}
		// Empty pieces are skipped; "12,34" is true only if rows for both ids exist for this user
		// with is_buy = 1.
		for (String bookId : bookIds.split(",")) {
			if (bookId.length() > 0 && !exists("select 1 from book where user_id = ? and book_id = ? and is_buy = 1",
					userId, bookId)) {
				return false;
			}
		}
		return true;
	}

	public boolean hasOrderedBooks(String userId) {
		// rawQuery bind arguments can't be null, so a null user is replaced by "" and matches only
		// rows with an empty user_id.
		return exists("select 1 from book where user_id = ?", userId == null ? "" : userId);
	}

	/** 不在书架库中时为null */
	public ShelfBook getBookById(String bookId) {
		// Matches any user; when several users hold the book, an arbitrary one of their rows is
		// returned.
		List<ShelfBook> books = query("where book_id = ? limit 1", bookId);
		return books.isEmpty() ? null : books.get(0);
	}

	/** 书架上的书，最近读的在前 */
	public List<ShelfBook> getBooks(String userId) {
		// shelf_state 0 means on the shelf (see updateBookState); larger read_time means read more
		// recently.
		return query("where user_id = ? and shelf_state = 0 order by read_time desc", userId);
	}

	public List<ShelfBook> getAllBooks() {
		return query("order by read_time desc");
	}

	public List<ShelfBook> getBoughtBooks(String userId) {
		return query("where user_id = ? and is_buy = 1", userId);
	}

	public List<ShelfTip> getTips(String userId) {
		List<ShelfTip> tips = new ArrayList<ShelfTip>();
		Cursor c = helper.getReadableDatabase().rawQuery("select book_id, content from tip where user_id = ?",
				new String[] { userId });
		// Every tip row for the user is returned, one ShelfTip per row.
		while (c.moveToNext()) {
			ShelfTip tip = new ShelfTip();
			tip.setBookId(c.getString(0));
			tip.setContent(c.getString(1));
			tips.add(tip);
		}
		c.close();
		return tips;
	}

	/** 书架上书的id，逗号分隔（没有时为""） */
	public String getShelfBookIds(String userId) {
		return joinIds("select book_id from book where user_id = ?", userId);
	}

	/** 已购书的电子书id，逗号分隔（没有时为""） */
	public String getEbookIds(String userId) {
		// Null and empty ebook ids are excluded so the joined list holds no blank entries.
		return joinIds("select ebook_id from book where user_id = ? and is_buy = 1 and ebook_id is not null"
				+ " and ebook_id != ''", userId);
	}

	/**
	 * 存下用户的书（服务器返回的订书列表）；已有的书保留其下载状态和阅读时间
	 */
	public void saveBooks(String userId, List<ShelfBook> books) {
		SQLiteDatabase db = helper.getWritableDatabase();
		for (ShelfBook book : books) {
			ContentValues values = new ContentValues();
			values.put("user_id", userId);
			values.put("book_id", book.getBookId());
			values.put("book_name", book.getBookName());
			values.put("cover_url", book.getCoverUrl());
			values.put("price", book.getPrice());
			values.put("original_price", book.getOriginalPrice());
			values.put("class_id", book.getClassId());
			values.put("product_id", book.getProductId());
			values.put("ebook_id", book.getEBOOKID());
			values.put("package_type", book.getPackageType());
			values.put("book_type", book.getBookType());
			values.put("is_buy", book.getIsBuy());
			EbookInfo info = book.getEbookInfo();
			if (info != null) {
				values.put("ebook_url", info.getUrl());
				values.put("ebook_title", info.getTitle());
			}
			String[] key = new String[] { userId, book.getBookId() };
			// Update first and insert only when no row matched. Columns not in values, such as
			// status, sizes, read_time and shelf_state, keep their stored values. Without
			// EbookInfo the stored URL and title also stay as they are.
			if (db.update("book", values, "user_id = ? and book_id = ?", key) == 0) {
				db.insert("book", null, values);
			}
		}
	}

	/** 启动时：上次退出时还在下载的书改为暂停 */
	public void checkData() {
		ContentValues values = new ContentValues();
		// Every row left at 2 (downloading) becomes 4 (paused), for all users.
		values.put("status", 4);
		helper.getWritableDatabase().update("book", values, "status = 2", null);
	}

	public void updateReadTime(String bookId) {
		ContentValues values = new ContentValues();
		// Milliseconds since the epoch; getBooks and getAllBooks sort on this column.
		values.put("read_time", System.currentTimeMillis());
		helper.getWritableDatabase().update("book", values, "book_id = ?", new String[] { bookId });
	}

	/**
	 * 下载服务记下书的下载情况；column：status（1 完成，2 下载中，4 暂停）、size或downloaded_size
	 */
	public void updateDownload(String bookId, String column, int value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		// The column name is used as given, so callers pass only status, size or downloaded_size.
		helper.getWritableDatabase().update("book", values, "book_id = ?", new String[] { bookId });
	}

	/** 下载状态改回未下载 */
	public void resetDownload(String bookId) {
		ContentValues values = new ContentValues();
		values.put("status", 0);
		values.put("downloaded_size", 0);
		helper.getWritableDatabase().update("book", values, "book_id = ?", new String[] { bookId });
	}

	/**
	 * state：0 放回书架，1 移出书架
	 */
	public void updateBookState(String userId, String bookId, int state) {
		ContentValues values = new ContentValues();
		values.put("shelf_state", state);
		helper.getWritableDatabase().update("book", values, "user_id = ? and book_id = ?",
				new String[] { userId, bookId });
	}

	/** 删除书的下载 */
	public void deleteBook(String bookId) {
		// Only the download columns are reset; the book stays on the shelf.
		resetDownload(bookId);
	}

	/** 清空书架库（注销时） */
	public void deleteBooks() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Clears the rows of every user, not just the current one.
		db.delete("book", null, null);
		db.delete("tip", null, null);
	}

	private boolean exists(String sql, String... args) {
		Cursor c = helper.getReadableDatabase().rawQuery(sql, args);
		// moveToFirst is true when at least one row exists.
		boolean found = c.moveToFirst();
		c.close();
		return found;
	}

	private String joinIds(String sql, String userId) {
		StringBuilder sb = new StringBuilder();
		Cursor c = helper.getReadableDatabase().rawQuery(sql, new String[] { userId == null ? "" : userId });
		while (c.moveToNext()) {
			// Commas go only between values, so one row gives "12" and two give "12,34".
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(c.getString(0));
		}
		c.close();
		return sb.toString();
	}

	private List<ShelfBook> query(String where, String... args) {
		List<ShelfBook> books = new ArrayList<ShelfBook>();
		Cursor c = helper.getReadableDatabase().rawQuery("select " + COLUMNS + " from book " + where, args);
		while (c.moveToNext()) {
			ShelfBook book = new ShelfBook();
			book.setBookId(c.getString(0));
			book.setBookName(c.getString(1));
			book.setCoverUrl(c.getString(2));
			book.setPrice(c.getString(3));
			book.setOriginalPrice(c.getString(4));
			book.setClassId(c.getString(5));
			book.setProductId(c.getString(6));
			book.setEBOOKID(c.getString(7));
			book.setPackageType(c.getString(8));
			book.setBookType(c.getString(9));
			book.setIsBuy(c.getInt(10));
			// Rows without ebook_url get no EbookInfo; a NULL status or size is read by getInt as
			// 0.
			if (c.getString(11) != null) {
				EbookInfo info = new EbookInfo();
				info.setBookId(c.getString(0));
				info.setUrl(c.getString(11));
				info.setTitle(c.getString(12));
				info.setPrice(c.getString(3));
				info.setStatus(c.getInt(13));
				info.setSize(c.getInt(14));
				info.setDownloadedSize(c.getInt(15));
				book.setEbookInfo(info);
			}
			books.add(book);
		}
		c.close();
		return books;
	}
}
