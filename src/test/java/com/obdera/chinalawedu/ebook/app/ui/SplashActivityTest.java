/*
 * Follows SplashActivity to the screen it opens next, depending on the saved session, the network
 * and the storage card. Before each test, storage is mounted, the stored version code is 1 and the
 * PageExtra session is cleared. Then saveSession may store an account and a user id for the splash
 * to log in with. nextScreen builds the splash, runs the looper until it finishes and returns the
 * class name of the activity it started.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.obdera.chinalawedu.ebook.StandIn;
import com.obdera.chinalawedu.ebook.app.config.AppConstants;
import com.obdera.chinalawedu.ebook.app.config.AppPreference;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.app.data.CategoryLoader;
import com.obdera.chinalawedu.ebook.app.data.LocalUserStore;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.frame.cache.CacheTimeUtil;
import com.obdera.lib.crypto.CryptoUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * The Robolectric application, used as the Context for the local stores and the system
	 * services below.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void installedBeforeAndLoggedOut() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Version code 1 is stored before every test; with it the screens expected below are the
		// major choice and home, never the guide.
		AppPreference.getInstance().setVersionCode(1);
		PageExtra.setUserId("");
		PageExtra.setUserName("");
		PageExtra.setAutoLogin(false);
	}

	@Test
	public void savedSessionLogsInAgainKeepsTheClassTypesAndGoesHome() throws Exception {
		StandIn.server();
		// The splash must log in again with this saved password; reader123 is what the server
		// accepts for lawreader.
		saveSession("reader123");
		ShelfBook book = new ShelfBook();
		book.setBookId("1001");
		book.setBookName("民法精要");
		// Puts book 1001 on the shelf of user 1001 before the splash runs.
		new ShelfBookChecker(app).saveBooks("1001", Collections.singletonList(book));

		assertEquals("com.obdera.chinalawedu.ebook.shelf.ui.MainActivity", nextScreen());
		assertTrue(PageExtra.isAutoLogin());
		assertEquals("lawreader", PageExtra.getUserName());
		// A successful start also loads the class types and stamps their cache time; isExpired
		// with 7 checks that the stamp for this path is still fresh.
		assertTrue(new CategoryLoader(app).hasClassType());
		assertFalse(CacheTimeUtil.isExpired(7, "/newApi/bookshop/getClassType.shtm"));
	}

	@Test
	public void passwordTheServerRefusesLeavesTheUserLoggedOut() throws Exception {
		StandIn.server();
		// The server refuses changed99, so the splash goes to the major choice and auto-login
		// stays off.
		saveSession("changed99");
		assertEquals("com.obdera.chinalawedu.ebook.app.ui.LeadMajorActivity", nextScreen());
		assertFalse(PageExtra.isAutoLogin());
	}

	@Test
	public void firstStartWithoutNetworkStillLeavesTheSplash() {
		// With no active network the splash must still move on, but it cannot fetch any class
		// types.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("com.obdera.chinalawedu.ebook.app.ui.LeadMajorActivity", nextScreen());
		assertFalse(new CategoryLoader(app).hasClassType());
	}

	@Test
	public void withoutStorageCardOnlyTheDialogShows() {
		// Without a storage card the splash shows only a dialog and starts no screen; its positive
		// button finishes the splash.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(splash::isFinishing);
	}

	private void saveSession(String password) throws Exception {
		// The encrypted account plus the user id in AppSettings form the session that the splash
		// reads to log in again.
		new LocalUserStore(app).saveAccount("1001", "lawreader", CryptoUtils.encrypt(AppConstants.PASSWORD_KEY, password));
		AppSettings.getInstance().setUserId("1001");
	}

	private static String nextScreen() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash decides asynchronously, so the looper runs until it finishes before the
		// started intent is read.
		StandIn.waitFor(splash::isFinishing);
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}
}
