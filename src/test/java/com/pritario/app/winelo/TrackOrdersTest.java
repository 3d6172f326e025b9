/*
 * Checks the seller's tracking form from start to finish. Sam (user 3, a seller) opens order 2
 * from MySales and taps add-tracking, and TrackOrders is built from the intent that tap starts.
 * Saving with empty fields must be refused. After a date is picked and the courier and tracking id
 * are typed, saving must return to MySales, and the backend must hold the tracking and show the
 * order as Shipped.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TrackOrdersTest {

	@Test
	public void missingFieldsAreRefusedAndSavedTrackingShipsTheOrder() throws Exception {
		TestSupport.resetApp();
		TestSupport.signIn("3", "sam", true);
		SalesDetails sale = SalesDetailsTest.openOrder(MySales.class, 1, "2");
		sale.findViewById(R.id.addtracking).performClick();
		Intent intent = TestSupport.started(sale);
		assertEquals("2", intent.getStringExtra("orderid"));
		final TrackOrders activity = Robolectric.buildActivity(TrackOrders.class, intent).setup().get();
		TestSupport.waitUntil(() -> activity.findViewById(R.id.main).isShown());

		activity.findViewById(R.id.savedetails).performClick();
		assertEquals("Please fill all details", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Accepting the date picker with its preset date fills the date field, and the wait covers
		// the text arriving after the click.
		activity.findViewById(R.id.shipdate).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> ((TextView) activity.findViewById(R.id.shipdate)).getText().length() > 0);
		((EditText) activity.findViewById(R.id.entercourier)).setText("FastShip");
		((EditText) activity.findViewById(R.id.trackingid)).setText("TR123");
		activity.findViewById(R.id.savedetails).performClick();

		// started waits for the next intent, since the save reaches the backend before the screen
		// moves on.
		assertEquals(MySales.class.getName(), TestSupport.started(activity).getComponent().getClassName());
		JSONObject track = TestSupport.post("gettrackdetails", "orderid", "2").getJSONObject("result");
		assertEquals("TR123", track.getString("trackingid"));
		assertEquals("FastShip", track.getString("couriername"));
		assertEquals("Shipped", SalesDetailsTest.status("1", "2"));
	}
}
