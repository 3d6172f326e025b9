/*
 * Opens a category from the search tab of the main screen. The category grid must list exactly the
 * expected item ids, and tapping an item must start the detail screen with that item's map and
 * "category" as the home extra.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetApp();
		TestSupport.signIn("1", "alice", false);
	}

	@Test
	public void showsTheCategoryItemsAndOpensOne() throws Exception {
		FragmentMainActivity main = Robolectric.setupActivity(FragmentMainActivity.class);
		// Tapping row 2 of the search list yields the intent that starts CategoryActivity.
		Intent women = SearchFragmentTest.tapRow(main, SearchFragmentTest.searchTab(main), 2);
		CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, women).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		TestSupport.waitUntil(() -> grid.getCount() == 8);
		Set<String> ids = new HashSet<String>();
		for (HashMap<String, String> item : CategoryActivity.Items)
			ids.add(item.get("id"));
		// Compared as sets, so only which eight ids are present matters, not their order.
		assertEquals(new HashSet<String>(java.util.Arrays.asList("1", "2", "3", "4", "15", "16", "21", "24")), ids);

		// Position 1 is passed as both position and id. The started intent must carry
		// Items.get(1), the map behind that cell.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(CategoryActivity.Items.get(1), detail.getSerializableExtra("data"));
		assertEquals("category", detail.getStringExtra("home"));
	}
}
