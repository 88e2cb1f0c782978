/*
 * Drives the reader's list screens through Robolectric the way a user reaches them: catalog,
 * bookmarks, notes, highlights, wavy lines and search. open() unpacks book 1001 and starts a
 * ReadActivity. list() taps menu entries and builds whichever screen the reader started for a
 * result. backTo() hands that screen's result back and waits until the reader shows the expected
 * chapter and page. setUp first empties the book's notes, highlights, waves and bookmarks from a
 * shared BookLoader, and tests seed that store with bookmark() and mark() before opening the
 * screen that lists them.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import static com.obdera.chinalawedu.ebook.read.ui.ReadScreensTest.click;
import static com.obdera.chinalawedu.ebook.read.ui.ReadScreensTest.loaded;
import static com.obdera.chinalawedu.ebook.read.ui.ReadScreensTest.menus;
import static com.obdera.chinalawedu.ebook.read.ui.ReadScreensTest.pages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.StandIn;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.exam.ui.ExamPagerActivity;
import com.obdera.chinalawedu.ebook.exam.view.ViewFlow;
import com.obdera.chinalawedu.ebook.read.core.MarkRecord;
import com.obdera.chinalawedu.ebook.read.core.NoteRecord;
import com.obdera.chinalawedu.ebook.read.core.PageUnit;
import com.obdera.chinalawedu.ebook.read.data.BookLoader;
import com.obdera.chinalawedu.ebook.read.data.BookZipTest;
import com.obdera.chinalawedu.ebook.read.data.Bookmark;
import com.obdera.chinalawedu.ebook.read.data.CatalogItem;
import com.obdera.chinalawedu.ebook.read.data.ReadNote;
import com.obdera.chinalawedu.ebook.read.data.SearchResult;
import com.obdera.chinalawedu.ebook.read.view.ReadView;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The reader's list screens, each opened from the reader's menu and answering it with request 1987. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderListsTest {

	private static final String BOOK = "1001";
	private final BookLoader store = new BookLoader();
	private ActivityController<ReadActivity> controller;
	private ReadActivity reader;
	private Intent request;

	@Before
	public void setUp() {
		// Reuses ReadScreensTest's setup instead of repeating it here.
		new ReadScreensTest().setUp();
		// the reading store outlives a test's application
		store.deleteNotes(store.queryAllNotes("", BOOK));
		store.deleteNotes(store.queryAllHighlights("", BOOK));
		store.deleteNotes(store.queryAllWaves("", BOOK));
		// Bookmarks are removed one at a time, by the chapter index and position pair that
		// deleteBookmarks takes.
		for (Bookmark b : store.getBookmarks("", BOOK)) {
			store.deleteBookmarks("", BOOK, b.getHtmlIndex(), b.getPosition());
		}
	}

	private void open(boolean isBuy) throws Exception {
		// The unpack folder follows isBuy, the same flag passed to the reader below, so a trial
		// test reads the trial copy.
		BookZipTest.unpack(isBuy ? AppConfig.getPurchasedPath() : AppConfig.getTrialPath(), BOOK, isBuy);
		controller = Robolectric.buildActivity(ReadActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ReadActivity.class).putExtra("bookId", BOOK).putExtra("isBuy", isBuy)).setup();
		reader = controller.get();
		// The book loads in the background, so pages and menus must not be touched until loaded()
		// holds.
		StandIn.waitFor(() -> loaded(reader));
	}

	/** Taps the menu entries as the user does and starts the screen the reader asks for with 1987. */
	private <T extends Activity> T list(Class<T> type, int... menu) {
		// The menu must be showing before its entries can be clicked; ids are clicked in order,
		// e.g. the catalog entry then read_catalog_more.
		menus(reader);
		for (int id : menu) {
			click(reader, id);
		}
		// The request is kept so backTo() can answer this very call; if the reader started the
		// screen without asking for a result, this is null and the line throws.
		request = shadowOf(reader).getNextStartedActivityForResult().intent;
		// The screen is built from the reader's own intent, so it gets the extras the reader put
		// there.
		return Robolectric.buildActivity(type, request).setup().get();
	}

	/** The screen has finished with its result; the reader lands on chapter html, page page. */
	private void backTo(Activity screen, int html, int page) {
		assertTrue(screen.isFinishing());
		// Delivers the finished screen's result intent to the reader's onActivityResult with
		// RESULT_OK, as the framework would.
		shadowOf(reader).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		// ReadView holds the current chapter and page in static fields; waiting on both plus
		// loaded() keeps assertions from running while a jump is still paging.
		StandIn.waitFor(() -> ReadView.getHtmlIndex() == html && ReadView.getPageIndex() == page && loaded(reader));
	}

	private static View row(ListView list, int position) {
		// position is a child index, so only rows laid out on screen without scrolling can be
		// reached.
		StandIn.waitFor(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	@Test
	public void catalogShowsTheTrialRangeOpensASelfTestAndJumpsToAChapter() throws Exception {
		StandIn.server();
		open(false);
		CatalogActivity2 catalog = list(CatalogActivity2.class, R.id.read_menu_catalog, R.id.read_catalog_more);
		ExpandableListView list = (ExpandableListView) catalog.findViewById(R.id.catalog_list);
		StandIn.waitFor(() -> list.getExpandableListAdapter() != null);
		List<String> names = new ArrayList<String>();
		for (CatalogItem item : catalog.catalogItems) {
			// A '+' marks readable items, so one list checks both the names and the trial range.
			names.add(item.getName() + (item.isReadable() ? "+" : ""));
		}
		// sections and chapters; the two free chapters are the trial range
		assertEquals(Arrays.asList("第一编 总则+", "第一章 自然人+", "第二章 民事法律行为+", "第二编 物权", "第三章 所有权"), names);
		assertEquals(View.GONE, row(list, 4).findViewById(R.id.catalog_flag).getVisibility());
		// Tapping the unreadable fifth item only shows a purchase tip and leaves the catalog open,
		// so the reader gets no result.
		list.performItemClick(row(list, 4), 4, 4);
		assertEquals("请先购买本书", StandIn.lastTip());
		assertFalse(catalog.isFinishing());

		// The exam tab's single entry starts ExamPagerActivity with a plain start, not for a
		// result.
		catalog.findViewById(R.id.tv_exam).performClick();
		ListView exams = (ListView) catalog.findViewById(R.id.catalog_exam_list);
		assertEquals(1, exams.getAdapter().getCount());
		exams.performItemClick(row(exams, 0), 0, 0);
		ExamPagerActivity pager = Robolectric.buildActivity(ExamPagerActivity.class,
				shadowOf(catalog).getNextStartedActivity()).setup().get();
		ViewFlow flow = (ViewFlow) pager.findViewById(R.id.viewFlipper);
		StandIn.waitFor(() -> flow.getAdapter() != null);
		assertEquals(1, flow.getAdapter().getCount());

		catalog.findViewById(R.id.tv_catalog).performClick();
		// Row 2, the third item, sends the reader to html index 1 at page 0.
		list.performItemClick(row(list, 2), 2, 2);
		backTo(catalog, 1, 0);
	}

	@Test
	public void buyingTheBookWhileTheCatalogIsOpenRefreshesBothTabs() throws Exception {
		open(false);
		ActivityController<CatalogActivity2> controller = Robolectric.buildActivity(CatalogActivity2.class,
				new Intent(reader, CatalogActivity2.class).putExtra("bookId", BOOK)).setup();
		CatalogActivity2 catalog = controller.get();
		StandIn.waitFor(() -> catalog.catalogItems != null);
		catalog.findViewById(R.id.tv_exam).performClick();
		ShelfBook book = new ShelfBook();
		book.setBookId(BOOK);
		book.setIsBuy(1);
		new ShelfBookChecker(catalog).saveBooks("", Collections.singletonList(book));
		// Stop, restart and resume bring the catalog back to the foreground after the shelf record
		// says bought, which is when both tabs are expected to reload.
		controller.pause().stop().restart().start().resume();
		// The wait ends once the reloaded list reports item 1 as not readable.
		StandIn.waitFor(() -> !catalog.catalogItems.get(1).isReadable());
		catalog.findViewById(R.id.tv_exam).performClick();
		ListView exams = (ListView) catalog.findViewById(R.id.catalog_exam_list);
		StandIn.waitFor(() -> exams.getChildCount() == 1);
		assertEquals(View.GONE, exams.getChildAt(0).findViewById(R.id.catalog_flag).getVisibility());
		// ReadActivity.isBuy is static, so the reader sees the purchase without being reopened.
		assertTrue(ReadActivity.isBuy);
	}

	private void bookmark(int html, String position) {
		Bookmark b = new Bookmark();
		b.setUserId("");
		b.setBookId(BOOK);
		b.setHtmlIndex(html);
		// The position is built by callers as '<html+1>.<block+1>:<offset>': html 1, startBlock 3,
		// startOffset 10 gives '2.4:10'.
		b.setPosition(position);
		b.setPageLabel("1/3");
		// The summary embeds the position, so a row's text identifies its bookmark.
		b.setSummary("摘要" + position);
		b.setTime("2016-03-01 10:00");
		store.saveBookmark(b);
	}

	@Test
	public void bookmarksReturnToOneAndDelete() throws Exception {
		open(true);
		BookmarkActivity none = list(BookmarkActivity.class, R.id.read_menu_bookmarks);
		assertEquals(View.VISIBLE, none.noDataLayout.getVisibility());

		// The second page of chapter html 1; a bookmark at its start should bring the reader to
		// page 1.
		PageUnit page = pages(1).get(1);
		bookmark(1, "2." + (page.startBlock + 1) + ":" + page.startOffset);
		// Saved second, so it is the newest and comes first in the list.
		bookmark(0, "1.1:0");
		BookmarkActivity marks = list(BookmarkActivity.class, R.id.read_menu_bookmarks);
		ListView list = (ListView) marks.findViewById(R.id.mark_list);
		assertEquals(View.INVISIBLE, marks.noDataLayout.getVisibility());
		// the newest first: a long press deletes it
		row(list, 0).performLongClick();
		// One bookmark is left in the store, so the long press deleted it there and not only from
		// the list.
		assertEquals(1, store.getBookmarks("", BOOK).size());
		assertEquals("摘要2." + (page.startBlock + 1) + ":" + page.startOffset,
				((TextView) row(list, 0).findViewById(R.id.note_content)).getText().toString());
		// The remaining bookmark is now row 0; tapping it returns to html 1, page 1, the page
		// whose start it records.
		list.performItemClick(row(list, 0), 0, 0);
		backTo(marks, 1, 1);
	}

	private void mark(int type, int html, String pid, String id) {
		// A MarkRecord is what the page draws; a note also needs a NoteRecord with the content,
		// saved with the same pid, end index and selected text.
		MarkRecord m = new MarkRecord();
		m.bookId = BOOK;
		m.htmlIndex = html;
		m.type = type;
		m.startPid = m.endPid = pid;
		m.endIndex = 4;
		// The id ends the selected text, which is how indexOf finds the row.
		m.selectedText = "所标文字" + id;
		store.saveMark(m);
		if (type == MarkRecord.TYPE_NOTE) {
			NoteRecord n = new NoteRecord();
			n.setNoteId(id);
			n.setStartPid(pid);
			n.setEndPid(pid);
			n.setEndIndex(4);
			n.setSelectedText(m.selectedText);
			n.setContent("笔记" + id);
			store.saveNote(n);
		}
	}

	private static int indexOf(List<ReadNote> notes, String selectedText) {
		for (int i = 0; i < notes.size(); i++) {
			// Matches on the end of the text because mark() appends the id; ids must not end one
			// another, since 'a' would also match 'ba'. Returns -1 when nothing matches.
			if (notes.get(i).selectedText.endsWith(selectedText)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void notesOfTheChapterAndTheBookReturnToOneAndDelete() throws Exception {
		open(true);
		// Chapter html 0 gets one note and html 1 gets two; the reader opens on html 0, so the
		// chapter tab lists 1 of the 3.
		mark(MarkRecord.TYPE_NOTE, 0, "1.2", "a");
		mark(MarkRecord.TYPE_NOTE, 1, "2.2", "b");
		mark(MarkRecord.TYPE_NOTE, 1, "2.3", "c");
		NoteListActivity notes = list(NoteListActivity.class, R.id.read_menu_notes);
		assertEquals(1, notes.chapterNotes.size());
		assertEquals(3, notes.allNotes.size());
		notes.findViewById(R.id.all).performClick();
		ListView all = (ListView) notes.findViewById(R.id.all_list);
		// a long press deletes the note, from both tabs, and its mark in the page
		row(all, indexOf(notes.allNotes, "a")).performLongClick();
		// The chapter tab drops to 0 because 'a' was its only note.
		assertEquals(0, notes.chapterNotes.size());
		assertEquals(2, store.queryAllNotes("", BOOK).size());
		assertTrue(store.getMarks("", BOOK, 0).isEmpty());
		// 'b' is in html 1, so tapping it sends the reader to chapter html 1, page 0.
		row(all, indexOf(notes.allNotes, "b")).performClick();
		backTo(notes, 1, 0);

		// now in chapter 2: the right button checks all, and again deletes them
		notes = list(NoteListActivity.class, R.id.read_menu_notes);
		assertEquals(2, notes.chapterNotes.size());
		notes.findViewById(R.id.right).performClick();
		assertTrue(notes.chapterAdapter.allChecked);
		// The second tap deletes everything checked: the list, the store and chapter html 1's
		// marks all end up empty.
		notes.findViewById(R.id.right).performClick();
		assertEquals(0, notes.allNotes.size());
		assertEquals(0, store.queryAllNotes("", BOOK).size());
		assertTrue(store.getMarks("", BOOK, 1).isEmpty());
		assertEquals(View.VISIBLE, notes.noDataLayout.getVisibility());
	}

	@Test
	public void highlightsAndWavyLinesAreListedDrawnReturnAndDelete() throws Exception {
		open(true);
		// Two highlights in different chapters plus one wave in html 0; the highlight list leaves
		// the wave out, so it counts 2 items, not 3.
		mark(MarkRecord.TYPE_HIGHLIGHT, 0, "1.2", "h1");
		mark(MarkRecord.TYPE_HIGHLIGHT, 1, "2.2", "h2");
		mark(MarkRecord.TYPE_WAVE, 0, "1.3", "w1");
		SignListActivity highlights = list(SignListActivity.class, R.id.read_menu_marks);
		assertEquals("本章高亮", ((TextView) highlights.findViewById(R.id.chapter)).getText().toString());
		assertEquals(1, highlights.chapterItems.size());
		assertEquals(2, highlights.allItems.size());
		// the excerpt is drawn with the highlight over the marked text
		View sign = row((ListView) highlights.findViewById(R.id.chapter_list), 0).findViewById(R.id.note_sign);
		// The row's sign view is drawn into a bitmap of its laid-out size; real pixels need the
		// class's native graphics mode.
		Bitmap bitmap = Bitmap.createBitmap(sign.getWidth(), sign.getHeight(), Bitmap.Config.ARGB_8888);
		sign.draw(new Canvas(bitmap));
		assertTrue(highlighted(bitmap));
		highlights.findViewById(R.id.all).performClick();
		ListView all = (ListView) highlights.findViewById(R.id.all_list);
		// h2 is in html 1, so the reader moves to chapter html 1, page 0.
		row(all, indexOf(highlights.allItems, "h2")).performClick();
		backTo(highlights, 1, 0);

		// wavy lines; none in chapter 2, where the reader is now
		SignListActivity waves = list(SignListActivity.class, R.id.read_menu_waves);
		assertEquals("本章波浪线", ((TextView) waves.findViewById(R.id.chapter)).getText().toString());
		// There are no waves in chapter html 1, so the empty view shows; the all tab holds w1 and
		// hides it.
		assertEquals(View.VISIBLE, waves.noDataLayout.getVisibility());
		waves.findViewById(R.id.all).performClick();
		assertEquals(View.INVISIBLE, waves.noDataLayout.getVisibility());
		// As with notes, the first tap checks all and the second deletes; highlights stay at 2, so
		// only waves were removed.
		waves.findViewById(R.id.right).performClick();
		waves.findViewById(R.id.right).performClick();
		assertEquals(0, store.queryAllWaves("", BOOK).size());
		assertEquals(2, store.queryAllHighlights("", BOOK).size());
		assertEquals(View.VISIBLE, waves.noDataLayout.getVisibility());

		// An intent with no extras makes the screen show the read_sign_date_error tip instead of a
		// list.
		Robolectric.buildActivity(SignListActivity.class, new Intent(reader, SignListActivity.class)).setup();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.read_sign_date_error), StandIn.lastTip());
	}

	/** Some pixel has the highlight's colour. */
	private static boolean highlighted(Bitmap bitmap) {
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				int c = bitmap.getPixel(x, y);
				// Scans column by column and stops at the first match: red 0xff, green 0xc0, blue
				// 0x00 passes, while white fails on blue and black fails on red.
				if (Color.red(c) > 0xe0 && Color.green(c) > 0xa0 && Color.blue(c) < 0x40 && Color.alpha(c) > 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void searchFindsHitsAcrossChaptersLoadsMoreOnDemandAndJumps() throws Exception {
		open(true);
		SeachActivity search = openSearch();
		search.findViewById(R.id.seach).performClick();
		// An empty keyword starts no search: the wait view never shows and no results appear.
		assertEquals(View.INVISIBLE, search.findViewById(R.id.wait).getVisibility());
		assertTrue(search.results.isEmpty());

		find(search, "的");
		int first = search.results.size();
		// The first batch holds at least 20 hits, the last one in html 1, so chapter html 2 is
		// left for the footer.
		assertTrue(first >= 20);
		assertEquals(1, search.results.get(first - 1).htmlIndex);
		// the footer searches the chapters left
		ListView list = (ListView) search.findViewById(R.id.result);
		// The footer is only laid out once scrolled into view; it is then the last child on
		// screen.
		list.setSelection(list.getCount() - 1);
		StandIn.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		list.getChildAt(list.getChildCount() - 1).performClick();
		StandIn.waitFor(() -> search.results.size() > first);
		assertEquals(2, search.results.get(first).htmlIndex);
		assertEquals("已查找出全部数据", StandIn.lastTip());

		// the reader turns to the page holding the last hit
		SearchResult hit = search.results.get(search.results.size() - 1);
		// ListView positions count header views, so the header count is added to the result index;
		// performItemClick accepts a null view.
		list.performItemClick(null, search.results.size() - 1 + list.getHeaderViewsCount(), 0);
		assertTrue(search.isFinishing());
		// The search finishes and starts the reader with a plain intent, which the existing
		// ReadActivity receives through onNewIntent.
		controller.newIntent(shadowOf(search).getNextStartedActivity());
		StandIn.waitFor(() -> loaded(reader));
		assertEquals(2, ReadView.getHtmlIndex());
		List<PageUnit> pages = pages(2);
		// pid is '<chapter>.<block>' with a 1-based block: '3.5' gives block 4, the 0-based count
		// a PageUnit's startBlock uses.
		int block = Integer.parseInt(hit.pid.substring(hit.pid.indexOf('.') + 1)) - 1;
		int p = ReadView.getPageIndex();
		// The shown page starts at or before the hit, and the next page, if there is one, starts
		// after it, so the hit is on page p.
		assertTrue(before(pages.get(p), block, hit.offset));
		assertTrue(p == pages.size() - 1 || !before(pages.get(p + 1), block, hit.offset));
	}

	@Test
	public void aNewKeywordWhileMoreIsLoadingShowsOnlyItsOwnHits() throws Exception {
		open(true);
		// the first chapter alone fills a page of hits for 为
		Path first = Paths.get(ReadActivity.sdBookRootPath, BOOK, "htm", "1.htm");
		String html = new String(Files.readAllBytes(first), StandardCharsets.UTF_8);
		Files.write(first, html.replace("</body>", "<p>为为为为为为为为为为为为为为为为为为为为</p></body>")
				.getBytes(StandardCharsets.UTF_8));
		SeachActivity search = openSearch();
		find(search, "为");
		// more: the second chapter's hits wait while the third is searched. The main looper runs one
		// task at a time, so the third chapter's hits cannot arrive before the new keyword.
		search.onLoadMore();
		// Runs one main-looper task at a time for up to 10 seconds, until the second chapter's
		// hits are held in pendingResults; when the looper is idle it sleeps 5 ms so background
		// work can post.
		long end = System.currentTimeMillis() + 10000;
		while (search.pendingResults.isEmpty() && System.currentTimeMillis() < end) {
			if (shadowMainLooper().isIdle()) {
				Thread.sleep(5);
			} else {
				shadowMainLooper().runOneTask();
			}
		}
		// Hits are held back, so the keyword change below happens while a load-more is unfinished.
		assertFalse(search.pendingResults.isEmpty());
		find(search, "权");
		// Every hit shown contains the new keyword, so none of the held-back hits for the old
		// keyword got in.
		assertFalse(search.results.isEmpty());
		for (SearchResult hit : search.results) {
			assertTrue(hit.text.contains("权"));
		}
	}

	@Test
	public void leavingTheSearchKeepsTheReadersBook() throws Exception {
		open(true);
		openSearch().findViewById(R.id.back).performClick();
		// The page turn lands on index 1, so the reader still holds its book after the search
		// closes.
		ReadScreensTest.next(reader);
		assertEquals(1, ReadView.getPageIndex());
	}

	/** Opens the search from the reader's menu. */
	private SeachActivity openSearch() {
		menus(reader);
		click(reader, R.id.read_menu_search);
		// The search is started with plain startActivity, not for a result as the list screens
		// are.
		return Robolectric.buildActivity(SeachActivity.class, shadowOf(reader).getNextStartedActivity()).setup()
				.get();
	}

	/** Types the keyword, searches and waits for the first page of hits. */
	private static void find(SeachActivity search, String keyword) {
		EditText edit = (EditText) search.findViewById(R.id.seach_edit);
		// the user types into the field (Robolectric keeps the activity's focus apart)
		edit.requestFocus();
		shadowOf(search).setCurrentFocus(edit);
		edit.setText(keyword);
		search.findViewById(R.id.seach).performClick();
		View wait = search.findViewById(R.id.wait);
		// The search is done once the wait indicator is no longer VISIBLE.
		StandIn.waitFor(() -> wait.getVisibility() != View.VISIBLE);
	}

	/** The page starts at or before the offset of the block. */
	private static boolean before(PageUnit page, int block, int offset) {
		// Example: a page starting at block 4, offset 0 is before block 4, offset 12; a page
		// starting at block 5 is not.
		return page.startBlock < block || page.startBlock == block && page.startOffset <= offset;
	}
}
