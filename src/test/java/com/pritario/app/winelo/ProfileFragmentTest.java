/*
 * Tests of the signed-in user's own profile tab, as user 3 "sam" on a screen tall enough to lay
 * out every row. openProfile opens the tab and sets the shared activity and list fields, which the
 * tap, started and cell helpers read. The tests poll static ProfileFragment state, pairing
 * ProfileFragment.loadmore being true with the content they expect before the next step. They
 * cover header counts, paging products to 27, refreshing after a new story, the links' started
 * screens and extras, and taps on collection, product and story cells.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The own profile, on a screen tall enough to show every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ProfileFragmentTest {

	/**
	 * Set by openProfile and used by every helper below, so openProfile must run first in each
	 * test.
	 */
	FragmentMainActivity activity;
	ListView list;

	@Before
	public void setUp() {
		TestSupport.resetApp();
		TestSupport.signIn("3", "sam", true);
	}

	/** Opens the profile tab from the main screen and waits for the Collections tab. */
	private void openProfile() throws Exception {
		activity = Robolectric.setupActivity(FragmentMainActivity.class);
		activity.findViewById(R.id.profilelay).performClick();
		// The list view belongs to the fragment, so it is looked up only once the profile fragment
		// is in the content frame.
		TestSupport.waitUntil(() -> current() instanceof ProfileFragment);
		list = (ListView) activity.findViewById(R.id.listView);
		TestSupport.waitUntil(() -> ProfileFragment.loadmore && TestSupport.texts(list).contains("Things as gift"));
	}

	@Test
	public void showsHeaderAndTabsLoadsMoreAndRefreshes() throws Exception {
		openProfile();
		String header = TestSupport.texts(list);
		assertTrue(header, header.contains("Sam Carter\n@sam\n"));
		assertTrue(header, header.contains("4 Followers\n1 Following\n0 Store\nMy Orders\nMy Sales\n"));
		// The header counts the user's products and stories: 27 products and one story before the
		// test posts a second.
		assertTrue(header, header.contains("27\nProducts\n1\nStory\n"));

		activity.findViewById(R.id.productlay).performClick();
		// The first products page is at least 20 of the 27; selecting the last row below makes the
		// list ask for the rest.
		TestSupport.waitUntil(() -> ProfileFragment.loadmore && ProfileFragment.ProductsAry.size() >= 20);
		list.setSelection(list.getCount() - 1);
		TestSupport.waitUntil(() -> ProfileFragment.loadmore && ProfileFragment.ProductsAry.size() == 27);
		// One header row plus 9 grid rows: 27 products at three per row make 9 rows.
		assertEquals(1 + 9, list.getCount());

		activity.findViewById(R.id.storylay).performClick();
		TestSupport.waitUntil(() -> ProfileFragment.loadmore && TestSupport.texts(list).contains("New arrivals this week"));
		// A second story posted by user 3 should turn the header's "1 Story" into "2 Stories"
		// after the refresh.
		TestSupport.post("poststory", "userId", "3", "storydes", "Fresh jars",
				"itemId", "{\"storyImages\":[{\"id\":\"2\",\"type\":\"item\"}]}");
		((ProfileFragment) current()).onRefresh();
		TestSupport.waitUntil(() -> ProfileFragment.loadmore && TestSupport.texts(list).contains("2\nStories\nsam\n"));
		// The new story "Fresh jars" is listed above the existing "New arrivals this week".
		assertTrue(TestSupport.texts(list).contains("Fresh jars\nsam\n2 days ago\nNew arrivals this week\n"));
	}

	@Test
	public void startsTheScreensOfItsLinks() throws Exception {
		openProfile();
		Intent i = tap(R.id.followers, FollowersActivity.class);
		assertEquals("3", i.getStringExtra("userId"));
		assertEquals("myprofile", i.getStringExtra("from"));
		assertEquals("3", tap(R.id.following, FollowingActivity.class).getStringExtra("userId"));
		assertEquals("3", tap(R.id.stores, StoreActivity.class).getStringExtra("userId"));
		tap(R.id.myorders, MyOrders.class);
		tap(R.id.mysales, MySales.class);
		assertEquals("http://samscorner.example", tap(R.id.website, WebViewActivity.class).getStringExtra("url"));
		tap(R.id.settingbtn, SettingsActivity.class);

		// Row 1 is the first row under the header; its first cell is collection 3.
		cell(1, 0).performClick();
		assertEquals("3", started(CollectionDetail.class).getStringExtra("id"));
		activity.findViewById(R.id.productlay).performClick();
		// Waits until the header and all 9 product rows are laid out, so cell(1, 1) below is a
		// laid-out view.
		TestSupport.waitUntil(() -> ProfileFragment.loadmore && list.getChildCount() == 1 + 9);
		cell(1, 1).findViewById(R.id.imageView).performClick();
		// The second cell of the first row is the second product, so the started detail carries
		// ProductsAry.get(1) under "data".
		assertEquals(ProfileFragment.ProductsAry.get(1), started(DetailActivity.class).getSerializableExtra("data"));
	}

	@Test
	public void aStoryTapOpensStoryDetailWithTheStory() throws Exception {
		openProfile();
		activity.findViewById(R.id.storylay).performClick();
		TestSupport.waitUntil(() -> ProfileFragment.loadmore && TestSupport.texts(list).contains("New arrivals this week"));
		cell(1, 0).performClick();
		Intent i = started(StoryDetail.class);
		assertEquals("New arrivals this week", ((HashMap<?, ?>) i.getSerializableExtra("data")).get("story_des"));
		// The story detail is told it was opened from "profile".
		assertEquals("profile", i.getStringExtra("from"));
		StoryDetail detail = Robolectric.buildActivity(StoryDetail.class, i).setup().get();
		assertTrue(TestSupport.texts(detail.findViewById(R.id.main)).contains("New arrivals this week"));
	}

	/** Taps the header view and returns the intent it started, which must open screen. */
	private Intent tap(int id, Class<?> screen) {
		activity.findViewById(id).performClick();
		return started(screen);
	}

	/**
	 * getNextStartedActivity takes the oldest started intent off Robolectric's queue, so
	 * successive calls check the taps in the order they were made.
	 */
	private Intent started(Class<?> screen) {
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The grid cell shown at row, column of the list (row 0 is the header). */
	private View cell(int row, int column) {
		// getChildAt indexes visible children only; for row 1 with first visible position 0 this
		// reads child 1, and after a scroll the offset keeps the same row.
		return ((ViewGroup) list.getChildAt(row - list.getFirstVisiblePosition())).getChildAt(column);
	}

	private Fragment current() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
}
