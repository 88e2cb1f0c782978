/*
 * Flat row of the catalogue list, with only getters and setters. level says whether the row is a
 * part, chapter or section. Besides its own id and name, a row keeps its chapter's id in parentId
 * and the chapter's name in fileName; for a chapter row, these are its own. pageId links the row
 * to the reading unit to open, readable marks rows open without purchase, and exam marks rows that
 * contain exercises.
 */
package com.obdera.chinalawedu.ebook.read.data;

/**
 * 目录列表的一行：1 编，2 章，3 节
 */
public class CatalogItem {

	private int level;
	private String name;
	private String id;
	/** 对应阅读单元的pageId（BookChapter.pageId） */
	private String pageId;
	/** 所属章的id（章本身为自己的id） */
	private String parentId;
	/** 所属章的名称 */
	private String fileName;
	private boolean exam;
	/** 未购买时可试读 */
	private boolean readable;
	private int chapterIndex;
	private String chapterName;
	private int sectionIndex;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isExam() {
		return exam;
	}

	public void setExam(boolean exam) {
		this.exam = exam;
	}

	public boolean isReadable() {
		return readable;
	}

	public void setReadable(boolean readable) {
		this.readable = readable;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public int getSectionIndex() {
		return sectionIndex;
	}

	public void setSectionIndex(int sectionIndex) {
		this.sectionIndex = sectionIndex;
	}
}
