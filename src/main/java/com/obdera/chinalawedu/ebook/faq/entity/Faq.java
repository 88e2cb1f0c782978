/*
 * Serializable record of one question and its reply. The JSON parsers, the SQLite table behind
 * FaqController and the detail screen extra all share it. Every field is a string except rowId,
 * and status flags are compared as text such as "1" or "2". FaqController.save picks update or
 * insert from rowId first and faqId second, so those two fields decide which stored row a record
 * is.
 */
package com.obdera.chinalawedu.ebook.faq.entity;

import java.io.Serializable;

/**
 * 答疑：一次提问及其答复
 */
public class Faq implements Serializable {
	/**
	 * Explicit serialization version; instances travel as the "faq" intent extra in
	 * FaqItemClickListener.open.
	 */
	private static final long serialVersionUID = 1L;

	/** 本地库中的行号，0：未存入 */
	private long rowId;
	/** 问题id（服务器分配；未上传时为空） */
	private String faqId;
	/** 追问所针对的问题id */
	private String parentId;
	/** "1"：首次提问 */
	private String isFirstAsk;
	/** "1"：练习题提问，"2"：阅读提问 */
	private String faqType;
	/** 练习题id */
	private String questionId;
	/** 电子书id */
	private String ebookId;
	/** 书id */
	private String bookId;
	/**
	 * Names and ids of book, chapter and section, copied from the list reply and posted back
	 * unchanged by FaqRequest.send.
	 */
	private String bookName;
	private String chapterId;
	private String chapterName;
	private String sectionId;
	private String sectionName;
	/** 阅读提问所在的位置 */
	private String oid;
	/** 提问内容 */
	private String content;
	/** 追问时原问题的内容 */
	private String oldContent;
	/** 引用的原文（HTML） */
	private String quoteContent;
	/**
	 * Server creation time, set from the saveQuestion reply after upload; list ordering falls back
	 * to time while this is null.
	 */
	private String createTime;
	/** 本地保存的时间 */
	private String time;
	/** "1"：已答复 */
	private String answerStatus;
	/**
	 * Answer time and teacher come only from the list reply and are never posted back.
	 */
	private String answerTime;
	private String teacherName;
	/** 答复（HTML） */
	private String answerContent;
	/** "1"：已读且已同步，"2"：已读未同步 */
	private String readStatus;
	/** "1"：未上传完成 */
	private String uploadStatus;

	/**
	 * 0 means not stored yet; FaqController.save writes the new or found row id back here.
	 */
	public long getRowId() {
		return rowId;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public String getFaqId() {
		return faqId;
	}

	/**
	 * When rowId is 0, a non-empty value lets save() find and update an existing row instead of
	 * inserting.
	 */
	public void setFaqId(String faqId) {
		this.faqId = faqId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getIsFirstAsk() {
		return isFirstAsk;
	}

	public void setIsFirstAsk(String isFirstAsk) {
		this.isFirstAsk = isFirstAsk;
	}

	public String getFaqType() {
		return faqType;
	}

	public void setFaqType(String faqType) {
		this.faqType = faqType;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getEbookId() {
		return ebookId;
	}

	public void setEbookId(String ebookId) {
		this.ebookId = ebookId;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOldContent() {
		return oldContent;
	}

	public void setOldContent(String oldContent) {
		this.oldContent = oldContent;
	}

	public String getQuoteContent() {
		return quoteContent;
	}

	public void setQuoteContent(String quoteContent) {
		this.quoteContent = quoteContent;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAnswerStatus() {
		return answerStatus;
	}

	public void setAnswerStatus(String answerStatus) {
		this.answerStatus = answerStatus;
	}

	public String getAnswerTime() {
		return answerTime;
	}

	public void setAnswerTime(String answerTime) {
		this.answerTime = answerTime;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getAnswerContent() {
		return answerContent;
	}

	public void setAnswerContent(String answerContent) {
		this.answerContent = answerContent;
	}

	public String getReadStatus() {
		return readStatus;
	}

	/**
	 * FaqDataManager may replace the server value with the stored local "1" or "2" before saving.
	 */
	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
	}

	public String getUploadStatus() {
		return uploadStatus;
	}

	/**
	 * SendResponseListener sets "0" once the server accepts the question.
	 */
	public void setUploadStatus(String uploadStatus) {
		this.uploadStatus = uploadStatus;
	}
}
