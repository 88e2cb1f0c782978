/*
 * Reads and writes the local question bank and each user's favourites in the exam database.
 * Questions are stored as rows of the question table, with options kept as a JSON string.
 * readQuestion and saveQuestion convert between those rows and the in-memory types, and
 * ExamRecordDao shares them. Adding a favourite first saves the question, so the join in
 * getCollects can find it. getCollects then builds Question objects that each look up their own
 * favourite state here.
 */
package com.obdera.chinalawedu.ebook.exam.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinalawedu.ebook.exam.db.model.ExamQuestion;
import com.obdera.chinalawedu.ebook.exam.entity.Question;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 本地题库与收藏
 */
public class CollectRepository {
	/**
	 * The twelve columns come in a fixed order: readQuestion reads indexes 0 to 10 by position,
	 * and callers take type_name from index 11. Adding or moving a column means updating both.
	 */
	static final String QUESTION_COLUMNS = "q.question_id, q.subject_id, q.ques_type_id, q.type_order, q.chapter_id,"
			+ " q.chapter_no, q.parent_id, q.content, q.options, q.right_answer, q.analysis, q.type_name";

	private final ExamDbHelper helper;

	public CollectRepository(Context context) {
		helper = new ExamDbHelper(context);
	}

	/**
	 * qids中带子题的材料题（阅读理解）
	 */
	public List<String> getExcludedIds(List<String> qids) {
		List<String> ids = new ArrayList<String>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// This runs one lookup per id. A qid counts when at least one row names it as parent_id,
		// and a repeated qid is added again.
		for (String qid : qids) {
			Cursor c = db.rawQuery("select 1 from question where parent_id = ? limit 1", new String[] { qid });
			if (c.moveToFirst()) {
				ids.add(qid);
			}
			c.close();
		}
		return ids;
	}

	/**
	 * 材料题的子题
	 */
	public List<String> getIncludedIds(List<String> parentIds) {
		List<String> ids = new ArrayList<String>();
		SQLiteDatabase db = helper.getReadableDatabase();
		for (String parentId : parentIds) {
			// Children come back sorted by question_id as text, parent by parent, in the input
			// order.
			Cursor c = db.rawQuery("select question_id from question where parent_id = ? order by question_id",
					new String[] { parentId });
			while (c.moveToNext()) {
				ids.add(c.getString(0));
			}
			c.close();
		}
		return ids;
	}

	/** 不在题库中时为null */
	public ExamQuestion getQuestion(String qid) {
		Cursor c = helper.getReadableDatabase().rawQuery(
				"select " + QUESTION_COLUMNS + " from question q where q.question_id = ?", new String[] { qid });
		ExamQuestion item = c.moveToFirst() ? readQuestion(c) : null;
		c.close();
		return item;
	}

	public String getChapterId(String qid) {
		Cursor c = helper.getReadableDatabase().rawQuery("select chapter_id from question where question_id = ?",
				new String[] { qid });
		// Both a missing row and a null chapter_id come back as an empty string.
		String chapterId = c.moveToFirst() ? c.getString(0) : "";
		c.close();
		return chapterId == null ? "" : chapterId;
	}

	public boolean isCollected(String questionId, String userId) {
		Cursor c = helper.getReadableDatabase().rawQuery(
				"select 1 from collect where question_id = ? and user_id = ?", new String[] { questionId, userId });
		boolean collected = c.moveToFirst();
		c.close();
		return collected;
	}

	/** 收藏这道题（同时存入题库） */
	public void addCollect(Question question, String userId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The question row is written or replaced before the favourite, so the join in getCollects
		// has a question to match.
		saveQuestion(db, question);
		// collect has no key, so this check is what keeps one row per user and question.
		if (!isCollected(question.questionId, userId)) {
			ContentValues values = new ContentValues();
			values.put("user_id", userId);
			values.put("question_id", question.questionId);
			values.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
			db.insert("collect", null, values);
		}
	}

	/** 用户收藏的题，最近收藏的在前 */
	public List<Question> getCollects(String userId) {
		List<Question> list = new ArrayList<Question>();
		Cursor c = helper.getReadableDatabase().rawQuery("select " + QUESTION_COLUMNS
				+ " from collect f join question q on q.question_id = f.question_id where f.user_id = ?"
				+ " order by f.rowid desc", new String[] { userId });
		while (c.moveToNext()) {
			// Index 11 is type_name. list.size() taken before the add gives each question its
			// 0-based position.
			Question q = new Question(readQuestion(c), this, userId, list.size(), c.getString(11), true);
			list.add(q);
		}
		c.close();
		return list;
	}

	public void deleteCollect(String questionId, String userId) {
		helper.getWritableDatabase().delete("collect", "question_id = ? and user_id = ?",
				new String[] { questionId, userId });
	}

	/** QUESTION_COLUMNS的一行 */
	static ExamQuestion readQuestion(Cursor c) {
		ExamQuestion item = new ExamQuestion();
		item.setQuestionId(c.getString(0));
		item.setSubjectId(c.getString(1));
		item.setQuesTypeId(c.getInt(2));
		item.setTypeOrder(c.getInt(3));
		item.setChapterId(c.getString(4));
		item.setChapterNo(c.getString(5));
		item.setParentId(c.getString(6));
		item.setContent(c.getString(7));
		item.setOptions(c.getString(8));
		item.setRightAnswer(c.getString(9));
		item.setAnalysis(c.getString(10));
		return item;
	}

	/** 把试题存入题库（已有则替换） */
	static void saveQuestion(SQLiteDatabase db, Question q) {
		JSONArray options = new JSONArray();
		try {
			for (Question.Option option : q.options) {
				options.put(new JSONObject().put("name", option.name).put("content", option.content));
			}
		} catch (JSONException e) {
			// A JSONException while building the options is rethrown unchecked, before any row is
			// written.
			throw new IllegalStateException(e);
		}
		ContentValues values = new ContentValues();
		values.put("question_id", q.questionId);
		values.put("ques_type_id", q.typeId);
		values.put("type_name", q.quesTypeName);
		values.put("type_order", q.typeOrder);
		values.put("chapter_id", q.chapterId);
		values.put("chapter_no", q.chapterNo);
		values.put("content", q.content);
		values.put("options", options.toString());
		values.put("right_answer", q.rightAnswer);
		values.put("analysis", q.analysis);
		// CONFLICT_REPLACE deletes the existing row and inserts this one. Columns not put here,
		// subject_id and parent_id, therefore come out null afterwards.
		db.insertWithOnConflict("question", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
