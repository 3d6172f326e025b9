package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.pritario.app.utils.Constants;
import com.pritario.app.utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Signing out from the profile's menu, and the sign-out forced by an "error" status. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentSignOutTest {

	FragmentMainActivity main;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		// This device is registered for pushes, as a login leaves it.
		TestSupport.post("adddeviceid", "user_id", "1", "device_token", "token-1", "device_type", "1",
				"deviceId", Constants.android_id);
		Constants.Register_Id = "token-1";
	}

	@Test
	public void signOutFromTheMenuClearsTheSessionAndOpensLogin() throws Exception {
		TestSupport.signIn("1", "alice", false);
		main = Robolectric.setupActivity(FragmentMainActivity.class);
		TestSupport.waitUntil(() -> !HomeFragment.TrendingItems.isEmpty());
		main.findViewById(R.id.profilelay).performClick();
		// the profile has loaded its header and first collections, so no load of it is still running
		TestSupport.waitUntil(() -> current() instanceof ProfileFragment && ProfileFragment.loadmore);
		current().getView().findViewById(R.id.menubtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();

		assertSignedOut();
	}

	@Test
	public void errorStatusForcesTheSignOut() throws Exception {
		// dave is disabled: the home tab's list, asked for as him, answers status "error"
		TestSupport.signIn("5", "dave", false);
		main = Robolectric.setupActivity(FragmentMainActivity.class);
		TestSupport.waitUntil(() -> {
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			return shown != null && "Your account has been disabled by admin".equals(String.valueOf(shadowOf(shown).getMessage()));
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertSignedOut();
	}

	@Test
	public void afterAForcedSignOutTheNextProfileLoadsItsCollections() throws Exception {
		ProfileFragment.firstLoad = false; // as an earlier visit of the profile leaves it
		errorStatusForcesTheSignOut();
		TestSupport.signIn("1", "alice", false);
		main = Robolectric.setupActivity(FragmentMainActivity.class);
		main.findViewById(R.id.profilelay).performClick();
		TestSupport.waitUntil(() -> !ProfileFragment.CollectionsAry.isEmpty());
	}

	private void assertSignedOut() throws Exception {
		// unregister empties the registration id once pushsignout is posted.
		TestSupport.waitUntil(() -> "".equals(Constants.Register_Id));
		assertEquals("false", TestSupport.post("pushsignout", "deviceId", Constants.android_id).getString("status"));
		assertFalse(main.getSharedPreferences("WineloPref", Context.MODE_PRIVATE).contains("userId"));
		assertFalse(GetSet.isLogged());
		assertTrue(HomeFragment.TrendingItems.isEmpty() && ProfileFragment.profileMap.isEmpty());
		assertEquals(SocialLoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	private Fragment current() {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
}
