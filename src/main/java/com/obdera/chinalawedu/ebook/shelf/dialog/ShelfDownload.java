package com.obdera.chinalawedu.ebook.shelf.dialog;

/**
 * 书架的下载
 */
public class ShelfDownload {

	/** 书架下载的监听 */
	public interface ShelfDownloadListener {
	}
}
