/*
 * Exercises LoginActivity through four paths: an online login that stores the user, a password the
 * server refuses, an offline login checked against accounts saved in LocalUserStore, and a login
 * that continues to the order screen. Each test starts from the cleared session in PageExtra and
 * fills the two fields and clicks the button through login(). Online answers come back on the main
 * looper, so those tests wait with StandIn.waitFor before asserting. The offline checks are
 * asserted straight after the click. Results are read from PageExtra, the local store,
 * ShelfBookChecker and the intent the screen started next.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.StandIn;
import com.obdera.chinalawedu.ebook.app.config.AppConstants;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.app.data.LocalUserStore;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.lib.crypto.CryptoUtils;
import com.obdera.standin.ShopApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * PageExtra holds static state that lives on between tests in the same JVM, so each test
	 * resets it; the empty user id is the logged-out value that the refusal tests compare against.
	 */
	@Before
	public void loggedOut() {
		PageExtra.setUserId("");
		PageExtra.setUserName("");
		PageExtra.setAutoLogin(false);
	}

	@Test
	public void loginFromMajorChoiceStoresTheUserAndGoesHomeWithTheBooks() throws Exception {
		// Marks book 1001 as bought by user 1001 in the server's shop area, so that the shelf
		// check at the end can find it after the login; the name lawreader is expected to come
		// back with id 1001.
		StandIn.server().area(ShopApi.class).bought("1001").add("1001");
		AppSettings.getInstance().setClassIds("101");
		// The activityTag extra names the screen that opened the login; with LeadMajorActivity, a
		// finished login is expected to start MainActivity.
		LoginActivity screen = open(new Intent().putExtra("activityTag", "LeadMajorActivity"));
		login(screen, "lawreader", "reader123");
		// The click only sends the request; the answer is handled on the main looper, so the
		// looper has to run until the screen finishes before anything can be asserted.
		StandIn.waitFor(() -> screen.isFinishing());

		assertEquals("com.obdera.chinalawedu.ebook.shelf.ui.MainActivity",
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1001", PageExtra.getUserId());
		assertEquals("lawreader", PageExtra.getUserName());
		assertTrue(PageExtra.isAutoLogin());
		// The saved password is encrypted with AppConstants.PASSWORD_KEY; decrypting it with the
		// same key must give back the typed text.
		assertEquals("reader123", CryptoUtils.decrypt(AppConstants.PASSWORD_KEY,
				new LocalUserStore(screen).findAccount("1001").getPassword()));
		assertTrue(new ShelfBookChecker(screen).isBookPurchased("1001", "1001"));
		// the next login screen offers the last user
		assertEquals("lawreader", text(open(new Intent()), R.id.userNameEditText));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		StandIn.server();
		LoginActivity screen = open(new Intent());
		login(screen, "lawreader", "wrong999");
		// The refusal text comes from the server's answer, so it shows up only after the looper
		// has run, not right after the click.
		StandIn.waitFor(() -> "用户名或密码错误".equals(StandIn.lastTip()));
		// After a refusal the form stays visible, the screen stays open and no user id is set.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.login_layout).getVisibility());
		assertFalse(screen.isFinishing());
		assertEquals("", PageExtra.getUserId());
	}

	@Test
	public void withoutNetworkASavedUserLogsInOffline() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// An account whose stored password is the encrypted secret12; the offline path below
		// compares typed passwords against this record.
		new LocalUserStore(app).saveAccount("2002", "offreader", CryptoUtils.encrypt(AppConstants.PASSWORD_KEY, "secret12"));
		// registered while its password could not be stored: no password opens it
		new LocalUserStore(app).saveAccount("2003", "nopassreader", "");
		// With no active network the activity checks the local store instead of calling the
		// server, and does it inside the click, which is why the asserts below need no waitFor.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LoginActivity screen = open(new Intent());
		login(screen, "offreader", "secret99");
		// A wrong offline password shows the same tip the server sends for a wrong password.
		assertEquals("用户名或密码错误", StandIn.lastTip());
		login(screen, "nopassreader", "secret12");
		assertFalse(screen.isFinishing());
		assertEquals("", PageExtra.getUserId());
		// Only the matching password finishes the screen, and it sets PageExtra from the saved
		// account.
		login(screen, "offreader", "secret12");
		assertTrue(screen.isFinishing());
		assertEquals("2002", PageExtra.getUserId());
		assertEquals("offreader", PageExtra.getUserName());
	}

	@Test
	public void loginFromTheCartGoesOnToTheOrderOfBooksNotYetBought() {
		StandIn.server();
		// The selectBooks extra must be passed unchanged to OrderActivity once the login succeeds.
		LoginActivity screen = open(new Intent().putExtra("selectBooks", "1002"));
		login(screen, "lawreader", "reader123");
		StandIn.waitFor(() -> screen.isFinishing());
		Intent order = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.obdera.chinalawedu.ebook.shopping.ui.OrderActivity", order.getComponent().getClassName());
		assertEquals("1002", order.getStringExtra("selectBooks"));
	}

	private static LoginActivity open(Intent intent) {
		// Setting the component here lets callers pass a bare Intent; setup() then takes the
		// activity through create, start and resume.
		intent.setClass(RuntimeEnvironment.getApplication(), LoginActivity.class);
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private static void login(LoginActivity screen, String name, String password) {
		((EditText) screen.findViewById(R.id.userNameEditText)).setText(name);
		((EditText) screen.findViewById(R.id.userPswEditText)).setText(password);
		// performClick runs the click handler at once; any network answer arrives later on the
		// main looper.
		screen.findViewById(R.id.login_btn).performClick();
	}

	private static String text(LoginActivity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}
}
