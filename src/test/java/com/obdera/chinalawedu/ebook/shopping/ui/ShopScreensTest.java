/*
 * Drives the shop's other screens under Robolectric: the major tabs of BookListActivity, the cart
 * in HasSelectedActivity, the book-card and study-card checks, the buy prompt, and the card's book
 * choice. Each test starts logged out and logs in through PageExtra only where it needs to. Most
 * tests call StandIn.server() first and use StandIn.waitFor for results that arrive
 * asynchronously. Shelf and cart rows are written directly through ShelfBookChecker and
 * CartHelper. The helpers at the end build shelf books, fetch majors with a signed request, find a
 * tab's list fragment, and open the card result screen.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.StandIn;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.app.data.CategoryLoader;
import com.obdera.chinalawedu.ebook.app.entity.ClassInfo;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.request.ClassTypeRequest;
import com.obdera.chinalawedu.ebook.app.ui.ReadBuyActivity;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.chinalawedu.ebook.shopping.service.OrderManager;
import com.obdera.chinalawedu.ebook.shopping.util.CartHelper;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.SignUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.HttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShopScreensTest {

	/**
	 * The refusal text that both card tests expect on the result screen: the card number is
	 * invalid or already used.
	 */
	private static final String CARD_REFUSED = "该卡号无效或已被使用，请核对后再试";

	private Application app;

	@Before
	public void loggedOut() {
		app = RuntimeEnvironment.getApplication();
		PageExtra.setUserId("");
		PageExtra.setAutoLogin(false);
	}

	@Test
	public void shopShowsMajorsAsTabsWithTheirBooksAndKeepsTheChoice() {
		// The result is unused; the call is made for what it prepares, and
		// shopWithoutMajorsOpensEmpty leaves it out.
		StandIn.server();
		// Majors come from the same signed request fetchMajors builds, and are then saved locally,
		// where BookListActivity reads them.
		new CategoryLoader(app).saveClasses(fetchMajors());
		// Choosing 102 before opening makes the pager start on the second tab, index 1.
		AppSettings.getInstance().setCurrentClassId("102");
		BookListActivity shop = Robolectric.buildActivity(BookListActivity.class).setup().get();

		// The indicator's first child holds one view per major, in saved order.
		ViewGroup tabs = (ViewGroup) shop.tabIndicator.getChildAt(0);
		assertEquals(2, tabs.getChildCount());
		assertEquals("法律职业资格", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("法律硕士", ((TextView) tabs.getChildAt(1)).getText().toString());
		ViewPager pager = (ViewPager) shop.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		ListView second = bookList(shop, 1);
		StandIn.waitFor(() -> second.getAdapter().getCount() == 1);
		// getView builds a row detached from the list, so its name, price and cart button can be
		// read and clicked.
		View row = second.getAdapter().getView(0, null, second);
		assertEquals("刑法精要", ((TextView) row.findViewById(R.id.book_name)).getText().toString());
		assertEquals("￥45.00", ((TextView) row.findViewById(R.id.book_price)).getText().toString());
		row.findViewById(R.id.book_add_cart).performClick();
		assertTrue(new OrderManager(shop).isInCart("1002"));

		// Clicking a tab stores that tab's major, 101, as the current class.
		tabs.getChildAt(0).performClick();
		assertEquals("101", AppSettings.getInstance().getCurrentClassId());
		ListView first = bookList(shop, 0);
		StandIn.waitFor(() -> first.getAdapter().getCount() == 1);
		assertEquals("民法精要", ((ShelfBook) first.getAdapter().getItem(0)).getBookName());

		shop.findViewById(R.id.open_major_menu).performClick();
		// The major menu lives in a popup, so its grid is reached through the popup's content
		// view.
		GridView majors = (GridView) shop.majorPopup.getContentView().findViewById(R.id.major_menu);
		// Position 1 is the second major, 102, so the current class and the pager both move back
		// to it.
		majors.performItemClick(null, 1, 1);
		assertEquals("102", AppSettings.getInstance().getCurrentClassId());
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void hiddenTitleSlidesBackWhenAnotherMajorIsShown() {
		StandIn.server();
		new CategoryLoader(app).saveClasses(Arrays.asList(new ClassInfo("101", "法律职业资格"),
				new ClassInfo("102", "法律硕士")));
		BookListActivity shop = Robolectric.buildActivity(BookListActivity.class).setup().get();
		// The title is hidden first; the test only checks that showing another major sets an
		// animation on it.
		shop.titleViewLayout.setVisibility(View.GONE);
		((ViewGroup) shop.tabIndicator.getChildAt(0)).getChildAt(1).performClick();
		assertNotNull(shop.titleViewLayout.getAnimation());
	}

	@Test
	public void shopWithoutMajorsOpensEmpty() {
		BookListActivity shop = Robolectric.buildActivity(BookListActivity.class).setup().get();
		// With no saved majors and no StandIn.server() call, the pager adapter has no pages.
		assertEquals(0, ((ViewPager) shop.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void cartShowsQuotedPricesRemovesAndPaysThroughLogin() {
		StandIn.server();
		// Opened with an empty cart, the screen shows a tip saying the cart has no books yet and
		// closes itself.
		HasSelectedActivity empty = Robolectric.buildActivity(HasSelectedActivity.class).setup().get();
		assertEquals("购物车中还没有书", StandIn.lastTip());
		assertTrue(empty.isFinishing());

		CartHelper.addToCart(app, "1001", "民法精要", "36.00", "48.00", "");
		CartHelper.addToCart(app, "1002", "刑法精要", "45.00", "60.00", "");
		HasSelectedActivity cart = Robolectric.buildActivity(HasSelectedActivity.class).setup().get();
		ListView list = (ListView) cart.findViewById(R.id.selectlist);
		// The adapter is set only after loading, hence the null check inside the wait.
		StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// 81 = 36.00 + 45.00, and the total is shown without decimals.
		assertEquals("￥ 81", text(cart, R.id.booktotal));
		assertEquals("2", text(cart, R.id.hasNum));

		// Row 0 is 1001, which was added first, so deleting it leaves a total of 45 and one book.
		list.getAdapter().getView(0, null, list).findViewById(R.id.selected_delete).performClick();
		assertEquals("￥ 45", text(cart, R.id.booktotal));
		assertEquals("1", text(cart, R.id.hasNum));
		assertFalse(new OrderManager(cart).isInCart("1001"));

		// Still logged out, so paying opens the login screen and passes it the remaining id 1002;
		// class names are compared as strings.
		cart.findViewById(R.id.topay).performClick();
		Intent next = shadowOf(cart).getNextStartedActivity();
		assertEquals("com.obdera.chinalawedu.ebook.app.ui.LoginActivity", next.getComponent().getClassName());
		assertEquals("1002", next.getStringExtra("selectBooks"));
		// With auto login on, the same button opens OrderActivity directly.
		PageExtra.setAutoLogin(true);
		cart.findViewById(R.id.topay).performClick();
		assertEquals("com.obdera.chinalawedu.ebook.shopping.ui.OrderActivity",
				shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bookCardIsRefusedByServerAndTheResultShowsWhy() {
		StandIn.server();
		BookCardValidateActivity screen = Robolectric.buildActivity(BookCardValidateActivity.class).setup().get();
		EditText input = (EditText) screen.findViewById(R.id.et_input);
		input.setText("AB12CD34");
		screen.findViewById(R.id.btn_validate).performClick();
		// Logged out, the check stops at a tip asking the user to log in first.
		assertEquals("请先登录", StandIn.lastTip());

		PageExtra.setUserId("u1001");
		PageExtra.setAutoLogin(true);
		// Three characters are below the four-character minimum, so a tip appears and no screen is
		// started.
		input.setText("AB1");
		screen.findViewById(R.id.btn_validate).performClick();
		assertEquals("图书卡卡号不能少于4位", StandIn.lastTip());
		assertNull(shadowOf(screen).getNextStartedActivity());

		input.setText("AB12CD34");
		// A number of sufficient length reaches the server, and its refusal is shown on the result
		// screen.
		screen.findViewById(R.id.btn_validate).performClick();
		assertEquals(CARD_REFUSED, resultMessage(screen));
	}

	@Test
	public void cardForOneBookIsRefusedAndItsWaitDialogCloses() {
		StandIn.server();
		PageExtra.setUserId("u1001");
		PageExtra.setAutoLogin(true);
		// A card check tied to one book, passed as the serializable "book" extra.
		Intent intent = new Intent(app, BookCardValidateActivity.class).putExtra("book", book("1002", "刑法精要"));
		BookCardValidateActivity screen = Robolectric.buildActivity(BookCardValidateActivity.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.et_input)).setText("AB12CD34");
		screen.findViewById(R.id.btn_validate).performClick();
		assertEquals(CARD_REFUSED, resultMessage(screen));
		// The latest dialog is the wait dialog shown during the check, and it is closed once the
		// refusal arrives.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void studyCardRechargeIsRefused() {
		StandIn.server();
		PageExtra.setUserId("u1001");
		PageExtra.setAutoLogin(true);
		BookVerifyActivity screen = Robolectric.buildActivity(BookVerifyActivity.class).setup().get();
		screen.findViewById(R.id.certainbutton).performClick();
		// Empty input stops with a tip asking for the study card number.
		assertEquals("请输入学习卡卡号", StandIn.lastTip());
		((EditText) screen.findViewById(R.id.codetext)).setText("XK20160301");
		screen.findViewById(R.id.certainbutton).performClick();
		// The failure tip arrives asynchronously, and the screen stays open afterwards.
		StandIn.waitFor(() -> "学习卡充值失败：该卡号无效或已被使用".equals(StandIn.lastTip()));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void buyPromptShowsBookAndBuysOrVerifies() {
		ShelfBook book = book("1002", "刑法精要");
		// The prompt finds book 1002 on the local shelf, so it is saved there first.
		new ShelfBookChecker(app).saveBooks("u1001", Collections.singletonList(book));
		Intent intent = new Intent(app, ReadBuyActivity.class).putExtra("bookid", "1002");
		ReadBuyActivity prompt = Robolectric.buildActivity(ReadBuyActivity.class, intent).setup().get();
		assertEquals("刑法精要", text(prompt, R.id.read_bookname));
		assertEquals("￥45.00", text(prompt, R.id.read_bookprice));
		// The list price is shown with its own label prefix.
		assertEquals("原价：￥60.00", text(prompt, R.id.original_price));
		// The cover URL is empty, yet an image is still set.
		assertNotNull(((ImageView) prompt.findViewById(R.id.readbuy_image)).getDrawable());

		prompt.findViewById(R.id.read_verify).performClick();
		Intent verify = shadowOf(prompt).getNextStartedActivity();
		assertEquals(BookCardValidateActivity.class.getName(), verify.getComponent().getClassName());
		// The verify screen receives the whole ShelfBook, and its product id is checked.
		assertEquals("1002", ((ShelfBook) verify.getSerializableExtra("book")).getProductId());

		// Buying adds 1002 to the cart, opens the cart screen and finishes the prompt.
		prompt.findViewById(R.id.read_buy).performClick();
		assertTrue(new OrderManager(prompt).isInCart("1002"));
		assertEquals(HasSelectedActivity.class.getName(),
				shadowOf(prompt).getNextStartedActivity().getComponent().getClassName());
		assertTrue(prompt.isFinishing());

		// a trial book the shelf does not hold: nothing to buy
		intent = new Intent(app, ReadBuyActivity.class).putExtra("bookid", "1003");
		ReadBuyActivity unknown = Robolectric.buildActivity(ReadBuyActivity.class, intent).setup().get();
		// 1003 is not on the shelf, so buying only shows a "book to buy not found" tip and the
		// prompt stays open.
		unknown.findViewById(R.id.read_buy).performClick();
		assertEquals("未找到要购买的图书", StandIn.lastTip());
		assertFalse(unknown.isFinishing());
	}

	@Test
	public void cardBookChoiceLeavesOutShelfBooks() {
		PageExtra.setUserId("u1001");
		// 1001 is already on u1001's shelf, so of the two books offered only 1002 is listed.
		new ShelfBookChecker(app).saveBooks("u1001", Collections.singletonList(book("1001", "民法精要")));
		ArrayList<ShelfBook> offered = new ArrayList<ShelfBook>();
		offered.add(book("1001", "民法精要"));
		offered.add(book("1002", "刑法精要"));
		Intent intent = new Intent(app, SelectBookActivity.class).putExtra("bookList", offered);
		SelectBookActivity screen = Robolectric.buildActivity(SelectBookActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_select_book);
		assertEquals(1, list.getAdapter().getCount());
		// Choosing the row finishes the screen with RESULT_OK and puts the product id under
		// "productID".
		list.getAdapter().getView(0, null, list).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("1002", shadowOf(screen).getResultIntent().getStringExtra("productID"));
	}

	/** What the start screen fetches and keeps: the majors. */
	private List<ClassInfo> fetchMajors() {
		// The response listener fills this list; the method waits until the list holds one answer
		// and returns that answer.
		final List<List<ClassInfo>> got = new ArrayList<List<ClassInfo>>();
		String time = DateUtils.formatDate(new Date());
		Map<String, String> params = new HashMap<String, String>();
		// pkey signs the formatted time followed by the class-type key, and the same time string
		// is sent alongside it.
		params.put("pkey", SignUtils.sign(time + AppConfig.getClassTypeKey()));
		params.put("time", time);
		String url = HttpUtils.buildUrl(AppConfig.getApiUrl() + "/newApi/bookshop/getClassType.shtm", params);
		// No error listener is given, so only a successful response can end the wait below.
		BaseApplication.getInstance().getRequestQueue().add(new ClassTypeRequest(url, r -> got.add(r), null));
		StandIn.waitFor(() -> !got.isEmpty());
		return got.get(0);
	}

	private static ListView bookList(BookListActivity shop, int page) {
		// FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>",
		// so this finds the page's fragment and then its book_list.
		return (ListView) shop.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView().findViewById(R.id.book_list);
	}

	/** The result screen the card screen opens, and its message. */
	private static String resultMessage(Activity screen) {
		// The card screen opens the result screen only after the server answers, so the helper
		// waits for it, checks its class, and builds it from the same intent to read validate_msg.
		StandIn.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent result = shadowOf(screen).getNextStartedActivity();
		assertEquals(ValidateResultActivity.class.getName(), result.getComponent().getClassName());
		return text(Robolectric.buildActivity(ValidateResultActivity.class, result).setup().get(), R.id.validate_msg);
	}

	private static ShelfBook book(String id, String name) {
		ShelfBook book = new ShelfBook();
		book.setBookId(id);
		book.setProductId(id);
		book.setBookName(name);
		book.setProductName(name);
		// Prices match the cart entries used elsewhere: 1001 costs 36.00 with a 48.00 list price,
		// and any other id costs 45.00 with a 60.00 list price.
		book.setPrice("1001".equals(id) ? "36.00" : "45.00");
		book.setOriginalPrice("1001".equals(id) ? "48.00" : "60.00");
		book.setCoverUrl("");
		return book;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
