/*
 * Describes one readable chapter file from the catalog and loads it on demand. getPages and
 * getBlocks call load, which reads the file under the book directory only while no pages exist.
 * loadContent then parses the HTML into blocks and paginates them. Both lists are assigned
 * together, only after both steps finish.
 */
package com.obdera.chinalawedu.ebook.read.data;

import android.content.Context;

import com.obdera.chinalawedu.ebook.read.core.PageLayouter;
import com.obdera.chinalawedu.ebook.read.core.PageUnit;
import com.obdera.chinalawedu.ebook.read.element.ContentBlock;
import com.obdera.chinalawedu.ebook.read.element.HtmlParser;
import com.obdera.chinalawedu.ebook.read.util.ReadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个阅读单元（一个章节文件）：目录信息，以及载入后的内容块和分页
 */
public class BookChapter {

	public String id;
	/** 章节编号，其内容块编号为"pid.序号" */
	public String pid;
	public String name;
	/** 章节文件，只用其文件名：图书目录/htm/文件名 */
	public String path;
	public String pageId = "";
	public boolean isFree;
	public boolean exam;
	/** 在阅读顺序中的下标 */
	public int index;
	public String chapterId;
	public String sectionId;
	public String sectionName;
	public String subjectName;

	/** 载入后的分页和内容块；未载入时为null */
	public List<PageUnit> pages;
	public List<ContentBlock> blockList;

	String bookDir;
	String serverUrl;

	/**
	 * 解析章节HTML并分页；有内容时返回true
	 */
	public boolean loadContent(Context context, String html) {
		List<ContentBlock> blocks = HtmlParser.parse(html, pid, bookDir, serverUrl);
		List<PageUnit> list = PageLayouter.paginate(context, blocks, index);
		blockList = blocks;
		pages = list;
		return !list.isEmpty();
	}

	/**
	 * 分页；未载入时先从图书目录读章节文件
	 */
	public List<PageUnit> getPages(Context context) {
		load(context);
		return pages != null ? pages : new ArrayList<PageUnit>();
	}

	public List<ContentBlock> getBlocks(Context context) {
		load(context);
		return blockList != null ? blockList : new ArrayList<ContentBlock>();
	}

	private void load(Context context) {
		// Without a book directory nothing is read. A failed read leaves pages null, so the next
		// call tries again.
		if (pages == null && bookDir != null) {
			try {
				loadContent(context, ReadUtil.readHtml(getFilePath(), true));
			} catch (Exception e) {
				// 文件不在（如试读图书的收费章节）：仍为未载入
			}
		}
	}

	/**
	 * 章节文件的绝对路径
	 */
	public String getFilePath() {
		// Only the part after the last '/' is kept, e.g. path "a/b/c.htm" gives bookDir +
		// "/htm/c.htm".
		String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
		return bookDir + "/htm/" + name;
	}
}
