/*
 * Covers RegisterActivity: a successful registration that also logs the user in, a name the server
 * already has, input that is refused locally, and registering while another user is logged in. A
 * fresh screen is built before each test with no user logged in, and members gives access to the
 * server's member area so tests can read what was stored. Local refusals are asserted straight
 * after the click, while server answers are awaited with StandIn.waitFor. Results are read from
 * the member area, PageExtra, AppSettings and LocalUserStore.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.StandIn;
import com.obdera.chinalawedu.ebook.app.config.AppConstants;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.app.data.LocalUserStore;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.entity.UserAccount;
import com.obdera.lib.crypto.CryptoUtils;
import com.obdera.standin.MemberApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	/**
	 * The server's member area; user(name) returns null for an unknown name, and otherwise an
	 * array whose index 0 is the id, 2 the password and 3 the true name, as the asserts below read
	 * it.
	 */
	private MemberApi members;
	private RegisterActivity screen;

	/**
	 * Runs before every test, so each test gets a new screen built while no user is logged in;
	 * that logged-out state decides which label the register button shows.
	 */
	@Before
	public void openScreen() {
		members = StandIn.server().area(MemberApi.class);
		PageExtra.setAutoLogin(false);
		PageExtra.setUserId("");
		screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	@Test
	public void newUserIsRegisteredLoggedInAndStored() {
		// With no user logged in the button offers register-and-login; loggedInUserOnlyRegisters
		// checks the plain label.
		assertEquals("注册并登录", ((Button) screen.findViewById(R.id.register_btn)).getText().toString());
		// The suffix is nanoTime modulo 1,000,000, so at most six digits; reader plus six digits
		// is 12 characters, inside the 4 to 20 rule, and it varies between runs that share the
		// same server.
		String name = "reader" + System.nanoTime() % 1000000;
		// The password is typed with a space on each side; the server must receive secret12, so
		// the input gets trimmed before sending.
		fill(name, " secret12 ", "李四", "13900000002");
		screen.findViewById(R.id.register_btn).performClick();
		StandIn.waitFor(() -> screen.isFinishing());

		// Reads back what the server stored for the new name; the id at index 0 is then expected
		// in PageExtra, in AppSettings and as the key of the local account.
		String[] user = members.user(name);
		assertEquals("secret12", user[2]);
		assertEquals("李四", user[3]);
		assertEquals(user[0], PageExtra.getUserId());
		assertEquals(name, PageExtra.getUserName());
		assertTrue(PageExtra.isAutoLogin());
		assertEquals(user[0], AppSettings.getInstance().getUserId());
		UserAccount account = new LocalUserStore(screen).findAccount(user[0]);
		assertEquals(name, account.getUsername());
		// The local copy of the password is encrypted with AppConstants.PASSWORD_KEY; decrypt must
		// give back the trimmed text.
		assertEquals("secret12", decrypt(account.getPassword()));
	}

	@Test
	public void takenNameIsShownOnFocusLossAndRefusedOnRegister() {
		EditText nameEdit = (EditText) screen.findViewById(R.id.userRegisterNameEditText);
		// Focus has to be on the name field first, so that moving it to the password field counts
		// as the name field losing focus, which starts the check.
		nameEdit.requestFocus();
		nameEdit.setText("lawreader");
		screen.findViewById(R.id.userRegisterPswEditText).requestFocus();
		// The taken-name tip comes from the server, so the looper runs until it shows; afterwards
		// focus is back on the name field.
		StandIn.waitFor(() -> "该用户名已被注册".equals(StandIn.lastTip()));
		assertTrue(nameEdit.hasFocus());

		fill("lawreader", "another1", "王五", "");
		screen.findViewById(R.id.register_btn).performClick();
		StandIn.waitFor(() -> "该用户名已被注册，请换一个".equals(StandIn.lastTip()));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.registe_layout).getVisibility());
		assertFalse(screen.isFinishing());
		// The existing user's password is still reader123, so the refused registration changed
		// nothing on the server.
		assertEquals("reader123", members.user("lawreader")[2]);
		assertEquals("", PageExtra.getUserId());
	}

	@Test
	public void badInputShowsTipAndSendsNothing() {
		// Each call expects a tip right after the click and a hidden progress view, so these
		// checks run locally before any request is sent.
		refused("", "secret12", "", "请输入用户名");
		// ab has 2 characters, below the 4-character minimum named in the tip.
		refused("ab", "secret12", "", "用户名须为4-20位字母、数字或下划线");
		// 12345 has 5 characters, one short of the 6-character minimum.
		refused("shortpw", "12345", "", "密码须为6-15位");
		refused("badphone", "secret12", "12345", "手机号格式不正确");
		// The server has no entry for the refused names, so nothing was sent for them.
		assertNull(members.user("shortpw"));
		assertNull(members.user("badphone"));
	}

	@Test
	public void loggedInUserOnlyRegisters() {
		// A logged-in session must be set before the screen is built, because the button label is
		// chosen when the screen is created.
		PageExtra.setAutoLogin(true);
		PageExtra.setUserId("1001");
		screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertEquals("注册", ((Button) screen.findViewById(R.id.register_btn)).getText().toString());
		String name = "second" + System.nanoTime() % 1000000;
		fill(name, "secret12", "赵六", "");
		screen.findViewById(R.id.register_btn).performClick();
		StandIn.waitFor(() -> screen.isFinishing());
		assertNotNull(members.user(name));
		// Registering while logged in keeps the current user id 1001 and saves no local account
		// for the new user.
		assertEquals("1001", PageExtra.getUserId());
		assertNull(new LocalUserStore(screen).findAccount(members.user(name)[0]));
	}

	private void refused(String name, String password, String phone, String tip) {
		// Clears earlier toasts so that lastTip reports only what this click showed.
		ShadowToast.reset();
		fill(name, password, "", phone);
		screen.findViewById(R.id.register_btn).performClick();
		assertEquals(tip, StandIn.lastTip());
		assertEquals(View.GONE, screen.findViewById(R.id.registe_progress).getVisibility());
	}

	private void fill(String name, String password, String trueName, String phone) {
		((EditText) screen.findViewById(R.id.userRegisterNameEditText)).setText(name);
		((EditText) screen.findViewById(R.id.userRegisterPswEditText)).setText(password);
		((EditText) screen.findViewById(R.id.userTrueNameEditText)).setText(trueName);
		((EditText) screen.findViewById(R.id.userPhoneEditText)).setText(phone);
	}

	/**
	 * Turns the checked exception from CryptoUtils.decrypt into an AssertionError, so the caller
	 * can use it inside an assert.
	 */
	private static String decrypt(String text) {
		try {
			return CryptoUtils.decrypt(AppConstants.PASSWORD_KEY, text);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
