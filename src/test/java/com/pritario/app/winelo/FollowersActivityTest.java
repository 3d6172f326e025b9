/*
 * Tests the followers and following screens, each opened for user "1" with from "myprofile",
 * against the backend through TestSupport. open starts a screen and waits for the expected names.
 * row finds a laid-out row by its username text, and following and people read the backend's
 * current lists by posting to it. row, following and people are package-visible because
 * FindFriendsTest uses them too. Follow changes are checked on the backend, while the race tests
 * read the static followids sets and the activities' clicked flags.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** FollowersActivity and FollowingActivity, on a screen tall enough to show every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FollowersActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetApp();
		TestSupport.signIn("1", "alice", false);
	}

	@Test
	public void listsFollowsAndOpensProfilesAndItems() throws Exception {
		// Followers of alice appear as carol, sam, bob in that order.
		Activity followers = open(FollowersActivity.class, "carol\nsam\nbob\n");
		row(followers, "carol").findViewById(R.id.userstatus).performClick();
		TestSupport.waitUntil(() -> following().contains("carol"));
		row(followers, "carol").findViewById(R.id.username).performClick();
		Intent profile = shadowOf(followers).getNextStartedActivity();
		assertEquals(OthersProfileActivity.class.getName(), profile.getComponent().getClassName());
		// The profile intent carries the tapped user's backend id, "4" for carol.
		assertEquals("4", profile.getStringExtra("userId"));
		((ViewGroup) row(followers, "sam").findViewById(R.id.people_grid)).getChildAt(0).findViewById(R.id.imageView).performClick();
		assertEquals(DetailActivity.class.getName(), shadowOf(followers).getNextStartedActivity().getComponent().getClassName());

		// On the following screen, tapping bob's status unfollows him, which shows as bob leaving
		// the backend's list.
		Activity following = open(FollowingActivity.class, "carol\nsam\nbob\n");
		row(following, "bob").findViewById(R.id.userstatus).performClick();
		TestSupport.waitUntil(() -> !following().contains("bob"));
	}

	@Test
	public void followTapsStillWorkBeforeTheOwnProfileLoaded() throws Exception {
		// The own profile's map is being filled and holds no following_count yet.
		ProfileFragment.profileMap.clear();
		// After the clear, only user_id is put back, so the taps below run with following_count
		// absent; both a follow and an unfollow must still reach the backend.
		ProfileFragment.profileMap.put("user_id", "1");
		FollowersActivity followers = (FollowersActivity) open(FollowersActivity.class, "carol\nsam\nbob\n");
		row(followers, "carol").findViewById(R.id.userstatus).performClick();
		// The wait also covers clicked clearing before the next tap, since a tap made while a
		// request runs changes nothing, as the next test checks.
		TestSupport.waitUntil(() -> following().contains("carol") && !followers.clicked);
		row(followers, "bob").findViewById(R.id.userstatus).performClick();
		TestSupport.waitUntil(() -> !following().contains("bob"));
	}

	@Test
	public void aTapWhileAFollowRequestRunsChangesNoRow() throws Exception {
		FollowersActivity followers = (FollowersActivity) open(FollowersActivity.class, "carol\nsam\nbob\n");
		row(followers, "carol").findViewById(R.id.userstatus).performClick();
		row(followers, "bob").findViewById(R.id.userstatus).performClick(); // while carol's request runs
		// clicked clearing marks carol's request as done; followids still holding bob's id "2"
		// shows his overlapping tap left his row as followed.
		TestSupport.waitUntil(() -> !followers.clicked);
		assertTrue(FollowersActivity.followids.contains("2")); // bob still shows as followed, as he is

		FollowingActivity following = (FollowingActivity) open(FollowingActivity.class, "carol\nsam\nbob\n");
		// The same two overlapping taps on the following screen must also leave bob, id "2", in
		// followids.
		row(following, "carol").findViewById(R.id.userstatus).performClick();
		row(following, "bob").findViewById(R.id.userstatus).performClick();
		TestSupport.waitUntil(() -> !following.clicked);
		assertTrue(FollowingActivity.followids.contains("2"));
	}

	/** Starts the list of alice's followers or followings and waits until it shows names. */
	private static Activity open(Class<? extends Activity> screen, String names) throws Exception {
		// setup runs the activity through create, start and resume, with the extras the screens
		// read for whose list to show.
		Activity activity = Robolectric.buildActivity(screen,
				new Intent().putExtra("userId", "1").putExtra("from", "myprofile")).setup().get();
		// The names must appear consecutively in the given order within the list's text.
		TestSupport.waitUntil(() -> TestSupport.texts(activity.findViewById(R.id.list)).contains(names));
		return activity;
	}

	/** The names of the users alice follows, as the backend now holds them. */
	static List<String> following() throws Exception {
		return people("following", "1");
	}

	/** The names in the backend's list path ("followers" or "following") of userId. */
	static List<String> people(String path, String userId) throws Exception {
		List<String> names = new ArrayList<String>();
		// The request key is "Userid"; a missing result or people key throws JSONException, which
		// fails the calling test.
		JSONArray people = TestSupport.post(path, "Userid", userId).getJSONObject("result").getJSONArray("people");
		for (int i = 0; i < people.length(); i++)
			names.add(people.getJSONObject(i).getString("userName"));
		return names;
	}

	/** The list row of the user named name. */
	static View row(Activity activity, String name) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Only rows currently laid out are children; the h2000dp screen is tall enough that every
		// row is one.
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(R.id.username)).getText().toString().equals(name))
				return list.getChildAt(i);
		throw new AssertionError("no row for " + name);
	}
}
