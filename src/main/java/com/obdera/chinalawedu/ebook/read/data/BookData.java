/*
 * Forwards getInstance and release to BookDataManager unchanged.
 */
package com.obdera.chinalawedu.ebook.read.data;

/**
 * 阅读页使用的名字，即BookDataManager
 */
public class BookData {

	public static BookDataManager getInstance() {
		return BookDataManager.getInstance();
	}

	public static void release() {
		BookDataManager.release();
	}
}
