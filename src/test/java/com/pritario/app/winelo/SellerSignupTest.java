/*
 * End-to-end test of becoming a seller and listing a first product, plus a test of refusing a
 * blank store name. The main screen's new-item dialog sends a non-seller to SellerSignup. Saving
 * there records seller status in GetSet, in the "WineloPref" preferences and on the backend, then
 * opens AddProduct. The test answers the picker with a file holding PHOTO and saves the product.
 * It then follows the intent back to the main screen's profile, where the product and its stored
 * picture are checked.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import com.pritario.app.utils.GetSet;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SellerSignupTest {

	/** A 1x1 PNG, the picture picked from the gallery. */
	static final byte[] PHOTO = Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT);

	@Before
	public void setUp() {
		TestSupport.resetApp();
		TestSupport.signIn("1", "alice", false);
	}

	@Test
	public void nonSellerSignsUpAndProductShowsOnProfile() throws Exception {
		FragmentMainActivity main = Robolectric.setupActivity(FragmentMainActivity.class);
		main.findViewById(R.id.newlay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.postProduct).performClick();
		// idleFor advances the main looper clock by one second and runs tasks posted within it, so
		// a delayed start of the signup screen has happened before the intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SellerSignup.class.getName(), next.getComponent().getClassName());

		SellerSignup signup = Robolectric.buildActivity(SellerSignup.class, next).setup().get();
		((EditText) signup.findViewById(R.id.storename)).setText("Alice's Finds");
		((EditText) signup.findViewById(R.id.storedescription)).setText("Small nice things");
		signup.findViewById(R.id.save).performClick();
		TestSupport.waitUntil(signup::isFinishing);
		// Seller status is checked in three places: in GetSet memory, in the preferences, and on
		// the backend's "userrseller" reply.
		assertTrue(GetSet.isSeller());
		assertTrue(signup.getSharedPreferences("WineloPref", Context.MODE_PRIVATE).getBoolean("isSeller", false));
		assertEquals("Seller", TestSupport.post("userrseller", "userId", "1").getString("message"));
		// The store is looked up by the id that the signup stored in GetSet.
		assertEquals("Alice's Finds", TestSupport.post("storedetails", "store_id", GetSet.getStoreId(), "user_id", "1")
				.getJSONObject("result").getString("store_name"));

		AddProduct add = Robolectric.buildActivity(AddProduct.class, shadowOf(signup).getNextStartedActivity()).setup().get();
		// Tapping the image starts an activity for result. The test writes PHOTO to a cache file
		// and sends back its file URI as a successful pick.
		add.findViewById(R.id.image).performClick();
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		Files.write(picked.toPath(), PHOTO);
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		((EditText) add.findViewById(R.id.title)).setText("Shell necklace");
		((EditText) add.findViewById(R.id.description)).setText("Made from beach shells");
		((EditText) add.findViewById(R.id.price)).setText("25");
		((EditText) add.findViewById(R.id.quantity)).setText("3");
		add.findViewById(R.id.save).performClick();
		TestSupport.waitUntil(add::isFinishing);

		// back on the main screen, which opens the profile; its Products tab lists the product
		main = Robolectric.buildActivity(FragmentMainActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
		// main is reassigned above, so it cannot be captured by the lambdas; this effectively
		// final copy can be.
		FragmentMainActivity profile = main;
		// productlay is null until the profile fragment is attached, hence the null check before
		// isEnabled.
		TestSupport.waitUntil(() -> profile.findViewById(R.id.productlay) != null && profile.findViewById(R.id.productlay).isEnabled());
		profile.findViewById(R.id.productlay).performClick();
		TestSupport.waitUntil(() -> ProfileFragment.ProductsAry.size() == 1);
		HashMap<String, String> product = ProfileFragment.ProductsAry.get(0);
		assertEquals("Shell necklace", product.get("item_title"));
		// The 150 URL of the listed item must serve exactly the bytes that were picked.
		try (InputStream photo = new URL(product.get("item_url_main_150")).openStream()) {
			assertArrayEquals(PHOTO, photo.readAllBytes());
		}
	}

	@Test
	public void emptyStoreNameIsRefused() throws Exception {
		SellerSignup signup = Robolectric.setupActivity(SellerSignup.class);
		((EditText) signup.findViewById(R.id.storedescription)).setText("Small nice things");
		signup.findViewById(R.id.save).performClick();
		assertEquals("Please enter your store name", ((EditText) signup.findViewById(R.id.storename)).getError().toString());
		// The refused save sent nothing, so the backend still reports "Not a seller".
		assertEquals("Not a seller", TestSupport.post("userrseller", "userId", "1").getString("message"));
	}
}
