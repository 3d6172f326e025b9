package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

	@Before
	public void setUp() {
		TestSupport.resetApp();
		TestSupport.signIn("1", "alice", false);
	}

	/** Opens the search tab of the main screen and waits for its category rows. */
	static ListView searchTab(FragmentMainActivity activity) throws Exception {
		activity.findViewById(R.id.searchbtn).performClick();
		TestSupport.waitUntil(() -> activity.findViewById(R.id.listView) != null);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		TestSupport.waitUntil(() -> list.getCount() == 6 && list.getChildCount() >= 3); // two fixed rows and 4 categories
		return list;
	}

	/** Taps a row of the search tab and answers the screen it starts. */
	static Intent tapRow(FragmentMainActivity activity, ListView list, int row) {
		list.getChildAt(row).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void fixedRowsComeFirstAndEachRowOpensItsScreen() throws Exception {
		FragmentMainActivity activity = Robolectric.setupActivity(FragmentMainActivity.class);
		ListView list = searchTab(activity);
		String rows = TestSupport.texts(list);
		assertTrue(rows, rows.startsWith("Top Stores\nBuy On"));

		assertEquals(StoreActivity.class.getName(), tapRow(activity, list, 0).getComponent().getClassName());
		assertEquals(OnsaleActivity.class.getName(), tapRow(activity, list, 1).getComponent().getClassName());
		Intent category = tapRow(activity, list, 2);
		assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
		assertEquals("1", category.getStringExtra("id"));
		assertEquals("women", category.getStringExtra("title"));
	}

	/** The categories were added to the list's rows in the background, so a layout before the list heard of them threw. */
	@Test
	public void theListLaysOutWhileItsCategoriesArrive() throws Exception {
		FragmentMainActivity activity = Robolectric.setupActivity(FragmentMainActivity.class);
		activity.findViewById(R.id.searchbtn).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		ListView list = (ListView) activity.findViewById(R.id.listView);
		TestSupport.awaitTasks(); // categorylist has answered; the main looper has not run since
		list.layout(0, 0, list.getWidth(), list.getHeight() + 1); // a layout pass that resizes the list
		TestSupport.waitUntil(() -> list.getCount() == 6);
	}

	/**
	 * Categories that came after their tab was left and opened again reached the new list
	 * unannounced, and a pull while a fetch ran added them twice.
	 */
	@Test
	public void categoriesArriveOnceInTheListShownNow() throws Exception {
		FragmentMainActivity activity = Robolectric.setupActivity(FragmentMainActivity.class);
		for (int tab : new int[] { R.id.searchbtn, R.id.homebtn, R.id.searchbtn }) {
			activity.findViewById(tab).performClick();
			activity.getSupportFragmentManager().executePendingTransactions();
		}
		ListView list = (ListView) activity.findViewById(R.id.listView); // a new fragment's, on the two fixed rows
		TestSupport.awaitTasks(); // the first fragment's categorylist has answered
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, list.getCount());

		SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(activity.findViewById(R.id.swipeLayout), "mListener");
		pull.onRefresh();
		pull.onRefresh(); // while the first pull's fetch runs
		TestSupport.awaitTasks();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, list.getCount());
	}
}
