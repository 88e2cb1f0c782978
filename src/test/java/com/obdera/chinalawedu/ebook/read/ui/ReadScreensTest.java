/*
 * Robolectric tests with native graphics open ReadActivity on a book unpacked by
 * BookZipTest.unpack and drive it with touch events. They cover turning pages across chapters and
 * restoring the place, stopping a trial at the buy prompt, marking selected text, bookmarking, and
 * changing settings. They also cover jumping from search, bookmarks and a FAQ record. setUp points
 * external storage at the folder that ReadActivity's static paths name, empties the book folders
 * and resets the reading store, preferences and user. open and start wait until the first page is
 * loaded, and the position is read from ReadView's static getHtmlIndex and getPageIndex.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.StandIn;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.prefs.ReadPreference;
import com.obdera.chinalawedu.ebook.app.ui.ReadBuyActivity;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.faq.entity.Faq;
import com.obdera.chinalawedu.ebook.read.core.MarkRecord;
import com.obdera.chinalawedu.ebook.read.core.PageBitmapSlot;
import com.obdera.chinalawedu.ebook.read.core.PageUnit;
import com.obdera.chinalawedu.ebook.read.core.SelectionHandleManager;
import com.obdera.chinalawedu.ebook.read.data.BookDataManager;
import com.obdera.chinalawedu.ebook.read.data.BookLoader;
import com.obdera.chinalawedu.ebook.read.data.BookZipTest;
import com.obdera.chinalawedu.ebook.read.data.Bookmark;
import com.obdera.chinalawedu.ebook.read.data.QuestionRecord;
import com.obdera.chinalawedu.ebook.read.data.ReadRecordDao;
import com.obdera.chinalawedu.ebook.read.view.ReadView;
import com.obdera.standin.FaqApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadScreensTest {

	/**
	 * Set by start so a test can pause, stop and destroy the reader, send it a new intent or
	 * recreate it.
	 */
	private ActivityController<ReadActivity> controller;

	@Before
	public void setUp() {
		// the reader fixes its book folders when its class loads: keep storage where they point
		String root = ReadActivity.sdBookRootPath;
		// Strips the purchased path and its slash from the end of the root, leaving the storage
		// directory the root was built on.
		ShadowEnvironment.setExternalStorageDirectory(
				Paths.get(root.substring(0, root.length() - AppConfig.getPurchasedPath().length() - 1)));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Both folders are emptied so each test unpacks a fresh book.
		delete(new File(ReadActivity.sdBookRootPath));
		delete(new File(ReadActivity.sdBookRootPathCache));
		// the reading store and the settings outlive a test's application
		new BookLoader().clearBookList();
		// Resets what some tests change: page-turn animation, night mode, background, brightness,
		// and the user.
		AppSettings.getInstance().setAnimType(0);
		ReadPreference.getInstance().setNightMode(false);
		ReadPreference.getInstance().setBackgroundIndex(0);
		ReadPreference.getInstance().setBrightness(-1);
		PageExtra.setUserId("");
		PageExtra.setAutoLogin(false);
	}

	/**
	 * Deletes depth first, children before their folder; listFiles is null for a plain or missing
	 * file, which ends the recursion.
	 */
	static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}

	/** Opens the reader as the shelf and the book details do, and waits for the first page. */
	ReadActivity open(String bookId, boolean isBuy) {
		// The extras the reader takes: the book id, whether it is bought, and its name.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class)
				.putExtra("bookId", bookId).putExtra("isBuy", isBuy).putExtra("bookName", "民法精要");
		return start(intent);
	}

	ReadActivity start(Intent intent) {
		// setup runs create through resume; loading then goes on until loaded holds.
		controller = Robolectric.buildActivity(ReadActivity.class, intent).setup();
		final ReadActivity a = controller.get();
		StandIn.waitFor(() -> loaded(a));
		return a;
	}

	/** The page is drawn, its label shown and the loading view gone. */
	static boolean loaded(ReadActivity a) {
		return PageBitmapSlot.getSlot(2).state == 1 && a.pageIndexView.getText().length() > 0
				&& a.readProgressLayout.getVisibility() == View.GONE;
	}

	static void touch(ReadView view, int action, long down, int x, int y) {
		// The down time stays that of the gesture's first event, while the event time is now.
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** A drag from fromX to toX and up, halfway down the page. */
	static void swipe(ReadView view, int fromX, int toX) {
		long t = SystemClock.uptimeMillis();
		int y = view.getHeight() / 2;
		touch(view, MotionEvent.ACTION_DOWN, t, fromX, y);
		touch(view, MotionEvent.ACTION_MOVE, t, (fromX + toX) / 2, y);
		touch(view, MotionEvent.ACTION_MOVE, t, toX, y);
		touch(view, MotionEvent.ACTION_UP, t, toX, y);
	}

	static void next(ReadActivity a) {
		// Dragging right to left, from 150 to 30, turns forward; the wait lets the new page be
		// drawn into slot 2.
		swipe(a.readView, 150, 30);
		StandIn.waitFor(() -> PageBitmapSlot.getSlot(2).state == 1);
	}

	static void previous(ReadActivity a) {
		// Dragging left to right turns back.
		swipe(a.readView, 30, 150);
		StandIn.waitFor(() -> PageBitmapSlot.getSlot(2).state == 1);
	}

	static List<PageUnit> pages(int html) {
		// Pages of the chapter at index html in the loaded book.
		return BookDataManager.getInstance().getChapters().get(html).getPages(RuntimeEnvironment.getApplication());
	}

	@Test
	public void readBookTurnsAcrossChaptersAndReturnsToPosition() throws Exception {
		BookZipTest.unpack(AppConfig.getPurchasedPath(), "1001", true);
		ReadActivity a = open("1001", true);
		assertEquals(0, ReadView.getHtmlIndex());
		assertEquals(0, ReadView.getPageIndex());
		assertEquals("第一章 自然人", a.chapterNameView.getText().toString());
		// The label reads page number over the chapter's page count, 1/count on the first page.
		int count = pages(0).size();
		assertEquals("1/" + count, a.pageIndexView.getText().toString());
		for (int i = 1; i < count; i++) {
			next(a);
			assertEquals(i, ReadView.getPageIndex());
		}
		// Past the last page of chapter 0 the reader enters chapter 1 at page 0; turning back
		// lands on chapter 0's last page.
		next(a);
		assertEquals(1, ReadView.getHtmlIndex());
		assertEquals(0, ReadView.getPageIndex());
		assertEquals("第二章 民事法律行为", a.chapterNameView.getText().toString());
		previous(a);
		assertEquals(0, ReadView.getHtmlIndex());
		assertEquals(count - 1, ReadView.getPageIndex());
		next(a);
		next(a);
		assertEquals(1, ReadView.getHtmlIndex());
		assertEquals(1, ReadView.getPageIndex());

		// Destroying and reopening restores chapter 1, page 1.
		controller.pause().stop().destroy();
		open("1001", true);
		assertEquals(1, ReadView.getHtmlIndex());
		assertEquals(1, ReadView.getPageIndex());
	}

	@Test
	public void trialBookFetchesItsDirectoryAndStopsAtTheBuyPrompt() throws Exception {
		StandIn.server();
		File dir = BookZipTest.unpack(AppConfig.getTrialPath(), "1001", false);
		// With the local list.xml gone, the reader still ends up with three chapters, fetched with
		// StandIn.server() in place.
		assertTrue(new File(dir, "list.xml").delete());
		ReadActivity a = open("1001", false);
		assertEquals(3, BookDataManager.getInstance().getChapters().size());
		// Turns to the last page of chapter 1, the last free one.
		while (ReadView.getHtmlIndex() < 1 || ReadView.getPageIndex() < pages(1).size() - 1) {
			next(a);
		}
		// Drains activities already started, so the next read gets only the one the final swipe
		// starts.
		shadowOf(a).getNextStartedActivity();
		swipe(a.readView, 150, 30);
		Intent buy = shadowOf(a).getNextStartedActivity();
		assertEquals(ReadBuyActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("1001", buy.getStringExtra("bookid"));
		// The position stays on the last free page.
		assertEquals(1, ReadView.getHtmlIndex());
		assertEquals(pages(1).size() - 1, ReadView.getPageIndex());
	}

	@Test
	@Config(qualifiers = "w200dp-h240dp")
	public void pageInsideALongParagraphIsRestored() throws Exception {
		BookZipTest.unpack(AppConfig.getPurchasedPath(), "1001", true);
		ReadActivity a = open("1001", true);
		// The 200 by 240 dp screen set by @Config makes paragraphs span pages.
		List<PageUnit> pages = pages(0);
		int p = 1;
		// Finds a page p that starts inside a block (offset above 0) and whose next page continues
		// the same block, so p lies inside a long paragraph.
		while (!(pages.get(p).startOffset > 0 && pages.get(p + 1).startBlock == pages.get(p).startBlock)) {
			p++;
		}
		for (int i = 0; i < p; i++) {
			next(a);
		}
		controller.pause().stop().destroy();
		// Reopening restores page p from a place that falls inside a block.
		open("1001", true);
		assertEquals(0, ReadView.getHtmlIndex());
		assertEquals(p, ReadView.getPageIndex());
	}

	static void tap(ReadView view, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Down and up at one point, with no idling between.
		touch(view, MotionEvent.ACTION_DOWN, t, x, y);
		touch(view, MotionEvent.ACTION_UP, t, x, y);
	}

	/** A tap below the text opens the menus. */
	static void menus(ReadActivity a) {
		// Twenty pixels above the view's bottom edge.
		tap(a.readView, a.readView.getWidth() / 2, a.readView.getHeight() - 20);
	}

	/** A long press at x = 60 on the first text line from y down; returns the y used. */
	static int select(ReadActivity a, int y) {
		// Tries every 5 pixels from y down; idling one second between down and up lets the long
		// press fire. Fails with an AssertionError if no y selects text.
		for (; y < a.readView.getHeight(); y += 5) {
			long t = SystemClock.uptimeMillis();
			touch(a.readView, MotionEvent.ACTION_DOWN, t, 60, y);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			touch(a.readView, MotionEvent.ACTION_UP, t, 60, y);
			if (SelectionHandleManager.getInstance().hasSelection()) {
				return y;
			}
		}
		throw new AssertionError("no text below");
	}

	static void click(ReadActivity a, int id) {
		a.rootView.findViewById(id).performClick();
	}

	static MarkRecord mark(int type) {
		// First mark of the given type for the current user in book 1001, or null.
		for (MarkRecord m : new BookLoader().getMarks(PageExtra.getUserId(), "1001", 0)) {
			if (m.type == type) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void markTextWithHighlightWaveLineNoteAndAsk() throws Exception {
		final FaqApi api = StandIn.server().area(FaqApi.class);
		BookZipTest.unpack(AppConfig.getPurchasedPath(), "1001", true);
		ReadActivity a = open("1001", true);
		SelectionHandleManager selection = SelectionHandleManager.getInstance();
		// Then drags the end handle: the press starts 5 pixels below endY at endX, and the target
		// adds the handle drawable's height to 40 pixels; the selection's end must move down.
		select(a, 60);
		int y1 = selection.startY + 5;
		int endY = selection.endY;
		int handle = a.getResources().getDrawable(R.drawable.btn_read_mark_top).getIntrinsicHeight();
		long t = SystemClock.uptimeMillis();
		touch(a.readView, MotionEvent.ACTION_DOWN, t, selection.endX, endY + 5);
		touch(a.readView, MotionEvent.ACTION_MOVE, t, 200, endY + 40 + handle);
		touch(a.readView, MotionEvent.ACTION_UP, t, 200, endY + 40 + handle);
		assertTrue(selection.endY > endY);
		// Highlight stores a mark and clears the selection, and the highlight is found again on
		// the selected text.
		click(a, R.id.high_btn);
		MarkRecord high = mark(MarkRecord.TYPE_HIGHLIGHT);
		assertTrue(high.selectedText.length() > 1);
		assertFalse(selection.hasSelection());
		assertTrue(selection.findElementsAt(a, 61, y1).containsKey(MarkRecord.TYPE_HIGHLIGHT));
		// with the selection gone, a drag turns the page again
		next(a);
		assertEquals(1, ReadView.getPageIndex());
		previous(a);

		// Selecting 40 pixels below the last selection picks later text for the wave line.
		int y2 = select(a, selection.endY + 40);
		click(a, R.id.line_btn);
		assertTrue(mark(MarkRecord.TYPE_WAVE) != null);

		select(a, y2 + 40);
		int y3 = selection.startY + 5;
		// The quote is taken while the selection still exists, before the note button is clicked.
		String quote = SelectionHandleManager.getInstance().createMark("", 4).selectedText;
		click(a, R.id.note_btn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.read_note_edit)).setText("成年人的年龄");
		// Saving stores a TYPE_NOTE mark with that quote and the note text, found through the mark
		// id followed by a semicolon. Tapping the noted text then shows the note popup.
		dialog.findViewById(R.id.read_note_save).performClick();
		MarkRecord note = mark(MarkRecord.TYPE_NOTE);
		assertEquals(quote, note.selectedText);
		assertEquals("成年人的年龄", new BookLoader().getNotes(note.id + ";").get(0).getContent());
		tap(a.readView, 61, y3);
		assertTrue(a.notePopupMenu.isShowing());

		// A user id is set before asking; the size of the FAQ area marks where the new row lands.
		PageExtra.setUserId("u1001");
		final int before = api.faqs.size();
		select(a, y3 + 40);
		int y4 = selection.startY + 5;
		String asked = selection.createMark("", MarkRecord.TYPE_FAQ).selectedText;
		click(a, R.id.ask_btn);
		assertEquals(asked, ((TextView) a.askView.findViewById(R.id.content_inbook)).getText().toString());
		((EditText) a.askView.findViewById(R.id.content_ask)).setText("未成年人何时视为完全民事行为能力人？");
		a.askView.findViewById(R.id.send_ask).performClick();
		// Waits for the new server row and for the reader's isSending to clear.
		StandIn.waitFor(() -> api.faqs.size() == before + 1 && !a.isSending);
		assertEquals(asked, api.faqs.get(before).get("quoteContent"));
		// Tapping the asked text starts a screen for result carrying the Faq whose id matches the
		// new row.
		tap(a.readView, 61, y4);
		Faq faq = (Faq) shadowOf(a).getNextStartedActivityForResult().intent.getSerializableExtra("faq");
		assertEquals(api.faqs.get(before).get("faqID"), faq.getFaqId());
	}

	@Test
	@Config(qualifiers = "w200dp-h240dp")
	public void bookmarkThePageFromTheMenuAndRemoveIt() throws Exception {
		BookZipTest.unpack(AppConfig.getPurchasedPath(), "1001", true);
		ReadActivity a = open("1001", true);
		// the last page of the first chapter starts with its exercise, the chapter's last block
		while (ReadView.getPageIndex() < pages(0).size() - 1) {
			next(a);
		}
		// Opens the menus, then toggles the page bookmark on and off from the top menu.
		menus(a);
		assertTrue(a.isBottomMenuVisible());
		View button = a.topMenuView.getView().findViewById(R.id.read_top_bookmark);
		button.performClick();
		assertTrue(button.isSelected());
		List<Bookmark> marks = new BookLoader().getBookmarks(PageExtra.getUserId(), "1001");
		assertEquals(1, marks.size());
		// The position is chapter 1, a dot, the 1-based block the page starts with, and offset 0;
		// a page starting at block 6 gives 1.7:0.
		assertEquals("1." + (pages(0).get(pages(0).size() - 1).startBlock + 1) + ":0", marks.get(0).getPosition());
		button.performClick();
		assertFalse(button.isSelected());
		assertEquals(0, new BookLoader().getBookmarks(PageExtra.getUserId(), "1001").size());
	}

	@Test
	public void readerSettingsChangeThePageAndAreKept() throws Exception {
		BookZipTest.unpack(AppConfig.getPurchasedPath(), "1001", true);
		ReadActivity a = open("1001", true);
		// Samples a corner pixel of the page drawn in slot 2 as the background colour.
		int paper = PageBitmapSlot.getSlot(2).bitmap.getPixel(2, 2);
		menus(a);
		click(a, R.id.read_menu_settings);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ViewGroup) popup.findViewById(R.id.read_set_backgrounds)).getChildAt(2).performClick();
		int green = PageBitmapSlot.getSlot(2).bitmap.getPixel(2, 2);
		assertFalse(green == paper);
		// Night mode drops the pixel's green channel under 0x30.
		popup.findViewById(R.id.read_set_night).performClick();
		assertTrue(Color.green(PageBitmapSlot.getSlot(2).bitmap.getPixel(2, 2)) < 0x30);
		popup.findViewById(R.id.read_set_brightness_system).performClick();
		// The system brightness button sets the window to 128/255.
		assertEquals(128 / 255f, a.getWindow().getAttributes().screenBrightness, 0.001f);
		popup.findViewById(R.id.read_set_anim_slide).performClick();
		// a slide turn moves in steps: the page changes once they have run
		swipe(a.readView, 150, 30);
		assertEquals(0, ReadView.getPageIndex());
		StandIn.waitFor(() -> ReadView.getPageIndex() == 1);

		// After reopening, night mode, brightness, background index 2 and the slide turn are all
		// kept; the back swipe again changes the page index only after the steps run.
		controller.pause().stop().destroy();
		a = open("1001", true);
		assertTrue(Color.green(PageBitmapSlot.getSlot(2).bitmap.getPixel(2, 2)) < 0x30);
		assertEquals(128 / 255f, a.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(2, ReadPreference.getInstance().getBackgroundIndex());
		swipe(a.readView, 30, 150);
		assertEquals(1, ReadView.getPageIndex());
		StandIn.waitFor(() -> ReadView.getPageIndex() == 0);
	}

	@Test
	public void jumpsFromSearchSubScreenAndFaqLandOnTheirPages() throws Exception {
		BookZipTest.unpack(AppConfig.getPurchasedPath(), "1001", true);
		ReadActivity a = open("1001", true);
		List<PageUnit> second = pages(1);
		PageUnit last = second.get(second.size() - 1);
		// pid names chapter 2's block, 1-based, that starts its last page; an offset one past that
		// page's start stays on that page.
		String pid = "2." + (last.startBlock + 1);
		int offset = last.startOffset + 1;

		// A search jump by new intent: pageIndex carries the chapter index 1, along with offset
		// and pid.
		controller.newIntent(new Intent(a, ReadActivity.class).putExtra("from", "search").putExtra("pageIndex", 1)
				.putExtra("offset", offset).putExtra("pid", pid));
		assertEquals(1, ReadView.getHtmlIndex());
		assertEquals(second.size() - 1, ReadView.getPageIndex());

		menus(a);
		click(a, R.id.read_menu_bookmarks);
		// The bookmarks screen's result, with the same extras, jumps to page 1 of chapter 0.
		Intent bookmarks = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(bookmarks, Activity.RESULT_OK, new Intent().putExtra("pageIndex", 0)
				.putExtra("offset", pages(0).get(1).startOffset).putExtra("pid", "1." + (pages(0).get(1).startBlock + 1)));
		StandIn.waitFor(() -> ReadView.getHtmlIndex() == 0 && ReadView.getPageIndex() == 1 && loaded(a));
		controller.pause().stop().destroy();

		// A question record under oid o-1 stores the same place. The faq start carries only the
		// oid and the book name, and the reader takes book 1001 and the page from the record.
		QuestionRecord r = new QuestionRecord();
		r.oid = "o-1";
		r.bookId = "1001";
		r.htmlIndex = 1;
		r.offset = offset;
		r.pid = pid;
		new ReadRecordDao().saveQuestionRecord(PageExtra.getUserId(), r);
		start(new Intent(a, ReadActivity.class).putExtra("from", "faq").putExtra("oid", "o-1").putExtra("bookName", "民法精要"));
		assertEquals("1001", ReadActivity.bookId);
		assertEquals(1, ReadView.getHtmlIndex());
		assertEquals(second.size() - 1, ReadView.getPageIndex());
	}
}
