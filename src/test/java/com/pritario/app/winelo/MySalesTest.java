/*
 * Robolectric tests of the sales screen, signed in as user 3 "sam" on a tall screen. Each test
 * resets the app, signs in, builds MySales and polls the rendered texts and the progress views,
 * because the sales load in the background. The first test places a new order through the API,
 * refreshes and checks that the view-order button starts SalesDetails with the order map and its
 * origin. The second checks that tapping the filter reloads the same four sales instead of
 * appending them again.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MySalesTest {

	@Test
	public void salesRefreshAndViewOrderOpensItsDetails() throws Exception {
		TestSupport.resetApp();
		TestSupport.signIn("3", "sam", true);
		final MySales activity = Robolectric.setupActivity(MySales.class);
		final View root = activity.getWindow().getDecorView();
		// all four sales fit on the screen, so the list also asks for a next page at once; a refresh
		// while a load runs is ignored, so wait for the bottom wheel of that page to go
		TestSupport.waitUntil(() -> TestSupport.texts(root).contains("Order Id: 1\n")
				&& activity.findViewById(R.id.progress).getVisibility() == View.GONE);
		assertTrue(TestSupport.texts(root).contains("Order Id: 3\n"));

		// Buyer 1 orders from merchant 3, so the list shown to user 3 gets a fifth sale; the wait
		// below looks for "Order Id: 5".
		TestSupport.post("placeorder", "userId", "1", "merchantId", "3", "itemId", "16,8", "shippingId", "1", "sellernote", "");
		activity.onRefresh();
		TestSupport.waitUntil(() -> TestSupport.texts(root).contains("Order Id: 5\n"));

		// The intent carries the order's map under "data", checked here by its buyer name, and
		// "from" set to "mysales".
		TestSupport.shown(root, R.id.vieworder).get(0).performClick();
		Intent next = TestSupport.started(activity);
		assertEquals(SalesDetails.class.getName(), next.getComponent().getClassName());
		assertEquals("alice", ((HashMap<?, ?>) next.getSerializableExtra("data")).get("buyername"));
		assertEquals("mysales", next.getStringExtra("from"));
	}

	@Test
	public void tappingTheFilterReloadsTheSalesWithoutDuplicates() throws Exception {
		TestSupport.resetApp();
		TestSupport.signIn("3", "sam", true);
		final MySales activity = Robolectric.setupActivity(MySales.class);
		final View root = activity.getWindow().getDecorView();
		TestSupport.waitUntil(() -> TestSupport.texts(root).contains("Order Id: 1\n")
				&& activity.findViewById(R.id.progress).getVisibility() == View.GONE);

		// If the reload appended to the old rows the count below would read 8; exactly 4 shows
		// that the list was replaced.
		activity.findViewById(R.id.recent).performClick();
		TestSupport.waitUntil(() -> activity.findViewById(R.id.progressWheel).getVisibility() == View.GONE);
		assertEquals(4, ((ListView) activity.findViewById(R.id.listView)).getCount());
	}
}
