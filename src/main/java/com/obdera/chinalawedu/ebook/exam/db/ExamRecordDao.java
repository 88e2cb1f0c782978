/*
 * Stores and queries each user's answer history in the record table. Every answer is a new row, so
 * one question can have many rows. A row's state holds Question.getAnswerState (1, 3 or 4),
 * recycled marks the recycle bin, and solved marks wrong answers the user has cleared. List
 * queries group rows per question and keep the newest. The two bulk writes run on their own
 * threads and report through a Handler; the other methods block the caller.
 */
package com.obdera.chinalawedu.ebook.exam.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.obdera.chinalawedu.ebook.exam.entity.Question;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 做题记录
 */
public class ExamRecordDao {
	/** moveToRecycle完成后发给Handler的消息，arg1为题目列表类型 */
	public static final int MSG_RECYCLED = 1;
	/** deleteQuestion完成后发给Handler的消息 */
	public static final int MSG_DELETED = 2;

	private final Context context;
	private final ExamDbHelper helper;

	public ExamRecordDao(Context context) {
		this.context = context;
		helper = new ExamDbHelper(context);
	}

	/** 用户做过这道题（不在回收站中） */
	public boolean isDone(String uid, String questionId) {
		Cursor c = helper.getReadableDatabase().rawQuery(
				"select 1 from record where user_id = ? and question_id = ? and recycled = 0 limit 1",
				new String[] { uid, questionId });
		boolean done = c.moveToFirst();
		c.close();
		return done;
	}

	/** 用户把这道题移到了回收站 */
	public boolean isRecycled(String uid, String questionId) {
		return count("select count(*) from record where user_id = ? and question_id = ? and recycled = 1",
				new String[] { uid, questionId }) > 0;
	}

	/**
	 * 试题所在的书、章、节：ebookID、chapterID、chapterName、sectionID、sectionName；没有记录时为空Map
	 */
	public Map<String, String> getQuestionLocation(String userId, String questionId) {
		Map<String, String> map = new HashMap<String, String>();
		Cursor c = helper.getReadableDatabase().rawQuery(
				"select ebook_id, chapter_id, chapter_name, section_id, section_name from record"
						+ " where user_id = ? and question_id = ? order by _id desc limit 1",
				new String[] { userId, questionId });
		if (c.moveToFirst()) {
			map.put("ebookID", c.getString(0));
			map.put("chapterID", c.getString(1));
			map.put("chapterName", c.getString(2));
			map.put("sectionID", c.getString(3));
			map.put("sectionName", c.getString(4));
		}
		c.close();
		return map;
	}

	/** 未解决的答错记录，最近的在前：user_answer、createTime */
	public List<HashMap<String, String>> getErrorRecords(String questionId, String userId) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Cursor c = helper.getReadableDatabase().rawQuery(
				"select user_answer, create_time from record where question_id = ? and user_id = ?"
						+ " and state = 4 and solved = 0 order by _id desc",
				new String[] { questionId, userId });
		while (c.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("user_answer", c.getString(0));
			map.put("createTime", c.getString(1));
			list.add(map);
		}
		c.close();
		return list;
	}

	public boolean isCollected(String userId, String questionId) {
		// The argument order differs from CollectRepository.isCollected, which takes the question
		// id first.
		return new CollectRepository(context).isCollected(questionId, userId);
	}

	/** 在后台把题目移到回收站，完成后向handler发MSG_RECYCLED */
	public void moveToRecycle(final Handler handler, final int quesType, final String userId,
			final Question question) {
		new Thread() {
			@Override
			public void run() {
				ContentValues values = new ContentValues();
				values.put("recycled", 1);
				SQLiteDatabase db = helper.getWritableDatabase();
				// 没做过的题记一行（state为空）只表示它在回收站中，还原时删掉
				if (db.update("record", values, "user_id = ? and question_id = ?",
						new String[] { userId, question.questionId }) == 0) {
					values.put("user_id", userId);
					values.put("question_id", question.questionId);
					db.insert("record", null, values);
				}
				// arg1 carries quesType back to the handler unchanged.
				handler.sendMessage(handler.obtainMessage(MSG_RECYCLED, quesType, 0));
			}
		}.start();
	}

	/** 在后台删除用户这道题的全部做题记录，完成后向handler发MSG_DELETED */
	public void deleteQuestion(final Handler handler, final String userId, final Question question) {
		new Thread() {
			@Override
			public void run() {
				helper.getWritableDatabase().delete("record", "user_id = ? and question_id = ?",
						new String[] { userId, question.questionId });
				handler.sendEmptyMessage(MSG_DELETED);
			}
		}.start();
	}

	/** 从回收站还原到练习中 */
	public void restoreQuestion(String userId, String questionId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] args = { userId, questionId };
		// Placeholder rows must go before the flag is cleared. Left behind with recycled 0, they
		// would make isDone report a question the user never answered.
		db.delete("record", "user_id = ? and question_id = ? and state is null", args);
		ContentValues values = new ContentValues();
		values.put("recycled", 0);
		db.update("record", values, "user_id = ? and question_id = ?", args);
	}

	/** 这道题的答错记录设为已解决 */
	public void markSolved(String questionId, String userId) {
		ContentValues values = new ContentValues();
		values.put("solved", 1);
		// This marks every wrong answer of the question at once, so getErrorRecords returns
		// nothing for it afterwards.
		helper.getWritableDatabase().update("record", values, "question_id = ? and user_id = ? and state = 4",
				new String[] { questionId, userId });
	}

	public int getAllCount(int step, String userId, int recycled) {
		return count("select count(*) from record where step = ? and user_id = ? and recycled = ?",
				new String[] { String.valueOf(step), userId, String.valueOf(recycled) });
	}

	/** 最近一天做的题数 */
	public int getLastCount(int step, String userId, int recycled) {
		// The subquery takes the user's newest create_time across all steps and recycle states and
		// keeps its first ten characters, the yyyy-MM-dd part. Only rows from that same day are
		// counted.
		return count("select count(*) from record where step = ? and user_id = ? and recycled = ?"
				+ " and substr(create_time, 1, 10) = (select substr(max(create_time), 1, 10) from record"
				+ " where user_id = ?)",
				new String[] { String.valueOf(step), userId, String.valueOf(recycled), userId });
	}

	/** 最近做题时间（yyyy-MM-dd HH:mm:ss），没有记录时为"" */
	public String getLastExamTime(String userId) {
		Cursor c = helper.getReadableDatabase().rawQuery("select max(create_time) from record where user_id = ?",
				new String[] { userId });
		// max over no rows still gives one row, holding null, which is returned as an empty
		// string.
		String time = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return time == null ? "" : time;
	}

	/** 用户做过的全部题 */
	public ArrayList<Question> getExamRecords(String userId) {
		return queryQuestions("select " + CollectRepository.QUESTION_COLUMNS
				+ ", r.user_answer, r.ebook_id, r.chapter_name, r.section_id, r.section_name, max(r._id)"
				+ " from record r join question q on q.question_id = r.question_id"
				+ " where r.user_id = ? and r.recycled = 0 group by r.question_id order by 18 desc",
				new String[] { userId }, userId);
	}

	/** 第offset到第end道（含）做过的题，最近的在前 */
	public List<Question> getQuestions(String userId, int offset, int end, int step, int recycled) {
		return queryQuestions("select " + CollectRepository.QUESTION_COLUMNS
				+ ", r.user_answer, r.ebook_id, r.chapter_name, r.section_id, r.section_name, max(r._id)"
				+ " from record r join question q on q.question_id = r.question_id"
				+ " where r.user_id = ? and r.step = ? and r.recycled = ? group by r.question_id"
				+ " order by 18 desc limit ? offset ?",
				new String[] { userId, String.valueOf(step), String.valueOf(recycled),
						String.valueOf(end - offset + 1), String.valueOf(offset) }, userId);
	}

	/**
	 * 记下用户的一次作答（同时把题存入题库）
	 */
	public void saveRecord(String userId, int step, Question question) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The question is saved first, so the joins in getExamRecords and getQuestions find it for
		// this record.
		CollectRepository.saveQuestion(db, question);
		ContentValues values = new ContentValues();
		values.put("user_id", userId);
		values.put("question_id", question.questionId);
		// user_answer is the sorted letters of the selected options. create_time uses the pattern
		// that getLastCount cuts down to its date.
		values.put("user_answer", question.getSelectedAnswer());
		values.put("state", question.getAnswerState());
		values.put("step", step);
		values.put("ebook_id", question.ebookId);
		values.put("chapter_id", question.chapterId);
		values.put("chapter_name", question.chapterName);
		values.put("section_id", question.sectionId);
		values.put("section_name", question.sectionName);
		values.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		db.insert("record", null, values);
	}

	private int count(String sql, String[] args) {
		Cursor c = helper.getReadableDatabase().rawQuery(sql, args);
		// Reads the first column of the first row as an int, giving 0 when there is no row.
		int count = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return count;
	}

	private ArrayList<Question> queryQuestions(String sql, String[] args, String userId) {
		ArrayList<Question> list = new ArrayList<Question>();
		CollectRepository repository = new CollectRepository(context);
		Cursor c = helper.getReadableDatabase().rawQuery(sql, args);
		while (c.moveToNext()) {
			// Columns 0 to 11 give the bank question and its type name, and columns 12 to 16 the
			// record's answer and location. Each call makes a new CollectRepository for the
			// favourite lookup every Question does.
			Question q = new Question(CollectRepository.readQuestion(c), repository, userId, list.size(),
					c.getString(11), true);
			q.userAnswer = c.getString(12);
			q.ebookId = c.getString(13);
			q.chapterName = c.getString(14);
			q.sectionId = c.getString(15);
			q.sectionName = c.getString(16);
			list.add(q);
		}
		c.close();
		return list;
	}
}
