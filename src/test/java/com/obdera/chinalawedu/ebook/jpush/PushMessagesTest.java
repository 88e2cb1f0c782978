/*
 * Robolectric tests cover two message paths. A SHOW_NOTIFICATION broadcast is stored through
 * PushDao and listed newest first by PushMessageActivity, which marks the stored messages read.
 * Rows inserted into JPushHistoryContentProvider notify JPushHistoryObserver and fill
 * MsgActivity's list. They also drive JPushCounter's unread count and offer a long-press menu that
 * deletes a row or opens its url in WebActivity. The helpers post a push, insert a history row,
 * read a row's title and work the long-press menu.
 */
package com.obdera.chinalawedu.ebook.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.StandIn;
import com.obdera.chinalawedu.ebook.jpush.util.JPushCounter;
import com.obdera.chinalawedu.ebook.push.dao.PushDao;
import com.obdera.chinalawedu.ebook.push.entity.PushMessage;
import com.obdera.chinalawedu.ebook.push.ui.PushMessageActivity;
import com.obdera.frame.jpush.observer.JPushHistoryObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

	/**
	 * Application context used for broadcasts, the content resolver and PushDao.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void pushIsStoredListedNewestFirstAndMarkedRead() {
		push("明日起开放新版题库");
		// The later push is the newest and heads the list.
		push("今晚八点直播答疑");
		PushMessageActivity screen = Robolectric.buildActivity(PushMessageActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.msgListView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("今晚八点直播答疑", ((PushMessage) list.getAdapter().getItem(0)).getContent());
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.push_msg_content);
		// The row is drawn bold, as unread, though the loop below finds every stored message
		// already marked read by opening the screen. Masking with BOLD ignores any other style
		// bit.
		assertEquals(Typeface.BOLD, first.getTypeface().getStyle() & Typeface.BOLD);
		for (PushMessage message : new PushDao(context).getAllMessages()) {
			assertTrue(message.isRead());
		}
	}

	@Test
	public void noStoredPushShowsToast() {
		PushMessageActivity screen = Robolectric.buildActivity(PushMessageActivity.class).setup().get();
		assertEquals("没有系统消息", StandIn.lastTip());
		// With nothing stored, the screen shows a tip and sets no adapter.
		assertNull(((ListView) screen.findViewById(R.id.msgListView)).getAdapter());
	}

	@Test
	public void historyIsListedAndLongPressDeletesOrOpens() {
		final List<Integer> told = new ArrayList<Integer>();
		// Records each message's what, so the observer's notification can be checked.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				told.add(msg.what);
			}
		};
		// Registered for the history uri and its descendants.
		context.getContentResolver().registerContentObserver(JPushHistoryContentProvider.historyUri, true,
				new JPushHistoryObserver(handler));
		insert("新书上架", "刑法精讲已上架", "http://127.0.0.1:18080/news/1", 1000L);
		// Runs the message the observer posted to the main looper.
		ShadowLooper.idleMainLooper();
		assertEquals(JPushHistoryObserver.MSG_HISTORY_CHANGED, (int) told.get(0));

		MsgActivity screen = Robolectric.buildActivity(MsgActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		// Inserted while the screen is open; the list refreshes itself, and the later date 2000
		// puts this row first.
		insert("系统维护", "周六凌晨维护两小时", null, 2000L);
		StandIn.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("系统维护", text(list, 0));

		// Deleting the top row leaves only 新书上架.
		longPress(list, 0, "删除");
		StandIn.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("新书上架", text(list, 0));

		longPress(list, 0, "打开");
		// Opening starts WebActivity with the row's title and url, which the built activity shows
		// and loads.
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
		WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
		assertEquals("新书上架", ((TextView) web.findViewById(R.id.head_title)).getText().toString());
		WebView page = (WebView) web.findViewById(R.id.webView);
		assertEquals("http://127.0.0.1:18080/news/1", shadowOf(page).getLastLoadedUrl());
		// The WebView client callbacks are called by hand: page start shows a dialog, and page
		// finish dismisses it.
		shadowOf(page).getWebViewClient().onPageStarted(page, "http://127.0.0.1:18080/news/1", null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://127.0.0.1:18080/news/1");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void unreadCountDropsAsMessagesAreRead() {
		insert("a", "一", null, 1000L);
		insert("b", "二", null, 2000L);
		// Rows inserted without a state count as unread.
		assertEquals(2, JPushCounter.getUnreadCount(context));
		ContentValues read = new ContentValues();
		read.put("state", true);
		// Setting state true on row a drops the count by one.
		context.getContentResolver().update(JPushHistoryContentProvider.historyUri, read, "title=?", new String[] { "a" });
		assertEquals(1, JPushCounter.getUnreadCount(context));
		Robolectric.buildActivity(MsgActivity.class).setup();
		// Opening the history screen marks every row read.
		assertEquals(0, JPushCounter.getUnreadCount(context));
	}

	@Test
	public void recreatedHistoryScreenStillDeletes() {
		insert("a", "一", null, 1000L);
		insert("b", "二", null, 2000L);
		ActivityController<MsgActivity> controller = Robolectric.buildActivity(MsgActivity.class).setup();
		// After recreate, the long-press menu must still reach the new instance's delete.
		controller.recreate();
		final ListView list = (ListView) controller.get().findViewById(android.R.id.list);
		longPress(list, 0, "删除");
		StandIn.waitFor(() -> list.getAdapter().getCount() == 1);
	}

	@Test
	public void webPageWithoutTitleShowsEmptyTitle() {
		Intent intent = new Intent(context, WebActivity.class).putExtra("Url", "http://127.0.0.1:18080/news/2");
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		// With only the "Url" extra, the title is empty.
		assertEquals("", ((TextView) web.findViewById(R.id.head_title)).getText().toString());
		assertFalse(web.isFinishing());
		// The head_left view finishes the screen.
		web.findViewById(R.id.head_left).performClick();
		assertTrue(web.isFinishing());
	}

	private void push(String message) {
		// The action is the package name plus .push.SHOW_NOTIFICATION, with the text under
		// NOTIFICATION_MESSAGE. Idling the main looper lets the receiver store the message before
		// the caller continues.
		Intent intent = new Intent(context.getPackageName() + ".push.SHOW_NOTIFICATION");
		intent.putExtra("NOTIFICATION_MESSAGE", message);
		context.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
	}

	private void insert(String title, String content, String url, long date) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("content", content);
		// url may be null, as for rows with nothing to open.
		values.put("url", url);
		values.put("date", date);
		context.getContentResolver().insert(JPushHistoryContentProvider.historyUri, values);
	}

	private static String text(ListView list, int position) {
		// Builds a fresh row view for the position and reads its text1, which holds the title.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1)).getText().toString();
	}

	/** Long-presses a row and picks an entry of the context menu the screen offers. */
	private static void longPress(ListView list, int position, String entry) {
		// Lays out the list's children so that getChildAt(position) returns a row.
		shadowOf(list).populateItems();
		list.showContextMenuForChild(list.getChildAt(position));
		ShadowLooper.idleMainLooper();
		// The context menu appears as an AlertDialog titled 请选择操作, offering 删除 then 打开.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择操作", shadowOf(menu).getTitle().toString());
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			items.add(((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().toString());
		}
		assertEquals("[删除, 打开]", items.toString());
		// Clicks the entry by its index in that order, then idles so the screen's handler runs.
		shadowOf(menu).clickOnItem(items.indexOf(entry));
		ShadowLooper.idleMainLooper();
	}
}
