/*
 * Drives OrderActivity under Robolectric for a logged-in user who has one book in the cart: 1002,
 * priced 45.00 with a 60.00 list price. It checks the quote shown, each payment button, and what a
 * payment leaves behind. Each test opens the screen through open(), which waits for the quote. It
 * then clicks payment buttons and waits on TipDialog or on a started activity. Last, it reads the
 * OrderApi and ShopApi areas of the StandIn server, along with the local cart and shelf. The payer
 * answers are set through static calls, so the @Before and @After methods reset that state around
 * every test.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.StandIn;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.shelf.download.BookDownloadService;
import com.obdera.chinalawedu.ebook.shelf.download.DownloadCommand;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.chinalawedu.ebook.shopping.service.OrderManager;
import com.obdera.chinalawedu.ebook.shopping.util.CartHelper;
import com.obdera.chinalawedu.ebook.view.dialog.TipDialog;
import com.obdera.pay.AlipayPayer;
import com.obdera.pay.BookCardPayer;
import com.obdera.pay.WeixinPayer;
import com.obdera.standin.OrderApi;
import com.obdera.standin.ShopApi;
import com.obdera.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

	private Application app;
	private StandInServer server;
	private String uid;

	@Before
	public void loggedInWithABookInTheCart() {
		app = RuntimeEnvironment.getApplication();
		server = StandIn.server();
		// Each test gets a fresh id, so purchases, coins and shelf rows recorded under another
		// test's id cannot satisfy this test's checks.
		uid = "u" + System.nanoTime();
		PageExtra.setUserId(uid);
		PageExtra.setUserName("reader");
		PageExtra.setAutoLogin(true);
		AppSettings.getInstance().setClassIds("102");
		CartHelper.addToCart(app, "1002", "刑法精要", "45.00", "60.00", "");
		// Clears the current download so the paid-order test sees only the book its own payment
		// queued.
		DownloadCommand.clear();
	}

	/**
	 * Tests set the payer answers statically, so all three are turned back to unpaid to keep one
	 * test's answer out of the next.
	 */
	@After
	public void payersUnpaid() {
		AlipayPayer.setAnswerPaid(false);
		WeixinPayer.setAnswerPaid(false);
		BookCardPayer.setAnswerPaid(false);
	}

	@Test
	public void orderShowsItsQuoteAndEveryPayerAnswersUnpaid() {
		OrderActivity screen = open();
		assertEquals("￥ 45.00", text(screen, R.id.totalMoneyTX));
		// 15.00 is the cart entry's 60.00 list price minus its 45.00 price.
		assertEquals("￥ 15.00", text(screen, R.id.reserveMoneyTX));
		assertEquals("￥ 45.00", text(screen, R.id.orderMoneyTX));
		assertEquals("支付金额：", text(screen, R.id.order_money_text));
		// No coins were given to this fresh uid, so the coin button stays hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.wangxiao_pay).getVisibility());

		screen.findViewById(R.id.zhifubao_pay).performClick();
		waitForDialog("支付宝支付失败");
		// a payment screen's "success" is checked with the shop: the order is not paid
		screen.onActivityResult(0, 0, new Intent().putExtra("pay_result", "success"));
		// waitForDialog dismissed the earlier dialog, so this wait only matches a newly shown one.
		waitForDialog("支付宝支付失败");
		screen.findViewById(R.id.weixin_pay).performClick();
		waitForDialog("微信支付失败");
		screen.findViewById(R.id.bookcard_pay).performClick();
		// The book-card payer also answers unpaid, and the screen reports this as a data-loading
		// error.
		waitForDialog("数据加载错误");

		// After three unpaid attempts nothing has changed: the order is unpaid, the book is
		// neither bought nor shelved, and it is still in the cart.
		assertFalse(server.area(OrderApi.class).isPaid(text(screen, R.id.orderNumTX)));
		assertFalse(server.area(ShopApi.class).bought(uid).contains("1002"));
		assertTrue(new OrderManager(app).isInCart("1002"));
		assertFalse(new ShelfBookChecker(app).isBookPurchased(uid, "1002"));
	}

	@Test
	public void paidOrderPutsItsBookOnTheShelfAndDownloadsIt() {
		WeixinPayer.setAnswerPaid(true);
		OrderActivity screen = open();
		String orderId = text(screen, R.id.orderNumTX);
		screen.findViewById(R.id.weixin_pay).performClick();
		// Payment completes asynchronously, so the test waits until a next activity is queued
		// before reading it.
		StandIn.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

		assertEquals(BookVerifyActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertFalse(screen.progressDialog.isShowing());
		assertTrue(server.area(OrderApi.class).isPaid(orderId));
		assertTrue(server.area(ShopApi.class).bought(uid).contains("1002"));
		assertFalse(new OrderManager(app).isInCart("1002"));
		ShelfBook book = new ShelfBookChecker(app).getBookById("1002");
		assertTrue(new ShelfBookChecker(app).isBookPurchased(uid, "1002"));
		assertTrue(book.getEbookInfo().getUrl().endsWith("/download/book/1002.zip?bought=1"));
		assertEquals("1002", DownloadCommand.getCurrentBook().getBookId());
		// The download is started as BookDownloadService on the application, not on the screen.
		assertEquals(BookDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void coinsCoveringTheOrderAreSpentWithTheCoinButton() {
		// 100 coins exceed the 45.00 order, so the screen offers the coin button, hides
		// orderLayout and shows 0.00 left to pay.
		server.area(OrderApi.class).coins.put(uid, new BigDecimal("100"));
		OrderActivity screen = open();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.wangxiao_pay).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.orderLayout).getVisibility());
		// availTX shows the 45.00 the coins will cover, not the full balance of 100.
		assertEquals("￥ 45.00", text(screen, R.id.availTX));
		assertEquals("￥ 0.00", text(screen, R.id.orderMoneyTX));

		BookCardPayer.setAnswerPaid(true);
		screen.findViewById(R.id.wangxiao_pay).performClick();
		StandIn.waitFor(() -> server.area(ShopApi.class).bought(uid).contains("1002"));
		// 100 − 45.00 leaves 55.00 on the server.
		assertEquals(new BigDecimal("55.00"), server.area(OrderApi.class).coins.get(uid));
	}

	/** As the cart and the login screen start it. */
	private OrderActivity open() {
		// selectBooks carries the chosen book ids; here it is the single id 1002.
		Intent intent = new Intent(app, OrderActivity.class).putExtra("selectBooks", "1002");
		OrderActivity screen = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
		// The screen counts as ready once an order number is filled in and order_scroll is
		// visible; tests read both before clicking.
		StandIn.waitFor(() -> text(screen, R.id.orderNumTX).length() > 0
				&& screen.findViewById(R.id.order_scroll).getVisibility() == View.VISIBLE);
		return screen;
	}

	private static void waitForDialog(String message) {
		StandIn.waitFor(() -> TipDialog.instance != null && TipDialog.instance.isShowing()
				&& message.equals(((TextView) TipDialog.instance.findViewById(R.id.tip_message)).getText().toString()));
		// Dismissing means a later wait for the same message can only match a newly shown dialog.
		TipDialog.instance.dismiss();
	}

	private static String text(OrderActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
