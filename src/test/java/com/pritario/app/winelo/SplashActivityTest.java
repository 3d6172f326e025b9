/*
 * SplashActivity routes on the stored session: with none it starts SocialLoginActivity, and after
 * signIn it starts FragmentMainActivity. It finishes itself in both cases.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void freshStartOpensLogin() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		assertEquals(SocialLoginActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void storedSessionOpensMainScreen() {
		// The session is stored before the splash is created, because the splash reads it while
		// starting.
		TestSupport.signIn("1", "alice", false);
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		assertEquals(FragmentMainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
