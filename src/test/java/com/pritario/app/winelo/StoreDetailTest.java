/*
 * Robolectric tests of the store page, each starting from the backend replacement's seed state
 * with user 6 (erin, not a seller) signed in. Each test starts StoreDetail with a store id the way
 * the store list does, taps views, and polls the main looper until the screen or the backend shows
 * what it expects. Two tests first create a store through the backend whose single product has no
 * photo, so its grids are padded with empty cells.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pritario.app.utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreDetailTest {

	@Before
	public void setUp() {
		TestSupport.resetApp();
		TestSupport.signIn("6", "erin", false);
		GetSet.setStoreId("");
	}

	/** The header and trending grid load, the store is followed, and so is one of its followers. */
	@Test
	public void followsTheStoreAndAFollower() throws Exception {
		final StoreDetail activity = start("1");
		final ListView list = (ListView) activity.findViewById(R.id.listView);
		final TextView status = (TextView) activity.findViewById(R.id.userstatus);
		// Waits for the header to show the store's name, the trending grid to hold 20 entries and
		// the button to read Follow, so erin does not follow store 1 at the start.
		TestSupport.waitUntil(() -> TestSupport.texts(list).contains("Sam's Corner") && activity.TrendingAry.size() == 20
				&& status.getText().toString().equals("Follow"));
		// Store 1 starts with two followers, so the follow below must raise the count to 3.
		assertEquals("2", ((TextView) activity.findViewById(R.id.follower)).getText().toString());

		status.performClick();
		TestSupport.waitUntil(() -> status.getText().toString().trim().equals("Following"));
		// Reads the count from the backend, so the follow must have reached it and not only
		// changed the label.
		assertEquals("3", TestSupport.post("storedetails", "store_id", "1", "user_id", "6")
				.getJSONObject("result").getString("follower_count"));

		activity.findViewById(R.id.followerlay).performClick();
		// texts joins every shown TextView with a newline, so this matches erin's row, now among
		// the followers, directly before carol's row with its Follow label.
		TestSupport.waitUntil(() -> TestSupport.texts(list).contains("erin\ncarol\nFollow\n"));
		row(list, "carol").findViewById(R.id.userstatus).performClick();
		// Carol is user 4, so her follow must show both in the backend's followers list and as
		// Following on her row.
		TestSupport.waitUntil(() -> TestSupport.post("followers", "Userid", "4").toString().contains("erin")
				&& TestSupport.texts(list).contains("carol\nFollowing\n"));
	}

	/** A pad cell of the short trending grid does nothing when tapped. */
	@Test
	public void trendingPadCellTapDoesNothing() throws Exception {
		final StoreDetail activity = start(storeWithOnePhotolessItem());
		TestSupport.waitUntil(() -> activity.TrendingAry.size() == 3);
		// The list's second child is the first grid row: cell 0 holds the product and cell 1 is a
		// pad.
		ViewGroup row = (ViewGroup) ((ListView) activity.findViewById(R.id.listView)).getChildAt(1);
		row.getChildAt(1).performClick();
		// getNextStartedActivity hands out each started intent once, so the last assert sees only
		// what the product tap started.
		assertNull(shadowOf(activity).getNextStartedActivity());
		row.getChildAt(0).performClick();
		assertEquals(DetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** On the product grid an item without photos and a pad cell are tapped without a crash. */
	@Test
	public void productPhotolessItemAndPadCellTaps() throws Exception {
		final StoreDetail activity = start(storeWithOnePhotolessItem());
		TestSupport.waitUntil(() -> activity.TrendingAry.size() == 3);
		activity.findViewById(R.id.productlay).performClick();
		TestSupport.waitUntil(() -> activity.ProductsAry.size() == 3);
		ViewGroup row = (ViewGroup) ((ListView) activity.findViewById(R.id.listView)).getChildAt(1);
		// On the product grid the pad sits in cell 2.
		row.getChildAt(2).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		row.getChildAt(0).performClick();
		assertEquals(DetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** Carol opens a store whose only product has no photo; returns the store's id. */
	private static String storeWithOnePhotolessItem() throws Exception {
		String storeId = TestSupport.post("sellersignup", "userId", "4", "store_name", "Carol's Shelf", "store_description", "Odds")
				.getJSONObject("result").getString("store_id");
		// An empty photo field leaves the new product without photos.
		TestSupport.post("addproduct", "userId", "4", "item_title", "Old lamp", "item_description", "Brass",
				"price", "12", "quantity", "1", "photo", "");
		return storeId;
	}

	/** As StoreActivity opens a store. */
	private static StoreDetail start(String storeId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetail.class)
				.putExtra("storeId", storeId).putExtra("userId", GetSet.getUserId()).putExtra("from", "store");
		return Robolectric.buildActivity(StoreDetail.class, intent).setup().get();
	}

	/**
	 * Searches only rows currently laid out as list children, so a row scrolled out of view fails
	 * the test.
	 */
	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (TestSupport.texts(list.getChildAt(i)).contains(name + "\n"))
				return list.getChildAt(i);
		throw new AssertionError("no row for " + name);
	}
}
