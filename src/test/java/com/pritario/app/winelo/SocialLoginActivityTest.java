/*
 * Tests of the email login screen. A successful login stores the session in the "WineloPref"
 * preferences and in GetSet, finishes, and starts the main screen. With the "fromGCM" extra, that
 * main screen shows AlertsFragment. A wrong password shows the backend's message in an alert and
 * stores nothing, and an empty field gets a field error without any dialog.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.pritario.app.utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetApp();
		// GetSet and the resumeHome and resumeAlert flags are static and outlive any one activity,
		// so each test starts with them cleared.
		GetSet.reset();
		FragmentMainActivity.resumeHome = false;
		FragmentMainActivity.resumeAlert = false;
	}

	@Test
	public void loginStoresTheSessionAndOpensAlertsWhenFromGCM() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), SocialLoginActivity.class)
				.putExtra("fromGCM", "fromGCM");
		final SocialLoginActivity login = Robolectric.buildActivity(SocialLoginActivity.class, start).setup().get();
		logIn(login, "sam@shop.example", "sam123");
		TestSupport.waitUntil(login::isFinishing);

		SharedPreferences pref = login.getSharedPreferences("WineloPref", Context.MODE_PRIVATE);
		// The whole session is written to preferences, including the password, and the isSeller
		// flag for this seller account.
		assertTrue(pref.getBoolean("isLogged", false));
		assertEquals("3", pref.getString("userId", null));
		assertEquals("sam", pref.getString("userName", null));
		assertEquals("Sam Carter", pref.getString("fullname", null));
		assertEquals("sam@shop.example", pref.getString("Email", null));
		assertEquals("sam123", pref.getString("Password", null));
		assertTrue(pref.getBoolean("isSeller", false));
		assertTrue(GetSet.isLogged() && GetSet.isSeller());
		assertEquals("3", GetSet.getUserId());

		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(FragmentMainActivity.class.getName(), next.getComponent().getClassName());
		final FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class, next).setup().get();
		// The main screen is built from the login's own intent, and the content frame must end up
		// holding AlertsFragment.
		TestSupport.waitUntil(() -> main.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame) instanceof AlertsFragment);
	}

	@Test
	public void wrongPasswordShowsTheMessageAndStays() throws Exception {
		SocialLoginActivity login = Robolectric.setupActivity(SocialLoginActivity.class);
		logIn(login, "alice@shop.example", "wrong");
		// The failure arrives asynchronously as an alert whose message is the backend's text.
		// After it, the screen must still be open, have started nothing and have stored no login.
		TestSupport.waitUntil(() -> {
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			return shown != null && "Invalid email or password".equals(String.valueOf(shadowOf(shown).getMessage()));
		});
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.getSharedPreferences("WineloPref", Context.MODE_PRIVATE).getBoolean("isLogged", false));
	}

	@Test
	public void emptyFieldShowsAnErrorOnIt() {
		SocialLoginActivity login = Robolectric.setupActivity(SocialLoginActivity.class);
		logIn(login, "", "alice123");
		// Field checks happen on the tap itself, so the error is already set and no dialog has
		// appeared.
		assertEquals("Please enter your email", String.valueOf(((EditText) login.findViewById(R.id.email)).getError()));
		logIn(login, "alice@shop.example", "");
		assertEquals("Please enter your password", String.valueOf(((EditText) login.findViewById(R.id.password)).getError()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(login.isFinishing());
	}

	/**
	 * Empty strings leave a field empty, which lets a test trigger the field checks.
	 */
	private static void logIn(SocialLoginActivity login, String email, String password) {
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
	}
}
