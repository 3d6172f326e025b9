/*
 * Checks the item detail screen across several features: price and buy labels, the save dialog,
 * the cart dialog, the share menu with reporting, paging of similar items, and an external buy
 * link. The screen is opened on an item that ItemsParsing builds from the home/item answer. open()
 * waits until the share button is enabled and the collection list is filled. Tests then click the
 * screen's views and dialogs and check activity fields and the backend data read with
 * TestSupport.post.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritario.app.utils.ItemsParsing;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	@Before
	public void setUp() {
		TestSupport.resetApp();
		TestSupport.signIn("1", "alice", false);
	}

	/** Opens DetailActivity on an item as the backend replacement serves it (home/item). */
	static DetailActivity open(String itemId) throws Exception {
		// Parses the answer the way the app does, so the data extra carries the keys the screen
		// reads. Only the first parsed item is used.
		HashMap<String, String> item = new ItemsParsing(RuntimeEnvironment.getApplication())
				.parsing(TestSupport.post("home/item", "itemId", itemId).toString()).get(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
				.putExtra("data", item).putExtra("position", 0);
		final DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		// Both conditions must hold: the enabled share button and a non-empty collection list mark
		// that the item and the user's collections have loaded.
		TestSupport.waitUntil(() -> activity.sharebtn.isEnabled() && activity.collectionList.size() > 0);
		return activity;
	}

	@Test
	public void showsTheItemWithItsBuyState() throws Exception {
		DetailActivity a = open("16");
		assertEquals("Knit cardigan", a.itemName.getText().toString());
		assertEquals("$ 65", a.price.getText().toString());
		assertEquals("sam", a.sourceName.getText().toString());
		assertEquals("0 Saves", a.savesCount.getText().toString());
		assertTrue(a.itemDes.getText().toString().startsWith("A knit cardigan"));
		// Two images give two pager pages, and the page indicator is visible.
		assertEquals(2, a.viewPager.getAdapter().getCount());
		assertEquals(View.VISIBLE, a.indicator.getVisibility());
		assertEquals("ADD TO CART", a.buybtn.getText().toString());
		// The buy label follows the item: 16 can be added to the cart, 21 is sold out and 28 shows
		// BUY. When user 3, signed in with the third argument true, views item 2, the whole buy
		// area is hidden.
		assertEquals("SOLD OUT", open("21").buybtn.getText().toString());
		assertEquals("BUY", open("28").buybtn.getText().toString());
		TestSupport.signIn("3", "sam", true);
		assertEquals(View.GONE, open("2").buylay.getVisibility());
	}

	@Test
	public void savesToACollectionMadeInTheSaveDialog() throws Exception {
		final DetailActivity a = open("10");
		a.savebtn.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Tapping the collection field opens the list. Sending the typed name puts Gift box at
		// index 0 of collectionList, and position 0 is then picked and saved.
		dialog.findViewById(R.id.collection).performClick();
		((EditText) dialog.findViewById(R.id.collection_edit)).setText("Gift box");
		dialog.findViewById(R.id.send).performClick();
		TestSupport.waitUntil(() -> a.collectionList.get(0).equals("Gift box"));
		ListView list = (ListView) dialog.findViewById(R.id.listView);
		list.performItemClick(null, 0, 0);
		dialog.findViewById(R.id.save).performClick();
		TestSupport.waitUntil(() -> a.savesCount.getText().toString().equals("1 Saves"));

		// The new collection is last in the backend list. Its first item must be item 10's title
		// with a save count of 1.
		JSONArray collections = TestSupport.post("collectionlist", "userId", "1").getJSONArray("result");
		JSONObject made = collections.getJSONObject(collections.length() - 1);
		assertEquals("Gift box", made.getString("collection_name"));
		JSONObject saved = TestSupport.post("collectiondetails", "collectionId", made.getString("collection_id"))
				.getJSONObject("result").getJSONArray("items").getJSONObject(0);
		assertEquals("Scented candle", saved.getString("item_title"));
		assertEquals("1", saved.getString("save_count"));
	}

	@Test
	public void aReopenedSaveDialogSavesToTheCollectionItShows() throws Exception {
		final DetailActivity a = open("10");
		a.savebtn.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Picks position 1, then cancels. Reopening shows Things as gift, so the cancelled pick is
		// not kept. Save then writes to the collection shown, id 1, whose product count becomes 3.
		dialog.findViewById(R.id.collection).performClick();
		((ListView) dialog.findViewById(R.id.listView)).performItemClick(null, 1, 1);
		assertEquals("Summer picks", ((TextView) dialog.findViewById(R.id.collection)).getText().toString());
		dialog.findViewById(R.id.cancel).performClick();

		a.savebtn.performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("Things as gift", ((TextView) dialog.findViewById(R.id.collection)).getText().toString());
		dialog.findViewById(R.id.save).performClick();
		TestSupport.waitUntil(() -> a.savesCount.getText().toString().equals("1 Saves"));
		assertEquals("3", TestSupport.post("collectiondetails", "collectionId", "1").getJSONObject("result")
				.getString("product_count"));
	}

	@Test
	public void addsToTheCartWithSizeAndQuantity() throws Exception {
		// Starting the main activity creates HomeFragment.cartBadge. The seeded count of 2 must
		// show first, so the rise to 3 proves the add.
		Robolectric.setupActivity(FragmentMainActivity.class);
		TestSupport.waitUntil(() -> HomeFragment.cartBadge != null && HomeFragment.cartBadge.getText().toString().equals("2"));
		final DetailActivity a = open("1");
		a.buybtn.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.size)).setSelection(1);
		// Spinner choices reach the activity through selection callbacks, so msize and then mqty
		// are awaited before Add to cart is clicked.
		TestSupport.waitUntil(() -> "M".equals(a.msize));
		((Spinner) dialog.findViewById(R.id.quantity)).setSelection(1);
		TestSupport.waitUntil(() -> "2".equals(a.mqty));
		dialog.findViewById(R.id.addCart).performClick();
		TestSupport.waitUntil(() -> HomeFragment.cartBadge.getText().toString().equals("3"));

		// The added line is the first item of the first merchant group, with size M and quantity
		// 2.
		JSONObject line = TestSupport.post("cart", "userId", "1").getJSONObject("result").getJSONArray("data")
				.getJSONObject(0).getJSONArray("items").getJSONObject(0);
		assertEquals("1", line.getString("id"));
		assertEquals("M", line.getString("item_size"));
		assertEquals("2", line.getString("quantity"));
	}

	/**
	 * Clicks share again on each call and returns the new dialog's list, so each menu action
	 * starts from a fresh dialog.
	 */
	private static ListView shareMenu(DetailActivity a) {
		a.sharebtn.performClick();
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
	}

	@Test
	public void reportsAndUndoesTheReport() throws Exception {
		DetailActivity a = open("10");
		ListView menu = shareMenu(a);
		// Position 4 toggles. It reports an unreported item, and then reads Undo Report.
		// reponseStaus and the backend status follow it, going to true and then to false.
		assertEquals("Report as Inappropriate", menu.getItemAtPosition(4));
		menu.performItemClick(null, 4, 4);
		TestSupport.waitUntil(() -> "true".equals(a.reponseStaus));
		assertEquals("true", TestSupport.post("reportitemstatus", "userid", "1", "itemid", "10").getString("status"));

		menu = shareMenu(a);
		assertEquals("Undo Report", menu.getItemAtPosition(4));
		menu.performItemClick(null, 4, 4);
		TestSupport.waitUntil(() -> "false".equals(a.reponseStaus));
		assertEquals("false", TestSupport.post("reportitemstatus", "userid", "1", "itemid", "10").getString("status"));
	}

	/**
	 * Registers an activity named package + ".Share" that answers ACTION_SEND for the given MIME
	 * type, so the share code finds that package when it queries the package manager.
	 */
	private static void installApp(String packageName, String type) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Share";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(type), info);
	}

	@Test
	public void sharesThroughTwitterFacebookEmailAndCopy() throws Exception {
		installApp("com.twitter.android", "image/png");
		installApp("com.facebook.katana", "text/plain");
		// Mounted external storage lets the image share path run, which is checked through the
		// non-null EXTRA_STREAM.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final DetailActivity a = open("10");

		shareMenu(a).performItemClick(null, 0, 0);
		// The image share starts asynchronously, so its intent is awaited. The text share at
		// position 1 has started by the time it is read.
		TestSupport.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent twitter = shadowOf(a).getNextStartedActivity();
		assertEquals("com.twitter.android", twitter.getPackage());
		assertEquals("http://shop.example/item/10", twitter.getStringExtra(Intent.EXTRA_TEXT));
		assertNotNull(twitter.getParcelableExtra(Intent.EXTRA_STREAM));

		shareMenu(a).performItemClick(null, 1, 1);
		Intent facebook = shadowOf(a).getNextStartedActivity();
		assertEquals("com.facebook.katana", facebook.getPackage());
		assertEquals("http://shop.example/item/10", facebook.getStringExtra(Intent.EXTRA_TEXT));

		shareMenu(a).performItemClick(null, 2, 2);
		TestSupport.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		// The email share starts a chooser, so the email intent is the EXTRA_INTENT nested inside
		// the started one.
		Intent email = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://shop.example/item/10"));

		shareMenu(a).performItemClick(null, 3, 3);
		ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy places the image URL on the clipboard as a URI and shows a Copied toast.
		assertEquals("http://shop.example/images/item10.png", clipboard.getPrimaryClip().getItemAt(0).getUri().toString());
		assertEquals("Copied", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void similarItemsLoadMoreAndOpen() throws Exception {
		String first = null;
		// Adds 22 products for user 3 and opens the first one. Similar items show 20 on the first
		// page, and scrolling to the last row loads more, up to 21.
		for (int i = 0; i < 22; i++) {
			String id = TestSupport.post("addproduct", "userId", "3", "item_title", "Sample " + i, "item_description", "x",
					"price", "5", "quantity", "3").getJSONObject("result").getString("id");
			if (first == null)
				first = id;
		}
		final DetailActivity a = open(first);
		TestSupport.waitUntil(() -> a.moreAdapter.getItemCount() == 20);
		a.listView.setSelection(a.listView.getCount() - 1);
		TestSupport.waitUntil(() -> a.moreAdapter.getItemCount() == 21);

		View row = a.moreAdapter.getView(0, null, a.listView);
		((android.view.ViewGroup) row).getChildAt(0).findViewById(R.id.imageView).performClick();
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(a.MoreItems.get(0).get("id"), ((HashMap<?, ?>) opened.getSerializableExtra("data")).get("id"));
	}

	@Test
	public void affiliateLinkWithItsOwnSchemeOpensAsItIs() throws Exception {
		// Item 28's buy link already carries its own https scheme, so it is opened unchanged as
		// the intent data.
		DetailActivity a = open("28");
		a.buybtn.performClick();
		assertEquals("https://outdoor-shop.example/trail-shoes", shadowOf(a).getNextStartedActivity().getDataString());
	}
}
