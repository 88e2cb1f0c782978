/*
 * Runs MainActivity's pages under Robolectric: the side menu, the bookshelf and its downloads, the
 * exam pages with their record tabs, and the settings screen. Each test starts from loggedIn's
 * user 1001 with empty exam settings. It then seeds the server through bought() or the local
 * stores through ShelfBookChecker, ExamRecordDao and CategoryLoader, drives views, and checks
 * started intents with next(). Robolectric does not run started services by itself, so services()
 * replays the app's start and stop calls on one BookDownloadService controller held in service. It
 * is polled inside waitFor conditions so downloads move on while the test waits.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.StandIn;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.app.data.CategoryLoader;
import com.obdera.chinalawedu.ebook.app.entity.ClassInfo;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.ui.SettingMoreAppActivity;
import com.obdera.chinalawedu.ebook.exam.db.ExamRecordDao;
import com.obdera.chinalawedu.ebook.exam.entity.Question;
import com.obdera.chinalawedu.ebook.exam.model.view.AllBookXListHolder;
import com.obdera.chinalawedu.ebook.exam.ui.ExamFragment;
import com.obdera.chinalawedu.ebook.exam.ui.ExamOnlineFragment;
import com.obdera.chinalawedu.ebook.exam.ui.ExamShowQuesAct;
import com.obdera.chinalawedu.ebook.exam.ui.PracticeFragment;
import com.obdera.chinalawedu.ebook.faq.ui.FaqFragment;
import com.obdera.chinalawedu.ebook.jpush.JPushHistoryContentProvider;
import com.obdera.chinalawedu.ebook.shelf.download.BookDownloadService;
import com.obdera.chinalawedu.ebook.shelf.download.DownloadCommand;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.chinalawedu.ebook.view.dialog.TipDialog;
import com.obdera.chinalawedu.ebook.view.xlist.XListView;
import com.obdera.standin.ShopApi;
import com.obdera.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The running download service, or null when none; only services() creates and destroys it.
	 */
	private ServiceController<BookDownloadService> service;
	/**
	 * startId for startCommand calls, reset whenever services() builds a new service.
	 */
	private int starts;

	@Before
	public void loggedIn() {
		// User state is static, so every test resets it: auto login on, logged in off.
		PageExtra.setUserId("1001");
		PageExtra.setUserName("lawreader");
		PageExtra.setAutoLogin(true);
		PageExtra.setLoggedIn(false);
		MainActivity.isExamMode = false;
		// Empty class ids and exam course keep the exam page on its no-course view unless a test
		// picks a course.
		AppSettings.getInstance().setClassIds("");
		AppSettings.getInstance().setExamCourse("");
	}

	@Test
	public void menuOpensThePagesSettingsMessagesAndRecommendedAppsAndAnIntentPicksThePage() {
		StandIn.server();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// The shelf fragment is the first page shown.
		assertTrue(page(main) instanceof BookshelfActivity);
		menu(main, R.id.menu_exam);
		// Exam is page 2, FAQ page 3 and purchased books page 4, the same numbers target_name uses
		// below.
		assertEquals(2, main.getCurrentPage());
		assertTrue(page(main) instanceof PracticeFragment);
		menu(main, R.id.menu_faq);
		assertTrue(page(main) instanceof FaqFragment);
		// Four FAQ rows when no book narrows the list.
		StandIn.waitFor(() -> rows((XListView) main.findViewById(R.id.faq_list)) == 4);
		menu(main, R.id.menu_bought);
		assertEquals(4, main.getCurrentPage());
		menu(main, R.id.menu_shelf);
		assertTrue(page(main) instanceof BookshelfActivity);

		// a screen sends the home page to the FAQ of one book
		controller.newIntent(new Intent().putExtra("target_name", 3).putExtra("bookid", "1002"));
		// The page switch from newIntent is posted, so the looper is drained before the page is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, main.getCurrentPage());
		// With bookid set, the FAQ list narrows to that book's single row.
		StandIn.waitFor(() -> rows((XListView) main.findViewById(R.id.faq_list)) == 1);

		menu(main, R.id.menu_push);
		assertEquals(".push.ui.PushMessageActivity", next(main).getComponent().getShortClassName());
		menu(main, R.id.menu_setting);
		assertEquals(".shelf.ui.NewSettingAct", next(main).getComponent().getShortClassName());
		menu(main, R.id.menu_apps);
		SettingMoreAppActivity apps = Robolectric.buildActivity(SettingMoreAppActivity.class, next(main)).setup().get();
		ListView recommended = (ListView) apps.findViewById(R.id.lv_recommend);
		StandIn.waitFor(() -> recommended.getAdapter() != null && recommended.getAdapter().getCount() == 3);
		// logged out, the purchased books ask for a login that comes back to them
		PageExtra.setAutoLogin(false);
		menu(main, R.id.menu_bought);
		Intent login = next(main);
		// activityTag and target_name tell the login screen where to return: page 4.
		assertEquals("BookShelfLeftFragment", login.getStringExtra("activityTag"));
		assertEquals(4, login.getIntExtra("target_name", 0));
	}

	@Test
	public void shelfComesFromTheServerAndABookDownloadsPausesResumesAndOpens() {
		// Only book 1001 is on the server; with loggedIn true the shelf is expected to show the
		// server's list.
		bought("1001");
		PageExtra.setLoggedIn(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		XListView list = (XListView) main.findViewById(R.id.bookshelf_list);
		StandIn.waitFor(() -> rows(list) == 1 && "未下载".equals(state(list)));
		assertEquals("民法精要", ((TextView) row(list).findViewById(R.id.shelf_book_name)).getText().toString());

		row(list).performClick();
		// The service start is only recorded, never run here; the states below come from the
		// shelf's own clicks and a broadcast sent by the test.
		assertEquals(".shelf.download.BookDownloadService",
				shadowOf(app).getNextStartedService().getComponent().getShortClassName());
		// Each click's state change is posted, so the looper is idled before the row is read.
		idle();
		assertEquals("下载中", state(list));
		row(list).performClick();
		idle();
		assertEquals("已暂停", state(list));
		assertEquals("已暂停下载", StandIn.lastTip());
		row(list).performClick();
		idle();
		assertEquals("下载中", state(list));
		// A cmd 8 broadcast, the code that ends a download, marks the book downloaded with no data
		// sent.
		app.sendBroadcast(new Intent("com.obdera.frame.downloadUpdate").putExtra("cmd", 8).putExtra("bookid", "1001"));
		idle();
		assertEquals("已下载", state(list));
		row(list).performClick();
		Intent read = next(main);
		assertEquals(".read.ui.ReadActivity", read.getComponent().getShortClassName());
		assertEquals("1001", read.getStringExtra("bookId"));
		// A downloaded book opens the reader as a purchased copy.
		assertTrue(read.getBooleanExtra("isBuy", false));
	}

	@Test
	public void aDownloadedBookStaysDownloadedAndAPausedOneKeepsItsProgressOnReloadAndRestart() {
		MainActivity main = shelfOfTwoBoughtBooks();
		XListView list = (XListView) main.findViewById(R.id.bookshelf_list);
		// services() inside the condition replays service calls on every poll until the first book
		// is downloaded.
		book(list, "民法精要").performClick();
		StandIn.waitFor(() -> services() && "已下载".equals(state(list, "民法精要")));

		StandInServer server = StandIn.server();
		// The one-permit gate holds the second book's download so it can be paused partway.
		Semaphore gate = new Semaphore(1);
		server.fileGate = gate;
		try {
			book(list, "刑法精要").performClick();
			// The trailing space picks the state text with more after it, unlike the bare text a
			// queued book shows.
			StandIn.waitFor(() -> services() && state(list, "刑法精要").startsWith("下载中 "));
			book(list, "刑法精要").performClick();
			// Replays the stop that the pause caused, before the gate opens.
			services();
		} finally {
			server.fileGate = null;
			gate.release(1000);
		}
		// The paused book's saved size is what has to survive the page reload and the restart.
		StandIn.waitFor(() -> new ShelfBookChecker(app).getBookById("1002").getEbookInfo().getDownloadedSize() > 0);

		// Leaving the shelf and coming back rebuilds the shelf page.
		menu(main, R.id.menu_exam);
		menu(main, R.id.menu_shelf);
		// the shelf page comes back with a list made anew from the store
		StandIn.waitFor(() -> main.findViewById(R.id.bookshelf_list) != null && main.findViewById(R.id.bookshelf_list) != list);
		XListView again = (XListView) main.findViewById(R.id.bookshelf_list);
		StandIn.waitFor(() -> "已下载".equals(state(again, "民法精要")) && "已暂停".equals(state(again, "刑法精要")));
		// A second MainActivity reads the same stores, as after a restart.
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
		XListView shelf = (XListView) restarted.findViewById(R.id.bookshelf_list);
		StandIn.waitFor(() -> rows(shelf) == 2);
		assertEquals("已暂停", state(shelf, "刑法精要"));
		// The paused progress is restored in the row's progress bar.
		assertTrue(((ProgressBar) book(shelf, "刑法精要").findViewById(R.id.shelf_book_progress)).getProgress() > 0);
		assertEquals("已下载", state(shelf, "民法精要"));
		book(shelf, "民法精要").performClick();
		assertEquals(".read.ui.ReadActivity", next(restarted).getComponent().getShortClassName());
	}

	@Test
	public void twoQueuedBooksPauseTogetherAndDownloadOneAfterTheOther() throws Exception {
		MainActivity main = shelfOfTwoBoughtBooks();
		XListView list = (XListView) main.findViewById(R.id.bookshelf_list);
		StandInServer server = StandIn.server();
		Semaphore gate = new Semaphore(1);
		server.fileGate = gate;
		try {
			book(list, "民法精要").performClick();
			book(list, "刑法精要").performClick();
			StandIn.waitFor(() -> services() && state(list, "民法精要").startsWith("下载中 "));
			// The second book shows the bare downloading text while it waits its turn.
			assertEquals("下载中", state(list, "刑法精要"));
			// progress still on its way to the service when the pause destroys it
			gate.release(2);
			Thread.sleep(300);
			book(list, "民法精要").performClick();
			services();
			// The pause stops the service, and the queued book shows paused as well.
			StandIn.waitFor(() -> "已暂停".equals(state(list, "刑法精要")));
		} finally {
			server.fileGate = null;
			gate.release(1000);
		}

		book(list, "民法精要").performClick();
		book(list, "刑法精要").performClick();
		// Once resumed, both books finish one after the other.
		StandIn.waitFor(() -> services() && "已下载".equals(state(list, "民法精要")) && "已下载".equals(state(list, "刑法精要")));
		services();
		// After the last book the app's stop has been replayed, so no service is left.
		assertNull(service);
	}

	@Test
	public void pullFetchesNewBooksAndLongPressDeletesOne() {
		ShopApi shop = bought("1001");
		// The local shelf already holds 1001 before the server gains 1002.
		new ShelfBookChecker(app).saveBooks("1001", Collections.singletonList(book("1001", "民法精要")));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		XListView list = (XListView) main.findViewById(R.id.bookshelf_list);
		StandIn.waitFor(() -> rows(list) == 1);

		shop.bought("1001").add("1002");
		long t = SystemClock.uptimeMillis();
		// A drag from y 10 to y 400 on the list pulls it down to refresh.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
		StandIn.waitFor(() -> rows(list) == 2);

		row(list).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the long-press menu deletes; the TipDialog's left button confirms.
		menu.getListView().performItemClick(null, 1, 1);
		idle();
		TipDialog.instance.findViewById(R.id.tip_button_left).performClick();
		idle();
		assertEquals(1, rows(list));
		// The delete removes the book from the store as well as from the list.
		assertEquals(1, new ShelfBookChecker(app).getBooks("1001").size());
	}

	@Test
	public void yesterdaysExamRecordsAreOfferedForCleaningOnceADayAndTheUnreadBadgeShows() {
		Question q = new Question();
		q.questionId = "q1001";
		q.typeId = 1;
		q.quesTypeName = "单选题";
		q.content = "甲";
		q.options = Question.parseOptions("[{\"name\":\"A\",\"content\":\"一\"}]");
		q.options.get(0).selected = true;
		new ExamRecordDao(app).saveRecord("1001", 1, q);
		// create_time is rewritten directly in exam.db so the record falls on an earlier day than
		// today.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("exam.db").getPath(), null, 0);
		db.execSQL("update record set create_time = '2016-03-12 20:15:00'");
		db.close();
		new ShelfBookChecker(app).saveBooks("1001", Collections.singletonList(book("1001", "民法精要")));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandIn.waitFor(() -> main.findViewById(R.id.exam_clean_info) != null);
		assertTrue(((TextView) main.findViewById(R.id.exam_clean_info)).getText().toString().startsWith("您2016-03-12"));
		// Closed, the notice stays hidden when the shelf reloads the same day.
		main.findViewById(R.id.exam_clean_close).performClick();
		main.bookshelfFragment.loadLocalData();
		idle();
		assertNull(main.findViewById(R.id.exam_clean_info));
		// the next day
		AppSettings.getInstance().setExamTipDate(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
		main.bookshelfFragment.loadLocalData();
		idle();
		main.findViewById(R.id.exam_clean_all).performClick();
		// Cleaning all deletes user 1001's records, so the count reaches 0.
		StandIn.waitFor(() -> new ExamRecordDao(app).getAllCount(1, "1001", 0) == 0);
		assertNull(main.findViewById(R.id.exam_clean_info));

		assertEquals(View.GONE, main.findViewById(R.id.pushimage).getVisibility());
		ContentValues push = new ContentValues();
		push.put("title", "新书上架");
		// An insert into the push history provider makes the unread badge appear.
		app.getContentResolver().insert(JPushHistoryContentProvider.historyUri, push);
		StandIn.waitFor(() -> main.findViewById(R.id.pushimage).getVisibility() == View.VISIBLE);
	}

	@Test
	public void anExamCourseFromTheCachedMajorsGivesTheExamPageWhoseExamModeOpensABooksPaper() {
		StandIn.server();
		// The cached majors are the course dialog's entries; item 0 is 101.
		new CategoryLoader(app).saveClasses(Arrays.asList(new ClassInfo("101", "法律职业资格"), new ClassInfo("102", "法律硕士")));
		// One answered question, so My questions has one to pass on.
		done("q1001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu(main, R.id.menu_exam);
		assertTrue(page(main) instanceof PracticeFragment);
		assertEquals("还没有选择考试科目", text(main, R.id.exam_tv_no_ques));
		main.findViewById(R.id.exam_my_questions).performClick();
		assertEquals(1, ((java.util.List<?>) next(main).getSerializableExtra("questions")).size());
		main.findViewById(R.id.exam_collects).performClick();
		assertEquals(".exam.ui.ExamCollectActivity", next(main).getComponent().getShortClassName());

		main.findViewById(R.id.exam_course).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		// Picking a course stores it and replaces the practice page with ExamFragment.
		assertEquals("101", AppSettings.getInstance().getExamCourse());
		assertTrue(page(main) instanceof ExamFragment);
		main.findViewById(R.id.exam_online).performClick();
		idle();
		assertTrue(page(main) instanceof ExamOnlineFragment);
		AllBookXListHolder books = (AllBookXListHolder) main.findViewById(R.id.exam_xlist);
		StandIn.waitFor(() -> rows(books) == 2 && books.getPaperModel().getResult() != null);
		// The first data row sits after the header views.
		books.performItemClick(null, books.getHeaderViewsCount(), 0);
		Intent paper = next(main);
		assertEquals(".exam.ui.ExamPagerActivity", paper.getComponent().getShortClassName());
		assertEquals("eb101", paper.getStringExtra("ebookID"));
		assertEquals("p1011", paper.getStringExtra("paperID"));
		// Back leaves exam mode and returns to ExamFragment.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(MainActivity.isExamMode);
		StandIn.waitFor(() -> page(main) instanceof ExamFragment);
	}

	@Test
	public void theCoursesQuestionsListAllDoneAndUndoneByMyRecordsAndOpenTheirDetail() {
		StandIn.server();
		AppSettings.getInstance().setExamCourse("101");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu(main, R.id.menu_exam);
		XListView list = (XListView) main.findViewById(R.id.exam_xlist);
		// The all tab of course 101 lists 6 questions.
		StandIn.waitFor(() -> rows(list) == 6);
		main.findViewById(R.id.exam_tab_done).performClick();
		StandIn.waitFor(() -> main.findViewById(R.id.exam_no_ques).getVisibility() == View.VISIBLE);
		assertEquals("暂无题目", text(main, R.id.exam_tv_no_ques));

		// Answering q1002 splits them into undone 5 plus done 1, which makes 6.
		done("q1002");
		main.findViewById(R.id.exam_tab_undone).performClick();
		StandIn.waitFor(() -> rows(list) == 5);
		main.findViewById(R.id.exam_tab_done).performClick();
		StandIn.waitFor(() -> rows(list) == 1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.exam_list_container).getVisibility());
		assertTrue(title(list).startsWith("1. 下列组织中"));
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent detail = next(main);
		assertEquals("q1002", ((Question) detail.getSerializableExtra("questionBean")).questionId);
		// showType 0 opens the detail as a normal question; the bin uses 1 below.
		assertEquals(0, detail.getIntExtra("showType", -1));
		assertEquals(1, detail.getIntExtra("quesType", -1));
	}

	@Test
	public void aQuestionMovedToTheRecycleBinIsListedThereAndRecoverPutsItBack() {
		StandIn.server();
		AppSettings.getInstance().setExamCourse("101");
		done("q1002");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		menu(main, R.id.menu_exam);
		XListView list = (XListView) main.findViewById(R.id.exam_xlist);
		main.findViewById(R.id.exam_tab_done).performClick();
		StandIn.waitFor(() -> rows(list) == 1);
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		ExamShowQuesAct detail = Robolectric.buildActivity(ExamShowQuesAct.class, next(main)).setup().get();
		// Delete, then recycle, moves the question to the bin and closes the detail.
		detail.findViewById(R.id.delete_tv).performClick();
		detail.findViewById(R.id.exam_recycle).performClick();
		StandIn.waitFor(detail::isFinishing);

		// Pausing and resuming makes the page reload its tabs.
		controller.pause().resume();
		StandIn.waitFor(() -> rows(list) == 0);
		main.findViewById(R.id.exam_tab_all).performClick();
		// The all tab drops to 5 because a binned question is left out.
		StandIn.waitFor(() -> rows(list) == 5);
		main.findViewById(R.id.exam_tab_recycle).performClick();
		StandIn.waitFor(() -> rows(list) == 1);
		assertTrue(title(list).startsWith("1. 下列组织中"));
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent inBin = next(main);
		assertEquals(1, inBin.getIntExtra("showType", -1));
		ExamShowQuesAct recover = Robolectric.buildActivity(ExamShowQuesAct.class, inBin).setup().get();
		recover.findViewById(R.id.exam_title_recover).performClick();
		// Recovering asks for confirmation first.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(recover::isFinishing);

		controller.pause().resume();
		StandIn.waitFor(() -> main.findViewById(R.id.exam_no_ques).getVisibility() == View.VISIBLE);
		// The recycle bin is empty, and the question is back in the done tab.
		assertEquals("回收站是空的", text(main, R.id.exam_tv_no_ques));
		main.findViewById(R.id.exam_tab_done).performClick();
		StandIn.waitFor(() -> rows(list) == 1);
	}

	@Test
	public void settingsKeepAutoCollectCheckForUpdateAndLogoutClearsTheUser() {
		StandIn.server();
		new ShelfBookChecker(app).saveBooks("1001", Collections.singletonList(book("1001", "民法精要")));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu(main, R.id.menu_setting);
		NewSettingAct settings = Robolectric.buildActivity(NewSettingAct.class, next(main)).setup().get();
		assertEquals("退出登录", ((TextView) settings.findViewById(R.id.login_state)).getText().toString());
		assertEquals(View.GONE, settings.findViewById(R.id.register_account).getVisibility());
		// Each click flips the stored auto-collect setting.
		boolean collect = AppSettings.getInstance().isAutoCollect();
		settings.findViewById(R.id.is_auto_collect_misq_rl).performClick();
		assertEquals(!collect, AppSettings.getInstance().isAutoCollect());
		settings.findViewById(R.id.msg_rl).performClick();
		assertEquals(".jpush.MsgActivity", next(settings).getComponent().getShortClassName());

		settings.findViewById(R.id.check_update_rl).performClick();
		// The update check answers with a dialog whose title names the new version.
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("发现新版本 1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		settings.findViewById(R.id.login_state).performClick();
		// Confirming logout with the left button finishes both screens, starts LeadMajorActivity,
		// clears the user and empties the shelf.
		TipDialog.instance.findViewById(R.id.tip_button_left).performClick();
		idle();
		assertTrue(settings.isFinishing());
		assertTrue(main.isFinishing());
		assertEquals(".app.ui.LeadMajorActivity", next(settings).getComponent().getShortClassName());
		assertEquals("", PageExtra.getUserId());
		assertFalse(PageExtra.isAutoLogin());
		assertTrue(new ShelfBookChecker(app).getAllBooks().isEmpty());

		// Built with no intent and no user: the login row starts LoginActivity and register is
		// shown.
		NewSettingAct again = Robolectric.buildActivity(NewSettingAct.class).setup().get();
		again.findViewById(R.id.login_state).performClick();
		assertEquals(".app.ui.LoginActivity", next(again).getComponent().getShortClassName());
		again.findViewById(R.id.register_account).performClick();
		assertEquals(".app.ui.RegisterActivity", next(again).getComponent().getShortClassName());
	}

	/** The stand-in's books of user 1001: just these. */
	private static ShopApi bought(String... books) {
		// bought() gives the server's live list for the user, so clearing and refilling it
		// replaces what the shelf fetches.
		ShopApi shop = StandIn.server().area(ShopApi.class);
		shop.bought("1001").clear();
		Collections.addAll(shop.bought("1001"), books);
		return shop;
	}

	private static void menu(MainActivity main, int item) {
		// Clicks post their work, such as fragment swaps, so the looper is drained after each.
		main.findViewById(item).performClick();
		idle();
	}

	/**
	 * The home screen of a user who has bought both books, with a storage card, once the shelf shows them;
	 * the download queue starts empty, as in a new process.
	 */
	private MainActivity shelfOfTwoBoughtBooks() {
		DownloadCommand.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		bought("1001", "1002");
		PageExtra.setLoggedIn(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandIn.waitFor(() -> rows((XListView) main.findViewById(R.id.bookshelf_list)) == 2);
		return main;
	}

	/**
	 * Plays the app's stopService and startService calls on the download service as a device does,
	 * after the app's own call has returned; true, to be used in a waitFor condition.
	 */
	private boolean services() {
		// Stops are played before starts. A stop destroys the running service, and later stops
		// find none. Each start then creates the service if needed and calls startCommand with the
		// next startId, so a stop and a start seen in one poll end with a fresh service.
		while (shadowOf(app).getNextStoppedService() != null) {
			if (service != null) {
				service.destroy();
				service = null;
			}
		}
		for (Intent start; (start = shadowOf(app).getNextStartedService()) != null;) {
			if (service == null) {
				service = Robolectric.buildService(BookDownloadService.class, start).create();
				starts = 0;
			}
			service.startCommand(0, ++starts);
		}
		return true;
	}

	/** The book's row, null while the shelf does not show it. */
	private static View book(XListView list, String name) {
		// Each data position between headers and footers is rebuilt with getView, so rows off
		// screen are found too; returns null while the adapter is unset.
		for (int i = list.getHeaderViewsCount(); list.getAdapter() != null
				&& i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.shelf_book_name)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	private static String state(XListView list, String name) {
		View row = book(list, name);
		// Null when the book is not shown, which is why callers compare with equals on the
		// expected text.
		return row == null ? null : ((TextView) row.findViewById(R.id.shelf_book_state)).getText().toString();
	}

	private static Fragment page(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private static Intent next(android.app.Activity screen) {
		Intent intent = shadowOf(screen).getNextStartedActivity();
		// Fails when no activity was started; each call consumes one.
		assertNotNull(intent);
		return intent;
	}

	private static void idle() {
		// Runs every task now queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int rows(XListView list) {
		// Returns -1 with no adapter, unlike 0 for an empty list; 8 adapter items with one header
		// and one footer give 6.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(XListView list) {
		// Builds the first data row afresh, so it reflects the adapter's current state.
		return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
	}

	private static String state(XListView list) {
		return ((TextView) row(list).findViewById(R.id.shelf_book_state)).getText().toString();
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static String title(XListView list) {
		return ((TextView) row(list).findViewById(R.id.ques_item_title)).getText().toString();
	}

	/** The user 1001 has answered the question. */
	private void done(String questionId) {
		Question q = new Question();
		q.questionId = questionId;
		q.content = "甲";
		q.options = Question.parseOptions("[{\"name\":\"A\",\"content\":\"一\"}]");
		// Saved as user 1001's record, so the exam pages count the question as done.
		new ExamRecordDao(app).saveRecord("1001", 1, q);
	}

	private static ShelfBook book(String id, String name) {
		ShelfBook book = new ShelfBook();
		book.setBookId(id);
		book.setBookName(name);
		// isBuy 1 marks the book as purchased.
		book.setIsBuy(1);
		return book;
	}
}
