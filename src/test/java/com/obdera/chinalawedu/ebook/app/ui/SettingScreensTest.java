/*
 * Checks the application's startup work and three settings screens: the about screen, feedback and
 * recommended apps. The application test mounts external storage and reruns onCreate, then checks
 * the loaded config and the folders on storage. The feedback and recommendation tests send
 * requests to the server from StandIn and wait for the answers on the main looper. The last test
 * sends its requests to a dead proxy port and then puts the real port back, because the proxy is a
 * JVM-wide system property that every later test relies on.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.StandIn;
import com.obdera.chinalawedu.ebook.app.data.RecommendStore;
import com.obdera.frame.config.ConfigManager;
import com.obdera.standin.AppApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

	@Test
	public void applicationLoadsConfigAndMakesFolders() {
		// The folders are created on external storage, so the storage must report mounted before
		// onCreate runs again.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ModelApplication app = (ModelApplication) RuntimeEnvironment.getApplication();
		app.onCreate();
		// The bookpath property gives a path relative to external storage; the folder of the same
		// name, plus chinalawedu/.hide, must exist afterwards.
		assertEquals("chinalawedu/book", ConfigManager.getInstance().getProperties().getProperty("bookpath"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "chinalawedu/book").isDirectory());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "chinalawedu/.hide").isDirectory());
	}

	@Test
	public void aboutShowsVersionAndTextAndCalls() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.version_info)).getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.about_text)).getText().toString().contains("法律"));
		// Tapping the company row starts an ACTION_CALL intent with a tel: URI.
		about.findViewById(R.id.ll_call_company).performClick();
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01000000000", call.getDataString());
		// Back is sent as a key-down through onKeyDown, and must finish the screen.
		about.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(about.isFinishing());
	}

	@Test
	public void feedbackReachesServerAndShortOneIsRefused() {
		// The feedback list on the server is shared by every test in the JVM, so the count before
		// this test marks the index where its own entry will land.
		final AppApi api = StandIn.server().area(AppApi.class);
		int before = api.feedbacks.size();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) feedback.findViewById(R.id.ideaEditText)).setText("太短");
		feedback.findViewById(R.id.confirm_btn).performClick();
		assertEquals("反馈内容不能少于6个字", StandIn.lastTip());
		((EditText) feedback.findViewById(R.id.ideaEditText)).setText("希望增加更多真题解析");
		((EditText) feedback.findViewById(R.id.phoneEditText)).setText("13800000000");
		feedback.findViewById(R.id.confirm_btn).performClick();
		// The looper runs until exactly one more feedback has arrived, which then sits at index
		// before.
		StandIn.waitFor(() -> api.feedbacks.size() == before + 1);
		assertEquals("希望增加更多真题解析", api.feedbacks.get(before).get("content"));
		assertEquals("13800000000", api.feedbacks.get(before).get("phone"));
	}

	@Test
	public void recommendedAppsComeFromServerAndAreKept() {
		StandIn.server();
		SettingMoreAppActivity screen = Robolectric.buildActivity(SettingMoreAppActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.lv_recommend);
		// The adapter is set only once the server has answered; the list must then hold three
		// apps.
		StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// The same three apps are kept in RecommendStore for later use.
		assertEquals(3, new RecommendStore(screen).queryList().size());
	}

	@Test
	public void recommendedAppsWithNothingToShowGiveTip() {
		StandIn.server();
		// Pointing the proxy at port 1 makes the request fail, so the screen has nothing to show
		// and gives a tip.
		System.setProperty("http.proxyPort", "1");
		try {
			Robolectric.buildActivity(SettingMoreAppActivity.class).setup();
			StandIn.waitFor(() -> "暂无数据".equals(StandIn.lastTip()));
		} finally {
			// Puts the proxy port back to the server's port; without this, every later test in the
			// JVM would send its requests to port 1.
			System.setProperty("http.proxyPort", String.valueOf(StandIn.server().port()));
		}
	}
}
