/*
 * Tests of the search results screen, which has a products tab and a people tab. The first test
 * arrives from the main screen's search tab, pages the products grid from 20 to 26 items by
 * scrolling to its end, and opens an item. It then switches to people, searches again, follows and
 * unfollows a person, and opens their profile. The other tests start SearchFilter directly with a
 * term in "data". They read the activity's clicked flag, its adialog and the static peoplesAry to
 * check what the follow taps left behind.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchFilterTest {

	@Before
	public void setUp() {
		TestSupport.resetApp();
		TestSupport.signIn("1", "alice", false);
	}

	@Test
	public void productsPageAndOpenAndAPersonIsFollowedUnfollowedAndOpened() throws Exception {
		FragmentMainActivity main = Robolectric.setupActivity(FragmentMainActivity.class);
		SearchFragmentTest.searchTab(main);
		((EditText) main.findViewById(R.id.search_edit)).setText("corner"); // every description of Sam's Corner items
		main.findViewById(R.id.isearchbtn).performClick();
		SearchFilter activity = Robolectric.buildActivity(SearchFilter.class, shadowOf(main).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		// The first page holds 20 products. Selecting position 19 brings the last loaded item into
		// view, which fetches the next page; a total of 26 means that page held 6.
		TestSupport.waitUntil(() -> grid.getCount() == 20);
		grid.setSelection(19);
		TestSupport.waitUntil(() -> grid.getCount() == 26);
		// The click goes to the first visible child at its adapter position, and the detail intent
		// must carry that very entry of productItems.
		grid.performItemClick(grid.getChildAt(0), grid.getFirstVisiblePosition(), 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(activity.productItems.get(grid.getFirstVisiblePosition()), detail.getSerializableExtra("data"));

		activity.findViewById(R.id.peoplelay).performClick();
		TestSupport.waitUntil(() -> activity.findViewById(R.id.productlay).isEnabled()); // the people search for "corner" is done
		EditText search = (EditText) activity.findViewById(R.id.search_edit);
		search.setText("erin");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Waiting for both the adapter count and the laid-out child count to reach 1 guarantees
		// that getChildAt(0) exists.
		TestSupport.waitUntil(() -> grid.getCount() == 1 && grid.getChildCount() == 1);
		grid.getChildAt(0).findViewById(R.id.userstatus).performClick();
		// Once the follow is stored, the backend's following list for user "1" contains id "6" as
		// a quoted string.
		TestSupport.waitUntil(() -> TestSupport.post("followingid", "userId", "1").toString().contains("\"6\""));
		// The second tap waits for clicked to clear, because taps made while a follow request runs
		// are ignored, as the next test shows.
		TestSupport.waitUntil(() -> !activity.clicked);
		grid.getChildAt(0).findViewById(R.id.userstatus).performClick();
		TestSupport.waitUntil(() -> !TestSupport.post("followingid", "userId", "1").toString().contains("\"6\""));
		grid.getChildAt(0).findViewById(R.id.username).performClick();
		assertEquals("6", shadowOf(activity).getNextStartedActivity().getStringExtra("userId"));
	}

	@Test
	public void followTapsWhileARequestRunsOrRefusedShowWhatTheServerHolds() throws Exception {
		SearchFilter activity = Robolectric.buildActivity(SearchFilter.class, new Intent().putExtra("data", "ro")).setup().get();
		activity.findViewById(R.id.peoplelay).performClick();
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		TestSupport.waitUntil(() -> activity.findViewById(R.id.productlay).isEnabled() && grid.getChildCount() == 2); // carol, dave
		grid.getChildAt(0).findViewById(R.id.userstatus).performClick();
		grid.getChildAt(1).findViewById(R.id.userstatus).performClick(); // while carol's request runs
		TestSupport.waitUntil(() -> !activity.clicked);
		// The tap on the second row came while the first row's request was running, so it was
		// ignored and that person still shows "follow".
		assertEquals("follow", FindFriendsTest.status(SearchFilter.peoplesAry, "dave"));
		// a follow the backend refuses: a user it does not know (an account gone since the list loaded)
		SearchFilter.peoplesAry.get(1).get("people").get(0).put("userId", "99");
		grid.getChildAt(1).findViewById(R.id.userstatus).performClick();
		// The backend refuses the follow for the unknown id, and the activity shows adialog. The
		// row's status must stay as the server holds it.
		TestSupport.waitUntil(() -> activity.adialog.isShowing());
		assertEquals("follow", FindFriendsTest.status(SearchFilter.peoplesAry, "dave"));
	}

	@Test
	public void aTabTappedOfflineLeavesTheOtherTabUsable() throws Exception {
		SearchFilter activity = Robolectric.buildActivity(SearchFilter.class, new Intent().putExtra("data", "corner")).setup().get();
		TestSupport.waitUntil(() -> ((GridView) activity.findViewById(R.id.gridView)).getCount() == 20);
		// The default network is turned inactive, so the people tab is tapped with no connection.
		// The product tab must stay enabled afterwards.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		activity.findViewById(R.id.peoplelay).performClick();
		assertTrue(activity.findViewById(R.id.productlay).isEnabled());
	}
}
