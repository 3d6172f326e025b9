/*
 * Checks the Alerts screen of the main activity under Robolectric, against the seeded data that
 * TestSupport resets before each test. Each test signs in and taps the alerts button. It then
 * polls with waitUntil until the fragment's static NewsItems or AlertItems list reaches the
 * expected size and the news tab is enabled again; that pair of conditions is how the helpers know
 * a load has finished. Rows are built directly from the fragment's adapters and then read or
 * clicked. Started activities and dialogs are checked through Robolectric shadows.
 */
package com.pritario.app.winelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pritario.app.adapter.CustomAutoCompleteTextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AlertsFragmentTest {

	/**
	 * Assigned by openAlerts or the offline test. current() reads the fragment from it, so it must
	 * be set before any wait that calls current().
	 */
	FragmentMainActivity main;

	@Before
	public void setUp() {
		// Reset comes before sign-in so that static item lists and data from an earlier test
		// cannot leak into the counts checked here.
		TestSupport.resetApp();
		TestSupport.signIn("1", "alice", false);
	}

	/** Opens the Alerts tab from the main screen and waits for its News tab to show news rows. */
	AlertsFragment openAlerts(int news) throws Exception {
		main = Robolectric.setupActivity(FragmentMainActivity.class);
		// The alerts button is clicked only after HomeFragment is in content_frame, so the tap
		// acts on a screen that has finished starting.
		TestSupport.waitUntil(() -> current() instanceof HomeFragment);
		main.findViewById(R.id.alertlay).performClick();
		// Both parts are needed: the size says the expected rows arrived, and the enabled news tab
		// says the load is over.
		TestSupport.waitUntil(() -> current() instanceof AlertsFragment && AlertsFragment.NewsItems.size() == news
				&& ((AlertsFragment) current()).news.isEnabled());
		return (AlertsFragment) current();
	}

	Object current() {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Applies the same completion rule as openAlerts, but to AlertItems after tapping the alerts
	 * tab.
	 */
	static void openAlertTab(AlertsFragment f, int alerts) throws Exception {
		f.alerts.performClick();
		TestSupport.waitUntil(() -> AlertsFragment.AlertItems.size() == alerts && f.news.isEnabled());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Passing a null convertView builds a fresh row, so the check does not depend on which rows
	 * the ListView has laid out.
	 */
	View newsRow(AlertsFragment f, int position) {
		return f.newsAdapter.getView(position, null, f.listView);
	}

	View alertRow(AlertsFragment f, int position) {
		return f.alertsAdapter.getView(position, null, f.listView);
	}

	@Test
	public void newsAndAlertsLoadMoreAndRefresh() throws Exception {
		// Twenty comments by user 2 on item 2 join the six seeded news entries that the other
		// tests open with, for 26 in all. The first load shows 20 of them.
		for (int i = 0; i < 20; i++)
			TestSupport.post("comments", "userId", "2", "itemId", "2", "comment", "Still in stock " + i);
		final AlertsFragment f = openAlerts(20);
		assertEquals("bob commented on the product Silk scarf ", text(newsRow(f, 0), R.id.m_username));
		assertEquals("Still in stock 19", text(newsRow(f, 0), R.id.description));
		// Selecting the last loaded row triggers the next page, which brings in the remaining 6:
		// 20 + 6 = 26.
		f.listView.setSelection(19);
		TestSupport.waitUntil(() -> AlertsFragment.NewsItems.size() == 26);

		openAlertTab(f, 6);
		assertEquals("bob tagged you on a product 'bob This would look great on @alice #summer'", text(alertRow(f, 0), R.id.comments));
		TestSupport.post("followuser", "userId", "6", "followId", "1");
		// The refresh after user 6 follows user 1 must reload the alerts, so the count goes from 6
		// to 7 with the new follow at row 0.
		f.onRefresh();
		TestSupport.waitUntil(() -> AlertsFragment.AlertItems.size() == 7 && f.news.isEnabled());
		assertEquals("erin Start Following you", text(alertRow(f, 0), R.id.comments));
	}

	@Test
	public void repliesToANewsItemWithTagSuggestions() throws Exception {
		AlertsFragment f = openAlerts(6);
		newsRow(f, 0).findViewById(R.id.reply).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		final CustomAutoCompleteTextView edit = (CustomAutoCompleteTextView) dialog.findViewById(R.id.commentEdit);
		TestSupport.type(edit, "So true #ki");
		TestSupport.waitUntil(() -> edit.isPopupShowing() && "#kitchen".equals(((Map<?, ?>) edit.getAdapter().getItem(0)).get("hashdata")));
		edit.setListSelection(0);
		edit.performCompletion();
		TestSupport.type(edit, " @a");
		TestSupport.waitUntil(() -> edit.isPopupShowing() && edit.getAdapter().getCount() == 1
				&& "@alice".equals(((Map<?, ?>) edit.getAdapter().getItem(0)).get("username")));
		edit.setListSelection(0);
		edit.performCompletion();
		assertEquals("So true #kitchen @alice", edit.getText().toString());

		dialog.findViewById(R.id.tag).performClick();
		TestSupport.waitUntil(() -> TestSupport.post("getcomments", "itemId", "1").getJSONObject("result")
				.getJSONArray("comments").getJSONObject(0).getString("comment").equals("So true #kitchen @alice"));
	}

	@Test
	public void opensTheItemProfileAndHashtagOfAnEntry() throws Exception {
		// As user 3 with the third argument true, after user 1 comments on item 27 mentioning
		// @sam. The alerts tab then holds 7 entries and the news tab holds that single comment.
		TestSupport.signIn("3", "sam", true);
		TestSupport.post("comments", "userId", "1", "itemId", "27", "comment", "@sam when is it approved? #quilt");
		AlertsFragment f = openAlerts(1);
		openAlertTab(f, 7);
		// Row 0's item is not approved, so tapping its image shows the approval message instead of
		// opening the item.
		alertRow(f, 0).findViewById(R.id.proimg).performClick();
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Sorry, This item is not approved by admin, try after sometimes"
						.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// Row 6's item opens normally, starting DetailActivity with the item map, whose id is 24,
		// in the data extra.
		alertRow(f, 6).findViewById(R.id.proimg).performClick();
		TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent item = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), item.getComponent().getClassName());
		assertEquals("24", ((Map<?, ?>) item.getSerializableExtra("data")).get("id"));

		// No wait is needed here: the profile intent is read right after the click.
		alertRow(f, 4).findViewById(R.id.userimg).performClick();
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(OthersProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("1", profile.getStringExtra("userId"));

		f.news.performClick();
		// tapLink clicks the span over that word. The hashtag reaches HashtagDetail without its
		// leading #.
		TestSupport.tapLink((TextView) newsRow(f, 0).findViewById(R.id.description), "#quilt");
		Intent hashtag = shadowOf(main).getNextStartedActivity();
		assertEquals(HashtagDetail.class.getName(), hashtag.getComponent().getClassName());
		assertEquals("quilt", hashtag.getStringExtra("hashname"));
	}

	/**
	 * One mobile NetworkInfo is installed both as the TYPE_MOBILE entry and as the active network,
	 * so a check through either path sees the same state.
	 */
	static void setConnected(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	@Test
	public void tabsOpenedOfflineStayUsableAndLoadOnceOnline() throws Exception {
		main = Robolectric.setupActivity(FragmentMainActivity.class);
		TestSupport.waitUntil(() -> current() instanceof HomeFragment);
		// Connectivity is dropped only after the home screen has loaded, so only the alerts loads
		// meet the missing network.
		setConnected(false);
		main.findViewById(R.id.alertlay).performClick();
		TestSupport.waitUntil(() -> current() instanceof AlertsFragment);
		AlertsFragment f = (AlertsFragment) current();
		// Even with no network, both tabs must end up enabled rather than stuck waiting for a
		// load.
		assertTrue(f.news.isEnabled() && f.alerts.isEnabled());
		setConnected(true);
		// Once back online, tapping the alerts tab must still load the six seeded alerts.
		openAlertTab(f, 6);
	}

	@Test
	public void alertRowsReadTheCollectionName() throws Exception {
		TestSupport.signIn("3", "sam", true);
		// User 3 has no news rows, so the wait needs only the fragment and its enabled tab.
		AlertsFragment f = openAlerts(0);
		openAlertTab(f, 6);
		assertEquals("alice saved a product you posted Summer picks", text(alertRow(f, 2), R.id.comments));
		assertEquals("alice saved your product Things as gift", text(alertRow(f, 3), R.id.comments));
	}

	@Test
	public void newsRowsShowOnlyTheirOwnImages() throws Exception {
		AlertsFragment f = openAlerts(6);
		// Row 1's story grid holds its two images. The follow entry at index 5 has an empty follow
		// grid, so no row picks up another row's images.
		assertEquals(2, ((GridView) newsRow(f, 1).findViewById(R.id.story_grid)).getAdapter().getCount());
		assertEquals("follow", AlertsFragment.NewsItems.get(5).get("type"));
		assertEquals(0, ((GridView) newsRow(f, 5).findViewById(R.id.follow_grid)).getAdapter().getCount());
	}
}
