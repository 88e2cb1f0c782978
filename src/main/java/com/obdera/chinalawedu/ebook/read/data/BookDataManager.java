/*
 * Holds the open book as a lazily created singleton. load parses list.xml with a pull parser: the
 * book tag fills the book fields, each section tag starts a catalog section, and each chapter
 * joins the current section. Chapters with a path, and their item children, become BookChapters in
 * reading order. The new catalog and chapter list replace the old ones only at the end, and a
 * parse failure leaves both empty. Lookups by chapter index and by block id read that list.
 */
package com.obdera.chinalawedu.ebook.read.data;

import android.content.Context;
import android.util.Xml;

import com.obdera.chinalawedu.ebook.read.core.PageUnit;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 当前图书：解析目录文件list.xml，得到编/章/节目录和按阅读顺序排列的章节（下标即htmlIndex）
 */
public class BookDataManager {

	private static BookDataManager instance;

	public String bookId = "";
	public String bookName = "";
	public String subject = "";
	public String serverUrl = "";
	/** 可试读的章数 */
	public String readableCount = "0";
	public String freeCount = "0";
	public List<CatalogSection> sections = new ArrayList<CatalogSection>();
	/** 图书编号和书名 */
	public Book bookInfo = new Book();

	private List<BookChapter> chapters = new ArrayList<BookChapter>();
	private int chapterIndex;
	private String bookDir;

	public static synchronized BookDataManager getInstance() {
		if (instance == null) {
			instance = new BookDataManager();
		}
		return instance;
	}

	public static synchronized void release() {
		instance = null;
	}

	/**
	 * 按阅读顺序的章节，未载入时为空表
	 */
	public List<BookChapter> getChapters() {
		return chapters;
	}

	/**
	 * 读目录文件；读不出时章节为空
	 */
	public void load(String path, String bookId) {
		List<CatalogSection> newSections = new ArrayList<CatalogSection>();
		List<BookChapter> list = new ArrayList<BookChapter>();
		File file = new File(path);
		String dir = file.getParent();
		try {
			InputStream in = new FileInputStream(file);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				CatalogSection section = null;
				CatalogChapter chapter = null;
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					// This is handled before the START_TAG filter so that items after a closing
					// chapter tag are not attached to that chapter.
					if (event == XmlPullParser.END_TAG && parser.getName().equals("chapter")) {
						chapter = null;
					}
					if (event != XmlPullParser.START_TAG) {
						continue;
					}
					String tag = parser.getName();
					if (tag.equals("book")) {
						this.bookName = attr(parser, "name");
						this.subject = attr(parser, "subject");
						this.serverUrl = attr(parser, "serverUrl");
						this.readableCount = attr(parser, "readableCount");
						this.freeCount = attr(parser, "freeCount");
					} else if (tag.equals("section")) {
						section = new CatalogSection();
						section.id = attr(parser, "id");
						section.name = attr(parser, "name");
						section.pageId = attr(parser, "pageId");
						newSections.add(section);
					} else if (tag.equals("chapter")) {
						// A chapter before any section gets an unnamed section so it still appears
						// in the catalog.
						if (section == null) {
							section = new CatalogSection();
							section.id = "";
							section.name = "";
							newSections.add(section);
						}
						chapter = new CatalogChapter();
						chapter.id = attr(parser, "id");
						chapter.name = attr(parser, "name");
						chapter.pageId = attr(parser, "pageId");
						chapter.exam = "true".equals(attr(parser, "exam"));
						// The catalog chapter's index is the reading-order position of its first
						// unit, e.g. 3 when three units precede it.
						chapter.index = list.size();
						section.chapters.add(chapter);
						// A chapter with a path is itself a readable unit; item children below it
						// are added as further units.
						if (attr(parser, "path").length() > 0) {
							list.add(unit(parser, chapter, dir, list.size()));
						}
					} else if (tag.equals("item") && chapter != null) {
						BookChapter unit = unit(parser, chapter, dir, list.size());
						chapter.subChapters.add(unit);
						list.add(unit);
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure both lists are cleared, and the empty results are still installed
			// below together with bookId and the directory.
			newSections.clear();
			list.clear();
		}
		this.bookId = bookId;
		this.bookDir = dir;
		this.bookInfo = new Book();
		this.bookInfo.bookId = bookId;
		this.bookInfo.bookName = this.bookName;
		this.sections = newSections;
		this.chapters = list;
		// Reloading always resets the current chapter index to 0.
		this.chapterIndex = 0;
	}

	/**
	 * 章节下直接是阅读单元时，其节即章本身（sectionId与chapterId相同）
	 */
	private BookChapter unit(XmlPullParser parser, CatalogChapter chapter, String dir, int index) {
		BookChapter unit = new BookChapter();
		unit.id = attr(parser, "id");
		unit.pid = attr(parser, "pid");
		if (unit.pid.length() == 0) {
			// A missing pid falls back to the one-based reading position, e.g. index 4 gives "5",
			// so the blocks inside are numbered "5.n".
			unit.pid = String.valueOf(index + 1);
		}
		unit.name = attr(parser, "name");
		unit.path = attr(parser, "path");
		unit.pageId = attr(parser, "pageId");
		unit.isFree = "true".equals(attr(parser, "free"));
		unit.exam = "true".equals(attr(parser, "exam"));
		unit.index = index;
		unit.chapterId = chapter.id;
		unit.sectionId = unit.id;
		unit.sectionName = unit.name;
		unit.subjectName = subject;
		unit.bookDir = dir;
		// serverUrl comes from the book tag, so units get it only when that tag precedes them.
		unit.serverUrl = serverUrl;
		return unit;
	}

	private static String attr(XmlPullParser parser, String name) {
		// Missing attributes become empty strings, so callers can use length() or equals without
		// null checks.
		String value = parser.getAttributeValue(null, name);
		return value == null ? "" : value;
	}

	/**
	 * 该章节已载入且页码在范围内
	 */
	public static boolean isPageReady(Context context, int htmlIndex, int pageIndex) {
		List<BookChapter> list = getInstance().chapters;
		if (htmlIndex < 0 || htmlIndex >= list.size()) {
			return false;
		}
		List<PageUnit> pages = list.get(htmlIndex).pages;
		// Also false while the chapter is not yet loaded and pages is null.
		return pages != null && pageIndex >= 0 && pageIndex < pages.size();
	}

	/**
	 * 章内页码，如"3/12"
	 */
	public String getPageLabel(Context context, int htmlIndex, int pageIndex) {
		if (!isPageReady(context, htmlIndex, pageIndex)) {
			return "";
		}
		return (pageIndex + 1) + "/" + chapters.get(htmlIndex).pages.size();
	}

	public void setChapterIndex(int index) {
		chapterIndex = index;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	/**
	 * list.xml所在的目录
	 */
	public String getBookDir() {
		return bookDir;
	}

	/**
	 * 内容块编号所属章节的下标，找不到为-1
	 */
	public int indexOfBlock(String blockPid) {
		for (int i = 0; blockPid != null && i < chapters.size(); i++) {
			// Matches on the chapter pid plus a dot, so pid "1" matches "1.5" but not "10.5"; the
			// first match in reading order wins.
			if (blockPid.startsWith(chapters.get(i).pid + ".")) {
				return i;
			}
		}
		return -1;
	}
}
