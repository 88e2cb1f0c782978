/*
 * Requests a class's exam books from the server with classID. The "exam_books" result goes to the
 * given ExamModel, whose onBooksLoaded then fires its callbacks.
 */
package com.obdera.chinalawedu.ebook.exam.model.data;

import android.content.Context;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

/**
 * 专业的考试用书
 */
public class ExamBookModel {
	private final Context context;

	public ExamBookModel(Context context) {
		this.context = context;
	}

	void load(String classId, final ExamModel model) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("classID", classId);
		new ExamRequest() {
			@Override
			void onData(JSONArray data) {
				model.onBooksLoaded(books(data, "exam_books"));
			}
		}.send(context, "/newApi/exam/getExamBooks.shtm", params);
	}
}
