/*
 * Holder for a type's name within a subject. ExamStatDao.getExamStat builds it, copying in the
 * queried type and subject ids alongside the name it found.
 */
package com.obdera.chinalawedu.ebook.exam.db.model;

/**
 * 题型：某科目下一种题型的名称
 */
public class ExamStat {
	private String typeId;
	private String subjectId;
	private String typeName;

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
