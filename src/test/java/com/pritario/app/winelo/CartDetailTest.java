/*
 * Checks the checkout screen, started with the same extras the cart screen sends. The PayPal
 * library answers each payment as paid or unpaid through answerPaidForTests. Tests click Pay and
 * then read the latest alert message, the next started activity, and the cart, order and sales
 * data fetched through TestSupport.post.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.paypal.android.MEP.PayPal;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CartDetailTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		TestSupport.signIn("1", "alice", false);
		// Unpaid is the default answer. The wait on WineloApplication.pp ensures the payment
		// object exists before any Pay click.
		PayPal.answerPaidForTests(false);
		TestSupport.waitUntil(() -> WineloApplication.pp != null);
	}

	@After
	public void tearDown() {
		// Reset to unpaid so a test that switched to paid cannot carry that answer into the next
		// test.
		PayPal.answerPaidForTests(false);
	}

	/** The extras CartActivity puts for alice's cart at Sam's Corner. */
	static Intent checkout(String shippingId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CartDetail.class);
		i.putExtra("merchantId", "3");
		// The item ids go in as an ArrayList, which putExtra accepts as a Serializable.
		i.putExtra("itemId", new ArrayList<String>(Arrays.asList("16", "8")));
		i.putExtra("shippingId", shippingId);
		i.putExtra("nickName", "Home");
		return i;
	}

	static CartDetail open(Intent intent) throws Exception {
		final CartDetail activity = Robolectric.buildActivity(CartDetail.class, intent).setup().get();
		// The Pay button becoming visible marks that the checkout details have loaded.
		TestSupport.waitUntil(() -> activity.findViewById(R.id.pay).isShown());
		return activity;
	}

	static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void unpaidCheckoutPlacesNothingAndAPaidOneShowsInMyOrdersAndMySales() throws Exception {
		CartDetail activity = open(checkout("1"));
		String shown = TestSupport.texts(activity.getWindow().getDecorView());
		// Both item titles, the total of $125.00 and the street of shipping address 1 must all be
		// on screen.
		assertTrue(shown, shown.contains("Knit cardigan") && shown.contains("Canvas sneakers")
				&& shown.contains("Total: $125.00") && shown.contains("4 Elm Road"));

		activity.findViewById(R.id.pay).performClick();
		// An unpaid answer shows this message and leaves both items in user 1's cart.
		assertEquals("The payment was not completed", dialogMessage());
		assertEquals(2, TestSupport.post("cart", "userId", "1").getJSONObject("result").getJSONArray("data")
				.getJSONObject(0).getJSONArray("items").length());

		PayPal.answerPaidForTests(true);
		activity.findViewById(R.id.pay).performClick();
		Intent next = TestSupport.started(activity);
		assertEquals(MyOrders.class.getName(), next.getComponent().getClassName());
		// A paid answer empties the cart and opens MyOrders, where the new order 5 must be listed.
		assertEquals(0, TestSupport.post("cart", "userId", "1").getJSONObject("result").getJSONArray("data").length());
		final View orders = Robolectric.buildActivity(MyOrders.class, next).setup().get().getWindow().getDecorView();
		TestSupport.waitUntil(() -> TestSupport.texts(orders).contains("Order Id: 5\n"));
		assertTrue(TestSupport.texts(orders).contains("Knit cardigan"));

		// The same order 5 must appear in the sales list of the merchant, user 3.
		TestSupport.signIn("3", "sam", true);
		final View sales = Robolectric.setupActivity(MySales.class).getWindow().getDecorView();
		TestSupport.waitUntil(() -> TestSupport.texts(sales).contains("Order Id: 5\n"));
	}

	@Test
	public void noChosenOrSavedAddressIsRefusedBeforePay() throws Exception {
		PayPal.answerPaidForTests(true);
		// With an empty shippingId, user 1, who has a saved address, is asked to choose one. User
		// 6, who has none, is asked to add one. In both cases nothing starts and user 1's cart
		// keeps its two items.
		CartDetail activity = open(checkout(""));
		assertTrue(TestSupport.texts(activity.getWindow().getDecorView()).contains("No address chosen"));
		activity.findViewById(R.id.pay).performClick();
		assertEquals("Please choose a shipping address before you pay", dialogMessage());

		TestSupport.signIn("6", "erin", false);
		activity = open(checkout(""));
		activity.findViewById(R.id.pay).performClick();
		assertEquals("Please add a shipping address before you pay", dialogMessage());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(2, TestSupport.post("cart", "userId", "1").getJSONObject("result").getJSONArray("data")
				.getJSONObject(0).getJSONArray("items").length());
	}
}
