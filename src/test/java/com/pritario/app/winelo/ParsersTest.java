/*
 * Unit tests of the five parsers, fed lenient JSON with single quotes and bare keys, which
 * org.json accepts. ItemsParsing gives one map per item, copies the first photo's URLs into it,
 * turns '+' in the title into a space and keeps the sizes as JSON text. It writes
 * HomeFragment.cartCount only when built for "home". Any status other than "true" and any
 * unreadable text give an empty list, and with an Activity an "error" status shows its message in
 * a dialog. The other parsers give one map per entry, holding one list under the entry's own key
 * and one list of its items or photos.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.pritario.app.utils.ItemsParsing;
import com.pritario.app.utils.PeopleParsing;
import com.pritario.app.utils.StoreDetailParsing;
import com.pritario.app.utils.StoreParsing;
import com.pritario.app.utils.StoryParsing;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The five parsers that every list screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	/**
	 * Two photos, the second without an original URL, and one size; the test expects only the
	 * first photo's URLs in the item map.
	 */
	private static final String ITEM = "{id:'7',item_title:'Red+Wine',price:'12',size:[{name:'M',qty:'1',price:'12'}],"
			+ "photos:[{item_url_main_150:'a150',item_url_main_original:'aorg'},{item_url_main_150:'b150'}],recent_comment:[]}";
	/**
	 * No title and an empty photo list, for the default values checked below.
	 */
	private static final String BARE_ITEM = "{id:'8',photos:[]}";

	@Test
	public void itemsParsingReadsItemsAndTheFirstPhoto() {
		// cartCount is static and carries over between tests, so it is set to "0" first; the "4"
		// asserted later can then only come from this parse.
		HomeFragment.cartCount = "0";
		ArrayList<HashMap<String, String>> items = new ItemsParsing("home", null).parsing(
				"{status:'true',cart_count:'4',currency:'$',store_id:'',result:{items:[" + ITEM + "," + BARE_ITEM + "]}}");
		assertEquals(2, items.size());
		assertEquals("Red Wine", items.get(0).get("item_title"));
		assertEquals("a150", items.get(0).get("item_url_main_150"));
		assertEquals("aorg", items.get(0).get("item_url_main_original"));
		assertTrue(items.get(0).get("size").contains("\"M\""));
		// A missing text field comes back as "", while the photo URL fields are absent (null) when
		// the item has no photo.
		assertEquals("", items.get(1).get("item_title"));
		assertNull(items.get(1).get("item_url_main_150"));
		assertEquals("4", HomeFragment.cartCount);

		// Without the "home" argument the parser leaves cartCount alone, so it stays at "4" even
		// though this reply says "9".
		new ItemsParsing(null).parsing("{status:'true',cart_count:'9',result:{items:[]}}");
		assertEquals("only the home lists set the cart count", "4", HomeFragment.cartCount);
		// No status at all, status "false" and text that is not JSON each give an empty list
		// rather than an exception.
		assertTrue(new ItemsParsing(null).parsing("{result:{items:[" + ITEM + "]}}").isEmpty());
		assertTrue(new ItemsParsing(null).parsing("{status:'false',result:{items:[" + ITEM + "]}}").isEmpty());
		assertTrue(new ItemsParsing(null).parsing("not json").isEmpty());
	}

	@Test
	public void everyParserTakesAnErrorStatusToTheDisabledDialog() {
		String error = "{status:'error',message:'Your account is disabled'}";
		// A real Activity is passed this time so that the parsers have a context in which to show
		// the error dialog.
		Activity activity = Robolectric.setupActivity(Activity.class);
		assertTrue(new ItemsParsing(activity).parsing(error).isEmpty());
		assertDisabledDialog();
		assertTrue(new PeopleParsing(activity).parsing(error).isEmpty());
		assertDisabledDialog();
		assertTrue(new StoreParsing(activity).parsing(error).isEmpty());
		assertDisabledDialog();
		assertTrue(new StoryParsing(activity).parsing(error).isEmpty());
		assertDisabledDialog();
	}

	/**
	 * The dialog is checked after the main looper runs its pending work, then dismissed so no
	 * dialog is left showing for the next parser.
	 */
	private static void assertDisabledDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Your account is disabled", shadowOf(dialog).getMessage());
		dialog.dismiss();
	}

	@Test
	public void peopleParsingKeepsEachPersonWithOwnItems() {
		// Each person becomes one map with a one-element "people" list of their fields and an
		// "items" list parsed like ItemsParsing's items.
		ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> people = new PeopleParsing(null).parsing(
				"{status:'true',result:{people:[{userId:'2',userName:'bob',status:'follow',disabled:'no',items:["
						+ ITEM + "]},{userId:'3',userName:'sam',status:'unfollow',items:[]}]}}");
		assertEquals(2, people.size());
		assertEquals("bob", people.get(0).get("people").get(0).get("userName"));
		assertEquals("follow", people.get(0).get("people").get(0).get("status"));
		assertEquals("a150", people.get(0).get("items").get(0).get("item_url_main_150"));
		assertEquals("sam", people.get(1).get("people").get(0).get("userName"));
		// sam's empty item array yields an empty list under "items", not a missing key.
		assertTrue(people.get(1).get("items").isEmpty());
	}

	@Test
	public void storeParsersKeepStoresAndFollowers() {
		ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> stores = new StoreParsing(null).parsing(
				"{status:'true',result:{stores:[{storeId:'1',storeName:'Corner',status:'follow',photos:[{item_url_main_150:'p1'},{}]}]}}");
		assertEquals("Corner", stores.get(0).get("people").get(0).get("storeName"));
		assertEquals("p1", stores.get(0).get("photos").get(0).get("item_url_main_150"));
		assertEquals("", stores.get(0).get("photos").get(1).get("item_url_main_150"));

		// StoreDetailParsing takes no context and keys each follower under "store"; the error
		// status below just gives an empty list.
		ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> followers = new StoreDetailParsing().parsing(
				"{status:'true',result:{store:[{userId:'4',userName:'carol',status:'follow',items:[" + BARE_ITEM + "]}]}}");
		assertEquals("carol", followers.get(0).get("store").get(0).get("userName"));
		assertNull(followers.get(0).get("items").get(0).get("item_url_main_150"));
		assertTrue(new StoreDetailParsing().parsing("{status:'error',message:'x'}").isEmpty());
	}

	@Test
	public void storyParsingKeepsItemsAndImages() {
		// A story's items may be full items or image entries of type and details; the second story
		// has neither fields nor items.
		ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> stories = new StoryParsing(null).parsing(
				"{status:'true',result:{stories:[{story_id:'5',story_des:'Summer',username:'alice',items:["
						+ ITEM + ",{type:'image',details:'http://img'}]},{story_id:'6'}]}}");
		assertEquals(2, stories.size());
		HashMap<String, String> story = stories.get(0).get("stories").get(0);
		assertEquals("Summer", story.get("story_des"));
		// The reply's "username" is stored under "user_name".
		assertEquals("alice", story.get("user_name"));
		assertEquals("7", stories.get(0).get("items").get(0).get("id"));
		assertEquals("image", stories.get(0).get("items").get(1).get("type"));
		assertEquals("http://img", stories.get(0).get("items").get(1).get("details"));
		assertTrue(stories.get(1).get("items").isEmpty());
	}
}
