package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

	@Before
	public void setUp() {
		TestSupport.resetBackend();
		TestSupport.signIn("1", "alice", false);
	}

	/** The category list is static and its scroll state is saved only on a stop, which no test reaches. */
	@After
	public void clearCategories() {
		SearchFragment.categoryArray.clear();
	}

	/** Opens the search tab of the main screen and waits for its category rows (the list is static). */
	static ListView searchTab(FragmentMainActivity activity) throws Exception {
		SearchFragment.categoryArray.clear();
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
}
