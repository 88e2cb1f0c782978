/*
 * Handles a handed-in paper. Unanswered questions are dropped, and questions without an ebookId
 * take the caller's book, chapter and section. Every answered question is uploaded through
 * DataManager. Wrong answers are stored locally only when auto-record is on and the user owns the
 * book.
 */
package com.obdera.chinalawedu.ebook.exam.service;

import android.text.TextUtils;

import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.exam.entity.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * 交卷：作答结果上传；已购书且开了自动记录错题时，答错的题记入“我的习题”
 */
public class AnswerRecordService {

	public void saveRecords(DataManager dataManager, String userId, String ebookId, String chapterId,
			String sectionId, String chapterName, String sectionName, List<Question> questions) {
		List<Question> answered = new ArrayList<Question>();
		List<Question> wrong = new ArrayList<Question>();
		for (Question q : questions) {
			int state = q.getAnswerState();
			// State 1 is skipped as unanswered, the same test DataManager.saveRecords uses; state
			// 4 marks an answer as wrong.
			if (state == 1) {
				continue;
			}
			if (TextUtils.isEmpty(q.ebookId)) {
				q.ebookId = ebookId;
				q.chapterId = chapterId;
				q.chapterName = chapterName;
				q.sectionId = sectionId;
				q.sectionName = sectionName;
			}
			answered.add(q);
			if (state == 4) {
				wrong.add(q);
			}
		}
		if (answered.isEmpty()) {
			return;
		}
		dataManager.uploadRecords(userId, ebookId, chapterId, sectionId, chapterName, sectionName, answered);
		if (AppSettings.getInstance().isAutoRecordEnabled() && dataManager.isBookPurchased(userId, ebookId)) {
			dataManager.saveRecords(userId, wrong);
		}
	}
}
