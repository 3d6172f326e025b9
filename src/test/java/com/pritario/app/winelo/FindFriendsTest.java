package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** FindFriends (job 31), on a screen tall enough to show every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FindFriendsTest {

	@Before
	public void setUp() {
		TestSupport.resetApp();
		TestSupport.signIn("1", "alice", false);
	}

	@Test
	public void listsSearchesFollowsAndOpensPeople() throws Exception {
		FindFriends activity = Robolectric.setupActivity(FindFriends.class);
		TestSupport.waitUntil(() -> TestSupport.texts(activity.findViewById(R.id.list)).contains("bob\nsam\ncarol\n"));
		((ViewGroup) FollowersActivityTest.row(activity, "sam").findViewById(R.id.people_grid)).getChildAt(0)
				.findViewById(R.id.imageView).performClick();
		assertEquals(DetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		EditText search = (EditText) activity.findViewById(R.id.search_edit);
		search.setText("carol");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.waitUntil(() -> TestSupport.texts(activity.findViewById(R.id.list)).equals("carol\n"));
		FollowersActivityTest.row(activity, "carol").findViewById(R.id.userstatus).performClick();
		TestSupport.waitUntil(() -> FollowersActivityTest.following().contains("carol"));
		FollowersActivityTest.row(activity, "carol").findViewById(R.id.username).performClick();
		Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals(OthersProfileActivity.class.getName(), profile.getComponent().getClassName());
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
}
