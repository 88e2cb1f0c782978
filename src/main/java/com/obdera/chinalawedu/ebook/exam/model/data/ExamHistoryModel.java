/*
 * Requests a user's exam history for a class, sending classID and the user id from AppSettings. It
 * has no callback: the "exam_history" result is stored and read later through getResult. A new
 * load replaces the stored result only when its data arrives.
 */
package com.obdera.chinalawedu.ebook.exam.model.data;

import android.content.Context;

import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.exam.entity.ExamBook;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户在专业中的做题记录
 */
public class ExamHistoryModel {
	private final Context context;
	private ExamResult<List<ExamBook>> result;

	public ExamHistoryModel(Context context) {
		this.context = context;
	}

	void load(String classId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("classID", classId);
		params.put("uid", AppSettings.getInstance().getUserId());
		new ExamRequest() {
			@Override
			void onData(JSONArray data) {
				result = books(data, "exam_history");
			}
		}.send(context, "/newApi/exam/getExamHistory.shtm", params);
	}

	/** 最近一次加载的结果（"exam_history"），未加载完时为null */
	public ExamResult<List<ExamBook>> getResult() {
		return result;
	}
}
