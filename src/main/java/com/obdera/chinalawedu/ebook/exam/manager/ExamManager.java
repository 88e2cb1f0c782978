/*
 * Keeps question lists in one lazily created, process-wide instance, with flags telling whether
 * the prelim and predict lists have been filled. getInstance is synchronized. The public lists are
 * plain ArrayLists that callers read and change directly.
 */
package com.obdera.chinalawedu.ebook.exam.manager;

import com.obdera.chinalawedu.ebook.exam.entity.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * 进程内共用的习题数据：已加载的练习题、移入回收站的题
 */
public class ExamManager {
	private static ExamManager instance;

	/** 本次运行中移入回收站的题 */
	public List<Question> recycledQuestions = new ArrayList<Question>();
	public boolean prelimLoaded;
	public List<Question> prelimQuestions = new ArrayList<Question>();
	public boolean predictLoaded;
	public List<Question> predictQuestions = new ArrayList<Question>();

	public static synchronized ExamManager getInstance() {
		if (instance == null) {
			instance = new ExamManager();
		}
		return instance;
	}
}
