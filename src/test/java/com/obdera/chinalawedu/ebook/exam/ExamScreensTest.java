/*
 * Robolectric tests drive the exam screens: a question list that renders stem, options and
 * analysis, the answer card's per-question states and statistics, the full-screen table viewer,
 * the server-backed book and question lists, and the time-tick receiver. Shared helpers build
 * Question objects with lettered options and an answer-card intent. Other helpers read back
 * adapter rows, the last HTML handed to a WebView, and TextView strings. ExamAdapter.submitted is
 * a static flag that one test sets, so handInReset clears it after every test to keep results
 * independent of test order.
 */
package com.obdera.chinalawedu.ebook.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.StandIn;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.exam.adapter.ExamAdapter;
import com.obdera.chinalawedu.ebook.exam.db.ExamRecordDao;
import com.obdera.chinalawedu.ebook.exam.entity.ExamBook;
import com.obdera.chinalawedu.ebook.exam.entity.Question;
import com.obdera.chinalawedu.ebook.exam.model.view.AllBookXListHolder;
import com.obdera.chinalawedu.ebook.exam.model.view.AllQuesXListHolder;
import com.obdera.chinalawedu.ebook.exam.ui.AnswerCardActivity;
import com.obdera.chinalawedu.ebook.exam.ui.ShowImageActivity;
import com.obdera.chinalawedu.ebook.exam.util.TimeReceiver;
import com.obdera.chinalawedu.ebook.exam.view.ExamImageView;
import com.obdera.chinalawedu.ebook.exam.view.ExamListView;
import com.obdera.chinalawedu.ebook.exam.view.ExamScaleImageView;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.frame.config.ConfigManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ExamScreensTest {

	/**
	 * Runs after every test because the flag is static and would otherwise carry the submitted
	 * mode of the answer-card test into later tests.
	 */
	@After
	public void handInReset() {
		ExamAdapter.submitted = false;
	}

	@Test
	public void questionShowsStemOptionsAndAnalysis() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ExamListView list = new ExamListView(activity);
		activity.setContentView(list);
		// The stem has inline bold markup but no table, so it is expected as plain text in
		// R.id.content. The second option is a table and is expected to go to a WebView instead.
		Question q = question("q1", 1, "B", "<b>甲</b>的抵押权顺位为（ ）", "第一顺位",
				"<table><tr><td>第二顺位</td></tr></table>");
		list.showQuestionWithType(q, 2, 10, 2);

		assertEquals("2.甲的抵押权顺位为（ ）", text(list, R.id.content));
		ListAdapter rows = list.getAdapter();
		// Two options yield four adapter rows, and option A is read from position 1, so the
		// options are offset by one row.
		assertEquals(4, rows.getCount());
		assertEquals("A. 第一顺位", ((TextView) rows.getView(1, null, list).findViewById(R.id.exam_option_text))
				.getText().toString());
		View tableRow = rows.getView(2, null, list);
		assertEquals(View.VISIBLE, tableRow.findViewById(R.id.exam_option_web).getVisibility());
		assertTrue(loaded(tableRow.findViewById(R.id.exam_image_view_webview)).contains("<td>第二顺位</td>"));
		View foot = (View) list.findViewById(R.id.tv_analysis).getParent();
		assertEquals(View.GONE, foot.getVisibility());

		// Clicking option B, which matches the right answer, is expected to set answer state 3.
		list.performItemClick(tableRow, 2, 2);
		assertEquals(3, q.getAnswerState());

		// Showing the same question again with showAnalysis on and a table stem checks two
		// switches. The footer becomes visible with the right answer and analysis text. The stem
		// moves from the TextView into the table WebView, keeping its number prefix.
		q.showAnalysis = true;
		q.content = "<table><tr><td>抵押权人</td></tr></table>";
		list.showQuestionWithType(q, 2, 10, 2);
		assertEquals(View.VISIBLE, foot.getVisibility());
		assertEquals("正确答案：B\n\n解析:\t乙先登记。", text(list, R.id.tv_analysis));
		assertEquals(View.GONE, list.findViewById(R.id.content).getVisibility());
		assertEquals("2.<table><tr><td>抵押权人</td></tr></table>",
				loaded(list.findViewById(R.id.wv_table_content).findViewById(R.id.exam_image_view_webview)));
	}

	@Test
	public void answerCardListsStatesCountsRateAndTime() {
		// Saving eb101 as bought for u1001 is what makes the card show the wrong-answer tip and
		// the head container. The purchase test uses an unsaved book id to get the opposite
		// result.
		AppSettings.getInstance().setUserId("u1001");
		ShelfBook book = new ShelfBook();
		book.setBookId("eb101");
		book.setIsBuy(1);
		new ShelfBookChecker(RuntimeEnvironment.getApplication()).saveBooks("u1001", Collections.singletonList(book));
		// Set before the activity is built so the card opens in submitted mode; handInReset clears
		// it afterwards.
		ExamAdapter.submitted = true;
		Intent intent = answerCardIntent().putExtra("fromType", 2).putExtra("timeInSec", 125L)
				.putExtra("ebookID", "eb101");
		AnswerCardActivity card = Robolectric.buildActivity(AnswerCardActivity.class, intent).setup().get();

		final ListView list = (ListView) card.findViewById(R.id.lv_answercard);
		// The adapter is set asynchronously, so the test waits for it before counting rows.
		StandIn.waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		// Expected state labels for rows 0 to 2, in the order answerCardIntent adds the questions.
		String[] states = { "正确", "错误", "未做" };
		for (int i = 0; i < 3; i++) {
			assertEquals(states[i], ((TextView) list.getAdapter().getView(i, null, list)
					.findViewById(R.id.ques_item_state)).getText().toString());
		}
		// 125 seconds formats as 00:02:05 (2 minutes, 5 seconds). One right and one wrong out of
		// three questions gives a rate of 1/3, shown as 33%.
		assertEquals("00:02:05", text(card, R.id.exam_time));
		assertEquals("1题", text(card, R.id.exam_currect_cnt));
		assertEquals("1题", text(card, R.id.exam_error_cnt));
		assertEquals("33%", text(card, R.id.exam_currect_rate));
		assertEquals("错题已添加至\"我的习题\",便于您复习", text(card, R.id.exam_done_tip));
		assertEquals(View.VISIBLE, card.findViewById(R.id.ll_head_container).getVisibility());

		// Clicking row 1 finishes the card with result code 12 and hands back position 1 in the
		// result intent.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertTrue(card.isFinishing());
		assertEquals(12, shadowOf(card).getResultCode());
		assertEquals(1, shadowOf(card).getResultIntent().getIntExtra("position", -1));
	}

	@Test
	public void answerCardTipFollowsPurchaseAndSource() {
		AppSettings.getInstance().setUserId("u1001");
		// eb999 was never saved as bought, so the tip asks the user to buy the book and the head
		// container is hidden. With isFromMyQues set, the tip is hidden entirely.
		AnswerCardActivity unbought = Robolectric.buildActivity(AnswerCardActivity.class,
				answerCardIntent().putExtra("ebookID", "eb999")).setup().get();
		assertEquals("购买书籍后,将可以自动记录错题,巩固练习.", text(unbought, R.id.exam_done_tip));
		assertEquals(View.GONE, unbought.findViewById(R.id.ll_head_container).getVisibility());

		AnswerCardActivity mine = Robolectric.buildActivity(AnswerCardActivity.class,
				answerCardIntent().putExtra("isFromMyQues", true)).setup().get();
		assertEquals(View.GONE, mine.findViewById(R.id.exam_done_tip).getVisibility());
	}

	@Test
	public void tableOpensZoomsAndCloses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ExamImageView table = new ExamImageView(activity);
		String html = "1.<table><tr><td>抵押权人</td></tr></table>";
		table.setContent(html);
		// Clicking the overlay starts an activity whose content extra carries the exact HTML. That
		// started intent is then used to build ShowImageActivity.
		table.findViewById(R.id.exam_image_view_clicker).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(html, started.getStringExtra("content"));

		ShowImageActivity screen = Robolectric.buildActivity(ShowImageActivity.class, started).setup().get();
		ExamScaleImageView web = (ExamScaleImageView) screen.findViewById(R.id.show_image_wv);
		assertEquals(html, loaded(web));
		// A one-element array lets the lambda increment a counter, since captured locals must be
		// effectively final. Enlarge and narrow are each expected to fire the listener once.
		final int[] zooms = { 0 };
		web.setScaleChangedListener(() -> zooms[0]++);
		screen.findViewById(R.id.enlarge_image_btn).performClick();
		screen.findViewById(R.id.narrow_image_btn).performClick();
		assertEquals(2, zooms[0]);
		screen.findViewById(R.id.close_image_btn).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void examBooksOfTheExamCourseComeFromServer() {
		StandIn.server();
		// The exam course set here selects which books the refresh loads; two are expected, the
		// first with four questions.
		AppSettings.getInstance().setExamCourse("101");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final AllBookXListHolder list = new AllBookXListHolder(activity);
		activity.setContentView(list);
		list.onRefresh();
		// Rows arrive asynchronously, so the test polls until the unwrapped adapter holds both
		// books.
		StandIn.waitFor(() -> rows(list) != null && rows(list).getCount() == 2);
		ExamBook first = (ExamBook) rows(list).getItem(0);
		assertEquals("法律职业资格考试真题精解", first.name);
		assertEquals(4, first.quesCount);
		assertEquals("民法专项练习", ((ExamBook) rows(list).getItem(1)).name);
	}

	@Test
	public void myQuestionsFilterByRecordsAndPullReloads() {
		StandIn.server();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final AllQuesXListHolder list = new AllQuesXListHolder(activity);
		activity.setContentView(list);
		list.setUid("u1001");
		list.setQueryID("eb101");
		list.setQueryType(1);
		list.setQuesType(1);
		ExamRecordDao records = new ExamRecordDao(activity);
		// Only questions with a saved record for this user and book are expected, so the first
		// refresh returns just q1002.
		records.saveRecord("u1001", 1, question("q1002", 2, "AC", "下列组织中，属于法人的有（ ）。", "公司", "合伙"));
		list.onRefresh();
		StandIn.waitFor(() -> rows(list) != null && rows(list).getCount() == 1);
		assertEquals("q1002", ((Question) rows(list).getItem(0)).questionId);

		// the refresh header closes half a second after the list is filled
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// A second record is saved before the pull so that the reload can include it.
		records.saveRecord("u1001", 1, question("q1003", 3, "Y", "不动产物权的设立…", "正确", "错误"));
		long t = SystemClock.uptimeMillis();
		// A down event, two moves totalling 290 pixels downward and an up event within 150 ms form
		// a pull-down gesture that is expected to reload the list.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 150, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 300, 0));
		StandIn.waitFor(() -> rows(list).getCount() == 2);

		// The loaded rows are then filtered in place: type 2 is expected to keep two rows and type
		// 0 to show four.
		list.filterByType(2);
		assertEquals(2, rows(list).getCount());
		list.filterByType(0);
		assertEquals(4, rows(list).getCount());
	}

	@Test
	public void questionListEndsEmptyWhenServerIsUnreachable() {
		StandIn.server();
		// The configured api URL is swapped for an unreachable local port and restored in finally,
		// because ConfigManager is a shared singleton that later tests read.
		String api = ConfigManager.getInstance().getProperties().getProperty("apiurl");
		ConfigManager.getInstance().getProperties().setProperty("apiurl", "http://127.0.0.1:1");
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			final AllQuesXListHolder list = new AllQuesXListHolder(activity);
			list.setUid("u1001");
			list.setQueryID("eb101");
			list.setQueryType(1);
			list.onRefresh();
			// Even a failed request is expected to leave an adapter in place, with the list
			// reported empty.
			StandIn.waitFor(() -> rows(list) != null);
			assertTrue(list.isListEmpty());
		} finally {
			ConfigManager.getInstance().getProperties().setProperty("apiurl", api);
		}
	}

	@Test
	public void clockTellsListenersTheTimeOnEachTick() {
		Application app = RuntimeEnvironment.getApplication();
		TimeReceiver receiver = new TimeReceiver();
		// The receiver is registered on the application and unregistered in finally so that it
		// does not outlive the test.
		app.registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		final List<String> ticks = new ArrayList<String>();
		TimeReceiver.TimeListener listener = ticks::add;
		receiver.addListener(listener);
		try {
			app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			// Broadcasts are delivered through the main looper, so the test idles it after each
			// send to let the listener run before the next tick.
			ShadowLooper.idleMainLooper();
			app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			ShadowLooper.idleMainLooper();
		} finally {
			receiver.removeListener(listener);
			app.unregisterReceiver(receiver);
		}
		assertEquals(2, ticks.size());
		// Each tick is expected to carry a 24-hour HH:mm string such as 09:05; the string also
		// serves as the failure message.
		assertTrue(ticks.get(0), ticks.get(0).matches("([01]\\d|2[0-3]):[0-5]\\d"));
	}

	private static Intent answerCardIntent() {
		ArrayList<Question> questions = new ArrayList<Question>();
		// q1 selects A and C against answer AC, q2 selects A against B, and q3 selects nothing.
		// These give the right, wrong and not-done states and the 1/1/33% counts the card test
		// expects.
		Question multiple = question("q1", Question.TYPE_MULTIPLE, "AC", "甲", "a", "b", "c");
		multiple.options.get(2).selected = true;
		multiple.options.get(0).selected = true;
		Question single = question("q2", 1, "B", "乙", "a", "b");
		single.options.get(0).selected = true;
		questions.add(multiple);
		questions.add(single);
		questions.add(question("q3", 1, "A", "丙", "a", "b"));
		return new Intent(RuntimeEnvironment.getApplication(), AnswerCardActivity.class).putExtra("questions",
				questions);
	}

	/**
	 * Options are lettered from A by position, so three options become A, B and C. Every question
	 * gets the same type name, type order and analysis text, which the analysis footer assertion
	 * relies on.
	 */
	private static Question question(String id, int typeId, String answer, String content, String... options) {
		Question q = new Question();
		q.questionId = id;
		q.typeId = typeId;
		q.quesTypeName = "单选题";
		q.typeOrder = 1;
		q.rightAnswer = answer;
		q.analysis = "乙先登记。";
		q.content = content;
		for (int i = 0; i < options.length; i++) {
			Question.Option option = new Question.Option();
			option.name = String.valueOf((char) ('A' + i));
			option.content = options[i];
			q.options.add(option);
		}
		return q;
	}

	/**
	 * A list with header or footer views returns a HeaderViewListAdapter from getAdapter, so it is
	 * unwrapped to count and read only the data rows.
	 */
	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter()
				: adapter;
	}

	/**
	 * The view must be a WebView that has already loaded data through loadDataWithBaseURL,
	 * otherwise the cast or the data read throws.
	 */
	private static String loaded(View webView) {
		return shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
