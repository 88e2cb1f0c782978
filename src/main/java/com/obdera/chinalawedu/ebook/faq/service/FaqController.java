/*
 * Wraps the single faq table of FaqDbHelper with list queries, lookups by faqId or questionId, the
 * read-status sync, an upsert and a full clear. Every read goes through query(), which selects
 * COLUMNS in a fixed order so read() can map cursor positions to fields. toValues() writes the
 * same columns except _id. save() is the only writer of whole records, and update() delegates to
 * it.
 */
package com.obdera.chinalawedu.ebook.faq.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinalawedu.ebook.faq.entity.Faq;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地答疑库：提问、答复和阅读状态
 */
public class FaqController {
	/**
	 * Order must match read(): index 0 is _id and index 24 is upload_status; splitting on ", "
	 * gives the column array.
	 */
	private static final String COLUMNS = "_id, faq_id, parent_id, is_first_ask, faq_type, question_id, ebook_id, book_id, "
			+ "book_name, chapter_id, chapter_name, section_id, section_name, oid, content, old_content, "
			+ "quote_content, create_time, time, answer_status, answer_time, teacher_name, "
			+ "answer_content, read_status, upload_status";

	/** 列表：按提问时间（未上传的按本地保存时间），最近的在前 */
	private static final String NEWEST_FIRST = "coalesce(create_time, time) desc, _id desc";

	/**
	 * Opens faq.db; a database handle is fetched for each operation and is not closed here.
	 */
	private final FaqDbHelper helper;

	public FaqController(Context context) {
		helper = new FaqDbHelper(context);
	}

	/** 全部提问，最近的在前；limit为SQL的LIMIT；没有时为null */
	public List<Faq> getAllFaqList(String limit) {
		// limit is SQL LIMIT text such as "10", and null means no limit; orNull turns an empty
		// result into null, which FaqFragment uses for the no-data view.
		return orNull(query(null, null, limit, NEWEST_FIRST));
	}

	/** 一本书的提问，最近的在前；没有时为null */
	public List<Faq> getFaqListByBookId(String bookId, String limit) {
		// Filters on ebook_id, which FaqListRequest fills from "ebookID"; the book_id column is
		// not used here.
		return orNull(query("ebook_id = ?", new String[] { bookId }, limit, NEWEST_FIRST));
	}

	/** 已读但未同步到服务器的提问 */
	public List<Faq> getReadChangedFaqList() {
		// Ordered by _id desc without a limit; returns an empty list, not null, when nothing is
		// pending.
		return query("read_status = '2'", null, null);
	}

	/** 阅读状态已同步 */
	public void updateReadStatus(String faqId) {
		ContentValues values = new ContentValues();
		values.put("read_status", "1");
		// Matches by faq_id, so a row without a server id is never marked; every row sharing that
		// id is updated.
		helper.getWritableDatabase().update("faq", values, "faq_id = ?", new String[] { faqId });
	}

	public Faq findById(String faqId) {
		// Limit 1 with _id desc: if the id occurs more than once, the most recently inserted row
		// is returned.
		List<Faq> list = query("faq_id = ?", new String[] { faqId }, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/** 对这道练习题最近的提问；没有时为null */
	public Faq getFaqByQuestionId(String questionId) {
		// Most recent means highest _id, not latest create_time.
		List<Faq> list = query("question_id = ?", new String[] { questionId }, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	public void update(Faq faq) {
		// Same upsert rules as save().
		save(faq);
	}

	/** 存入：已存过（同一行或同一faqId）的更新，否则新增 */
	public void save(Faq faq) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = toValues(faq);
		// First tries the known row. If update affects 0 rows, for example after clearCache, the
		// code falls through to the faqId lookup and then to insert.
		if (faq.getRowId() > 0
				&& db.update("faq", values, "_id = ?", new String[] { String.valueOf(faq.getRowId()) }) > 0) {
			return;
		}
		// A null or empty faqId skips the lookup, so a question that was never uploaded is
		// inserted unless its rowId matched above.
		if (faq.getFaqId() != null && faq.getFaqId().length() > 0) {
			Cursor c = db.rawQuery("select _id from faq where faq_id = ?", new String[] { faq.getFaqId() });
			// 0 means no match, since autoincrement ids start at 1.
			long rowId = c.moveToFirst() ? c.getLong(0) : 0;
			c.close();
			if (rowId > 0) {
				db.update("faq", values, "_id = ?", new String[] { String.valueOf(rowId) });
				// Keeps the found id so a later save of this object takes the direct _id update.
				faq.setRowId(rowId);
				return;
			}
		}
		// insert returns -1 on failure, which leaves rowId non-positive so the next save tries to
		// insert again.
		faq.setRowId(db.insert("faq", null, values));
	}

	/** 清空（注销时） */
	public void clearCache() {
		// Removes every row; Faq objects still held keep their old rowId, so their next save fails
		// the _id update and inserts again.
		helper.getWritableDatabase().delete("faq", null, null);
	}

	private List<Faq> query(String where, String[] args, String limit) {
		// Default order is newest insert first.
		return query(where, args, limit, "_id desc");
	}

	private List<Faq> query(String where, String[] args, String limit, String order) {
		List<Faq> list = new ArrayList<Faq>();
		// Group and having are null; order and limit are passed through as raw SQL text.
		Cursor c = helper.getReadableDatabase().query("faq", COLUMNS.split(", "), where, args, null, null, order, limit);
		while (c.moveToNext()) {
			list.add(read(c));
		}
		c.close();
		return list;
	}

	private static List<Faq> orNull(List<Faq> list) {
		// Used only by the two list methods, so other lookups still return empty lists.
		return list.isEmpty() ? null : list;
	}

	private static ContentValues toValues(Faq faq) {
		// _id is left out, so SQLite assigns it on insert and update never changes it; null fields
		// are stored as SQL NULL.
		ContentValues values = new ContentValues();
		values.put("faq_id", faq.getFaqId());
		values.put("parent_id", faq.getParentId());
		values.put("is_first_ask", faq.getIsFirstAsk());
		values.put("faq_type", faq.getFaqType());
		values.put("question_id", faq.getQuestionId());
		values.put("ebook_id", faq.getEbookId());
		values.put("book_id", faq.getBookId());
		values.put("book_name", faq.getBookName());
		values.put("chapter_id", faq.getChapterId());
		values.put("chapter_name", faq.getChapterName());
		values.put("section_id", faq.getSectionId());
		values.put("section_name", faq.getSectionName());
		values.put("oid", faq.getOid());
		values.put("content", faq.getContent());
		values.put("old_content", faq.getOldContent());
		values.put("quote_content", faq.getQuoteContent());
		values.put("create_time", faq.getCreateTime());
		values.put("time", faq.getTime());
		values.put("answer_status", faq.getAnswerStatus());
		values.put("answer_time", faq.getAnswerTime());
		values.put("teacher_name", faq.getTeacherName());
		values.put("answer_content", faq.getAnswerContent());
		values.put("read_status", faq.getReadStatus());
		values.put("upload_status", faq.getUploadStatus());
		return values;
	}

	private static Faq read(Cursor c) {
		Faq faq = new Faq();
		// Positions follow COLUMNS exactly.
		faq.setRowId(c.getLong(0));
		faq.setFaqId(c.getString(1));
		faq.setParentId(c.getString(2));
		faq.setIsFirstAsk(c.getString(3));
		faq.setFaqType(c.getString(4));
		faq.setQuestionId(c.getString(5));
		faq.setEbookId(c.getString(6));
		faq.setBookId(c.getString(7));
		faq.setBookName(c.getString(8));
		faq.setChapterId(c.getString(9));
		faq.setChapterName(c.getString(10));
		faq.setSectionId(c.getString(11));
		faq.setSectionName(c.getString(12));
		faq.setOid(c.getString(13));
		faq.setContent(c.getString(14));
		faq.setOldContent(c.getString(15));
		faq.setQuoteContent(c.getString(16));
		faq.setCreateTime(c.getString(17));
		faq.setTime(c.getString(18));
		faq.setAnswerStatus(c.getString(19));
		faq.setAnswerTime(c.getString(20));
		faq.setTeacherName(c.getString(21));
		faq.setAnswerContent(c.getString(22));
		faq.setReadStatus(c.getString(23));
		faq.setUploadStatus(c.getString(24));
		return faq;
	}
}
