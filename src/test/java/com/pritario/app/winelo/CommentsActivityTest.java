/*
 * Posts a comment on item 1 from the comments screen, using the autocomplete popup for a user
 * mention and a hashtag. The new comment must head both the list and the backend's comments, and
 * tapping its mention and hashtag must open the profile and hashtag screens. Suggestions arrive
 * asynchronously, so each completion first waits for the popup to show the expected first entry.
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

@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetApp();
		TestSupport.signIn("1", "alice", false);
	}

	@Test
	public void postsACommentWithSuggestedTagsAndOpensItsLinks() throws Exception {
		final CommentsActivity a = Robolectric.buildActivity(CommentsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class).putExtra("itemId", "1")).setup().get();
		// Item 1 starts with two seeded comments, so sending one must bring the list to three.
		TestSupport.waitUntil(() -> a.commentsList.size() == 2);

		TestSupport.type(a.commentText, "Nice for @s");
		// The @s query must narrow to a single user before it is completed.
		TestSupport.waitUntil(() -> a.commentText.isPopupShowing() && a.commentText.getAdapter().getCount() == 1);
		assertEquals("@sam", ((Map<?, ?>) a.commentText.getAdapter().getItem(0)).get("username"));
		a.commentText.setListSelection(0);
		a.commentText.performCompletion();
		TestSupport.type(a.commentText, "#su");
		TestSupport.waitUntil(() -> a.commentText.isPopupShowing() && a.commentText.getAdapter().getItem(0) instanceof Map
				&& "#summer".equals(((Map<?, ?>) a.commentText.getAdapter().getItem(0)).get("hashdata")));
		a.commentText.setListSelection(0);
		a.commentText.performCompletion();
		// Compared after trim, so only the words and their order are checked.
		assertEquals("Nice for @sam #summer", a.commentText.getText().toString().trim());

		a.send.performClick();
		TestSupport.waitUntil(() -> a.commentsList.size() == 3);
		// The newest comment is at position 0.
		View row = a.commentsAdapter.getView(0, null, a.listView);
		assertEquals("Nice for @sam #summer", ((TextView) row.findViewById(R.id.comments)).getText().toString());
		assertEquals("Nice for @sam #summer", TestSupport.post("getcomments", "itemId", "1").getJSONObject("result")
				.getJSONArray("comments").getJSONObject(0).getString("comment"));

		TextView comment = (TextView) row.findViewById(R.id.comments);
		TestSupport.tapLink(comment, "@sam");
		Intent profile = shadowOf(a).getNextStartedActivity();
		assertEquals(OthersProfileActivity.class.getName(), profile.getComponent().getClassName());
		// The mention arrives as userName without the @, and the hashtag as hashname without the
		// #.
		assertEquals("sam", profile.getStringExtra("userName"));
		TestSupport.tapLink(comment, "#summer");
		Intent hashtag = shadowOf(a).getNextStartedActivity();
		assertEquals(HashtagDetail.class.getName(), hashtag.getComponent().getClassName());
		assertEquals("summer", hashtag.getStringExtra("hashname"));
	}
}
