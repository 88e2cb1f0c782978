/*
 * Fronts the data models with a set of optional callbacks. Book results arrive through
 * onBooksLoaded, and question results through onQuestionsLoaded. Papers and history are only
 * started here and keep their results in their own models. The arrival of books triggers the paper
 * and history loads through their callbacks.
 */
package com.obdera.chinalawedu.ebook.exam.model.data;

import com.obdera.chinalawedu.ebook.exam.entity.ExamBook;
import com.obdera.chinalawedu.ebook.exam.entity.Question;

import java.util.List;

/**
 * 考试数据的加载：书、试卷、做题记录、试题；结果在主线程回调
 */
public class ExamModel {

	/** 书列表加载完成 */
	public interface BookCallback {
		void onBooksLoaded(ExamResult<List<ExamBook>> result);
	}

	/** 书加载完后，加载同一专业的试卷 */
	public interface PaperCallback {
		void loadPaperData(boolean paging);
	}

	/** 书加载完后，加载同一专业的做题记录 */
	public interface HistoryCallback {
		void loadHistoryData(boolean paging);
	}

	/** 试题列表加载完成 */
	public interface QuestionCallback {
		void onQuestionsLoaded(ExamResult<List<Question>> result);
	}

	private BookCallback bookCallback;
	private PaperCallback paperCallback;
	private HistoryCallback historyCallback;
	private QuestionCallback questionCallback;

	public void setBookCallback(BookCallback callback) {
		bookCallback = callback;
	}

	public void setPaperCallback(PaperCallback callback) {
		paperCallback = callback;
	}

	public void setHistoryCallback(HistoryCallback callback) {
		historyCallback = callback;
	}

	public void setQuestionCallback(QuestionCallback callback) {
		questionCallback = callback;
	}

	/** 专业的考试用书，结果在"exam_books" */
	public void loadBooks(String classId, ExamBookModel model) {
		// Passes this model so ExamBookModel can report back through onBooksLoaded.
		model.load(classId, this);
	}

	/** 专业的试卷，结果存在model中（"exam_papers"） */
	public void loadPapers(String classId, ExamPaperModel model) {
		model.load(classId);
	}

	/** 用户在该专业的做题记录，结果存在model中（"exam_history"） */
	public void loadHistory(String classId, ExamHistoryModel model) {
		model.load(classId);
	}

	/**
	 * 试题，结果在"exam_quess"
	 *
	 * @param queryType queryId的种类：1 书，2 章，3 节，4 试卷，5 试题，6 专业（考试科目）
	 * @param showType 1 回收站里的题；其他为不在回收站里的题
	 */
	public void loadQuestions(String uid, String queryId, int queryType, int showType, int page,
			ExamQuesModel model) {
		model.load(uid, queryId, queryType, showType, page, this);
	}

	/**
	 * Order matters: the book callback runs first, then papers and history are requested without
	 * paging. Any callback left unset is skipped.
	 */
	void onBooksLoaded(ExamResult<List<ExamBook>> result) {
		if (bookCallback != null) {
			bookCallback.onBooksLoaded(result);
		}
		if (paperCallback != null) {
			paperCallback.loadPaperData(false);
		}
		if (historyCallback != null) {
			historyCallback.loadHistoryData(false);
		}
	}

	/**
	 * This method is package-private, so only loaders in this package can deliver question
	 * results. Without a question callback, the result is dropped.
	 */
	void onQuestionsLoaded(ExamResult<List<Question>> result) {
		if (questionCallback != null) {
			questionCallback.onQuestionsLoaded(result);
		}
	}
}
