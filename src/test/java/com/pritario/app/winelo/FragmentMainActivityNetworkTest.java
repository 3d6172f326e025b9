/*
 * Checks that a connectivity broadcast reporting a disconnected Wi-Fi network, sent after
 * FragmentMainActivity is set up, makes the activity show exactly one toast whose first child view
 * reads "No internet connection". The test resets the app and signs in itself, having no @Before.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Losing connectivity shows the R.layout.network toast. */
@RunWith(RobolectricTestRunner.class)
public class FragmentMainActivityNetworkTest {

	@Test
	public void losingConnectivityShowsTheNetworkToast() {
		TestSupport.resetApp();
		TestSupport.signIn("1", "alice", false);
		FragmentMainActivity main = Robolectric.setupActivity(FragmentMainActivity.class);
		// The network info is Wi-Fi, subtype 0, reported as available, with both its detailed
		// state and its state set to DISCONNECTED.
		NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lost));
		// Idling the main looper delivers the broadcast and runs what it posts before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, ShadowToast.shownToastCount());
		// The toast uses a custom view, whose first child holds the message text.
		TextView text = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
		assertEquals("No internet connection", text.getText().toString());
	}
}
