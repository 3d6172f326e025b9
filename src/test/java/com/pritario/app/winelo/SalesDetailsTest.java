/*
 * Robolectric tests of the order-detail screen from both the seller side and the buyer side.
 * openOrder reaches an order the way a user would: it taps a row's view-order link on a list
 * screen, checks the order id the list sends, and builds SalesDetails from that same intent.
 * status and alerts query the backend directly, so each tap is confirmed by server state rather
 * than by the UI alone. The first test switches the signed-in user partway through and relies on
 * server changes persisting between the two halves. Each test begins with TestSupport.resetApp.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The 2000dp-tall screen gives list screens room to lay out more rows, so a row index such as 1
 * can be among the shown views that openOrder picks from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SalesDetailsTest {

	@Before
	public void setUp() {
		TestSupport.resetApp();
	}

	/** Opens the order in the list screen's row through its "view order" link. */
	static SalesDetails openOrder(Class<? extends Activity> list, int row, String orderId) throws Exception {
		Activity activity = Robolectric.setupActivity(list);
		final View root = activity.getWindow().getDecorView();
		// List rows fill in after the list's load, so this waits for more than row links to be
		// shown; row 1, for example, needs at least two.
		TestSupport.waitUntil(() -> TestSupport.shown(root, R.id.vieworder).size() > row);
		TestSupport.shown(root, R.id.vieworder).get(row).performClick();
		Intent next = TestSupport.started(activity);
		// The list hands the order over as a serialized map under "data", and its "orderid" must
		// match the order the caller expects before the detail screen is built.
		assertEquals(orderId, ((HashMap<?, ?>) next.getSerializableExtra("data")).get("orderid"));
		return Robolectric.buildActivity(SalesDetails.class, next).setup().get();
	}

	static String status(String buyerId, String orderId) throws Exception {
		// Orders are read as the buyer sees them, with recent set to "1". The order is found by
		// scanning for its orderid.
		JSONArray orders = TestSupport.post("myorders", "userId", buyerId, "recent", "1").getJSONArray("result");
		for (int i = 0; i < orders.length(); i++)
			if (orders.getJSONObject(i).getString("orderid").equals(orderId))
				return orders.getJSONObject(i).getString("status");
		// A null return never equals the awaited status string, so a waitUntil on it keeps polling
		// until the order appears with that status.
		return null;
	}

	static String alerts(String userId) throws Exception {
		// The whole reply comes back as one string, so callers only check that a message is
		// contained somewhere in it.
		return TestSupport.post("pushnotifications/alert", "userId", userId).toString();
	}

	@Test
	public void sellerMarksProcessingAndBuyerSeesTheTrackingAndMarksDelivered() throws Exception {
		TestSupport.signIn("3", "sam", true);
		SalesDetails sale = openOrder(MySales.class, 0, "3");
		Button button = (Button) sale.findViewById(R.id.addtracking);
		// The same addtracking button serves both roles, and its label tells them apart: the
		// seller sees "Mark as process", and the buyer later sees "Mark as received".
		assertEquals("Mark as process", button.getText().toString());
		button.performClick();
		// Order 3 is checked in user "4"'s order list, because the status is read from the buyer's
		// side of the order.
		TestSupport.waitUntil(() -> "Processing".equals(status("4", "3")));
		assertTrue(alerts("4").contains("Your order #3 is being processed"));

		TestSupport.signIn("1", "alice", false);
		// As buyer "1", order 4 sits in the second row of MyOrders, so row index 1 is used.
		SalesDetails order = openOrder(MyOrders.class, 1, "4");
		assertTrue(TestSupport.texts(order.getWindow().getDecorView()).contains("Tracking Id: PN7788"));
		order.findViewById(R.id.phone).performClick();
		// Tapping the phone starts an intent whose data is a tel: URI built from the seller's
		// number.
		assertEquals("tel:6175550102", TestSupport.started(order).getData().toString());
		order.findViewById(R.id.sellername).performClick();
		assertEquals("sam", TestSupport.started(order).getStringExtra("userName"));
		button = (Button) order.findViewById(R.id.addtracking);
		assertEquals("Mark as received", button.getText().toString());
		button.performClick();
		TestSupport.waitUntil(() -> "Delivered".equals(status("1", "4")));
		assertTrue(alerts("1").contains("Your order #4 is delivered"));
	}

	@Test
	public void aStatusChangeShowsTheBackendsReply() throws Exception {
		TestSupport.signIn("3", "sam", true);
		SalesDetails sale = openOrder(MySales.class, 0, "3");
		sale.findViewById(R.id.addtracking).performClick();
		// the "Please Wait..." dialog shows first, the reply's dialog after it
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// After the wait, the latest dialog is the reply dialog. Its title and message are the
		// same texts the buyer receives as an alert in the test above.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Success", shadowOf(dialog).getTitle().toString());
		assertEquals("Your order #3 is being processed", shadowOf(dialog).getMessage().toString());
	}
}
