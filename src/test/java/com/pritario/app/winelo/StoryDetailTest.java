package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // tall enough for the profile header and a story row
public class StoryDetailTest {

	@Before
	public void setUp() {
		TestSupport.resetApp();
		TestSupport.signIn("1", "alice", false);
	}

	/** The own story opened from the profile shows its entries; an item opens its page, an image its dialog. */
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

	/** The delete button of an own story deletes it. */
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

	/** Opens the profile's Stories tab and alice's story there with a tap on its row. */
	private static StoryDetail openOwnStory() throws Exception {
		FragmentMainActivity main = Robolectric.setupActivity(FragmentMainActivity.class);
		main.findViewById(R.id.profilelay).performClick();
		// the header with the tabs shows once the profile has loaded
		TestSupport.waitUntil(() -> main.findViewById(R.id.storylay) != null && main.findViewById(R.id.storylay).isShown());
		main.findViewById(R.id.storylay).performClick();
		ListView list = main.findViewById(R.id.listView);
		TestSupport.waitUntil(() -> ProfileFragment.StoryAry.size() == 1 && TestSupport.texts(list).contains("My summer wishlist"));
		((ViewGroup) list.getChildAt(1 - list.getFirstVisiblePosition())).getChildAt(0).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(StoryDetail.class, open).setup().get();
	}
}
