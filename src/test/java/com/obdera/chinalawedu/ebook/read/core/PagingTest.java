/*
 * Robolectric tests of the reading core. HtmlParser turns chapter HTML into numbered
 * ContentBlocks, PageLayouter.paginate splits the blocks into PageUnits of PageLines that fit
 * ReadStyle's page, and PageNavCache.compareIds orders block ids. The pagination test sets
 * ReadStyle's static screen fields before it paginates.
 */
package com.obdera.chinalawedu.ebook.read.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdera.chinalawedu.ebook.read.element.ContentBlock;
import com.obdera.chinalawedu.ebook.read.element.ExerciseElement;
import com.obdera.chinalawedu.ebook.read.element.HtmlParser;
import com.obdera.chinalawedu.ebook.read.element.ImageElement;
import com.obdera.chinalawedu.ebook.read.element.TableElement;
import com.obdera.chinalawedu.ebook.read.element.TextElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagingTest {

	@Test
	public void chapterHtmlGivesBlocksOfEachKind() {
		// The arguments are the HTML, the chapter number 5, the local book folder and the server
		// base. Each block's pid is the chapter number, a dot and the block's 1-based index, so
		// the five blocks get 5.1 to 5.5.
		List<ContentBlock> blocks = HtmlParser.parse("<html><head><title>x</title></head><body>"
				+ "<h1>第一章</h1><p>甲 &amp; 乙<a question=\"q1\">见题</a></p><img src=\"../img/a.png\"/>"
				+ "<table><tr><th>情形</th><th>效力</th></tr><tr><td>欺诈</td><td>可撤销</td></tr></table>"
				+ "<exercise question=\"q1001\">练一练</exercise></body></html>", "5", "/book/1001", "http://s/1001/");
		assertEquals(5, blocks.size());
		// The h1 and p are type 0, the img 1, the table 2 and the exercise 3; the head's title
		// yields no block.
		int[] types = { 0, 0, 1, 2, 3 };
		for (int i = 0; i < types.length; i++) {
			assertEquals(types[i], blocks.get(i).type);
			assertEquals("5." + (i + 1), blocks.get(i).pid);
		}
		assertTrue(((TextElement) blocks.get(0)).bold);
		// &amp; is decoded, the anchor's text joins its paragraph, and the anchor's question
		// attribute becomes questionId.
		assertEquals("甲 & 乙见题", ((TextElement) blocks.get(1)).text);
		assertEquals("q1", ((TextElement) blocks.get(1)).questionId);
		ImageElement image = (ImageElement) blocks.get(2);
		// ../img/a.png resolves against the folder /book/1001.
		assertEquals("/book/1001/img/a.png", image.localPath);
		assertFalse(image.downloaded);
		// Row 0 is the header row, so [1][1] is 可撤销.
		assertEquals("可撤销", ((TableElement) blocks.get(3)).rows.get(1)[1]);
		assertEquals("q1001", ((ExerciseElement) blocks.get(4)).questionId);
	}

	@Test
	public void pagesCoverAllTextInOrder() {
		// A 240 by 320 screen at density 1 keeps pages small, so twelve paragraphs and a table
		// need more than two pages.
		ReadStyle.screenWidth = 240;
		ReadStyle.screenHeight = 320;
		ReadStyle.density = 1;
		StringBuilder html = new StringBuilder();
		for (int i = 0; i < 12; i++) {
			html.append("<p>第").append(i).append("段：民事主体从事民事活动，应当遵循诚信原则，秉持诚实，恪守承诺。</p>");
			if (i == 5) {
				html.append("<table><tr><td>一</td><td>二</td></tr><tr><td>三</td><td>四</td></tr></table>");
			}
		}
		List<ContentBlock> blocks = HtmlParser.parse(html.toString(), "1", "/b", "");
		List<PageUnit> pages = PageLayouter.paginate(RuntimeEnvironment.getApplication(), blocks, 0);
		assertTrue(pages.size() > 2);
		StringBuilder[] seen = new StringBuilder[blocks.size()];
		int lastBlock = -1;
		int lastEnd = 0;
		// Every page starts at its first line, every line fits pageHeight, and lines follow with
		// no gap: a line in the same block starts where the last one ended. Text lines are joined
		// per block and must equal the block's text, so nothing is lost or repeated.
		for (PageUnit page : pages) {
			assertEquals(page.startBlock, page.lines.get(0).block);
			assertEquals(page.startOffset, page.lines.get(0).start);
			for (PageLine line : page.lines) {
				assertTrue(line.bottom <= ReadStyle.pageHeight());
				assertTrue(line.block > lastBlock || (line.block == lastBlock && line.start == lastEnd));
				lastBlock = line.block;
				lastEnd = line.end;
				if (line.kind == PageLine.TEXT) {
					String text = ((TextElement) blocks.get(line.block)).text;
					if (seen[line.block] == null) {
						seen[line.block] = new StringBuilder();
					}
					seen[line.block].append(text, line.start, line.end);
				}
			}
		}
		for (int i = 0; i < blocks.size(); i++) {
			if (blocks.get(i) instanceof TextElement) {
				assertEquals(((TextElement) blocks.get(i)).text, String.valueOf(seen[i]));
			}
		}
	}

	@Test
	public void blockIdsCompareByNumber() {
		// Parts compare as numbers: 2.9 comes before 2.10, and 10.1 comes after 9.12 on the first
		// part.
		assertTrue(PageNavCache.compareIds("2.9", "2.10") < 0);
		assertTrue(PageNavCache.compareIds("10.1", "9.12") > 0);
		assertEquals(0, PageNavCache.compareIds("3.4", "3.4"));
	}
}
