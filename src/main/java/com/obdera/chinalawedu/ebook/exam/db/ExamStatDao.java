/*
 * Looks up a question type's display name from the first question in the local bank with that type
 * id and subject. Because of the ifnull on the column and the null-to-empty mapping of subjectId,
 * a null subject matches rows whose subject_id is null.
 */
package com.obdera.chinalawedu.ebook.exam.db;

import android.database.Cursor;

import com.obdera.chinalawedu.ebook.exam.db.model.ExamStat;
import com.obdera.frame.activity.BaseApplication;

/**
 * 题型名称（取自本地题库）
 */
public class ExamStatDao {
	private final ExamDbHelper helper;

	public ExamStatDao() {
		helper = new ExamDbHelper(BaseApplication.getInstance());
	}

	/** 题库中没有这种题型时为null */
	public ExamStat getExamStat(String typeId, String subjectId) {
		Cursor c = helper.getReadableDatabase().rawQuery(
				"select type_name from question where ques_type_id = ? and ifnull(subject_id, '') = ? limit 1",
				new String[] { typeId, subjectId == null ? "" : subjectId });
		ExamStat stat = null;
		if (c.moveToFirst()) {
			stat = new ExamStat();
			stat.setTypeId(typeId);
			stat.setSubjectId(subjectId);
			stat.setTypeName(c.getString(0));
		}
		c.close();
		return stat;
	}
}
