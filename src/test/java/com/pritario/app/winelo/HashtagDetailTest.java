/*
 * Checks HashtagDetail for the tag "summer". A comment posted first brings the tagged comments to
 * three, and each row shows the commenter, the text and the commented item. Tapping a row either
 * shows the not-approved dialog or opens DetailActivity with the item's data. Rows are built by
 * calling the adapter's getView directly instead of reading the ListView's children.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HashtagDetailTest {

	@Before
	public void setUp() {
		TestSupport.resetApp();
		TestSupport.signIn("1", "alice", false);
	}

	/**
	 * Reads a TextView's text from a row by view id.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheTaggedCommentsAndOpensOnlyApprovedItems() throws Exception {
		// User "1" comments on item 27, adding a third tagged comment to the list.
		TestSupport.post("comments", "userId", "1", "itemId", "27", "comment", "Waiting for this one #summer");
		final HashtagDetail a = Robolectric.buildActivity(HashtagDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), HashtagDetail.class).putExtra("hashname", "summer")).setup().get();
		TestSupport.waitUntil(() -> a.adapter != null && a.adapter.getCount() == 3);
		// A null convertView makes the adapter build a fresh row; position 0 holds the comment
		// just posted.
		View row = a.adapter.getView(0, null, a.commentsList);
		assertEquals("alice", text(row, R.id.username));
		assertEquals("Waiting for this one #summer", text(row, R.id.comments));
		// The expected text starts with a space and quotes the item's title.
		assertEquals(" commented on \"Handmade quilt\"", text(row, R.id.commented));

		// Row 0's item, the quilt, is not approved, so a tap must raise a dialog with that message
		// instead of opening it.
		row.performClick();
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Sorry, This item is not approved by admin, try after sometimes"
						.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

		// Row 2's item opens DetailActivity, whose "data" map carries id "1".
		a.adapter.getView(2, null, a.commentsList).performClick();
		TestSupport.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("1", ((Map<?, ?>) opened.getSerializableExtra("data")).get("id"));
	}
}
