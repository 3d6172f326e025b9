package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StoryDetailTest {

	@Before
	public void setUp() {
		TestSupport.resetBackend();
		TestSupport.signIn("1", "alice", false);
		// The profile's lists are static: start them empty, as signing out leaves them.
		ProfileFragment.tabPosition = 1;
		ProfileFragment.profileMap.clear();
		ProfileFragment.CollectionsAry.clear();
		ProfileFragment.CollectionsPhotos.clear();
		ProfileFragment.ProductsAry.clear();
		ProfileFragment.StoryAry.clear();
		ProfileFragment.firstLoad = true;
		FragmentMainActivity.resumeProfile = false;
	}

	/** Job 35: the own story opened from the profile shows its entries; an item opens its page, an image its dialog. */
	@Test
	public void showsTheStoryAndOpensItsItemAndImage() throws Exception {
		StoryDetail story = openOwnStory();
		assertTrue(TestSupport.texts(story.findViewById(R.id.main)).contains("alice\n"));
		assertTrue(TestSupport.texts(story.findViewById(R.id.main)).contains("My summer wishlist #summer\n"));
		ViewGroup grid = (ViewGroup) story.findViewById(R.id.story_grid);
		assertEquals(3, grid.getChildCount());

		grid.getChildAt(0).findViewById(R.id.imageView).performClick();
		Intent item = shadowOf(story).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), item.getComponent().getClassName());
		assertEquals("1", ((HashMap<?, ?>) item.getSerializableExtra("data")).get("id"));

		grid.getChildAt(2).findViewById(R.id.imageView).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Slip: the delete button of an own story deletes it. */
	@Test
	public void deletesTheOwnStory() throws Exception {
		final StoryDetail story = openOwnStory();
		story.findViewById(R.id.delete).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> story.isFinishing());
		assertEquals(0, TestSupport.post("stories", "userId", "1").getJSONObject("result").getJSONArray("stories").length());
		assertEquals(0, ProfileFragment.StoryAry.size());
		backOnProfile(shadowOf(story).getNextStartedActivity());
	}

	/** The screen the delete returns to: the main screen on the profile tab. */
	static void backOnProfile(Intent back) throws Exception {
		final FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class, back).setup().get();
		TestSupport.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ProfileFragment);
	}

	/** Opens the profile's Stories tab and alice's story there, as the profile's story case does. */
	private static StoryDetail openOwnStory() throws Exception {
		FragmentMainActivity main = Robolectric.setupActivity(FragmentMainActivity.class);
		main.findViewById(R.id.profilelay).performClick();
		TestSupport.waitUntil(() -> main.findViewById(R.id.storylay) != null && main.findViewById(R.id.storylay).isEnabled()
				&& ProfileFragment.profileMap.size() > 0);
		main.findViewById(R.id.storylay).performClick();
		TestSupport.waitUntil(() -> ProfileFragment.StoryAry.size() == 1);
		ProfileFragment profile = (ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The story row's grid listener is ProfileFragment's own slip (mended on its own branch):
		// call the listener method that a tap on the row reaches.
		profile.onGridItemClicked(null, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(StoryDetail.class, open).setup().get();
	}
}
