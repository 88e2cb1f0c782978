/*
 * Covers the guide pager and the major choice screen that follow the splash. The guide test sends
 * raw touch events to the activity to find the drag distance that leaves the last page. The major
 * test saves two classes and a bought book on the server, then waits for the list to load. It
 * checks that the login link tags its intent, and that choosing a major stores its class id, puts
 * the user's bought book on the shelf and opens home.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.StandIn;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.app.data.CategoryLoader;
import com.obdera.chinalawedu.ebook.app.entity.ClassInfo;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.standin.ShopApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

	@Test
	public void guideSwipesFourPagesAndLeavesFromTheLastToTheMajorChoice() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// The pager is the first child of root_view; the guide has four pages, indexes 0 to 3.
		ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(R.id.root_view)).getChildAt(0);
		assertEquals(4, pager.getAdapter().getCount());

		// a left drag on an earlier page only turns the page
		touch(guide, MotionEvent.ACTION_DOWN, 400);
		// A drag of 100 px to the left on page 0 starts no activity.
		touch(guide, MotionEvent.ACTION_MOVE, 300);
		assertNull(shadowOf(guide).getNextStartedActivity());
		// Jumps to the last page, index 3, where a left drag can leave the guide.
		pager.setCurrentItem(3);
		touch(guide, MotionEvent.ACTION_DOWN, 400);
		// 400 to 370 is a 30 px drag and is not enough to leave.
		touch(guide, MotionEvent.ACTION_MOVE, 370);
		assertNull(shadowOf(guide).getNextStartedActivity());
		// 400 to 369 is 31 px, so the guide leaves when a drag goes past 30 px, opening
		// LeadMajorActivity and finishing.
		touch(guide, MotionEvent.ACTION_MOVE, 369);
		assertEquals(LeadMajorActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void choosingAMajorPutsTheUsersBooksOfItOnTheShelfAndOpensHome() {
		// Book 1001 is bought by user 1001 on the server; 1002 is never added, so it must stay
		// unbought on the shelf.
		StandIn.server().area(ShopApi.class).bought("1001").add("1001");
		// The two classes are saved locally; the list must show exactly these two.
		new CategoryLoader(RuntimeEnvironment.getApplication()).saveClasses(Arrays.asList(new ClassInfo("101", "法律职业资格"),
				new ClassInfo("102", "法律硕士")));
		PageExtra.setUserId("1001");
		LeadMajorActivity screen = Robolectric.buildActivity(LeadMajorActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lead_major_list);
		// The list adapter is set after loading, so the looper runs until it holds both classes.
		StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Refreshes the list again after the first load; the row checks below run against the
		// refreshed list.
		screen.refreshMajorList();

		// getView with a null convertView builds a new row for position 1, whose second column
		// must show the second class name.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("法律硕士", ((TextView) row.findViewById(R.id.major_second)).getText().toString());
		// The login link passes activityTag LeadMajorActivity, which LoginActivity uses to go on
		// to home afterwards.
		screen.findViewById(R.id.login_tv).performClick();
		Intent login = shadowOf(screen).getNextStartedActivity();
		assertEquals("LeadMajorActivity", login.getStringExtra("activityTag"));

		// Tapping the first column of this row chooses class 101; the screen then fetches the
		// user's books and finishes on its own.
		row.findViewById(R.id.major_first).performClick();
		StandIn.waitFor(() -> screen.isFinishing());
		assertEquals("com.obdera.chinalawedu.ebook.shelf.ui.MainActivity",
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("101", AppSettings.getInstance().getClassIds());
		assertTrue(new ShelfBookChecker(screen).isBookPurchased("1001", "1001"));
		assertFalse(new ShelfBookChecker(screen).isBookPurchased("1001", "1002"));
	}

	private static void touch(GuideActivity guide, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same, y is fixed at 100 and the meta state is 0; only
		// the action and x vary between calls.
		guide.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 100, 0));
	}
}
