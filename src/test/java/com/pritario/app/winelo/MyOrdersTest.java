/*
 * Tests the MyOrders screen for alice. setUp opens it and waits until order 4 shows, and stores
 * the activity and its decor view in fields for each test. The recent view must list orders 2 and
 * 4 but not 1. The older view swaps in order 1, and its view-order button opens SalesDetails with
 * that order's id and "myorders" as from.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MyOrdersTest {

	MyOrders activity;
	View root;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		TestSupport.signIn("1", "alice", false);
		activity = Robolectric.setupActivity(MyOrders.class);
		root = activity.getWindow().getDecorView();
		// Order 4 appearing marks that the recent orders have loaded.
		TestSupport.waitUntil(() -> TestSupport.texts(root).contains("Order Id: 4\n"));
	}

	@Test
	public void recentAndOlderOrdersAndViewOrderOpensItsDetails() throws Exception {
		assertTrue(TestSupport.texts(root).contains("Order Id: 2\n"));
		assertFalse(TestSupport.texts(root).contains("Order Id: 1\n"));

		activity.findViewById(R.id.older).performClick();
		TestSupport.waitUntil(() -> TestSupport.texts(root).contains("Order Id: 1\n"));
		// The older view replaces the recent orders instead of adding to them.
		assertFalse(TestSupport.texts(root).contains("Order Id: 4\n"));

		// After the switch, the first shown vieworder button belongs to order 1.
		TestSupport.shown(root, R.id.vieworder).get(0).performClick();
		Intent next = TestSupport.started(activity);
		assertEquals(SalesDetails.class.getName(), next.getComponent().getClassName());
		assertEquals("1", ((HashMap<?, ?>) next.getSerializableExtra("data")).get("orderid"));
		// from tells SalesDetails which screen opened it.
		assertEquals("myorders", next.getStringExtra("from"));
	}

	@Test
	public void eachOrderShowsItsOwnItems() throws Exception {
		String shown = TestSupport.texts(root);
		// The whole screen text is the failure message, so a failed check shows what was on
		// screen.
		assertTrue(shown, shown.contains("Cotton t-shirt") && shown.contains("Scented candle")
				&& shown.contains("Cotton throw blanket"));
	}
}
