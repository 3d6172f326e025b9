/*
 * Checks adding a shipping address from checkout. ShippingDetails lists saved addresses and
 * refuses a blank form with an alert. A completed form, with the country picked from a dialog
 * list, sends the new address id back to a checkout that then shows it.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShippingDetailsTest {

	@Before
	public void setUp() {
		TestSupport.resetApp();
		TestSupport.signIn("1", "alice", false);
	}

	@Test
	public void aNewAddressComesBackToCheckout() throws Exception {
		CartDetail checkout = CartDetailTest.open(CartDetailTest.checkout("1"));
		checkout.findViewById(R.id.address).performClick();
		Intent intent = TestSupport.started(checkout);
		assertEquals(ShippingDetails.class.getName(), intent.getComponent().getClassName());
		final ShippingDetails activity = Robolectric.buildActivity(ShippingDetails.class, intent).setup().get();
		// The form counts as ready once its main view is shown and countryspin holds 5 entries.
		TestSupport.waitUntil(() -> activity.findViewById(R.id.main).isShown() && activity.countryspin.size() == 5);
		assertTrue(TestSupport.texts(activity.findViewById(R.id.main)).contains("200 Harbor Ave"));

		activity.findViewById(R.id.save).performClick();
		// Saving with no fields filled shows an alert dialog rather than field errors.
		assertEquals("Please fill all details", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		set(activity, R.id.fullname, "Alice Reed");
		set(activity, R.id.nickname, "Cabin");
		set(activity, R.id.address1, "1 Pine Way");
		set(activity, R.id.city, "Portland");
		set(activity, R.id.state, "ME");
		set(activity, R.id.zipcode, "04101");
		set(activity, R.id.phoneno, "2075550100");
		// The country field opens a dialog listing countries. Item 0 is picked, and the checkout
		// later shows it as "United States".
		activity.findViewById(R.id.country).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 0, 0);
		activity.findViewById(R.id.save).performClick();

		Intent back = TestSupport.started(activity);
		// The new address comes back as shippingId "5" on the intent that returns to checkout.
		assertEquals("5", back.getStringExtra("shippingId"));
		CartDetail again = CartDetailTest.open(back);
		String shown = TestSupport.texts(again.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Cabin") && shown.contains("1 Pine Way") && shown.contains("United States"));
	}

	/**
	 * Types text into the form field with the given id.
	 */
	private static void set(ShippingDetails activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
