/*
 * Exercises GCMIntentService in two ways. The first test logs in through SocialLoginActivity and
 * runs the service intent that the login started. It then checks the stored Constants.Register_Id
 * and that the backend knows the device. The second test feeds a receive intent straight into the
 * service and follows the posted notification's tap into FragmentMainActivity. setUp sets the
 * static resumeHome and resumeAlert flags false, so no value left by another test carries over.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.pritario.app.utils.Constants;
import com.pritario.app.utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	@Before
	public void setUp() {
		TestSupport.resetApp();
		FragmentMainActivity.resumeHome = false;
		FragmentMainActivity.resumeAlert = false;
	}

	@Test
	public void registrationAfterLoginReachesTheBackend() throws Exception {
		GetSet.reset();
		SocialLoginActivity login = Robolectric.setupActivity(SocialLoginActivity.class);
		((EditText) login.findViewById(R.id.email)).setText("alice@shop.example");
		((EditText) login.findViewById(R.id.password)).setText("alice123");
		login.findViewById(R.id.login).performClick();
		// The test waits until the login screen is finishing before looking for the service it
		// started.
		TestSupport.waitUntil(login::isFinishing);

		Intent registration = shadowOf(login).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		// handleIntent runs the intent service's work on the test thread.
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
		// The registration id stored in Constants must be the one the service intent carried.
		assertEquals(registration.getStringExtra("registration_id"), Constants.Register_Id);
		// pushsignout answers "true" only for a device that adddeviceid registered.
		TestSupport.waitUntil(() -> TestSupport.post("pushsignout", "deviceId", Constants.android_id)
				.getString("status").equals("true"));
	}

	@Test
	public void messagePostsANotificationWhoseTapOpensAlerts() throws Exception {
		TestSupport.signIn("1", "alice", false);
		Context app = RuntimeEnvironment.getApplication();
		// A receive intent addressed to the service, whose "price" extra holds the text the
		// notification must show.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.setClassName(app, GCMIntentService.class.getName()).putExtra("price", "bob started following you");
		Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent();

		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0);
		assertEquals("bob started following you", String.valueOf(shadowOf(shown).getContentText()));
		// The pending intent's saved intent is what a tap would start; building
		// FragmentMainActivity from it must land on AlertsFragment.
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		final FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class, tap).setup().get();
		TestSupport.waitUntil(() -> main.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame) instanceof AlertsFragment);
	}
}
