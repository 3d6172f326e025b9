/*
 * Checks the collection detail screen, reached either from the profile list or from an intent
 * carrying the collection id, a from value and a user image. Dialogs are driven through their
 * latest shadows. Results are checked on screen, in the data fetched with TestSupport.post, and in
 * the profile's static CollectionsAry list, which a rename must update.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CollectionDetailTest {

	@Before
	public void setUp() {
		TestSupport.resetApp();
		TestSupport.signIn("1", "alice", false);
	}

	/** A collection opened from the profile shows its items, is renamed, opens an item and is deleted. */
	@Test
	public void showsEditsOpensAnItemAndDeletesACollection() throws Exception {
		FragmentMainActivity main = Robolectric.setupActivity(FragmentMainActivity.class);
		main.findViewById(R.id.profilelay).performClick();
		// Both collections must be loaded first. Selecting position 2 then scrolls the Summer
		// picks row into view, so it exists as a child.
		TestSupport.waitUntil(() -> ProfileFragment.CollectionsAry.size() == 2);
		final ListView profileList = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()
				.findViewById(R.id.listView);
		profileList.setSelection(2);
		TestSupport.waitUntil(() -> TestSupport.texts(profileList).contains("Summer picks\n"));
		// Rows are matched by their text because the ListView only holds children for laid-out
		// rows. The first child of the matching row opens the collection.
		for (int i = 0; i < profileList.getChildCount(); i++)
			if (TestSupport.texts(profileList.getChildAt(i)).startsWith("Summer picks\n"))
				((ViewGroup) profileList.getChildAt(i)).getChildAt(0).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		final CollectionDetail detail = Robolectric.buildActivity(CollectionDetail.class, open).setup().get();
		final GridView grid = (GridView) detail.findViewById(R.id.gridView);
		final TextView name = (TextView) detail.findViewById(R.id.collectionName);
		TestSupport.waitUntil(() -> name.getText().toString().equals("Summer picks") && grid.getChildCount() == 2);

		detail.findViewById(R.id.edit).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.collectionName)).setText("Beach days");
		edit.findViewById(R.id.save).performClick();
		TestSupport.waitUntil(() -> name.getText().toString().equals("Beach days"));
		assertEquals("Beach days", TestSupport.post("collectiondetails", "collectionId", "7")
				.getJSONObject("result").getString("collection_name"));
		// The rename must reach the backend record of collection 7 and the cached entry at index 1
		// of the profile list.
		assertEquals("Beach days", ProfileFragment.CollectionsAry.get(1).get("collection_name"));

		grid.getChildAt(0).findViewById(R.id.imageView).performClick();
		assertEquals(DetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		detail.findViewById(R.id.delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> detail.isFinishing());
		assertFalse(TestSupport.post("collectionlist", "userId", "1").toString().contains("Beach days"));
		StoryDetailTest.backOnProfile(shadowOf(detail).getNextStartedActivity());
	}

	/** The edit button loads no page that the scroll loads again: a collection of 28 items shows each once. */
	@Test
	public void editThenScrollShowsEachItemOnce() throws Exception {
		// Likes items 1 to 27, except 3, into collection 7. With the two items the collection
		// already shows, that makes 28, and the first page shows 20.
		for (int i = 1; i <= 27; i++)
			if (i != 3)
				TestSupport.post("item_like", "userId", "1", "collectionId", "7", "itemId", Integer.toString(i));
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CollectionDetail.class)
				.putExtra("id", "7").putExtra("from", "profile").putExtra("userImg", "");
		CollectionDetail detail = Robolectric.buildActivity(CollectionDetail.class, open).setup().get();
		final GridView grid = (GridView) detail.findViewById(R.id.gridView);
		TestSupport.waitUntil(() -> grid.getAdapter().getCount() == 20);

		// Opening and then dismissing the edit dialog must still let the remaining 8 items load,
		// reaching 28.
		detail.findViewById(R.id.edit).performClick();
		ShadowDialog.getLatestDialog().dismiss();
		TestSupport.waitUntil(() -> grid.getAdapter().getCount() == 28);
		// Scrolls to the end, then drains the main looper, the background tasks and the looper
		// again, so any further page load finishes. The count must stay 28, meaning no page was
		// added twice.
		grid.setSelection(27);
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.awaitTasks();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(28, grid.getAdapter().getCount());
	}

	/** A collection its owner has just deleted opens with no details: Share says it is not available. */
	@Test
	public void deletedCollectionsShareIsNotAvailable() throws Exception {
		// The collection is deleted first, so the screen opened with from set to "others" gets no
		// details and shows its empty text.
		TestSupport.post("deletecollection", "userId", "1", "collectionId", "7");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CollectionDetail.class)
				.putExtra("id", "7").putExtra("from", "others").putExtra("userImg", "");
		final CollectionDetail detail = Robolectric.buildActivity(CollectionDetail.class, open).setup().get();
		TestSupport.waitUntil(() -> detail.findViewById(R.id.nulltext).isShown());
		detail.findViewById(R.id.share).performClick();
		assertEquals("Share option is not available for this collection",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
