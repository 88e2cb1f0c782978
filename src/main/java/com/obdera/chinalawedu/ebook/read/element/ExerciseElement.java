/*
 * Exercise block built by HtmlParser from an exercise tag's question attribute and trimmed text.
 */
package com.obdera.chinalawedu.ebook.read.element;

/**
 * 书中练习：点击后打开所引用的试题
 */
public class ExerciseElement extends ContentBlock {

	public String questionId;

	public String title;

	public ExerciseElement(String questionId, String title) {
		super(TYPE_EXERCISE);
		this.questionId = questionId;
		this.title = title;
	}
}
