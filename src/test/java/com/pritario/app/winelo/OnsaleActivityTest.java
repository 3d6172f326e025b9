/*
 * Tests of the "Buy On" grid screen, signed in as user 1 "alice". The first test reaches the
 * screen through a search-tab row, pages the grid from 20 to 26 items, checks every item's
 * buy_type and follows the item and seller taps to their screens. The second test holds the serial
 * AsyncTask executor with a latch so that the first page, asked for before a rotation, answers
 * after it. It then checks that the recreated grid and the static Items list hold one page of 20,
 * not two.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.GridView;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OnsaleActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetApp();
		TestSupport.signIn("1", "alice", false);
	}

	@Test
	public void buyOnRowListsInAppItemsPagesAndOpensItemAndSeller() throws Exception {
		FragmentMainActivity main = Robolectric.setupActivity(FragmentMainActivity.class);
		// The intent comes from a real tap on search row 1, so the screen is built with the same
		// extras the app would give it.
		Intent buyOn = SearchFragmentTest.tapRow(main, SearchFragmentTest.searchTab(main), 1);
		OnsaleActivity activity = Robolectric.buildActivity(OnsaleActivity.class, buyOn).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		TestSupport.waitUntil(() -> grid.getCount() == 20);
		// Selecting the last loaded cell scrolls to the end of the first page, which makes the
		// grid ask for the next one.
		grid.setSelection(19);
		TestSupport.waitUntil(() -> grid.getCount() == 26); // every approved item but the Affiliate one
		for (HashMap<String, String> item : OnsaleActivity.Items)
			assertEquals("Buy", item.get("buy_type"));

		// getChildAt indexes visible children, so the grid is scrolled back until cell 0 is item 0
		// before it is tapped.
		grid.setSelection(0);
		TestSupport.waitUntil(() -> grid.getFirstVisiblePosition() == 0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(OnsaleActivity.Items.get(0), detail.getSerializableExtra("data"));
		// The seller image in that cell opens the seller's profile; the item used here belongs to
		// user 3.
		grid.getChildAt(0).findViewById(R.id.uimage).performClick();
		Intent seller = shadowOf(activity).getNextStartedActivity();
		assertEquals(OthersProfileActivity.class.getName(), seller.getComponent().getClassName());
		assertEquals("3", seller.getStringExtra("userId"));
	}

	/** The first page asked for before a rotation went into the list of the screen after it, which asks again. */
	@Test
	public void aRecreatedScreenShowsItsFirstPageOnce() throws Exception {
		Intent buyOn = new Intent(RuntimeEnvironment.getApplication(), OnsaleActivity.class).putExtra("title", "Buy On SociBuy");
		CountDownLatch slowNetwork = new CountDownLatch(1); // holds the app's tasks until the screen is made again
		// SERIAL_EXECUTOR runs one task at a time, so this blocking task keeps every AsyncTask
		// queued after it waiting until the latch opens.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				slowNetwork.await();
			} catch (InterruptedException e) {
			}
		});
		ActivityController<OnsaleActivity> controller = Robolectric.buildActivity(OnsaleActivity.class, buyOn).setup();
		// The first screen's request is still queued when the screen is made again, so both
		// screens have asked for page one before either answer arrives.
		controller.recreate();
		slowNetwork.countDown();
		TestSupport.awaitTasks();
		// Idling the main looper delivers the answers that the finished tasks posted to it, so the
		// grid is checked after they are applied.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(20, ((GridView) controller.get().findViewById(R.id.gridView)).getCount());
		// Items is static and shared by both screens; 20 rather than 40 shows that the late first
		// page was not added again.
		assertEquals(20, OnsaleActivity.Items.size());
	}
}
