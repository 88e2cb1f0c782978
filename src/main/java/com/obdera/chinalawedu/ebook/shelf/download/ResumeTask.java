/*
 * Runnable that calls BookDownloadService.startDownload on whatever thread runs it.
 */
package com.obdera.chinalawedu.ebook.shelf.download;

/**
 * 下载服务创建后，在自己的线程里开始下载当前图书
 */
class ResumeTask implements Runnable {

	private final BookDownloadService service;

	ResumeTask(BookDownloadService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.startDownload();
	}
}
