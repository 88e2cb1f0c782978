/*
 * Robolectric tests with native graphics cover BookDetailsActivity: the detail fields and catalog,
 * trial reading against full reading of a bought book, the cart and similar-book buttons, and two
 * failure paths. Before each test, the setup points external storage at the reader's fixed book
 * folders, empties them, logs out, and clears both the cart and the shelf. Each test therefore
 * starts from no files and no saved state. The open helper launches the screen with a book from
 * listBook and waits until the detail has loaded. openReader builds ReadActivity from the recorded
 * intent and waits until the reader shows its first pages.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.StandIn;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.read.core.PageBitmapSlot;
import com.obdera.chinalawedu.ebook.read.data.BookDataManager;
import com.obdera.chinalawedu.ebook.read.data.BookZipTest;
import com.obdera.chinalawedu.ebook.read.data.CatalogItem;
import com.obdera.chinalawedu.ebook.read.ui.ReadActivity;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.chinalawedu.ebook.shopping.service.OrderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Paths;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookDetailsTest {

	private Application app;

	@Before
	public void loggedOutWithEmptyCartAndShelf() {
		app = RuntimeEnvironment.getApplication();
		// the reader fixes its book folders when its class loads: keep storage where they point
		String root = ReadActivity.sdBookRootPath;
		// The storage root is sdBookRootPath with "/" plus the purchased path cut off its end. For
		// example, "/storage/ebook/bought" (21 chars) less "ebook/bought" (12) and one separator
		// keeps the first 8 chars, "/storage".
		ShadowEnvironment.setExternalStorageDirectory(
				Paths.get(root.substring(0, root.length() - AppConfig.getPurchasedPath().length() - 1)));
		// Storage is reported as mounted so the screen and reader can use the book folders.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Both the bought and trial folders are emptied, so file-existence checks only see what
		// the test itself caused.
		delete(new File(ReadActivity.sdBookRootPath));
		delete(new File(ReadActivity.sdBookRootPathCache));
		// An empty user id with auto-login off is the logged-out state that the trial and cart
		// tests rely on.
		PageExtra.setUserId("");
		PageExtra.setAutoLogin(false);
		OrderManager cart = new OrderManager(app);
		cart.clearCart();
		cart.close();
		new ShelfBookChecker(app).deleteBooks();
	}

	@Test
	public void detailsShowPricesRatingTwoCommentsSimilarBookAndCatalogWithFreeChapters() {
		StandIn.server();
		BookDetailsActivity screen = open("1001");
		// The catalog adapter is set only after the catalog has been fetched, so the catalog
		// checks below wait on it.
		StandIn.waitFor(() -> screen.catalogList.getExpandableListAdapter() != null);

		assertEquals("民法精要", text(screen, R.id.tv_bookName));
		assertEquals("￥36.00", text(screen, R.id.tv_price));
		assertEquals("原价：￥48.00", text(screen, R.id.original_price));
		assertEquals("好评度：66%(3)", text(screen, R.id.comment_count));
		assertNotNull(((ImageView) screen.findViewById(R.id.iv_bookIcn)).getDrawable());
		// three comments: the first two are shown
		assertEquals(View.VISIBLE, screen.findViewById(R.id.comment1_rl).getVisibility());
		assertEquals("小林 发表了评论", text(screen, R.id.user0_name));
		assertEquals("讲解细致，案例贴近真题。", text(screen, R.id.user1_comment));
		assertEquals("刑法精要", text(screen, R.id.alike_book0_name));
		// Only one similar book comes back, so the second similar-book slot stays hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.alike1_ll).getVisibility());
		assertTrue(text(screen, R.id.book_detail_desc).startsWith("按民法典编排"));

		// The catalog button reveals the expandable catalog list.
		screen.findViewById(R.id.book_catl).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.expandlistview_fl).getVisibility());
		ExpandableListAdapter catalog = screen.catalogList.getExpandableListAdapter();
		assertEquals(5, catalog.getGroupCount());
		String[] names = { "第一编 总则", "第一章 自然人", "第二章 民事法律行为", "第二编 物权", "第三章 所有权" };
		boolean[] free = { false, true, true, false, false };
		for (int i = 0; i < names.length; i++) {
			CatalogItem item = (CatalogItem) catalog.getGroup(i);
			assertEquals(names[i], item.getName());
			// Each chapter's name is passed as the failure message, so a wrong readable flag names
			// its chapter; only the two chapters are free, and neither part heading is.
			assertEquals(names[i], free[i], item.isReadable());
		}
		// The fetched catalog is also written as list.xml under the book id in the trial cache
		// folder.
		assertTrue(new File(ReadActivity.sdBookRootPathCache, "1001/list.xml").exists());
	}

	@Test
	public void tryReadingOpensTheReaderOnTheFreeChapters() {
		StandIn.server();
		BookDetailsActivity screen = open("1001");
		// The Read button stays hidden until the book is bought, leaving only the trial button.
		assertEquals(View.GONE, screen.findViewById(R.id.bt_Read).getVisibility());
		screen.findViewById(R.id.bt_tryRead).performClick();
		Intent read = shadowOf(screen).getNextStartedActivity();
		// The default of true means this passes only if the intent explicitly carries isBuy false.
		assertFalse(read.getBooleanExtra("isBuy", true));
		// the free part is fetched into the trial folder, and the book goes on the shelf as not bought
		File htm = new File(ReadActivity.sdBookRootPathCache, "1001/htm");
		// The wait covers both side effects of the trial click, because the file and the shelf
		// entry may appear in either order.
		StandIn.waitFor(() -> new File(htm, "2.htm").exists() && new ShelfBookChecker(app).getBookById("1001") != null);
		// Chapter 3 is not free, so its page must not be fetched into the trial folder.
		assertFalse(new File(htm, "3.htm").exists());
		assertEquals(0, new ShelfBookChecker(app).getBookById("1001").getIsBuy());

		Activity reader = openReader(read);
		assertEquals("第一章 自然人", text(reader, R.id.chapter_name));
		assertEquals(3, BookDataManager.getInstance().getChapters().size());
		// The trial reader knows all three chapters but gets no pages for the third, which is not
		// free.
		assertTrue(BookDataManager.getInstance().getChapters().get(2).getPages(reader).isEmpty());
	}

	@Test
	public void readingABoughtBookOpensItWhole() throws Exception {
		StandIn.server();
		// Logging in as "u1001" makes the shelf save below land under the same user the screen
		// reads.
		PageExtra.setUserId("u1001");
		PageExtra.setAutoLogin(true);
		// as the shelf sync and the download service leave a bought book
		ShelfBook shelfBook = listBook("1001");
		shelfBook.setIsBuy(1);
		new ShelfBookChecker(app).saveBooks("u1001", Collections.singletonList(shelfBook));
		// Book 1001's files are placed under the purchased path rather than the trial cache, so
		// the reader can open the whole book.
		BookZipTest.unpack(AppConfig.getPurchasedPath(), "1001", true);

		BookDetailsActivity screen = open("1001");
		assertEquals(View.GONE, screen.findViewById(R.id.bt_tryRead).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bt_purchased).getVisibility());
		screen.findViewById(R.id.bt_Read).performClick();
		Intent read = shadowOf(screen).getNextStartedActivity();
		// The default of false means this passes only if the intent explicitly carries isBuy true.
		assertTrue(read.getBooleanExtra("isBuy", false));

		Activity reader = openReader(read);
		assertEquals("第一章 自然人", text(reader, R.id.chapter_name));
		// Unlike the trial, the third chapter has pages once the book is bought.
		assertFalse(BookDataManager.getInstance().getChapters().get(2).getPages(reader).isEmpty());
	}

	@Test
	public void addToCartOnceOpensTheCartAndASimilarBookOpensItsDetails() {
		StandIn.server();
		BookDetailsActivity screen = open("1001");
		screen.findViewById(R.id.bt_putShoppingCar).performClick();
		// getBookIds returns the cart's ids as one string, here just "1001".
		assertEquals("1001", new OrderManager(app).getBookIds());
		assertEquals(View.GONE, screen.findViewById(R.id.bt_putShoppingCar).getVisibility());
		// A second add through the already-in-cart button only shows a tip and leaves the count at
		// 1.
		screen.findViewById(R.id.bt_alreadyInCar).performClick();
		assertEquals("本书已在购物车中", StandIn.lastTip());
		assertEquals("1", text(screen, R.id.shopping_cart_book_count));

		screen.findViewById(R.id.shopping_cart_rl).performClick();
		assertEquals(HasSelectedActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// A similar book opens its own details and finishes the current screen.
		screen.findViewById(R.id.alike0_ll).performClick();
		Intent similar = shadowOf(screen).getNextStartedActivity();
		assertTrue(screen.isFinishing());
		// The new screen is built from the recorded intent, and its own similar book is the first
		// one, "1001".
		BookDetailsActivity other = Robolectric.buildActivity(BookDetailsActivity.class, similar).setup().get();
		StandIn.waitFor(() -> other.book != null);
		assertEquals("刑法精要", text(other, R.id.tv_bookName));
		assertEquals("民法精要", text(other, R.id.alike_book0_name));
	}

	@Test
	public void openedWithoutABookItCloses() {
		// Only create() runs, because the screen finishes there when the intent has no "book"
		// extra.
		BookDetailsActivity screen = Robolectric.buildActivity(BookDetailsActivity.class, new Intent()).create().get();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void detailTheShopRefusesEndsTheSpinnerWithATip() {
		StandIn.server();
		// Id 9999 gets the second book's name and class from listBook; the wait below ends once
		// the spinner hides, after which the network tip is checked.
		Intent intent = new Intent(app, BookDetailsActivity.class).putExtra("book", listBook("9999"));
		BookDetailsActivity screen = Robolectric.buildActivity(BookDetailsActivity.class, intent).setup().get();
		StandIn.waitFor(() -> screen.findViewById(R.id.ll_progress_all).getVisibility() == View.GONE);
		assertEquals("网络连接异常，请稍后再试", StandIn.lastTip());
	}

	/** A book as the shop's book list gives it. */
	private static ShelfBook listBook(String id) {
		ShelfBook book = new ShelfBook();
		book.setBookId(id);
		book.setProductId(id);
		// Any id other than "1001" gets the second book's name and class "102".
		book.setBookName("1001".equals(id) ? "民法精要" : "刑法精要");
		book.setClassId("1001".equals(id) ? "101" : "102");
		book.setCoverUrl("");
		book.setReadable("1");
		return book;
	}

	/** Opened as the book list opens it; waits for the detail. */
	private BookDetailsActivity open(String id) {
		// The target is set by class name, as the book list opens it, instead of by class object.
		Intent intent = new Intent().setClassName(app, "com.obdera.chinalawedu.ebook.shopping.ui.BookDetailsActivity")
				.putExtra("book", listBook(id));
		BookDetailsActivity screen = Robolectric.buildActivity(BookDetailsActivity.class, intent).setup().get();
		// The wait needs both the loaded book and the hidden spinner, because fields are filled
		// before the spinner goes away.
		StandIn.waitFor(() -> screen.book != null && screen.findViewById(R.id.ll_progress_all).getVisibility() == View.GONE);
		return screen;
	}

	private static Activity openReader(Intent intent) {
		assertEquals(ReadActivity.class.getName(), intent.getComponent().getClassName());
		ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
		// The reader is treated as ready once slot 2's state is 1 and its progress view is hidden.
		StandIn.waitFor(() -> PageBitmapSlot.getSlot(2).state == 1
				&& reader.findViewById(R.id.read_progress).getVisibility() == View.GONE);
		return reader;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Deletion is depth-first, so directories are emptied before they are removed. listFiles
	 * returns null for a plain file or a missing path, which skips the loop. Failed deletes are
	 * ignored, so a missing folder is not an error.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}
}
