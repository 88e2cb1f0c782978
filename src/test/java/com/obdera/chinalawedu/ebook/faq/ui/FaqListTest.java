/*
 * Robolectric tests drive FaqListAct and FaqFragment against the FaqApi area of StandIn.server()
 * and the local FaqController store. They check newest-first pages of ten rows, pull-to-refresh,
 * load-more, the syncing of read flags, offline behaviour, the empty view and the start of the
 * detail screen. Each test first sets the user through PageExtra, then builds the screen and waits
 * with StandIn.waitFor for the load to finish. The helpers build server rows, find one by id,
 * unwrap the list's adapter and feed the list a pull gesture.
 */
package com.obdera.chinalawedu.ebook.faq.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.StandIn;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.faq.adapter.FaqListAdapter;
import com.obdera.chinalawedu.ebook.faq.cache.FaqCacheCleaner;
import com.obdera.chinalawedu.ebook.faq.entity.Faq;
import com.obdera.chinalawedu.ebook.faq.service.FaqController;
import com.obdera.chinalawedu.ebook.view.xlist.XListView;
import com.obdera.standin.FaqApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FaqListTest {

	@Test
	public void myFaqPagesNewestFirstRefreshesAndOpensDetail() {
		FaqApi api = StandIn.server().area(FaqApi.class);
		// Twelve rows, f301 to f3012, whose content is 问题1 to 问题12 and whose createTime seconds
		// equal i. Newest first, the first page of ten runs from 问题12 down to 问题3.
		for (int i = 1; i <= 12; i++) {
			api.faqs.add(serverFaq("u3001", "f30" + i, i));
		}
		user("u3001", false);
		FaqListAct act = Robolectric.buildActivity(FaqListAct.class).setup().get();
		XListView list = (XListView) act.findViewById(R.id.faq_list);
		StandIn.waitFor(() -> rows(list).getCount() == 10);
		assertEquals("问题12", rows(list).getItem(0).getContent());
		// A newer row with seconds 13 appears only after the pull; the count staying at 10 shows
		// that the refresh replaces the first page instead of adding to it.
		api.faqs.add(serverFaq("u3001", "f3013", 13));
		pull(list);
		StandIn.waitFor(() -> "问题13".equals(rows(list).getItem(0).getContent()));
		assertEquals(10, rows(list).getCount());
		// load more: the list's footer
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		// The refreshed page holds 问题13 to 问题4, so the next page brings the last three, 问题3 to
		// 问题1, for 13 rows with the oldest at index 12.
		StandIn.waitFor(() -> rows(list).getCount() == 13);
		assertEquals("问题1", rows(list).getItem(12).getContent());
		// Position 0 belongs to the XListView header, so position 1 is the first data row, f3013.
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(act).getNextStartedActivity();
		assertEquals("com.obdera.chinalawedu.ebook.faq.ui.FaqDetailActivity", detail.getComponent().getClassName());
		assertEquals("f3013", ((Faq) detail.getSerializableExtra("faq")).getFaqId());
	}

	@Test
	public void aListStillSayingUnreadKeepsALocalReadAndOneSayingReadMarksItSynced() {
		FaqApi api = StandIn.server().area(FaqApi.class);
		user("1001", false);
		// f1004 already sits in the FaqApi area; only its readStatus is set here, to "0".
		server(api, "f1004").put("readStatus", "0");
		Faq read = new Faq();
		read.setFaqId("f1004");
		read.setEbookId("1002");
		read.setReadStatus("1");
		FaqController dao = new FaqController(RuntimeEnvironment.getApplication());
		// The local copy says "1" while the server still says "0".
		dao.save(read);
		// the one book's list, computed before the read flag's upload landed
		FaqListAdapter rows = openBookList();
		assertEquals(1, rows.getCount());
		assertEquals("犯罪动机为什么不是必要要件？", rows.getItem(0).getContent());
		// The server's "0" does not overwrite the local "1".
		assertEquals("1", dao.findById("f1004").getReadStatus());
		assertEquals("老师已答复", ((TextView) rows.getView(0, null, null).findViewById(R.id.faq_item_status)).getText().toString());

		// Now the local row holds "2" and the server answers "1"; after the list loads, the local
		// row ends as "1".
		read.setReadStatus("2");
		dao.save(read);
		server(api, "f1004").put("readStatus", "1");
		try {
			openBookList();
			assertEquals("1", dao.findById("f1004").getReadStatus());
		} finally {
			// Puts the server row back to "0" even when an assertion above fails.
			server(api, "f1004").put("readStatus", "0");
		}
	}

	/**
	 * Opens the list for book 1002 through the "bookid" extra, waits until the progress view is
	 * gone and returns the unwrapped row adapter.
	 */
	private static FaqListAdapter openBookList() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaqListAct.class).putExtra("bookid", "1002");
		FaqListAct act = Robolectric.buildActivity(FaqListAct.class, intent).setup().get();
		StandIn.waitFor(() -> act.findViewById(R.id.ll_progress_all).getVisibility() == View.GONE);
		return rows((XListView) act.findViewById(R.id.faq_list));
	}

	@Test
	public void noFaqsGiveTheEmptyView() {
		// With no FAQ rows for u3002, the list stays empty and the no-data view shows.
		StandIn.server();
		user("u3002", false);
		FaqListAct act = Robolectric.buildActivity(FaqListAct.class).setup().get();
		StandIn.waitFor(() -> act.findViewById(R.id.no_data_lay).getVisibility() == View.VISIBLE);
		assertEquals(0, rows((XListView) act.findViewById(R.id.faq_list)).getCount());
	}

	@Test
	public void syncSendsReadFlagsAndFetchesAnswerCounts() {
		FaqApi api = StandIn.server().area(FaqApi.class);
		// Auto-login is on here, and the screen then uploads the local "2" for f1001.
		user("1001", true);
		Context app = RuntimeEnvironment.getApplication();
		FaqController dao = new FaqController(app);
		Faq read = new Faq();
		read.setFaqId("f1001");
		read.setEbookId("1001");
		read.setReadStatus("2");
		dao.save(read);
		// Only the side effects are checked, so the activity is not kept.
		Robolectric.buildActivity(FaqListAct.class).setup();
		// Both must hold: the local flag turned "1" after the upload, and the cached question
		// count for book 1002 is "1".
		StandIn.waitFor(() -> "1".equals(dao.findById("f1001").getReadStatus())
				&& "1".equals(FaqCacheCleaner.getQuestionCount(app, "1002")));
		assertEquals("1", server(api, "f1001").get("readStatus"));
	}

	@Test
	public void offlineShowsLocalRowsAndRefreshTips() {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network, the screen can show only the local store.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		user("1001", false);
		Faq mine = new Faq();
		mine.setFaqId("f1003");
		mine.setContent("所有权的四项权能分别是什么？");
		new FaqController(app).save(mine);
		FaqListAct act = Robolectric.buildActivity(FaqListAct.class).setup().get();
		// Offline, the progress view is already hidden right after setup, with no wait.
		assertEquals(View.GONE, act.findViewById(R.id.ll_progress_all).getVisibility());
		XListView list = (XListView) act.findViewById(R.id.faq_list);
		assertEquals(1, rows(list).getCount());
		pull(list);
		// The pull gives the network error tip instead of a refresh.
		assertEquals("网络连接异常，请稍后再试", StandIn.lastTip());
	}

	@Test
	public void faqPageShowsAllBooksOrOneBook() {
		StandIn.server();
		user("1001", false);
		FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The fragment is added to a bare FragmentActivity; the commit runs later, so the wait
		// below also checks that the view exists.
		FaqFragment page = new FaqFragment(home);
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitAllowingStateLoss();
		// A null book id lists all four rows of user 1001, newest f1003 first; "1002" then narrows
		// them to f1004.
		page.setBookId(null);
		StandIn.waitFor(() -> page.getView() != null && rows(list(page)).getCount() == 4);
		assertEquals("f1003", rows(list(page)).getItem(0).getFaqId());
		page.setBookId("1002");
		StandIn.waitFor(() -> rows(list(page)).getCount() == 1);
		assertEquals("f1004", rows(list(page)).getItem(0).getFaqId());
		list(page).performItemClick(null, 1, 0);
		assertEquals("f1004", ((Faq) shadowOf(home).getNextStartedActivity().getSerializableExtra("faq")).getFaqId());
		// The row click started exactly one activity.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/**
	 * Sets the user id and the auto-login flag that the screens read from PageExtra.
	 */
	private static void user(String uid, boolean loggedIn) {
		PageExtra.setUserId(uid);
		PageExtra.setAutoLogin(loggedIn);
	}

	private static Map<String, String> serverFaq(String uid, String id, int n) {
		Map<String, String> faq = new LinkedHashMap<String, String>();
		faq.put("faqID", id);
		faq.put("uid", uid);
		faq.put("ebookID", "1001");
		faq.put("content", "问题" + n);
		// The seconds field is n with two digits, so text order follows n: n = 9 gives :09, which
		// sorts before :10 for n = 10.
		faq.put("createTime", String.format("2016-05-01 10:00:%02d", n));
		return faq;
	}

	/**
	 * Linear search of the area's rows by faqID; returns null when none matches.
	 */
	private static Map<String, String> server(FaqApi api, String id) {
		for (Map<String, String> faq : api.faqs) {
			if (faq.get("faqID").equals(id)) {
				return faq;
			}
		}
		return null;
	}

	private static XListView list(FaqFragment page) {
		return (XListView) page.getView().findViewById(R.id.faq_list);
	}

	private static FaqListAdapter rows(XListView list) {
		// Before the first load the list has no adapter; an empty FaqListAdapter lets the waitFor
		// lambdas call getCount without a null check.
		if (list.getAdapter() == null) {
			return new FaqListAdapter(list.getContext(), null, "0");
		}
		// XListView wraps the rows in a HeaderViewListAdapter for its header and footer.
		return (FaqListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** A pull down on the list past the refresh height. */
	private static void pull(XListView list) {
		// All three events share one timestamp; the 390-pixel downward move is the pull, and the
		// up event releases it.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
	}
}
