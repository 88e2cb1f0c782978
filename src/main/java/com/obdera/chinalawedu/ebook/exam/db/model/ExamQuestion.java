/*
 * Plain holder for one row of the question table. CollectRepository.readQuestion fills it from
 * QUESTION_COLUMNS in column order, and Question's constructor turns it into a Question. It
 * carries no type name, which the caller passes separately. The setters do no checks, so any field
 * may be null and the ints default to 0.
 */
package com.obdera.chinalawedu.ebook.exam.db.model;

/**
 * 本地题库中的一道题
 */
public class ExamQuestion {
	private String questionId;
	private String subjectId;
	private int quesTypeId;
	private int typeOrder;
	private String chapterId;
	private String chapterNo;
	/**
	 * Mirrors the parent_id column that getExcludedIds and getIncludedIds query.
	 */
	private String parentId;
	private String content;
	// 选项，JSON数组
	private String options;
	private String rightAnswer;
	private String analysis;

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public int getQuesTypeId() {
		return quesTypeId;
	}

	public void setQuesTypeId(int quesTypeId) {
		this.quesTypeId = quesTypeId;
	}

	public int getTypeOrder() {
		return typeOrder;
	}

	public void setTypeOrder(int typeOrder) {
		this.typeOrder = typeOrder;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterNo() {
		return chapterNo;
	}

	public void setChapterNo(String chapterNo) {
		this.chapterNo = chapterNo;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public String getRightAnswer() {
		return rightAnswer;
	}

	public void setRightAnswer(String rightAnswer) {
		this.rightAnswer = rightAnswer;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}
}
