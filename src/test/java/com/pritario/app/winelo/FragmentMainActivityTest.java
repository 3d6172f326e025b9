/*
 * Checks that FragmentMainActivity starts with HomeFragment in content_frame, and that the profile
 * and search tab views swap in ProfileFragment and SearchFragment. current returns whichever
 * fragment the support manager holds in content_frame, so each wait ends once that swap has taken
 * effect.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentMainActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetApp();
		TestSupport.signIn("1", "alice", false);
	}

	@Test
	public void startsOnHomeAndTabsSwitchTheFragment() throws Exception {
		final FragmentMainActivity activity = Robolectric.setupActivity(FragmentMainActivity.class);
		TestSupport.waitUntil(() -> current(activity) instanceof HomeFragment);
		// performClick fires even on a hidden view, so the tab's visibility is asserted on its
		// own.
		assertTrue(activity.findViewById(R.id.profilelay).isShown());

		activity.findViewById(R.id.profilelay).performClick();
		TestSupport.waitUntil(() -> current(activity) instanceof ProfileFragment);
		activity.findViewById(R.id.searchbtn).performClick();
		TestSupport.waitUntil(() -> current(activity) instanceof SearchFragment);
	}

	private static Fragment current(FragmentMainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
}
