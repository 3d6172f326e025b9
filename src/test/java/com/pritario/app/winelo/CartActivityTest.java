/*
 * Opens the cart as user 1 and checks that the seeded cart, grouped under its merchant, hands the
 * checkout screen that merchant's id, the item ids as a list, and the chosen shipping id and
 * nickname. This is checked through both the Proceed and the Pay button.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CartActivityTest {

	CartActivity activity;
	View root;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		TestSupport.signIn("1", "alice", false);
		activity = Robolectric.setupActivity(CartActivity.class);
		root = activity.getWindow().getDecorView();
		// Setup waits for the merchant header, an item title and shippingId "1", so each test
		// starts with the address already chosen.
		TestSupport.waitUntil(() -> TestSupport.texts(root).contains("Sam's Corner\n")
				&& TestSupport.texts(root).contains("Knit cardigan") && activity.shippingId.equals("1"));
	}

	@Test
	public void seededCartShowsUnderItsMerchantAndProceedOpensItsCheckout() throws Exception {
		TestSupport.shown(root, R.id.proceed).get(0).performClick();
		Intent next = TestSupport.started(activity);
		assertEquals(CartDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("merchantId"));
		// The extra is compared with a List, so it must arrive as a list of the two ids in this
		// order.
		assertEquals(Arrays.asList("16", "8"), next.getSerializableExtra("itemId"));
		assertEquals("1", next.getStringExtra("shippingId"));
		assertEquals("Home", next.getStringExtra("nickName"));
	}

	@Test
	public void payPutsTheItemIdsAsAList() throws Exception {
		TestSupport.shown(root, R.id.pay).get(0).performClick();
		Intent next = TestSupport.started(activity);
		assertEquals(Arrays.asList("16", "8"), next.getSerializableExtra("itemId"));
	}
}
