/*
 * An immutable value holding one comment's author icon, author name and text, all set once in the
 * constructor.
 */
package com.obdera.chinalawedu.ebook.shopping.entity;

/**
 * 图书详情中的一条评论
 */
public class BookComment {

	private final String userIcon;
	private final String userName;
	private final String content;

	public BookComment(String userIcon, String userName, String content) {
		this.userIcon = userIcon;
		this.userName = userName;
		this.content = content;
	}

	/** 评论人头像的地址 */
	public String getUserIcon() {
		return userIcon;
	}

	public String getUserName() {
		return userName;
	}

	public String getContent() {
		return content;
	}
}
