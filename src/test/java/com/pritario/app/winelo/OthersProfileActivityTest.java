package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pritario.app.utils.GetSet;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Another user's profile, on a screen tall enough to show every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OthersProfileActivityTest {

	OthersProfileActivity activity;
	ListView list;

	@Before
	public void setUp() {
		TestSupport.resetApp();
	}

	/** Opens the profile of userId and waits for its header, its Collections tab and its follow button. */
	private void open(String userId, String collection) throws Exception {
		activity = Robolectric.buildActivity(OthersProfileActivity.class,
				new Intent().putExtra("userId", userId)).setup().get();
		list = (ListView) activity.findViewById(R.id.listView);
		TestSupport.waitUntil(() -> TestSupport.texts(list).contains(collection)
				&& activity.findViewById(R.id.statusbtn).hasOnClickListeners());
	}

	@Test
	public void followShowsInTheUsersFollowersAndRaisesTheCount() throws Exception {
		TestSupport.signIn("6", "erin", false);
		open("1", "Summer picks");
		assertTrue(TestSupport.texts(list).contains("Alice Reed\n@alice\n"));
		assertTrue(TestSupport.texts(list).contains("3 Followers\n2 Followings\n1 Store\n"));

		activity.findViewById(R.id.statusbtn).performClick();
		TestSupport.waitUntil(() -> FollowersActivityTest.people("followers", "1").contains("erin"));
		Intent followers = tap(R.id.followers, FollowersActivity.class);
		assertEquals("1", followers.getStringExtra("userId"));
		FollowersActivity shown = Robolectric.buildActivity(FollowersActivity.class, followers).setup().get();
		TestSupport.waitUntil(() -> TestSupport.texts(shown.findViewById(R.id.list)).contains("erin"));
		TestSupport.waitUntil(() -> activity.loader);
		activity.onRefresh();
		TestSupport.waitUntil(() -> TestSupport.texts(list).contains("4 Followers\n"));

		assertEquals("1", tap(R.id.following, FollowingActivity.class).getStringExtra("userId"));
		assertEquals("1", tap(R.id.stores, StoreActivity.class).getStringExtra("userId"));
		assertEquals("http://alice.example", tap(R.id.website, WebViewActivity.class).getStringExtra("url"));
		activity.findViewById(R.id.storylay).performClick();
		TestSupport.waitUntil(() -> TestSupport.texts(list).contains("My summer wishlist #summer"));

		activity.findViewById(R.id.statusbtn).performClick();
		TestSupport.waitUntil(() -> !FollowersActivityTest.people("followers", "1").contains("erin"));
	}

	@Test
	public void aStoryTapOpensStoryDetailWithTheStory() throws Exception {
		TestSupport.signIn("1", "alice", false);
		open("3", "Things as gift");
		activity.findViewById(R.id.storylay).performClick();
		TestSupport.waitUntil(() -> TestSupport.texts(list).contains("New arrivals this week"));
		((ViewGroup) list.getChildAt(1)).getChildAt(0).performClick();
		Intent i = tap(0, StoryDetail.class);
		assertEquals("New arrivals this week", ((HashMap<?, ?>) i.getSerializableExtra("data")).get("story_des"));
		StoryDetail detail = Robolectric.buildActivity(StoryDetail.class, i).setup().get();
		assertTrue(TestSupport.texts(detail.findViewById(R.id.main)).contains("New arrivals this week"));
		assertFalse(detail.findViewById(R.id.delete).isShown());
	}

	/** The stories were added to the list's rows in the background, so a layout before the list heard of them threw. */
	@Test
	public void theListLaysOutWhileItsStoriesArrive() throws Exception {
		TestSupport.signIn("1", "alice", false);
		open("3", "Things as gift");
		activity.findViewById(R.id.storylay).performClick();
		TestSupport.awaitTasks(); // stories has answered; the main looper has not run since
		list.layout(0, 0, list.getWidth(), list.getHeight() + 1); // a layout pass that resizes the list
		TestSupport.waitUntil(() -> TestSupport.texts(list).contains("New arrivals this week"));
	}

	/** A second profile screen put its user's details in a map that the first screen read as well. */
	@Test
	public void aSecondProfileLeavesTheFirstOneItsOwnUser() throws Exception {
		TestSupport.signIn("1", "alice", false);
		open("3", "Things as gift");
		OthersProfileActivity first = activity;
		ListView firstList = list;
		open("5", "This user has been disabled");
		first.findViewById(R.id.storylay).performClick();
		TestSupport.waitUntil(() -> TestSupport.texts(firstList).contains("New arrivals this week"));
	}

	/** A collection photo tapped while a pull-down reloads the list read the emptied list, not the shown one. */
	@Test
	public void aCollectionPhotoTappedDuringARefreshOpensItsCollection() throws Exception {
		TestSupport.signIn("1", "alice", false);
		open("3", "Things as gift");
		TestSupport.waitUntil(() -> activity.loader);
		activity.onRefresh(); // the list shows its copy of the collections until the reload answers
		list.layout(0, 0, list.getWidth(), list.getHeight() + 1);
		AdapterView<?> grid = (AdapterView<?>) TestSupport.shown(list, R.id.collection_grid).get(0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("3", tap(0, CollectionDetail.class).getStringExtra("id"));
	}

	@Test
	public void aDisabledUsersProfileSaysSo() throws Exception {
		TestSupport.signIn("1", "alice", false);
		open("5", "This user has been disabled");
		assertTrue(TestSupport.texts(list).contains("Dave Frost\n@dave\n"));
		assertTrue(GetSet.isLogged());
	}

	/** Taps the view id (none for 0) and returns the intent it started, which must open screen. */
	private Intent tap(int id, Class<? extends Activity> screen) {
		if (id != 0)
			activity.findViewById(id).performClick();
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}
}
