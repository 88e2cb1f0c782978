/*
 * Searches one chapter on a worker thread. It takes the keyword and chapter index once, reads and
 * parses the chapter file, and records each match with an excerpt. It then posts the hits to the
 * UI thread, where they join pendingResults only if lastKeyword still equals the searched keyword.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import com.obdera.chinalawedu.ebook.read.data.BookChapter;
import com.obdera.chinalawedu.ebook.read.data.SearchResult;
import com.obdera.chinalawedu.ebook.read.element.ContentBlock;
import com.obdera.chinalawedu.ebook.read.element.HtmlParser;
import com.obdera.chinalawedu.ebook.read.element.TextElement;
import com.obdera.chinalawedu.ebook.read.util.ReadUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 在当前章节（a.chapterIndex）的文字中找关键字，结果交回界面线程合并。关键字已换时丢弃结果
 */
class SearchTask implements Runnable {

	/** 摘录在关键字前后各取的字数 */
	private static final int AROUND = 15;

	private final SeachActivity a;

	SearchTask(SeachActivity a) {
		this.a = a;
	}

	@Override
	public void run() {
		a.loading = true;
		// Copied once, so later edits to lastKeyword or chapterIndex do not mix into this run.
		final String keyword = a.lastKeyword;
		final int index = a.chapterIndex;
		BookChapter chapter = SeachActivity.bookChapters.get(index);
		final List<SearchResult> hits = new ArrayList<SearchResult>();
		try {
			String html = ReadUtil.readHtml(chapter.getFilePath(), ReadActivity.isBuy);
			for (ContentBlock block : HtmlParser.parse(html, chapter.pid, null, null)) {
				// Only text blocks are searched; any other block becomes an empty string and
				// yields no hits.
				String text = block instanceof TextElement ? ((TextElement) block).text : "";
				// Each next search starts after the whole match, so matches never overlap: keyword
				// "aa" in "aaaa" gives offsets 0 and 2.
				for (int i = text.indexOf(keyword); i >= 0; i = text.indexOf(keyword, i + keyword.length())) {
					SearchResult r = new SearchResult();
					r.htmlIndex = index;
					r.pid = block.pid;
					r.offset = i;
					// Asks for 15 characters on each side: a match at 20 with a 4-character
					// keyword requests 5 to 39.
					r.text = a.safeSubstring(text, i - AROUND, i + keyword.length() + AROUND);
					r.chapterName = chapter.name;
					hits.add(r);
				}
			}
		} catch (IOException e) {
			// 章节文件不在（试读图书的收费章节）：此章没有结果
		}
		a.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (keyword.equals(a.lastKeyword)) {
					a.pendingResults.addAll(hits);
					a.loading = false;
					a.appendResults();
				}
			}
		});
	}
}
