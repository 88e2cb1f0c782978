/*
 * Stores a reader's per-book data in the SQLite database from ReadDatabase: one progress row per
 * user and book, marks of several types, notes, and bookmarks. It also turns a saved question
 * location back into a Book. Marks and notes are linked only by equal user, book and start/end
 * positions, so getNotes and deleteNotes find one through the other. Keys passed in are ';'-joined
 * ids or positions, split by ids(). Rows are read through the private cursor mappers marks, note
 * and bookmarks, and notes() and signs() turn them into ReadNote list items.
 */
package com.obdera.chinalawedu.ebook.read.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.faq.entity.Faq;
import com.obdera.chinalawedu.ebook.faq.service.FaqController;
import com.obdera.chinalawedu.ebook.read.core.MarkRecord;
import com.obdera.chinalawedu.ebook.read.core.NoteRecord;
import com.obdera.frame.activity.BaseApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 阅读数据的存取：进度、标记、笔记、书签、提问位置。
 * 标记的键为标记编号以";"连接，如"12;15;"（SelectionHandleManager.findElementsAt给出）
 */
public class BookLoader {

	/**
	 * One writable handle, shared with ReadRecordDao. Every method below uses it directly on the
	 * caller's thread.
	 */
	private final SQLiteDatabase db = ReadDatabase.get();

	/**
	 * Minute-precision stamp in the pattern yyyy-MM-dd HH:mm. The fields are zero-padded and most
	 * significant first, so these strings sort in time order, which the "time" and "time DESC"
	 * orderings below rely on.
	 */
	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	// ---------- 阅读进度 ----------

	/**
	 * @param startBlock 页首位置"块下标:偏移"
	 */
	public void saveProgress(String uid, String bookId, int htmlIndex, String startBlock, String pageLabel) {
		// read_record's primary key is (user_id, book_id), so CONFLICT_REPLACE keeps exactly one
		// latest position per user and book.
		ContentValues values = new ContentValues();
		values.put("user_id", uid);
		values.put("book_id", bookId);
		values.put("html_index", htmlIndex);
		values.put("pid", startBlock);
		values.put("page_label", pageLabel);
		values.put("time", now());
		db.insertWithOnConflict("read_record", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 清除所有阅读进度
	 */
	public void clearBookList() {
		// There is no where clause, so this removes the progress of every user for every book.
		db.delete("read_record", null, null);
	}

	/**
	 * 清除试读图书的缓存文件和内存中的图书
	 */
	public void clearBookCache() {
		// The in-memory book is released first. After that, only the entries inside the
		// AppConfig.getTrialPath() directory on external storage are deleted; the directory itself
		// is kept.
		BookDataManager.release();
		File[] files = new File(Environment.getExternalStorageDirectory(), AppConfig.getTrialPath()).listFiles();
		// listFiles returns null for a missing or unreadable directory, and then nothing is
		// deleted.
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
	}

	/**
	 * Deletes depth first, because File.delete fails on a non-empty directory. For a plain file,
	 * listFiles is null and only the file itself goes. Failed deletes are ignored.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	// ---------- 标记 ----------

	public void saveMark(MarkRecord record) {
		// Missing owner fields default to the current user and the book held by BookDataManager.
		// The record is updated in place, so the caller also sees the new time and the generated
		// _id (-1 if the insert failed).
		if (record.userId == null) {
			record.userId = PageExtra.getUserId();
		}
		if (record.bookId == null) {
			record.bookId = BookDataManager.getInstance().bookId;
		}
		record.time = now();
		ContentValues values = new ContentValues();
		values.put("user_id", record.userId);
		values.put("book_id", record.bookId);
		values.put("html_index", record.htmlIndex);
		values.put("type", record.type);
		values.put("start_pid", record.startPid);
		values.put("start_index", record.startIndex);
		values.put("end_pid", record.endPid);
		values.put("end_index", record.endIndex);
		values.put("selected_text", record.selectedText);
		values.put("content", record.content);
		values.put("time", record.time);
		record.id = db.insert("mark", null, values);
	}

	/**
	 * 某章的标记
	 */
	public List<MarkRecord> getMarks(String uid, String bookId, int htmlIndex) {
		// Rows come back in _id order, which is insertion order.
		return marks("user_id = ? AND book_id = ? AND html_index = ?",
				new String[] { uid, bookId, String.valueOf(htmlIndex) });
	}

	/**
	 * 按标记键删除
	 */
	public void deleteMarks(String key) {
		// Each id in a key such as "12;15;" is deleted separately. An id with no row simply
		// matches nothing.
		for (String id : ids(key)) {
			db.delete("mark", "_id = ?", new String[] { id });
		}
	}

	/**
	 * Shared mapper for mark rows, ordered by _id. The cursor is closed in finally even if mapping
	 * throws.
	 */
	private List<MarkRecord> marks(String where, String[] args) {
		List<MarkRecord> list = new ArrayList<MarkRecord>();
		Cursor c = db.query("mark", null, where, args, null, null, "_id");
		try {
			while (c.moveToNext()) {
				MarkRecord r = new MarkRecord();
				r.id = c.getLong(c.getColumnIndex("_id"));
				r.userId = c.getString(c.getColumnIndex("user_id"));
				r.bookId = c.getString(c.getColumnIndex("book_id"));
				r.htmlIndex = c.getInt(c.getColumnIndex("html_index"));
				r.type = c.getInt(c.getColumnIndex("type"));
				r.startPid = c.getString(c.getColumnIndex("start_pid"));
				r.startIndex = c.getInt(c.getColumnIndex("start_index"));
				r.endPid = c.getString(c.getColumnIndex("end_pid"));
				r.endIndex = c.getInt(c.getColumnIndex("end_index"));
				r.selectedText = c.getString(c.getColumnIndex("selected_text"));
				r.content = c.getString(c.getColumnIndex("content"));
				r.time = c.getString(c.getColumnIndex("time"));
				list.add(r);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Splits a ';'-joined key and drops blank pieces. For example, "12;15;" gives ["12","15"] and
	 * " ;7" gives ["7"]. A null key gives an empty list, so callers loop zero times.
	 */
	private static List<String> ids(String key) {
		List<String> ids = new ArrayList<String>();
		if (key != null) {
			for (String id : key.split(";")) {
				if (id.trim().length() > 0) {
					ids.add(id.trim());
				}
			}
		}
		return ids;
	}

	// ---------- 笔记 ----------

	public void saveNote(NoteRecord note) {
		// A note without its own book info is filed under the book currently held by
		// BookDataManager. The book's id and name are copied into the row.
		Book book = note.getBookInfo() != null ? note.getBookInfo() : BookDataManager.getInstance().bookInfo;
		// An existing time is kept. Only a note without one is stamped, and the note object
		// receives that value.
		if (note.getTime() == null) {
			note.setTime(now());
		}
		ContentValues values = new ContentValues();
		values.put("note_id", note.getNoteId());
		// The owner always comes from PageExtra, never from the note.
		values.put("user_id", PageExtra.getUserId());
		values.put("book_id", book.bookId);
		values.put("book_name", book.bookName);
		values.put("section_id", note.getSectionId());
		values.put("section_name", note.getSectionName());
		values.put("start_pid", note.getStartPid());
		values.put("start_index", note.getStartIndex());
		values.put("end_pid", note.getEndPid());
		values.put("end_index", note.getEndIndex());
		values.put("selected_text", note.getSelectedText());
		values.put("content", note.getContent());
		values.put("time", note.getTime());
		// note_id is the primary key, so saving again with the same id replaces that note.
		db.insertWithOnConflict("note", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 笔记标记（类型4）的键所对应的笔记：位置相同的笔记
	 */
	public ArrayList<NoteRecord> getNotes(String key) {
		ArrayList<NoteRecord> list = new ArrayList<NoteRecord>();
		// Each mark id in the key selects at most one mark row, since _id is the key. That row
		// supplies the user, book and exact range, and every note on the same range is added,
		// oldest first. A duplicated id in the key adds the same notes twice.
		for (String id : ids(key)) {
			for (MarkRecord m : marks("_id = ?", new String[] { id })) {
				Cursor c = db.query("note", null, "user_id = ? AND book_id = ? AND start_pid = ? AND start_index = ?"
						+ " AND end_pid = ? AND end_index = ?", new String[] { m.userId, m.bookId, m.startPid,
						String.valueOf(m.startIndex), m.endPid, String.valueOf(m.endIndex) }, null, null, "time");
				try {
					while (c.moveToNext()) {
						list.add(note(c));
					}
				} finally {
					c.close();
				}
			}
		}
		return list;
	}

	/**
	 * 提问标记（类型8）的键所对应的提问：标记内容为提问的oid
	 */
	public ArrayList<Faq> getFaqs(String key) {
		ArrayList<Faq> list = new ArrayList<Faq>();
		// All FAQs are fetched once and matched in memory against each mark's content, which holds
		// an oid. A null list from the controller adds nothing.
		List<Faq> all = new FaqController(BaseApplication.getInstance()).getAllFaqList(null);
		for (String id : ids(key)) {
			for (MarkRecord m : marks("_id = ?", new String[] { id })) {
				for (int i = 0; all != null && i < all.size(); i++) {
					if (m.content != null && m.content.equals(all.get(i).getOid())) {
						list.add(all.get(i));
					}
				}
			}
		}
		return list;
	}

	/**
	 * Rebuilds a NoteRecord from the current cursor row, wrapping the stored book id and name in a
	 * new Book, which is the shape saveNote reads back.
	 */
	private static NoteRecord note(Cursor c) {
		NoteRecord n = new NoteRecord();
		Book book = new Book();
		book.bookId = c.getString(c.getColumnIndex("book_id"));
		book.bookName = c.getString(c.getColumnIndex("book_name"));
		n.setBookInfo(book);
		n.setNoteId(c.getString(c.getColumnIndex("note_id")));
		n.setSectionId(c.getString(c.getColumnIndex("section_id")));
		n.setSectionName(c.getString(c.getColumnIndex("section_name")));
		n.setStartPid(c.getString(c.getColumnIndex("start_pid")));
		n.setStartIndex(c.getInt(c.getColumnIndex("start_index")));
		n.setEndPid(c.getString(c.getColumnIndex("end_pid")));
		n.setEndIndex(c.getInt(c.getColumnIndex("end_index")));
		n.setSelectedText(c.getString(c.getColumnIndex("selected_text")));
		n.setContent(c.getString(c.getColumnIndex("content")));
		n.setTime(c.getString(c.getColumnIndex("time")));
		return n;
	}

	public List<ReadNote> queryAllNotes(String uid, String bookId) {
		return notes(uid, bookId, null);
	}

	/**
	 * @param chapterPid 章节编号：其内容块编号以"chapterPid."开头
	 */
	public List<ReadNote> queryChapterNotes(String uid, String chapterPid, String bookId) {
		// The '.' is appended so that chapter "3" matches blocks "3.1" and "3.2" but not "31.1".
		// HtmlParser builds block ids as chapterPid.sequence.
		return notes(uid, bookId, chapterPid + ".");
	}

	/**
	 * Reads all of the user's notes for the book, newest first, and filters by start-pid prefix in
	 * Java. A null prefix keeps every note; when a prefix is given, a note with a null start pid
	 * is dropped.
	 */
	private List<ReadNote> notes(String uid, String bookId, String prefix) {
		List<ReadNote> list = new ArrayList<ReadNote>();
		Cursor c = db.query("note", null, "user_id = ? AND book_id = ?", new String[] { uid, bookId },
				null, null, "time DESC");
		try {
			while (c.moveToNext()) {
				NoteRecord n = note(c);
				if (prefix != null && (n.getStartPid() == null || !n.getStartPid().startsWith(prefix))) {
					continue;
				}
				ReadNote r = new ReadNote();
				r.id = n.getNoteId();
				r.style = MarkRecord.TYPE_NOTE;
				r.bookId = bookId;
				// The note table has no chapter index, so it is derived from the start pid through
				// BookDataManager.
				r.htmlIndex = BookDataManager.getInstance().indexOfBlock(n.getStartPid());
				r.startPid = n.getStartPid();
				r.startIndex = n.getStartIndex();
				r.endPid = n.getEndPid();
				r.endIndex = n.getEndIndex();
				r.selectedText = n.getSelectedText();
				r.content = n.getContent();
				r.time = n.getTime();
				// Notes are shown through singleLine; a null selection becomes "".
				r.singleLine = n.getSelectedText() == null ? "" : n.getSelectedText();
				list.add(r);
			}
		} finally {
			c.close();
		}
		return list;
	}

	// ---------- 高亮、波浪线 ----------

	public List<ReadNote> queryAllHighlights(String uid, String bookId) {
		return signs(uid, bookId, MarkRecord.TYPE_HIGHLIGHT, null);
	}

	public List<ReadNote> queryChapterHighlights(String uid, String chapterPid, String bookId) {
		return signs(uid, bookId, MarkRecord.TYPE_HIGHLIGHT, chapterPid + ".");
	}

	public List<ReadNote> queryAllWaves(String uid, String bookId) {
		return signs(uid, bookId, MarkRecord.TYPE_WAVE, null);
	}

	public List<ReadNote> queryChapterWaves(String uid, String chapterPid, String bookId) {
		return signs(uid, bookId, MarkRecord.TYPE_WAVE, chapterPid + ".");
	}

	/**
	 * Applies the same prefix filter as notes(), but to marks of one type. Marks arrive in
	 * ascending _id and each item is inserted at the front, so mark ids 5, 7, 9 become 9, 7, 5.
	 * The id is the mark _id as text, which deleteNotes uses.
	 */
	private List<ReadNote> signs(String uid, String bookId, int type, String prefix) {
		List<ReadNote> list = new ArrayList<ReadNote>();
		for (MarkRecord m : marks("user_id = ? AND book_id = ? AND type = ?",
				new String[] { uid, bookId, String.valueOf(type) })) {
			if (prefix != null && (m.startPid == null || !m.startPid.startsWith(prefix))) {
				continue;
			}
			ReadNote r = new ReadNote();
			r.id = String.valueOf(m.id);
			r.style = type;
			r.bookId = bookId;
			r.htmlIndex = m.htmlIndex;
			r.startPid = m.startPid;
			r.startIndex = m.startIndex;
			r.endPid = m.endPid;
			r.endIndex = m.endIndex;
			r.selectedText = m.selectedText;
			r.time = m.time;
			r.secondLine = m.selectedText == null ? "" : m.selectedText;
			list.add(0, r);
		}
		return list;
	}

	/**
	 * 删除列表中的项：高亮、波浪线删其标记；笔记删笔记，该位置已没有笔记时连同笔记标记
	 */
	public void deleteNotes(Collection<ReadNote> notes) {
		for (ReadNote n : notes) {
			// Highlight and wave items carry the mark _id, so one delete removes them.
			if (n.style != MarkRecord.TYPE_NOTE) {
				db.delete("mark", "_id = ?", new String[] { n.id });
				continue;
			}
			// The type-4 mark on this range is removed only once no note remains there. With two
			// notes on one passage, the mark survives until the second note is deleted.
			db.delete("note", "note_id = ?", new String[] { n.id });
			String where = "user_id = ? AND book_id = ? AND start_pid = ? AND start_index = ? AND end_pid = ?"
					+ " AND end_index = ?";
			// Seven values: the first six bind the count query, and all seven, ending with
			// TYPE_NOTE, bind the delete that adds "AND type = ?". The user comes from PageExtra,
			// not from the item.
			String[] args = { PageExtra.getUserId(), n.bookId, n.startPid, String.valueOf(n.startIndex), n.endPid,
					String.valueOf(n.endIndex), String.valueOf(MarkRecord.TYPE_NOTE) };
			if (DatabaseUtils.queryNumEntries(db, "note", where, java.util.Arrays.copyOf(args, 6)) == 0) {
				db.delete("mark", where + " AND type = ?", args);
			}
		}
	}

	// ---------- 书签 ----------

	public void saveBookmark(Bookmark bookmark) {
		ContentValues values = new ContentValues();
		values.put("user_id", bookmark.getUserId());
		values.put("book_id", bookmark.getBookId());
		values.put("html_index", bookmark.getHtmlIndex());
		values.put("position", bookmark.getPosition());
		values.put("page_label", bookmark.getPageLabel());
		values.put("summary", bookmark.getSummary());
		values.put("time", bookmark.getTime());
		// The generated _id is written back into the bookmark, or -1 if the insert failed.
		bookmark.setId(db.insert("bookmark", null, values));
	}

	/**
	 * @param keys 书签位置，"pid:偏移;"相连
	 */
	public void deleteBookmarks(String uid, String bookId, int htmlIndex, String keys) {
		// Each position, such as "3.2:10" from "3.2:10;3.5:0;", must match exactly within this
		// user, book and chapter. This relies on block ids not containing ';'.
		for (String position : ids(keys)) {
			db.delete("bookmark", "user_id = ? AND book_id = ? AND html_index = ? AND position = ?",
					new String[] { uid, bookId, String.valueOf(htmlIndex), position });
		}
	}

	/**
	 * 某章书签的位置"pid:偏移"
	 */
	public List<String> getBookmarkPids(String uid, String bookId, int htmlIndex) {
		List<String> list = new ArrayList<String>();
		for (Bookmark b : bookmarks("user_id = ? AND book_id = ? AND html_index = ?",
				new String[] { uid, bookId, String.valueOf(htmlIndex) })) {
			// Returns only the positions, in _id order.
			list.add(b.getPosition());
		}
		return list;
	}

	/**
	 * 全书书签，新的在前
	 */
	public List<Bookmark> getBookmarks(String uid, String bookId) {
		List<Bookmark> list = bookmarks("user_id = ? AND book_id = ?", new String[] { uid, bookId });
		// bookmarks() returns ascending _id, so reversing puts the most recently inserted first.
		java.util.Collections.reverse(list);
		return list;
	}

	/**
	 * Bookmark mapper, ordered by _id. The cursor is closed in finally.
	 */
	private List<Bookmark> bookmarks(String where, String[] args) {
		List<Bookmark> list = new ArrayList<Bookmark>();
		Cursor c = db.query("bookmark", null, where, args, null, null, "_id");
		try {
			while (c.moveToNext()) {
				Bookmark b = new Bookmark();
				b.setId(c.getLong(c.getColumnIndex("_id")));
				b.setUserId(c.getString(c.getColumnIndex("user_id")));
				b.setBookId(c.getString(c.getColumnIndex("book_id")));
				b.setHtmlIndex(c.getInt(c.getColumnIndex("html_index")));
				b.setPosition(c.getString(c.getColumnIndex("position")));
				b.setPageLabel(c.getString(c.getColumnIndex("page_label")));
				b.setSummary(c.getString(c.getColumnIndex("summary")));
				b.setTime(c.getString(c.getColumnIndex("time")));
				list.add(b);
			}
		} finally {
			c.close();
		}
		return list;
	}

	// ---------- 提问位置 ----------

	/**
	 * 书中提问所在的图书和章节，没有记录时为null
	 */
	public Book load(String uid, String oid) {
		// Returns null when no location was saved for this user and oid. Only the book, chapter
		// and section fields are copied; htmlIndex, offset and pid are not carried into the Book.
		QuestionRecord r = new ReadRecordDao().getQuestionRecord(uid, oid);
		if (r == null) {
			return null;
		}
		Book book = new Book();
		book.bookId = r.bookId;
		book.bookName = r.bookName;
		book.chapterId = r.chapterId;
		book.chapterName = r.chapterName;
		book.sectionId = r.sectionId;
		book.sectionName = r.sectionName;
		return book;
	}
}
