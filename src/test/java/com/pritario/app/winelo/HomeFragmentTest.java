/*
 * Tests the home grid inside FragmentMainActivity against the backend's seeded items. startGrid
 * waits for a first page of 20 cells. pullToRefresh calls the swipe layout's listener directly,
 * read by reflection from its mListener field, so it depends on that field name. The tests read
 * the HomeFragment statics TrendingItems, trendingPage and cartBadge; these outlive one activity,
 * which aNewHomeViewLoadsTheNextPage depends on. Counts and item ids come from the seed data.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.GridView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	@Before
	public void setUp() {
		TestSupport.resetApp();
		TestSupport.signIn("1", "alice", false);
	}

	private static GridView startGrid(FragmentMainActivity activity) throws Exception {
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		// 20 cells is a full first page.
		TestSupport.waitUntil(() -> grid.getCount() == 20);
		return grid;
	}

	/** What the swipe layout calls when the grid is pulled down. */
	private static void pullToRefresh(Activity activity) {
		// The swipe layout keeps its refresh listener in the field mListener.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(activity.findViewById(R.id.swipeLayout), "mListener")
				.onRefresh();
	}

	@Test
	public void gridsLoadPageTwoOnScrollAndRefresh() throws Exception {
		FragmentMainActivity activity = Robolectric.setupActivity(FragmentMainActivity.class);
		GridView grid = startGrid(activity);
		// Selecting the last of the 20 cells reaches the end of the grid, which loads page two;
		// the count grows to 26.
		grid.setSelection(19);
		TestSupport.waitUntil(() -> grid.getCount() == 26); // the 26 approved women/men/home items
		pullToRefresh(activity);
		// A refresh goes back to a single page: 20 cells in the grid and 20 entries in
		// TrendingItems.
		TestSupport.waitUntil(() -> grid.getCount() == 20 && HomeFragment.TrendingItems.size() == 20);

		activity.findViewById(R.id.myfeed).performClick();
		// My feed shows items from followed users, such as bob's shoes.
		TestSupport.waitUntil(() -> TestSupport.texts(grid).contains("Trail running shoes")); // bob's item, bob is followed
		activity.findViewById(R.id.onsale).performClick();
		TestSupport.waitUntil(() -> TestSupport.texts(grid).contains("Silk scarf"));
		assertFalse(TestSupport.texts(grid).contains("Trail running shoes")); // an Affiliate item is not on sale
	}

	@Test
	public void trendingFiltersNarrowTheGrid() throws Exception {
		FragmentMainActivity activity = Robolectric.setupActivity(FragmentMainActivity.class);
		GridView grid = startGrid(activity);
		activity.findViewById(R.id.men).performClick();
		// With the men filter tapped the grid holds 18 cells.
		TestSupport.waitUntil(() -> grid.getCount() == 18);
		activity.findViewById(R.id.home).performClick();
		// After tapping home as well, 8 items remain, listed by id below.
		TestSupport.waitUntil(() -> grid.getCount() == 8);
		Set<String> ids = new HashSet<String>();
		for (HashMap<String, String> item : HomeFragment.TrendingItems)
			ids.add(item.get("id"));
		assertEquals(new HashSet<String>(java.util.Arrays.asList("1", "2", "3", "4", "15", "16", "21", "24")), ids);

		// $ and $$ lit: all under $100, the $9 Straw sun hat (3) too, and no item from $100 (4, 15)
		activity.findViewById(R.id.hundreds).performClick();
		// Tapping hundreds drops items 4 and 15, which cost $100 or more, leaving 6.
		TestSupport.waitUntil(() -> grid.getCount() == 6);
		ids.clear();
		for (HashMap<String, String> item : HomeFragment.TrendingItems)
			ids.add(item.get("id"));
		assertEquals(new HashSet<String>(java.util.Arrays.asList("1", "2", "3", "16", "21", "24")), ids);
		activity.findViewById(R.id.tens).performClick();
		// After tens only one item is left.
		TestSupport.waitUntil(() -> grid.getCount() == 1);
		assertTrue(TestSupport.texts(grid).contains("Straw sun hat")); // the only women's item under $10
	}

	@Test
	public void itemOpensDetailAndAvatarOpensSellerProfile() throws Exception {
		FragmentMainActivity activity = Robolectric.setupActivity(FragmentMainActivity.class);
		GridView grid = startGrid(activity);
		// A click at position 0 starts DetailActivity, which is built from that intent and must
		// show the first item's title.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertTrue(TestSupport.texts(detail.getWindow().getDecorView()).contains(HomeFragment.TrendingItems.get(0).get("item_title")));

		// The avatar in the first cell opens its seller's profile, which for this item shows
		// "@sam".
		grid.getChildAt(0).findViewById(R.id.uimage).performClick();
		Activity profile = Robolectric.buildActivity(OthersProfileActivity.class, shadowOf(activity).getNextStartedActivity())
				.setup().get();
		TestSupport.waitUntil(() -> TestSupport.texts(profile.getWindow().getDecorView()).contains("@sam"));
	}

	@Test
	public void cartBadgeFollowsTheBackendAndTopButtonsOpenTheirScreens() throws Exception {
		FragmentMainActivity activity = Robolectric.setupActivity(FragmentMainActivity.class);
		startGrid(activity);
		// The badge shows the backend's count of alice's cart lines.
		assertEquals("2", HomeFragment.cartBadge.getText().toString()); // alice's two cart lines
		assertTrue(HomeFragment.cartBadge.isShown());
		// After item 3 is added on the backend, a refresh must bring the badge to 3.
		TestSupport.post("addtocart", "userId", "1", "itemId", "3", "quantity", "1", "size", "");
		pullToRefresh(activity);
		TestSupport.waitUntil(() -> HomeFragment.cartBadge.getText().toString().equals("3"));

		activity.findViewById(R.id.cartbtn).performClick();
		// Each top button starts its screen: cart opens CartActivity and follow opens FindFriends.
		assertEquals(CartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.followbtn).performClick();
		assertEquals(FindFriends.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** A view made again on the kept trending list and page moved the page on once more and skipped one. */
	@Test
	public void aNewHomeViewLoadsTheNextPage() throws Exception {
		startGrid(Robolectric.setupActivity(FragmentMainActivity.class));
		// The first view has counted its page in the static trendingPage.
		TestSupport.waitUntil(() -> HomeFragment.trendingPage == 1); // the first view counted its page
		// A second activity, reusing the same statics, must still load page two on scrolling,
		// reaching 26 rather than skipping a page.
		GridView grid = startGrid(Robolectric.setupActivity(FragmentMainActivity.class));
		grid.setSelection(19);
		TestSupport.waitUntil(() -> grid.getCount() == 26);
	}

	/**
	 * Offline, a pull-down kept its spinner and the old copy with taps off, a trending filter
	 * emptied the list behind the grid, and a tab with an empty list left the other tabs disabled.
	 */
	@Test
	public void offlineRefreshFilterAndTabLeaveTheScreenUsable() throws Exception {
		FragmentMainActivity activity = Robolectric.setupActivity(FragmentMainActivity.class);
		GridView grid = startGrid(activity);
		// The shadow now reports the mobile network as disconnected, so the actions below run
		// offline.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeLayout);
		swipe.setRefreshing(true); // as the pull does before it calls the listener
		pullToRefresh(activity);
		// Idling runs what the refresh posted; the spinner must stop while the 20 old cells stay.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(swipe.isRefreshing());
		assertEquals(20, grid.getCount());
		// performItemClick returns true only when a click listener ran; it must open item 3 with
		// that item's map.
		assertTrue(grid.performItemClick(null, 3, 3));
		assertEquals(HomeFragment.TrendingItems.get(3), shadowOf(activity).getNextStartedActivity().getSerializableExtra("data"));

		activity.findViewById(R.id.men).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Offline, the men filter leaves the grid with no cells.
		assertEquals(0, grid.getCount()); // the grid holds no cell of the emptied list to tap

		// The toast count before tapping my feed; the tap must add exactly one toast and leave
		// trending and on sale enabled.
		int toasts = ShadowToast.shownToastCount();
		activity.findViewById(R.id.myfeed).performClick();
		assertTrue(activity.findViewById(R.id.trending).isEnabled() && activity.findViewById(R.id.onsale).isEnabled());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
	}
}
