/*
 * Checks the seller-notes screen opened from a checkout. A blank note is refused with a field
 * error and nothing starts; a saved note goes back to a checkout screen that shows it.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SellerNotesTest {

	@Before
	public void setUp() {
		TestSupport.resetApp();
		TestSupport.signIn("1", "alice", false);
	}

	@Test
	public void anEmptyNoteIsRefusedAndASavedOneShowsInCheckout() throws Exception {
		CartDetail checkout = CartDetailTest.open(CartDetailTest.checkout("1"));
		checkout.findViewById(R.id.note).performClick();
		Intent intent = TestSupport.started(checkout);
		SellerNotes activity = Robolectric.buildActivity(SellerNotes.class, intent).setup().get();
		EditText note = (EditText) activity.findViewById(R.id.sellernoteedit);

		// Three spaces count as empty: the save sets the field error and starts no activity.
		note.setText("   ");
		activity.findViewById(R.id.save).performClick();
		assertEquals("Please Enter Some Notes", note.getError().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());

		note.setText("Please gift wrap");
		activity.findViewById(R.id.save).performClick();
		// Saving starts a checkout intent, which is built into a fresh CartDetail so the note can
		// be checked among its shown texts.
		CartDetail again = CartDetailTest.open(TestSupport.started(activity));
		assertTrue(TestSupport.texts(again.getWindow().getDecorView()).contains("Please gift wrap"));
	}
}
