/*
 * Checks that AddProduct validates before posting. With nothing filled in, the title gets the
 * required-field error. With every field filled but a price of "cheap", the price gets the
 * invalid-price error and the screen stays open.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddProductTest {

	@Before
	public void setUp() {
		TestSupport.resetApp();
		TestSupport.signIn("3", "sam", true);
	}

	@Test
	public void emptyAndNonNumericFieldsAreRefused() throws Exception {
		AddProduct add = Robolectric.setupActivity(AddProduct.class);
		EditText title = add.findViewById(R.id.title), price = add.findViewById(R.id.price);
		add.findViewById(R.id.save).performClick();
		assertEquals("Please enter the product title", title.getError().toString());

		title.setText("Shell necklace");
		((EditText) add.findViewById(R.id.description)).setText("Made from beach shells");
		// The quantity is a valid number, so only the price can cause the second error.
		price.setText("cheap");
		((EditText) add.findViewById(R.id.quantity)).setText("3");
		add.findViewById(R.id.save).performClick();
		assertEquals("Please enter a valid price", price.getError().toString());
		assertFalse(add.isFinishing());
	}
}
