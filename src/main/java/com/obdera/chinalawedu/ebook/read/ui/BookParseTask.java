/*
 * Loads the book's catalog data unless the shared book data already holds the same book with
 * chapters. It then builds the catalog and signals the catalog screen's handler with message 0.
 */
package com.obdera.chinalawedu.ebook.read.ui;

/**
 * 解析目录文件并生成目录，完成后通知界面刷新。阅读页已载入同一本书时沿用其数据，不重新解析
 */
class BookParseTask implements Runnable {

	private final CatalogActivity2 a;
	private final String path;

	BookParseTask(CatalogActivity2 a, String path) {
		this.a = a;
		this.path = path;
	}

	@Override
	public void run() {
		if (!a.bookId.equals(a.ebook.bookId) || a.ebook.getChapters().isEmpty()) {
			a.ebook.load(path, a.bookId);
		}
		a.buildCatalog();
		a.handler.sendEmptyMessage(0);
	}
}
