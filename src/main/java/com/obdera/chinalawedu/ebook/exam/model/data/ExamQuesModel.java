/*
 * Fetches one page of questions for a book, chapter, section, paper or single question id. The
 * reply is parsed into Question objects, filtered against the recycle bin kept on the device, and
 * handed to the ExamModel under the key "exam_quess". load only sends the request; the anonymous
 * ExamRequest subclass does the parsing and calls the model later, when the reply arrives.
 */
package com.obdera.chinalawedu.ebook.exam.model.data;

import android.content.Context;

import com.obdera.chinalawedu.ebook.exam.db.ExamRecordDao;
import com.obdera.chinalawedu.ebook.exam.entity.Question;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按书、章、节、试卷或试题id取试题
 */
public class ExamQuesModel {
	private final Context context;

	public ExamQuesModel(Context context) {
		this.context = context;
	}

	/**
	 * queryType, showType and page are sent as decimal strings; showType also decides which side
	 * of the recycle-bin filter is kept.
	 */
	void load(final String uid, String queryId, int queryType, final int showType, int page, final ExamModel model) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("queryID", queryId);
		params.put("queryType", String.valueOf(queryType));
		params.put("showType", String.valueOf(showType));
		params.put("page", String.valueOf(page));
		new ExamRequest() {
			@Override
			void onData(JSONArray data) {
				ExamRecordDao records = new ExamRecordDao(context);
				ArrayList<Question> questions = new ArrayList<Question>();
				// data is null after a failed request, so the loop is skipped and the model still
				// receives a callback, with an empty list.
				for (int i = 0; data != null && i < data.length(); i++) {
					Question q = parse(data.optJSONObject(i));
					// 回收站在本机：showType 1只要移入回收站的题，其他只要不在回收站的
					if (records.isRecycled(uid, q.questionId) == (showType == 1)) {
						questions.add(q);
					}
				}
				ExamResult<List<Question>> result = new ExamResult<List<Question>>();
				result.put("exam_quess", questions);
				model.onQuestionsLoaded(result);
			}
		}.send(context, "/newApi/exam/getQuestions.shtm", params);
	}

	/**
	 * Copies the fields the exam screens use. optString and optInt give an empty string or 0 for a
	 * missing key, so absent fields never throw. A missing options array reaches parseOptions as
	 * null instead of as JSON text.
	 */
	static Question parse(JSONObject o) {
		Question q = new Question();
		q.questionId = o.optString("questionID");
		q.content = o.optString("content");
		JSONArray options = o.optJSONArray("options");
		q.options = Question.parseOptions(options == null ? null : options.toString());
		q.rightAnswer = o.optString("answer");
		q.analysis = o.optString("analysis");
		q.typeId = o.optInt("typeID");
		q.quesTypeName = o.optString("typeName");
		q.typeOrder = o.optInt("typeOrder");
		q.ebookId = o.optString("ebookID");
		q.chapterId = o.optString("chapterID");
		q.chapterName = o.optString("chapterName");
		q.chapterNo = o.optString("chapterNo");
		q.sectionId = o.optString("sectionID");
		q.sectionName = o.optString("sectionName");
		q.userAnswer = o.optString("userAnswer");
		return q;
	}
}
