/*
 * Tests of editing profile details in SettingsActivity. The first test opens settings from the
 * profile tab and saves new values. It then follows the intent back to the main screen, checks
 * them in the profile header and, through "userdetails", on the backend. The second test clears
 * the full name and expects a field error with the backend unchanged.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetApp();
		TestSupport.signIn("1", "alice", false);
	}

	@Test
	public void savedDetailsShowInProfileHeader() throws Exception {
		FragmentMainActivity main = Robolectric.setupActivity(FragmentMainActivity.class);
		main.findViewById(R.id.profilelay).performClick();
		// The name view is null until the profile fragment is attached, and it shows the stored
		// full name only once the profile has loaded.
		TestSupport.waitUntil(() -> main.findViewById(R.id.name) != null
				&& ((TextView) main.findViewById(R.id.name)).getText().toString().equals("Alice Reed"));
		main.findViewById(R.id.settingbtn).performClick();

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		EditText fullName = settings.findViewById(R.id.fullname);
		// The form fills from the backend after the screen starts, so edits are made only once the
		// loaded full name is shown.
		TestSupport.waitUntil(() -> fullName.getText().toString().equals("Alice Reed"));
		assertEquals("Boston", ((EditText) settings.findViewById(R.id.location)).getText().toString());
		fullName.setText("Alice M. Reed");
		((EditText) settings.findViewById(R.id.website)).setText("http://alicereed.example");
		((EditText) settings.findViewById(R.id.location)).setText("Cambridge");
		((EditText) settings.findViewById(R.id.about)).setText("Maker of small things.");
		settings.findViewById(R.id.save).performClick();
		TestSupport.waitUntil(settings::isFinishing);

		// back on the main screen, which opens the profile again
		FragmentMainActivity back = Robolectric.buildActivity(FragmentMainActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		TestSupport.waitUntil(() -> back.findViewById(R.id.name) != null);
		String header = TestSupport.texts(back.findViewById(R.id.listView));
		// Each value is matched with its trailing newline, so it must end one of the shown texts
		// rather than merely appear inside one.
		assertTrue(header, header.contains("Alice M. Reed\n") && header.contains("http://alicereed.example\n")
				&& header.contains("Cambridge\n") && header.contains("Maker of small things.\n"));
		assertEquals("Alice M. Reed", TestSupport.post("userdetails", "Userid", "1").getJSONObject("result").getString("full_name"));
	}

	@Test
	public void emptyFullNameIsRefused() throws Exception {
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		EditText fullName = settings.findViewById(R.id.fullname);
		// Waiting for the load first means the field is cleared after it was filled, not before
		// the loaded name arrives.
		TestSupport.waitUntil(() -> fullName.getText().length() > 0);
		fullName.setText("");
		settings.findViewById(R.id.save).performClick();
		assertEquals("Please enter your full name", fullName.getError().toString());
		// The refused save left the backend's full name as it was.
		assertEquals("Alice Reed", TestSupport.post("userdetails", "Userid", "1").getJSONObject("result").getString("full_name"));
	}
}
