/*
 * Drives the story flow through the real screens under Robolectric and checks the server's copy
 * through TestSupport.post. The first test ticks two products of a collection in ChooseProducts,
 * posts the story and finds it in the profile's story list. The others check that empty text is
 * refused, that a refused post can be fixed and posted again, and that a disabled account's
 * refusal message is shown. setUp resets the app and signs in before each test.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.pritario.app.utils.Constants;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // tall enough for the profile header and a story row
public class AddStoryTest {

	@Before
	public void setUp() {
		TestSupport.resetApp();
		TestSupport.signIn("1", "alice", false);
	}

	@Test
	public void storyFromCollectionItemsShowsOnProfileStories() throws Exception {
		FragmentMainActivity main = Robolectric.setupActivity(FragmentMainActivity.class);
		main.findViewById(R.id.newlay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.postStory).performClick();
		// AddStory is built from the intent the main screen started, so it gets the same extras as
		// in the app.
		AddStory story = Robolectric.buildActivity(AddStory.class, shadowOf(main).getNextStartedActivity()).setup().get();

		// the "+" tile opens ChooseProducts; "Summer picks" holds items 28 and 3
		GridView tiles = story.findViewById(R.id.story_grid);
		tiles.getChildAt(0).findViewById(R.id.image).performClick();
		ChooseProducts choose = Robolectric.buildActivity(ChooseProducts.class, shadowOf(story).getNextStartedActivity()).setup().get();
		Spinner spinner = choose.findViewById(R.id.spinner);
		// The collections load asynchronously; waiting for two entries means the reply has reached
		// the spinner.
		TestSupport.waitUntil(() -> spinner.getCount() == 2);
		// Position 1 is the second collection, and selecting it fetches its products into
		// spinItems.
		spinner.setSelection(1);
		TestSupport.waitUntil(() -> ids(ChooseProducts.spinItems).equals("[28, 3]"));
		GridView grid = choose.findViewById(R.id.gridView);
		// Both products are ticked in grid order, so Done appends 28 and then 3, each paired with
		// the photo recorded when the collection loaded.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		choose.findViewById(R.id.done).performClick();
		assertEquals("[28, 3]", Constants.itemIds.toString());
		assertEquals("[http://shop.example/images/item28.png, http://shop.example/images/item3.png]", Constants.itemImgs.toString());

		// AddStory is rebuilt from the intent Done started; its grid count of 3 is the two
		// products plus the "+" tile.
		story = Robolectric.buildActivity(AddStory.class, shadowOf(choose).getNextStartedActivity()).setup().get();
		assertEquals(3, ((GridView) story.findViewById(R.id.story_grid)).getAdapter().getCount());
		// With inslay selected, the success dialog's button starts a share, which here ends in the
		// toast saying no sharing app is installed.
		story.findViewById(R.id.inslay).performClick();
		((EditText) story.findViewById(R.id.description)).setText("Beach day picks");
		story.findViewById(R.id.save).performClick();
		// The test treats an empty Constants.itemIds as the sign that the post has completed.
		TestSupport.waitUntil(() -> Constants.itemIds.isEmpty());
		// Half a second of main-looper time lets the success dialog appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Story posted", shadowOf(success).getMessage().toString());
		success.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("There is no instagram app to share", ShadowToast.getTextOfLatestToast());

		// Reads the user's stories back from the server and takes index 0 as the new story.
		JSONObject posted = TestSupport.post("stories", "userId", "1").getJSONObject("result").getJSONArray("stories").getJSONObject(0);
		assertEquals("Beach day picks", posted.getString("story_des"));
		assertEquals(2, posted.getJSONArray("items").length());

		main.findViewById(R.id.profilelay).performClick();
		// the header with the tabs shows once the profile has loaded
		TestSupport.waitUntil(() -> main.findViewById(R.id.storylay) != null && main.findViewById(R.id.storylay).isShown());
		main.findViewById(R.id.storylay).performClick();
		ListView list = main.findViewById(R.id.listView);
		// The story list fills after its own request, so the test polls until the text appears.
		TestSupport.waitUntil(() -> TestSupport.texts(list).contains("Beach day picks"));
	}

	/**
	 * Lists the "id" of each product in order, for example "[28, 3]", to compare with the expected
	 * collection.
	 */
	private static String ids(List<HashMap<String, String>> items) {
		return items.stream().map(i -> i.get("id")).collect(Collectors.toList()).toString();
	}

	@Test
	public void emptyTextIsRefused() throws Exception {
		// One product is already in the story, so only the empty text can block the save.
		Constants.itemIds.add("1");
		Constants.itemImgs.add("http://shop.example/images/item1.png");
		AddStory story = Robolectric.setupActivity(AddStory.class);
		story.findViewById(R.id.save).performClick();
		assertEquals("Please fill all fields", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A refused save leaves the story's items in place.
		assertTrue(Constants.itemIds.contains("1"));
	}

	/**
	 * A post the server refuses leaves save and the share buttons working: without the gone item the
	 * story posts and its share grid holds the one image. Instagram is installed and the storage is not
	 * mounted (Robolectric's default), so the share ends with a message instead of a blocked screen.
	 */
	@Test
	public void refusedPostCanBeSavedAgainAndShared() throws Exception {
		// Two products, the second of which the server reports as not found.
		Constants.itemIds.addAll(Arrays.asList("1", "999"));
		Constants.itemImgs.addAll(Arrays.asList("http://shop.example/images/item1.png", "http://shop.example/images/item999.png"));
		AddStory story = Robolectric.setupActivity(AddStory.class);
		// Registering an activity that takes image shares makes the share path find an app, so it
		// goes on to saving the image.
		ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.share.ShareHandlerActivity");
		shadowOf(story.getPackageManager()).addActivityIfNotPresent(instagram);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.addDataType("image/*");
		shadowOf(story.getPackageManager()).addIntentFilterForActivity(instagram, send);
		((EditText) story.findViewById(R.id.description)).setText("Gone already");
		story.findViewById(R.id.save).performClick();
		TestSupport.waitUntil(() -> "Item not found".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

		((GridView) story.findViewById(R.id.story_grid)).getChildAt(1).findViewById(R.id.cancel).performClick();
		story.findViewById(R.id.inslay).performClick();
		// The share toggle still responds after the refused post.
		assertTrue(story.findViewById(R.id.inslay).isSelected());
		story.findViewById(R.id.save).performClick();
		TestSupport.waitUntil(() -> Constants.itemIds.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("Gone already", TestSupport.post("stories", "userId", "1").getJSONObject("result").getJSONArray("stories")
				.getJSONObject(0).getString("story_des"));
		assertNotNull(story.findViewById(R.id.a11));

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog shown while sharing is closed again even though saving the image failed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Unable to save the image to share", ShadowToast.getTextOfLatestToast());
	}

	/** A disabled account's post answers status "error" with no story link: the user is told why. */
	@Test
	public void disabledAccountIsToldWhyThePostFails() throws Exception {
		// Signs in as another user whose account the server treats as disabled, replacing the user
		// from setUp.
		TestSupport.signIn("5", "dave", false);
		Constants.itemIds.add("1");
		Constants.itemImgs.add("http://shop.example/images/item1.png");
		AddStory story = Robolectric.setupActivity(AddStory.class);
		((EditText) story.findViewById(R.id.description)).setText("Still here");
		story.findViewById(R.id.save).performClick();
		TestSupport.waitUntil(() -> "Your account has been disabled by admin"
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}
}
