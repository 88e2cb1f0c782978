/*
 * Joins the local record and collection stores with the upload calls. saveRecords only writes
 * locally, uploadRecords only posts, and saveCollects does both, database first. Posts go through
 * ApiManager.post, which does not wait for the reply.
 */
package com.obdera.chinalawedu.ebook.exam.service;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.chinalawedu.ebook.exam.db.CollectRepository;
import com.obdera.chinalawedu.ebook.exam.db.ExamRecordDao;
import com.obdera.chinalawedu.ebook.exam.entity.Question;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 做题数据：本地的做题记录和收藏，及其上传
 */
public class DataManager {
	private final ExamRecordDao records;
	private final CollectRepository collects;
	private final ShelfBookChecker shelf;
	private final ApiManager api;

	public DataManager(Context context) {
		records = new ExamRecordDao(context);
		collects = new CollectRepository(context);
		shelf = new ShelfBookChecker(context);
		api = new ApiManager(context);
	}

	/** 在本地记下已作答的题（未作答的跳过） */
	public void saveRecords(String userId, List<Question> questions) {
		for (Question q : questions) {
			if (q.getAnswerState() != 1) {
				records.saveRecord(userId, 1, q);
			}
		}
	}

	/** 上传作答结果：records为“试题id:所选答案:状态”，逗号分隔 */
	public void uploadRecords(String userId, String ebookId, String chapterId, String sectionId, String chapterName,
			String sectionName, List<Question> answered) {
		StringBuilder sb = new StringBuilder();
		for (Question q : answered) {
			// Example: two answered questions give "Q1:ans1:s1,Q2:ans2:s2". The comma is added
			// only when the buffer already holds something.
			sb.append(sb.length() > 0 ? "," : "").append(q.questionId).append(':').append(q.getSelectedAnswer())
					.append(':').append(q.getAnswerState());
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", userId);
		// Null location parts are sent as empty strings, so the form never carries a null value.
		params.put("ebookID", ebookId == null ? "" : ebookId);
		params.put("chapterID", chapterId == null ? "" : chapterId);
		params.put("sectionID", sectionId == null ? "" : sectionId);
		params.put("chapterName", chapterName == null ? "" : chapterName);
		params.put("sectionName", sectionName == null ? "" : sectionName);
		params.put("records", sb.toString());
		api.post(ApiManager.SAVE_RECORDS, params);
	}

	public boolean isCollected(String userId, String questionId) {
		// The repository takes questionId before userId, the reverse of this method's parameter
		// order.
		return collects.isCollected(questionId, userId);
	}

	public boolean isBookPurchased(String userId, String bookId) {
		return shelf.isBookPurchased(userId, bookId);
	}

	/** 收藏的增减存入本地并上传 */
	public void saveCollects(String userId, List<Question> collected, List<Question> uncollected) {
		// When there is nothing to change, no database work is done and no request is sent.
		if (collected.isEmpty() && uncollected.isEmpty()) {
			return;
		}
		for (Question q : collected) {
			collects.addCollect(q, userId);
		}
		for (Question q : uncollected) {
			collects.deleteCollect(q.questionId, userId);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", userId);
		// Each list becomes comma-joined ids, and an empty list gives an empty string, so one
		// request can carry only additions or only removals.
		params.put("collectIDs", ids(collected));
		params.put("cancelIDs", ids(uncollected));
		api.post(ApiManager.SYNC_COLLECTS, params);
	}

	private static String ids(List<Question> questions) {
		String[] ids = new String[questions.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = questions.get(i).questionId;
		}
		return TextUtils.join(",", ids);
	}
}
