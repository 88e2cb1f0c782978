/*
 * One catalogue part with its chapters. pageId stays "" unless the part itself opens.
 */
package com.obdera.chinalawedu.ebook.read.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录中的编（list.xml的section）
 */
public class CatalogSection {

	public String id;
	public String name;
	/** 编本身可阅读时为其章节下标，否则为空 */
	public String pageId = "";
	public List<CatalogChapter> chapters = new ArrayList<CatalogChapter>();
}
