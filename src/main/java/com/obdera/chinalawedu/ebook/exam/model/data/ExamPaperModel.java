/*
 * Requests the exam papers of one class through ExamRequest and stores the parsed list in a field
 * for getResult. The field is written only in the reply callback, so getResult returns null until
 * the first reply arrives.
 */
package com.obdera.chinalawedu.ebook.exam.model.data;

import android.content.Context;

import com.obdera.chinalawedu.ebook.exam.entity.ExamBook;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专业的试卷
 */
public class ExamPaperModel {
	private final Context context;
	private ExamResult<List<ExamBook>> result;

	public ExamPaperModel(Context context) {
		this.context = context;
	}

	void load(String classId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("classID", classId);
		new ExamRequest() {
			@Override
			void onData(JSONArray data) {
				// A failed request passes null data, and books turns that into an empty list, so
				// result is non-null after any reply.
				result = books(data, "exam_papers");
			}
		}.send(context, "/newApi/exam/getExamPapers.shtm", params);
	}

	/** 最近一次加载的结果（"exam_papers"），未加载完时为null */
	public ExamResult<List<ExamBook>> getResult() {
		return result;
	}
}
