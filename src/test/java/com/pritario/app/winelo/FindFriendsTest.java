/*
 * Drives the FindFriends screen under Robolectric against the backend reached through TestSupport,
 * signed in as user "1" named alice before each test. Tests find list rows by their username text
 * with FollowersActivityTest.row. They check follows on the backend through
 * FollowersActivityTest.following rather than on screen. They read started intents from the
 * activity shadow. The third test also reads the static FindFriends.peoplesAry and the activity's
 * notloading, clicked and adialog fields, so those must stay visible to this package.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** FindFriends, on a screen tall enough to show every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FindFriendsTest {

	@Before
	public void setUp() {
		TestSupport.resetApp();
		TestSupport.signIn("1", "alice", false);
	}

	@After
	public void tearDown() {
		// JUnit runs @After methods after failed tests too, so this step happens whatever the test
		// body did.
		TestSupport.settle();
	}

	@Test
	public void listsSearchesFollowsAndOpensPeople() throws Exception {
		FindFriends activity = Robolectric.setupActivity(FindFriends.class);
		// The joined row text must hold bob, sam and carol consecutively and in that order, so
		// this checks both the names and their order.
		TestSupport.waitUntil(() -> TestSupport.texts(activity.findViewById(R.id.list)).contains("bob\nsam\ncarol\n"));
		((ViewGroup) FollowersActivityTest.row(activity, "sam").findViewById(R.id.people_grid)).getChildAt(0)
				.findViewById(R.id.imageView).performClick();
		// The tap was on the first image in sam's people_grid; getNextStartedActivity removes the
		// intent it returns, so later checks see only newer starts.
		assertEquals(DetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		EditText search = (EditText) activity.findViewById(R.id.search_edit);
		search.setText("carol");
		// The search is triggered through the editor action that the keyboard's search key sends.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// equals rather than contains: after the search the list must hold carol alone.
		TestSupport.waitUntil(() -> TestSupport.texts(activity.findViewById(R.id.list)).equals("carol\n"));
		FollowersActivityTest.row(activity, "carol").findViewById(R.id.userstatus).performClick();
		// The follow is confirmed on the backend, not from the row's own text.
		TestSupport.waitUntil(() -> FollowersActivityTest.following().contains("carol"));
		FollowersActivityTest.row(activity, "carol").findViewById(R.id.username).performClick();
		Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals(OthersProfileActivity.class.getName(), profile.getComponent().getClassName());
		// The extras carry carol's backend id, "4", and the name of the screen that opened the
		// profile.
		assertEquals("4", profile.getStringExtra("userId"));
		assertEquals("findfriends", profile.getStringExtra("from"));
	}

	@Test
	public void searchThatFindsNobodySaysSo() throws Exception {
		FindFriends activity = Robolectric.setupActivity(FindFriends.class);
		TestSupport.waitUntil(() -> TestSupport.texts(activity.findViewById(R.id.list)).contains("bob\n"));
		EditText search = (EditText) activity.findViewById(R.id.search_edit);
		search.setText("zzq-nobody");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.waitUntil(() -> TestSupport.texts(activity.getWindow().getDecorView()).contains("No Users Found\n"));
	}

	@Test
	public void searchesAndFollowTapsWhileARequestRunsShowWhatTheServerHolds() throws Exception {
		FindFriends activity = Robolectric.setupActivity(FindFriends.class);
		// The first load must finish before searching, so the two do not overlap.
		TestSupport.waitUntil(() -> activity.notloading);
		EditText search = (EditText) activity.findViewById(R.id.search_edit);
		search.setText("ro");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A second search action arrives while the first request is still out.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // while the first search runs
		TestSupport.awaitTasks();
		TestSupport.waitUntil(() -> activity.notloading && TestSupport.texts(activity.findViewById(R.id.list)).contains("carol\ndave\n"));
		// "ro" matches only carol and dave, so a size of 2 shows the overlapping searches did not
		// add rows twice.
		assertEquals(2, FindFriends.peoplesAry.size());

		FollowersActivityTest.row(activity, "carol").findViewById(R.id.userstatus).performClick();
		// Dave's tap comes while carol's request runs; once clicked clears, dave must still read
		// "follow", so that tap changed nothing.
		FollowersActivityTest.row(activity, "dave").findViewById(R.id.userstatus).performClick(); // while carol's request runs
		TestSupport.waitUntil(() -> !activity.clicked);
		assertEquals("follow", status(FindFriends.peoplesAry, "dave"));
		// a follow the backend refuses: a user it does not know (an account gone since the list loaded)
		FindFriends.peoplesAry.get(1).get("people").get(0).put("userId", "99");
		// Index 1 is dave's row, because the list shows carol then dave; after its userId becomes
		// "99", the tap must raise the dialog and leave the status unchanged.
		FollowersActivityTest.row(activity, "dave").findViewById(R.id.userstatus).performClick();
		TestSupport.waitUntil(() -> activity.adialog.isShowing());
		assertEquals("follow", status(FindFriends.peoplesAry, "dave"));
	}

	/** The follow status of the named user's row ("follow" offers to follow, "unfollow" to unfollow). */
	static String status(List<HashMap<String, ArrayList<HashMap<String, String>>>> rows, String name) {
		// Only element 0 of each row's "people" list is read, and the first row with a matching
		// userName wins.
		for (HashMap<String, ArrayList<HashMap<String, String>>> row : rows)
			if (row.get("people").get(0).get("userName").equals(name))
				return row.get("people").get(0).get("status");
		// A missing name fails the test with the name in the message.
		throw new AssertionError("no row for " + name);
	}
}
