/*
 * Tests of StoreActivity in its two modes, chosen by the "from" extra: top stores with "search"
 * and followed stores with "myprofile". User "6" follows a store from top stores, finds it listed
 * as followed, opens StoreDetail, and unfollows. Each change is confirmed on the backend before
 * the next step.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetApp();
		TestSupport.signIn("6", "erin", false);
	}

	/** A store followed from Top Stores shows in the followed stores, opens, and unfollows. */
	@Test
	public void followsATopStoreThenListsOpensAndUnfollowsIt() throws Exception {
		StoreActivity top = start("search");
		final ListView list = (ListView) top.findViewById(R.id.list);
		// Rows show the store name followed by its follow label, so the expected text includes the
		// label on its own line.
		TestSupport.waitUntil(() -> TestSupport.texts(list).contains("Sam's Corner\nFollow\n"));
		list.getChildAt(0).findViewById(R.id.userstatus).performClick();
		TestSupport.waitUntil(() -> TestSupport.post("userfollowingstores", "user_id", "6").toString().contains("Sam's Corner"));

		StoreActivity followed = start("myprofile");
		final ListView followedList = (ListView) followed.findViewById(R.id.list);
		TestSupport.waitUntil(() -> TestSupport.texts(followedList).contains("Sam's Corner\nFollowing\n"));
		followedList.getChildAt(0).findViewById(R.id.username).performClick();
		Intent open = shadowOf(followed).getNextStartedActivity();
		assertEquals(StoreDetail.class.getName(), open.getComponent().getClassName());
		// Tapping the store name opens StoreDetail with the store's id, "1".
		assertEquals("1", open.getStringExtra("storeId"));

		// The label view is kept so its text can be checked after the unfollow completes.
		final TextView status = (TextView) followedList.getChildAt(0).findViewById(R.id.userstatus);
		status.performClick();
		// Unfollowing empties the "following" array in the backend's reply for user "6".
		TestSupport.waitUntil(() -> TestSupport.post("followingstoreid", "userId", "6").getJSONObject("result")
				.getJSONArray("following").length() == 0);
		TestSupport.waitUntil(() -> status.getText().toString().equals("Follow"));
	}

	/**
	 * Starts StoreActivity for user "6", and the from value picks which list it shows.
	 */
	private static StoreActivity start(String from) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class)
				.putExtra("userId", "6").putExtra("from", from);
		return Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
	}
}
