/*
 * Checks that the website link on alice's own profile opens in WebViewActivity. The test waits for
 * the profile tab to show her seeded website, taps it, builds WebViewActivity from the started
 * intent and checks that its WebView loaded that same URL.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetApp();
		TestSupport.signIn("1", "alice", false);
	}

	@Test
	public void profileWebsiteOpensInWebView() throws Exception {
		FragmentMainActivity main = Robolectric.setupActivity(FragmentMainActivity.class);
		main.findViewById(R.id.profilelay).performClick();
		// The website view exists only once the profile header has loaded, so it is null-checked
		// first.
		TestSupport.waitUntil(() -> main.findViewById(R.id.website) != null
				&& ((TextView) main.findViewById(R.id.website)).getText().toString().equals("http://alice.example"));
		main.findViewById(R.id.website).performClick();

		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("http://alice.example", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
