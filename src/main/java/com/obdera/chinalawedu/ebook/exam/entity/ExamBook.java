/*
 * Serializable data for one book or paper row; ExamBookAdapter shows its name and quesCount.
 */
package com.obdera.chinalawedu.ebook.exam.entity;

import java.io.Serializable;

/**
 * 考试用书或试卷
 */
public class ExamBook implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String classId;
	// 试卷所属的书
	public String bookId;
	public int quesCount;
	// 做题记录的时间
	public String doneTime;
}
