/*
 * Robolectric tests drive MainActivity through three flows: the purchased-books page, the sliding
 * menu with back-key handling, and teardown when the system destroys the screen. The first test
 * sets the user id and clears DownloadCommand before building the activity, so the download
 * assertions see only its own click. It then saves a bought book through ShelfBookChecker and
 * reloads the page. The helpers feed raw touch and key events straight into the activity, and
 * boughtBook builds the one book every shelf check expects.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.StandIn;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.jpush.JPushHistoryContentProvider;
import com.obdera.chinalawedu.ebook.shelf.download.BookDownloadService;
import com.obdera.chinalawedu.ebook.shelf.download.DownloadCommand;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.chinalawedu.ebook.shopping.entity.EbookInfo;
import com.obdera.chinalawedu.ebook.view.dialog.TipDialog;
import com.obdera.frame.activity.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void purchasedPageListsBoughtBooksToDownloadOrTakeOffTheShelf() {
		// The user id matches the key later passed to saveBooks and getBooks, so the page and the
		// test read the same shelf.
		PageExtra.setUserId("1001");
		// Clearing first ensures the getCurrentBook check at the end reflects this test's download
		// click and nothing left from an earlier test.
		DownloadCommand.clear();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Page index 4 is expected to show the tip for having no purchased books, because nothing
		// is saved for this user yet.
		main.onNavigate(4);
		StandIn.waitFor(() -> "您还没有已购的图书".equals(StandIn.lastTip()));

		ShelfBookChecker shelf = new ShelfBookChecker(app);
		shelf.saveBooks("1001", Collections.singletonList(boughtBook()));
		// Reloading is needed after the save; without it the adapter would still hold the empty
		// result and the count check would fail.
		main.purchasedFragment.loadData();
		ListView list = (ListView) main.findViewById(R.id.lv_already_buy_books);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("民法精要", ((TextView) row.findViewById(R.id.bought_name)).getText().toString());

		// Removing takes the book off the shelf while it stays in the bought list, so the row is
		// rebuilt below to see the re-bound buttons.
		row.findViewById(R.id.bought_remove).performClick();
		assertTrue(shelf.getBooks("1001").isEmpty());
		row = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.bought_remove).getVisibility());
		// Download puts the book back on the shelf, makes it the current download and starts
		// BookDownloadService, which the next three asserts check in turn.
		row.findViewById(R.id.bought_download).performClick();
		assertEquals(1, shelf.getBooks("1001").size());
		assertEquals("1001", DownloadCommand.getCurrentBook().getBookId());
		// getNextStartedService returns the intent Robolectric recorded for the service start.
		assertEquals(BookDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void menuSlidesOutAndBackAndBackAsksBeforeLeaving() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View menu = main.findViewById(R.id.menu_frame);
		View content = main.findViewById(R.id.rootview);
		assertFalse(menu.isShown());

		// a drag to the right anywhere on the page pulls the menu out
		swipe(main, 20, 60, 250);
		// The content is expected to slide right by its width less the menu offset; for example, a
		// width of 480 and an offset of 60 give 420.
		StandIn.waitFor(() -> content.getTranslationX() == content.getWidth()
				- main.getResources().getDimensionPixelSize(R.dimen.slidingmenu_offset));
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertTrue(menu.isShown());

		// With the menu open, the first back closes it instead of leaving the screen.
		back(main);
		StandIn.waitFor(() -> content.getTranslationX() == 0 && !menu.isShown());
		assertFalse(main.isFinishing());
		// With the menu closed, back shows a confirmation dialog, and its left button finishes the
		// activity.
		back(main);
		assertTrue(TipDialog.instance.isShowing());
		TipDialog.instance.findViewById(R.id.tip_button_left).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeDestroyedWithoutBackLeavesNothingBehind() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ShadowContentResolver resolver = shadowOf(app.getContentResolver());
		// Setup registers exactly one observer on the push-history URI; destroy must remove it.
		assertEquals(1, resolver.getContentObservers(JPushHistoryContentProvider.historyUri).size());
		// as the system reclaims it: destroyed, not finished
		controller.pause().stop().destroy();
		assertTrue(resolver.getContentObservers(JPushHistoryContentProvider.historyUri).isEmpty());
		// leaving the app finishes only the screens still open
		BaseApplication.getInstance().getActivityManager().clear();
		assertFalse(main.isFinishing());
	}

	/**
	 * The varargs are x positions at a fixed y of 200; each event shares one down time and is 20
	 * ms after the previous one. With xs {20, 60, 250}, this gives DOWN at 20, MOVE at 60 and MOVE
	 * at 250, then UP at 250.
	 */
	private static void swipe(MainActivity main, float... xs) {
		long t = SystemClock.uptimeMillis();
		// The loop runs one step past the last index so it can send UP, and Math.min repeats the
		// final x for it.
		for (int i = 0; i <= xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			main.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xs[Math.min(i, xs.length - 1)], 200, 0));
		}
	}

	/**
	 * Only ACTION_DOWN is sent, and it goes to onKeyDown directly rather than through key
	 * dispatch.
	 */
	private static void back(MainActivity main) {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * The book and its EbookInfo both use id "1001" and are marked bought with isBuy 1, which the
	 * purchased page lists and the download command later reports.
	 */
	private static ShelfBook boughtBook() {
		ShelfBook book = new ShelfBook();
		book.setBookId("1001");
		book.setBookName("民法精要");
		book.setIsBuy(1);
		EbookInfo info = new EbookInfo();
		info.setBookId("1001");
		info.setTitle("民法精要");
		info.setUrl("http://127.0.0.1/download/book/1001.zip?bought=1");
		book.setEbookInfo(info);
		return book;
	}
}
