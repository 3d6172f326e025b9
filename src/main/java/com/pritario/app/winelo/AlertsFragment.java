/*
 * Android fragment with two feeds, news and alerts, that it loads from a server as JSON a page at
 * a time and shows in one ListView. Tab taps go to initNewsTab or initAlertTab, which either start
 * getNewsData or getAlertData, or rebind the cached list and restore its scroll position. Each
 * fetch parses the reply into string maps and adds them on the UI thread to static lists that
 * every instance shares, and the adapters pick a row layout from each map's type. Scrolling to the
 * end loads the next page, and pull-to-refresh reloads page zero. Taps on names, tags and product
 * images open a profile, a hashtag screen, the reply dialog or an item approval check.
 */
package com.pritario.app.winelo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pritario.app.adapter.BadgeView;
import com.pritario.app.adapter.CustomAutoCompleteTextView;
import com.pritario.app.adapter.ExpandableHeightGridView;
import com.pritario.app.adapter.ExpandableHeightListView;
import com.pritario.app.adapter.LinkEllipseTextView;
import com.pritario.app.adapter.LinkEnabledTextView;
import com.pritario.app.adapter.TextLinkEnabledClickListener;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.ItemsParsing;
import com.pritario.app.utils.PostData;
import com.pritario.app.utils.ProgressWheel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the single listener for header and tab-label clicks, for list scrolling (which
 * drives paging) and for swipe-to-refresh. Several fields are static, so lists, paging counters,
 * the selected tab and saved scroll states outlive one fragment view and are reused when the
 * fragment is recreated.
 */
@SuppressLint("NewApi")
public class AlertsFragment extends Fragment implements OnClickListener, OnScrollListener, OnRefreshListener {

	/**
	 * Side in pixels of the square thumbnails that ItemsAdapter draws. onActivityCreated sets it
	 * to 29 percent of the display width. Being static, it holds whatever value was computed last.
	 */
	static int imageSize;
	/**
	 * Badge drawn over the cart button. showCartCount builds a new one each time the view is set
	 * up, and this static field keeps the most recent one.
	 */
	public static BadgeView cartBadge;
	private ImageLoader imageLoader;
	/**
	 * Activity captured in onActivityCreated. The parsers and fetch tasks cast it to Activity to
	 * post list additions to the UI thread, so it must be set before any fetch starts.
	 */
	static Context context;
	/**
	 * Alert rows, one map of string fields per entry, added only on the UI thread. Because the
	 * list is static, a recreated fragment finds it filled and rebinds it instead of fetching
	 * again.
	 */
	public static ArrayList<HashMap<String, String>> AlertItems = new ArrayList<HashMap<String, String>>();
	/**
	 * News rows built by newsParsing. Each kept entry adds one map here and one thumbnail list to
	 * Items, in the same order, so position i means the same entry in both lists.
	 */
	public static ArrayList<HashMap<String, String>> NewsItems = new ArrayList<HashMap<String, String>>();
	/**
	 * Thumbnail lists, one per news row; the list is empty for any entry that is not a story.
	 * NewsAdapter reads it by row position for story and follow rows, so it has to stay
	 * index-aligned with NewsItems.
	 */
	public static ArrayList<ArrayList<HashMap<String, String>>> Items = new ArrayList<ArrayList<HashMap<String, String>>>();
	/**
	 * Grows by one entry each time Items does, for the same kept news entries.
	 */
	public static ArrayList<ArrayList<HashMap<String, String>>> Comments = new ArrayList<ArrayList<HashMap<String, String>>>();
	/**
	 * Saved ListView scroll states, one per tab. They are taken on tab switches and in onStop, and
	 * restored when that tab's cached list is bound again.
	 */
	static Parcelable alertState, newsState;
	/**
	 * Current tab: 1 is news and 2 is alerts. It is static, so onActivityCreated reopens whichever
	 * tab was shown last; the default is news.
	 */
	static int tabPosition = 1;
	/**
	 * progressWheel is the centred spinner for a first load over a hidden list. bottomWheel is the
	 * spinner shown while a later page is added below rows already visible.
	 */
	ProgressWheel progressWheel, bottomWheel;
	/**
	 * Last page requested for each feed. Page n asks for offset n*20 and limit 20, so page 0
	 * covers entries 0 to 19 and page 2 starts at entry 40.
	 */
	static int newsPage = 0, alertsPage = 0;
	/**
	 * Suggestion text picked last in the reply dialog. While the tag being typed still equals it,
	 * no new lookup is started.
	 */
	public String clicktext = "";
	/**
	 * inprogress is true while a first-page load started by a tab switch or refresh is pending.
	 * loadmore is false while a fetch is running and turns true when it finishes; pull-to-refresh
	 * only proceeds when it is true.
	 */
	static boolean inprogress = false, loadmore = false;
	/**
	 * One-at-a-time guard for item approval checks. Tap handlers set it to 1 when they start a
	 * check, and checkApproveItem sets it back to 0 on its two error paths so the user can try
	 * again.
	 */
	static int flag = 0;
	/**
	 * loading is the paging latch used by onScroll. pulldown marks a fetch started by swipe
	 * refresh. onclick is set after a suggestion is picked, so the text change that follows closes
	 * the drop-down instead of starting another lookup.
	 */
	boolean loading = true, pulldown = false, onclick = false;
	/**
	 * false while a fetch for that feed is running, which keeps onScroll from queuing another page
	 * of the same feed.
	 */
	boolean loadAlert = true, loadNews = true;
	/**
	 * Row counts recorded when each feed's last page was counted, and how many rows before the end
	 * paging begins. With the threshold at 0, the next page is requested once the last row is on
	 * screen.
	 */
	int newsPreviousTotal = 0, alertsPreviousTotal = 0, visibleThreshold = 0;

	ImageButton cartBtn, followBtn;
	TextView alerts, news, nullText;
	/**
	 * Copy of the current feed, shown while a pull-to-refresh runs. The shared list is cleared
	 * during that time, and the list keeps its old rows from this copy.
	 */
	ArrayList<HashMap<String, String>> tempAry = new ArrayList<HashMap<String, String>>();
	/**
	 * Thumbnail list of the news entry being parsed. newsParsing replaces it for each entry before
	 * adding it to Items.
	 */
	ArrayList<HashMap<String, String>> tempItems;
	ArrayList<HashMap<String, String>> tempcomments;
	/**
	 * Result of the latest approval lookup. checkApproveItem replaces and fills it in the
	 * background, then reads element 0 in onPostExecute.
	 */
	ArrayList<HashMap<String, String>> checkItems = new ArrayList<HashMap<String, String>>();
	/**
	 * Copy of Items that goes with tempAry during a news refresh, so thumbnails still line up with
	 * the copied rows.
	 */
	ArrayList<ArrayList<HashMap<String, String>>> tempStoryItem = new ArrayList<ArrayList<HashMap<String, String>>>();

	NewsAdapter newsAdapter;
	AlertsAdapter alertsAdapter;

	String ItemType;
	/**
	 * Comment text with the trigger character just typed removed. A picked suggestion is added
	 * after it to rebuild the text field.
	 */
	String backup;
	ListView listView;
	SwipeRefreshLayout swipeLayout;
	CustomAutoCompleteTextView commentText;
	Drawable greyborder;
	RelativeLayout main;
	/**
	 * Default display, read for the thumbnail size and the reply dialog's width.
	 */
	Display display;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the layout without attaching it. All view lookups wait for onActivityCreated,
		// when getView() returns this layout.
		return inflater.inflate(R.layout.alerts_main_layout, container, false);

	}

	/**
	 * Binds views, wires listeners, sizes thumbnails, shows the cart badge and finally opens the
	 * tab named by tabPosition. The tab setup needs listView, the tab labels and context, so it
	 * has to run after everything above it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		main = (RelativeLayout) getView().findViewById(R.id.main);
		bottomWheel = (ProgressWheel) getView().findViewById(R.id.progress);
		progressWheel = (ProgressWheel) getView().findViewById(
				R.id.progressWheel);
		nullText = (TextView) getView().findViewById(R.id.nulltext);
		swipeLayout = (SwipeRefreshLayout) getView().findViewById(
				R.id.swipeLayout);
		listView = (ListView) getView().findViewById(R.id.listView);
		// Starting value for the scroll-direction check in onScroll.
		myLastVisiblePos = listView.getFirstVisiblePosition();
		alerts = (TextView) getView().findViewById(R.id.alerts);
		news = (TextView) getView().findViewById(R.id.news);
		followBtn = (ImageButton) getView().findViewById(R.id.followbtn);
		cartBtn = (ImageButton) getView().findViewById(R.id.cartbtn);
		// Kept in the static field that the background parsers use to reach the UI thread.
		context = getActivity();
		tempItems = new ArrayList<HashMap<String, String>>();
		tempcomments = new ArrayList<HashMap<String, String>>();

		swipeLayout.setColorScheme(R.color.swipeColor);
		greyborder = getResources().getDrawable(R.drawable.rounded_edittext);

		// Both header buttons are always shown. Both spinners stay hidden until a fetch's
		// onPreExecute chooses one.
		cartBtn.setVisibility(View.VISIBLE);
		followBtn.setVisibility(View.VISIBLE);
		bottomWheel.setVisibility(View.GONE);
		progressWheel.setVisibility(View.GONE);
		listView.setOnScrollListener(this);

		cartBtn.setOnClickListener(this);
		followBtn.setOnClickListener(this);
		news.setOnClickListener(this);
		alerts.setOnClickListener(this);
		swipeLayout.setOnRefreshListener(this);
		listView.setOnScrollListener(this);

		display = getActivity().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// Integer arithmetic on a percentage. A display 1080 pixels wide gives 1080*29/100 = 313
		// pixels per thumbnail, with the fraction dropped.
		imageSize = width * 29 / 100;

		showCartCount();

		// Casts the host to FragmentMainActivity; hosted by any other activity type, this cast
		// throws ClassCastException.
		FragmentMainActivity fca = (FragmentMainActivity) getActivity();
		fca.initTabFragment(getActivity(), "alert");

		// Reopens the tab selected last, since tabPosition is static.
		if (tabPosition == 1)
			initNewsTab();
		else
			initAlertTab();

	}

	/**
	 * Caps the shared cart count string at "99+" and attaches a badge with it to the cart button.
	 * For example, "150" becomes "99+", "7" stays "7" and "abc" becomes "0". Any exception, such
	 * as a null count or a missing button, is caught and logged, and no badge is shown.
	 */
	private void showCartCount() {
		try {
			// A count that is already capped is kept as it is, because parsing "99+" would throw.
			if (HomeFragment.cartCount.equals("99+"))
				HomeFragment.cartCount = "99+";
			else {
				try {
					if (Integer.parseInt(HomeFragment.cartCount) > 99)
						HomeFragment.cartCount = "99+";
				} catch (NumberFormatException e) {
					e.printStackTrace();
					// A count that is not a number shows as zero instead of as raw text.
					HomeFragment.cartCount = "0";
				}
			}
			cartBadge = new BadgeView(getActivity(), cartBtn);
			cartBadge.setText(HomeFragment.cartCount);
			cartBadge.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.cartbadge));
			cartBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			cartBadge.setBadgeMargin(5);
			cartBadge.setTextSize(12);
			cartBadge.setGravity(Gravity.CENTER);
			cartBadge.show();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With a network and an empty alert list, starts the page-0 fetch and binds the adapter at
	 * once, so rows appear when onPostExecute notifies the adapter. With a list that already has
	 * rows, it rebinds and restores scroll. Without a network it only clears inprogress and
	 * re-enables the tab labels that the caller disabled.
	 */
	private void loadAlertData() {
		if (WineloApplication.isNetworkAvailable(getActivity())) {
			if (AlertItems.size() == 0) {
				try {
					// Page 0, which the fetch turns into offset 0.
					new getAlertData().execute(0);
				} catch (Exception e) {
				}
				setAlertAdapter();
			} else {
				setAlertAdapter();
				loadmore = true;
				listView.onRestoreInstanceState(alertState);
			}
		} else {
			inprogress = false;
			enableFields(true);
		}
	}

	/**
	 * Builds a new adapter over the shared AlertItems list itself, not a copy, so later additions
	 * appear after notifyDataSetChanged. Any exception is logged and the previous adapter stays
	 * bound.
	 */
	private void setAlertAdapter() {
		try {
			alertsAdapter = new AlertsAdapter(getActivity(), AlertItems);
			listView.setAdapter(alertsAdapter);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * News version of loadAlertData, with the same three outcomes, using NewsItems, newsState and
	 * getNewsData.
	 */
	private void loadNewsData() {
		if (WineloApplication.isNetworkAvailable(getActivity())) {
			if (NewsItems.size() == 0) {
				try {
					new getNewsData().execute(0);
				} catch (Exception e) {
				}
				setNewsAdapter();
			} else {
				setNewsAdapter();
				loadmore = true;
				listView.onRestoreInstanceState(newsState);
			}
		} else {
			inprogress = false;
			enableFields(true);
		}
	}

	/**
	 * Binds NewsItems and Items together. The adapter reads both by the same position, so they
	 * must not get out of step.
	 */
	@SuppressLint("NewApi") private void setNewsAdapter() {
		try {
			newsAdapter = new NewsAdapter(getActivity(), NewsItems, Items);
			listView.setAdapter(newsAdapter);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Get NewsItems
	class getNewsData extends AsyncTask<Integer, Void, Void> {

		/**
		 * Runs off the UI thread. It posts the user id, an offset of page*20 and a limit of 20,
		 * then parses the reply; page 3, for example, asks for entries 60 to 79. Parsing adds rows
		 * through runOnUiThread, so the bound list only changes on the main thread.
		 */
		@Override
		protected Void doInBackground(Integer... params) {

			String url = "https://marketplace.example/dev/api/pushnotifications/news";

			PostData postdata = new PostData();
			int offset = params[0] * 20;

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet
					.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("offset", Integer
					.toString(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));
			loadmore = false;

			String json = postdata.getJSONFromUrl(url, nameValuePairs);
			newsParsing(json);

			return null;
		}

		/**
		 * Picks one of three loading displays. A pull-down keeps the list with no wheel, because
		 * the swipe indicator is already showing. A later page keeps the list and spins the bottom
		 * wheel. A first load hides the list and spins the centre wheel. Setting loadNews to false
		 * stops onScroll from queuing another news page meanwhile.
		 */
		@Override
		protected void onPreExecute() {
			loadNews = false;
			loadmore = false;
			if (pulldown) {
				listView.setVisibility(View.VISIBLE);
				bottomWheel.setVisibility(View.GONE);
				progressWheel.setVisibility(View.GONE);
			} else if (NewsItems.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				bottomWheel.setVisibility(View.VISIBLE);
				bottomWheel.spin();
				progressWheel.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.INVISIBLE);
				bottomWheel.setVisibility(View.GONE);
				progressWheel.setVisibility(View.VISIBLE);
				progressWheel.spin();
			}
		}

		/**
		 * Does no UI work if the fragment is no longer attached, since its resources and views
		 * would be unusable. Otherwise it allows paging again, rebinds after a pull-down, stops
		 * both wheels and the swipe indicator, and notifies the adapter. The no-news text is shown
		 * only if the list is empty and the news tab is still on screen.
		 */
		@Override
		protected void onPostExecute(Void result) {
			if (isAdded()) {
				Log.v("Items", "Items==" + Items);
				loadNews = true;
				// During a refresh the list shows the tempAry copy; this rebinds it to the
				// refilled shared list.
				if (pulldown)
					setTabItems();
				listView.setVisibility(View.VISIBLE);
				bottomWheel.setVisibility(View.GONE);
				bottomWheel.stopSpinning();
				progressWheel.setVisibility(View.GONE);
				progressWheel.stopSpinning();
				swipeLayout.setRefreshing(false);

				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Makes the bound adapter redraw with the rows the parser posted; their
						// runnables were queued before this one.
						newsAdapter.notifyDataSetChanged();
					}
				});

				if (NewsItems.size() == 0) {
					if (tabPosition == 1) {
						nullText.setText(getResources().getString(
								R.string.nonews));
						nullText.setVisibility(View.VISIBLE);
					}
				} else {
					nullText.setVisibility(View.INVISIBLE);
				}
				// Only from here can refresh and the next tab switch start another load.
				loadmore = true;
				inprogress = false;
				enableFields(true);
			}
		}

	}

	// Reset the adapter of the current tab after a pull down refresh
	private void setTabItems() {
		// Clears pulldown before rebinding, so the next fetch uses the normal spinners again.
		if (tabPosition == 1) {
			pulldown = false;
			setNewsAdapter();
		} else {
			pulldown = false;
			setAlertAdapter();
		}
	}

	// Get AlertItems
	class getAlertData extends AsyncTask<Integer, Void, Void> {

		/**
		 * Same request as the news fetch, sent to the alert endpoint. Page 1, for example, sends
		 * offset 20 and limit 20.
		 */
		@Override
		protected Void doInBackground(Integer... params) {

			String url = "https://marketplace.example/dev/api/pushnotifications/alert";

			PostData postdata = new PostData();
			int offset = params[0] * 20;

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet
					.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("offset", Integer
					.toString(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));
			loadmore = false;

			String json = postdata.getJSONFromUrl(url, nameValuePairs);

			alertParsing(json);

			return null;
		}

		/**
		 * Same three display modes as the news fetch, based on AlertItems. Setting loadAlert to
		 * false holds off alert paging until this fetch finishes.
		 */
		@Override
		protected void onPreExecute() {
			loadAlert = false;
			loadmore = false;
			if (pulldown) {
				listView.setVisibility(View.VISIBLE);
				bottomWheel.setVisibility(View.GONE);
				progressWheel.setVisibility(View.GONE);
			} else if (AlertItems.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				bottomWheel.setVisibility(View.VISIBLE);
				bottomWheel.spin();
				progressWheel.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.INVISIBLE);
				bottomWheel.setVisibility(View.GONE);
				progressWheel.setVisibility(View.VISIBLE);
				progressWheel.spin();
			}
		}

		/**
		 * Alert version of the news onPostExecute: the same attachment check, the same rebind
		 * after a pull-down, the same spinner shutdown and notification, then release of the
		 * paging and refresh gates.
		 */
		@Override
		protected void onPostExecute(Void result) {
			if (isAdded()) {
				loadAlert = true;
				if (pulldown)
					setTabItems();
				listView.setVisibility(View.VISIBLE);
				bottomWheel.setVisibility(View.GONE);
				progressWheel.setVisibility(View.GONE);
				progressWheel.stopSpinning();
				bottomWheel.stopSpinning();
				swipeLayout.setRefreshing(false);

				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						alertsAdapter.notifyDataSetChanged();
					}
				});

				// The no-alerts text replaces the list only while the alerts tab is showing.
				if (AlertItems.size() == 0) {
					if (tabPosition == 2) {
						nullText.setText(getResources().getString(
								R.string.noalerts));
						nullText.setVisibility(View.VISIBLE);
					}
				} else {
					nullText.setVisibility(View.INVISIBLE);
				}
				loadmore = true;
				inprogress = false;
				enableFields(true);

			}
		}

	}

	// Parsing AlertItems
	private void alertParsing(String jsonString) {
		// Reads a reply shaped as status plus result.alerts. A missing status counts as "false"
		// and adds nothing, and "error" shows the server message in the app's blocking dialog.
		// Each alert becomes one map with the thirteen keys put below, plus collection_name for
		// save and collections when present. A reply that cannot be parsed is caught and logged,
		// and rows already added stay.
		try {
			HashMap<String, String> map;
			JSONObject json = new JSONObject(jsonString);

			String response;

			if (json.isNull("status"))
				response = "false";
			else
				response = json.getString("status");

			if (response.equalsIgnoreCase("true")) {

				JSONObject result = json.optJSONObject("result");

				if (result != null) {
					JSONArray alerts = result.optJSONArray("alerts");

					if (alerts != null) {

						for (int i = 0; i < alerts.length(); i++) {
							// Every per-type field starts as null, and each branch fills only the
							// ones its type uses; a field that is read but null in the JSON
							// becomes "".
							String type, eventTime = null, followerId = null, followerName = null, followerImg = null, userId = null, userImg = null, userName = null, message = null, itemId = null, item_url_150 = null, storeId = null, storeName = null;

							map = new HashMap<String, String>();
							JSONObject temp = alerts.getJSONObject(i);

							// A missing type becomes "". That matches no branch, so the map holds
							// nulls for everything except type.
							if (temp.isNull("type"))
								type = "";
							else
								type = temp.getString("type");
							Log.v("type", type + "");

							// following: someone started following the user; the row takes its
							// image and name from the follower fields.
							if (type.equals("following")) {

								if (temp.isNull("event_time"))
									eventTime = "";
								else
									eventTime = temp.getString("event_time");

								if (temp.isNull("follower_id"))
									followerId = "";
								else
									followerId = temp.getString("follower_id");

								if (temp.isNull("follower_name"))
									followerName = "";
								else
									followerName = temp
											.getString("follower_name");

								if (temp.isNull("follower_img"))
									followerImg = "";
								else
									followerImg = temp.getString("follower_img");
								// following end
							} else if (type.equals("adminmessage")) {

								if (temp.isNull("event_time"))
									eventTime = "";
								else
									eventTime = temp.getString("event_time");

								if (temp.isNull("user_name"))
									userName = "";
								else
									userName = temp.getString("user_name");

								if (temp.isNull("user_img"))
									userImg = "";
								else
									userImg = temp.getString("user_img");

								if (temp.isNull("message"))
									message = "";
								else
									message = temp.getString("message");
								// adminmessage end
							} else if (type.equals("tagged")) {

								if (temp.isNull("event_time"))
									eventTime = "";
								else
									eventTime = temp.getString("event_time");

								if (temp.isNull("user_id"))
									userId = "";
								else
									userId = temp.getString("user_id");

								if (temp.isNull("user_name"))
									userName = "";
								else
									userName = temp.getString("user_name");

								if (temp.isNull("user_img"))
									userImg = "";
								else
									userImg = temp.getString("user_img");
								
								if (temp.isNull("item_id"))
									itemId = "";
								else
									itemId = temp.getString("item_id");

								if (temp.isNull("item_url_150"))
									item_url_150 = "";
								else
									item_url_150 = temp
											.getString("item_url_150");

								if (temp.isNull("follower_id"))
									followerId = "";
								else
									followerId = temp.getString("follower_id");

								if (temp.isNull("follower_name"))
									followerName = "";
								else
									followerName = temp
											.getString("follower_name");

								if (temp.isNull("message"))
									message = "";
								else
									message = temp.getString("message");
								// tagged end
							} else if (type.equals("save")) {

								if (temp.isNull("collection_id"))
									;
								else
									temp.getString("collection_id");

								// Only stored when present, so when the field is null the key is
								// missing and the adapter's lookup returns null.
								if (temp.isNull("collection_name"))
									;
								else
									map.put("collection_name", temp.getString("collection_name"));

								if (temp.isNull("event_time"))
									eventTime = "";
								else
									eventTime = temp.getString("event_time");

								if (temp.isNull("user_id"))
									userId = "";
								else
									userId = temp.getString("user_id");

								if (temp.isNull("user_name"))
									userName = "";
								else
									userName = temp.getString("user_name");

								if (temp.isNull("user_img"))
									userImg = "";
								else
									userImg = temp.getString("user_img");

								if (temp.isNull("item_id"))
									itemId = "";
								else
									itemId = temp.getString("item_id");

								if (temp.isNull("item_url_150"))
									item_url_150 = "";
								else
									item_url_150 = temp
											.getString("item_url_150");
								// The adapter's profile tap reads follower_id. Copying the saving
								// user's id here makes that tap open the user who saved the
								// product.
								followerId = userId;
								// save end
							} else if (type.equals("collections")) {

								if (temp.isNull("event_time"))
									eventTime = "";
								else
									eventTime = temp.getString("event_time");

								if (temp.isNull("user_id"))
									userId = "";
								else
									userId = temp.getString("user_id");

								if (temp.isNull("user_name"))
									userName = "";
								else
									userName = temp.getString("user_name");

								if (temp.isNull("user_img"))
									userImg = "";
								else
									userImg = temp.getString("user_img");

								if (temp.isNull("collection_id"))
									;
								else
									temp.getString("collection_id");

								if (temp.isNull("collection_name"))
									;
								else
									map.put("collection_name", temp.getString("collection_name"));
								// Same copy as for save, so profile taps work for collection
								// alerts too.
								followerId = userId;
								// collections end
							} else if (type.equals("itemapproved")) {

								if (temp.isNull("event_time"))
									eventTime = "";
								else
									eventTime = temp.getString("event_time");

								if (temp.isNull("user_name"))
									userName = "";
								else
									userName = temp.getString("user_name");

								if (temp.isNull("user_img"))
									userImg = "";
								else
									userImg = temp.getString("user_img");

								if (temp.isNull("message"))
									message = "";
								else
									message = temp.getString("message");

								if (temp.isNull("item_id"))
									itemId = "";
								else
									itemId = temp.getString("item_id");

								if (temp.isNull("item_url_150"))
									item_url_150 = "";
								else
									item_url_150 = temp
											.getString("item_url_150");
								// itemapproved end
							} else if (type.equals("orderstatus")) {

								if (temp.isNull("event_time"))
									eventTime = "";
								else
									eventTime = temp.getString("event_time");

								if (temp.isNull("user_name"))
									userName = "";
								else
									userName = temp.getString("user_name");

								if (temp.isNull("user_img"))
									userImg = "";
								else
									userImg = temp.getString("user_img");

								if (temp.isNull("message"))
									message = "";
								else
									message = temp.getString("message");
								// orderstatus end
							} else if (type.equals("storefollowing")) {

								if (temp.isNull("event_time"))
									eventTime = "";
								else
									eventTime = temp.getString("event_time");

								if (temp.isNull("follower_id"))
									followerId = "";
								else
									followerId = temp.getString("follower_id");

								if (temp.isNull("follower_name"))
									followerName = "";
								else
									followerName = temp
											.getString("follower_name");

								if (temp.isNull("follower_img"))
									followerImg = "";
								else
									followerImg = temp.getString("follower_img");

								if (temp.isNull("store_id"))
									storeId = "";
								else
									storeId = temp.getString("store_id");

								if (temp.isNull("store_name"))
									storeName = "";
								else
									storeName = temp.getString("store_name");
								// storefollowing end
							} else if (type.equals("commission")) {

								if (temp.isNull("event_time"))
									eventTime = "";
								else
									eventTime = temp.getString("event_time");

								if (temp.isNull("user_name"))
									userName = "";
								else
									userName = temp.getString("user_name");

								if (temp.isNull("user_img"))
									userImg = "";
								else
									userImg = temp.getString("user_img");

								if (temp.isNull("message"))
									message = "";
								else
									message = temp.getString("message");
								// commission end
							}

							map.put("type", type);
							map.put("event_time", eventTime);
							map.put("user_id", userId);
							map.put("user_img", userImg);
							map.put("user_name", userName);
							map.put("follower_id", followerId);
							map.put("follower_img", followerImg);
							map.put("follower_name", followerName);
							map.put("message", message);
							map.put("item_id", itemId);
							map.put("item_url_150", item_url_150);
							map.put("store_id", storeId);
							map.put("store_name", storeName);

							// additem alerts are dropped. Every other type is kept, including
							// types with no branch above.
							if (!type.equals("additem")) {
								// The list backs a bound adapter, so additions run on the UI
								// thread. runOnUiThread queues them in the order posted, so rows
								// keep the server's order.
								final HashMap<String, String> finalMap = map;
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										AlertItems.add(finalMap);
									}
								});
							}

						}

					} // If condition End

				}

			} else if (response.equalsIgnoreCase("error")) {
				WineloApplication.disabledialog(getActivity(),
						json.getString("message"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Parsing NewsItems
	private void newsParsing(String jsonString) {
		// Same reply format as the alerts reply, with a news array. Each entry yields a map with
		// the twenty-four keys put below, plus a thumbnail list for Items. Spelling differs by
		// type: additem, affiliate and collection entries use itemName and collectionName, while
		// comment entries use item_name.
		try {
			HashMap<String, String> smap;
			JSONObject json = new JSONObject(jsonString);

			String response;

			if (json.isNull("status"))
				response = "false";
			else
				response = json.getString("status");

			if (response.equalsIgnoreCase("true")) {

				JSONObject result = json.optJSONObject("result");

				if (result != null) {
					JSONArray news = result.optJSONArray("news");

					if (news != null) {

						for (int x = 0; x < news.length(); x++) {
							// A new empty list for each entry, so an entry that is not a story
							// adds an empty thumbnail list and never shares one with a story.
							tempItems = new ArrayList<HashMap<String, String>>();
							String type, eventTime = null, followerId = null, followerName = null, userId = null, userImg = null, userName = null, itemName = null, message = null, itemId = null, item_name = null, item_url_150 = null, storyId = null, storyDes = null, storyTime = null, status = null, productUrl = null, likesCount = null, repostCount = null, statusImg = null, collectionId = null, collectionName = null, storeId = null, storeName = null;

							smap = new HashMap<String, String>();
							JSONObject temp = news.getJSONObject(x);

							if (temp.isNull("type"))
								type = "";
							else
								type = temp.getString("type");

							// follow entries carry a status string, which the follow row shows on
							// its button.
							if (type.equals("follow")) {

								if (temp.isNull("status"))
									status = "";
								else
									status = temp.getString("status");

								if (temp.isNull("event_time"))
									eventTime = "";
								else
									eventTime = temp.getString("event_time");

								if (temp.isNull("follower_id"))
									followerId = "";
								else
									followerId = temp.getString("follower_id");

								if (temp.isNull("follower_name"))
									followerName = "";
								else
									followerName = temp
											.getString("follower_name");

								if (temp.isNull("user_id"))
									userId = "";
								else
									userId = temp.getString("user_id");

								if (temp.isNull("user_name"))
									userName = "";
								else
									userName = temp.getString("user_name");

								if (temp.isNull("user_img"))
									userImg = "";
								else
									userImg = temp.getString("user_img");
								// follow end
							} else if (type.equals("story")) {

								if (temp.isNull("story_id"))
									storyId = "";
								else
									storyId = temp.getString("story_id");

								if (temp.isNull("story_description"))
									storyDes = "";
								else
									storyDes = temp
											.getString("story_description");

								if (temp.isNull("story_time"))
									storyTime = "";
								else
									storyTime = temp.getString("story_time");

								if (temp.isNull("user_id"))
									userId = "";
								else
									userId = temp.getString("user_id");

								if (temp.isNull("user_name"))
									userName = "";
								else
									userName = temp.getString("user_name");

								if (temp.isNull("user_img"))
									userImg = "";
								else
									userImg = temp.getString("user_img");

								if (temp.isNull("product_url"))
									productUrl = "";
								else
									productUrl = temp.getString("product_url");

								if (temp.isNull("likes_count"))
									likesCount = "";
								else
									likesCount = temp.getString("likes_count");

								if (temp.isNull("repost_count"))
									repostCount = "";
								else
									repostCount = temp.getString("repost_count");

								// A story's items array lists products, each with its own photos.
								// Each product becomes one thumbnail map in this entry's list.
								JSONArray items = temp.optJSONArray("items");

								if (items != null) {
									ArrayList<String> photoarray = null;
									HashMap<String, String> map = null;
									tempItems = new ArrayList<HashMap<String, String>>();
									for (int i = 0; i < items.length(); i++) {
										String id = null, itemUrl150 = null, itemUrlOrg = null;
										map = new HashMap<String, String>();
										JSONObject temps = items
												.getJSONObject(i);

										if (temps.isNull("id"))
											id = "";
										else
											id = temps.getString("id");

										photoarray = new ArrayList<String>();
										JSONArray photos = temps
												.optJSONArray("photos");
										if (photos != null) {
											// itemUrl150 and itemUrlOrg are overwritten on each
											// photo, so the map keeps the last photo's URLs; a
											// product with no photos keeps them null. A thumbnail
											// whose id is "" later opens its original image
											// directly.
											for (int j = 0; j < photos.length(); j++) {
												JSONObject phtemp = photos
														.getJSONObject(j);
												if (phtemp
														.isNull("item_url_main_150"))
													itemUrl150 = "";
												else
													itemUrl150 = phtemp
															.getString("item_url_main_150");

												if (phtemp
														.isNull("item_url_main_original"))
													itemUrlOrg = "";
												else
													itemUrlOrg = phtemp
															.getString("item_url_main_original");

												photoarray.add(itemUrlOrg);
											}
										}

										map.put("id", id);
										map.put("item_url_main_150", itemUrl150);
										map.put("item_url_main_original",
												itemUrlOrg);
										// Each thumbnail map also records the type of the entry it
										// came from.
										map.put("type", type);
										tempItems.add(map);
									}

								}
								// story end
							} else if (type.equals("comment")) {

								if (temp.isNull("event_time"))
									eventTime = "";
								else
									eventTime = temp.getString("event_time");

								if (temp.isNull("user_id"))
									userId = "";
								else
									userId = temp.getString("user_id");

								if (temp.isNull("user_name"))
									userName = "";
								else
									userName = temp.getString("user_name");

								if (temp.isNull("user_img"))
									userImg = "";
								else
									userImg = temp.getString("user_img");

								if (temp.isNull("item_id"))
									itemId = "";
								else
									itemId = temp.getString("item_id");

								if (temp.isNull("item_name"))
									item_name = "";
								else
									item_name = temp.getString("item_name");

								if (temp.isNull("item_url_150"))
									item_url_150 = "";
								else
									item_url_150 = temp
											.getString("item_url_150");

								if (temp.isNull("message"))
									message = "";
								else
									message = temp.getString("message");
								// comment end
							} else if (type.equals("tagged")) {

								if (temp.isNull("event_time"))
									eventTime = "";
								else
									eventTime = temp.getString("event_time");

								if (temp.isNull("user_id"))
									userId = "";
								else
									userId = temp.getString("user_id");

								if (temp.isNull("user_name"))
									userName = "";
								else
									userName = temp.getString("user_name");

								if (temp.isNull("user_img"))
									userImg = "";
								else
									userImg = temp.getString("user_img");

								if (temp.isNull("item_id"))
									itemId = "";
								else
									itemId = temp.getString("item_id");

								if (temp.isNull("item_url_150"))
									item_url_150 = "";
								else
									item_url_150 = temp
											.getString("item_url_150");

								if (temp.isNull("message"))
									message = "";
								else
									message = temp.getString("message");
								// tagged end
							} else if (type.equals("additem")) {

								if (temp.isNull("event_time"))
									eventTime = "";
								else
									eventTime = temp.getString("event_time");

								if (temp.isNull("user_id"))
									userId = "";
								else
									userId = temp.getString("user_id");

								if (temp.isNull("user_name"))
									userName = "";
								else
									userName = temp.getString("user_name");

								if (temp.isNull("user_img"))
									userImg = "";
								else
									userImg = temp.getString("user_img");

								if (temp.isNull("item_id"))
									itemId = "";
								else
									itemId = temp.getString("item_id");

								if (temp.isNull("item_url_150"))
									item_url_150 = "";
								else
									item_url_150 = temp
											.getString("item_url_150");

								// The camelCase key itemName is used here; the adapter reads each
								// type's own key, so the spelling must match there.
								if (temp.isNull("itemName"))
									itemName = "";
								else
									itemName = temp.getString("itemName");

								if (temp.isNull("store_id"))
									storeId = "";
								else
									storeId = temp.getString("store_id");

								if (temp.isNull("store_name"))
									storeName = "";
								else
									storeName = temp.getString("store_name");
								// additem end
							} else if (type.equals("message")) {

								if (temp.isNull("event_time"))
									eventTime = "";
								else
									eventTime = temp.getString("event_time");

								if (temp.isNull("user_id"))
									userId = "";
								else
									userId = temp.getString("user_id");

								if (temp.isNull("user_name"))
									userName = "";
								else
									userName = temp.getString("user_name");

								if (temp.isNull("user_img"))
									userImg = "";
								else
									userImg = temp.getString("user_img");

								if (temp.isNull("message"))
									message = "";
								else
									message = temp.getString("message");

								if (temp.isNull("status_image"))
									statusImg = "";
								else
									statusImg = temp.getString("status_image");
								// message end
							} else if (type.equals("itemapproved")) {

								if (temp.isNull("event_time"))
									eventTime = "";
								else
									eventTime = temp.getString("event_time");

								if (temp.isNull("user_name"))
									userName = "";
								else
									userName = temp.getString("user_name");

								if (temp.isNull("user_img"))
									userImg = "";
								else
									userImg = temp.getString("user_img");

								if (temp.isNull("message"))
									message = "";
								else
									message = temp.getString("message");

								if (temp.isNull("item_id"))
									itemId = "";
								else
									itemId = temp.getString("item_id");

								if (temp.isNull("item_url_150"))
									item_url_150 = "";
								else
									item_url_150 = temp
											.getString("item_url_150");
								// itemapproved end
							} else if (type.equals("collectionfollow")) {

								if (temp.isNull("event_time"))
									eventTime = "";
								else
									eventTime = temp.getString("event_time");

								if (temp.isNull("user_id"))
									userId = "";
								else
									userId = temp.getString("user_id");

								if (temp.isNull("user_name"))
									userName = "";
								else
									userName = temp.getString("user_name");

								if (temp.isNull("user_img"))
									userImg = "";
								else
									userImg = temp.getString("user_img");

								if (temp.isNull("collection_id"))
									collectionId = "";
								else
									collectionId = temp
											.getString("collection_id");

								if (temp.isNull("collectionName"))
									collectionName = "";
								else
									collectionName = temp
											.getString("collectionName");

								if (temp.isNull("item_id"))
									itemId = "";
								else
									itemId = temp.getString("item_id");

								if (temp.isNull("itemName"))
									itemName = "";
								else
									itemName = temp.getString("itemName");

								if (temp.isNull("item_url_150"))
									item_url_150 = "";
								else
									item_url_150 = temp
											.getString("item_url_150");

								// collectionfollow end
							} else if (type.equals("collectionsave")) {

								if (temp.isNull("event_time"))
									eventTime = "";
								else
									eventTime = temp.getString("event_time");

								if (temp.isNull("user_id"))
									userId = "";
								else
									userId = temp.getString("user_id");

								if (temp.isNull("user_name"))
									userName = "";
								else
									userName = temp.getString("user_name");

								if (temp.isNull("user_img"))
									userImg = "";
								else
									userImg = temp.getString("user_img");

								if (temp.isNull("collection_id"))
									collectionId = "";
								else
									collectionId = temp
											.getString("collection_id");

								if (temp.isNull("collectionName"))
									collectionName = "";
								else
									collectionName = temp
											.getString("collectionName");

								if (temp.isNull("item_id"))
									itemId = "";
								else
									itemId = temp.getString("item_id");

								if (temp.isNull("itemName"))
									itemName = "";
								else
									itemName = temp.getString("itemName");

								if (temp.isNull("item_url_150"))
									item_url_150 = "";
								else
									item_url_150 = temp
											.getString("item_url_150");
								// collectionsave end
							} else if (type.equals("addaffliate")) {

								if (temp.isNull("event_time"))
									eventTime = "";
								else
									eventTime = temp.getString("event_time");

								if (temp.isNull("user_id"))
									userId = "";
								else
									userId = temp.getString("user_id");

								if (temp.isNull("user_name"))
									userName = "";
								else
									userName = temp.getString("user_name");

								if (temp.isNull("user_img"))
									userImg = "";
								else
									userImg = temp.getString("user_img");

								if (temp.isNull("item_id"))
									itemId = "";
								else
									itemId = temp.getString("item_id");

								if (temp.isNull("item_url_150"))
									item_url_150 = "";
								else
									item_url_150 = temp
											.getString("item_url_150");

								if (temp.isNull("itemName"))
									itemName = "";
								else
									itemName = temp.getString("itemName");
								// addaffliate end
							} else if (type.equals("story_comment")) {

								if (temp.isNull("event_time"))
									eventTime = "";
								else
									eventTime = temp.getString("event_time");

								if (temp.isNull("user_id"))
									userId = "";
								else
									userId = temp.getString("user_id");

								if (temp.isNull("user_name"))
									userName = "";
								else
									userName = temp.getString("user_name");

								if (temp.isNull("user_img"))
									userImg = "";
								else
									userImg = temp.getString("user_img");

								if (temp.isNull("message"))
									message = "";
								else
									message = temp.getString("message");
								// story_comment end
							}

							smap.put("type", type);
							smap.put("status", status);
							smap.put("event_time", eventTime);
							smap.put("user_id", userId);
							smap.put("user_img", userImg);
							smap.put("user_name", userName);
							smap.put("item_id", itemId);
							smap.put("item_url_150", item_url_150);
							smap.put("follower_id", followerId);
							smap.put("follower_name", followerName);
							smap.put("story_id", storyId);
							smap.put("story_description", storyDes);
							smap.put("story_time", storyTime);
							smap.put("product_url", productUrl);
							smap.put("likesCount", likesCount);
							smap.put("repostCount", repostCount);
							smap.put("message", message);
							smap.put("status_image", statusImg);
							smap.put("itemName", itemName);
							smap.put("item_name", item_name);
							smap.put("collection_id", collectionId);
							smap.put("collectionName", collectionName);
							smap.put("store_id", storeId);
							smap.put("store_name", storeName);

							// orderstatus and adminmessage entries are left out of news. For each
							// kept entry, Items and Comments grow here on the background thread
							// and NewsItems on the UI thread, one each. Once the posted additions
							// have run, position i refers to the same entry in all three lists.
							if (!type.equals("orderstatus")
									&& !type.equals("adminmessage")) {
								Items.add(tempItems);
								Comments.add(tempcomments);

								final HashMap<String, String> finalSmap = smap;
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										NewsItems.add(finalSmap);
									}
								});

							}

						}

					} // If condition End

				}

			} else if (response.equalsIgnoreCase("error")) {
				WineloApplication.disabledialog(getActivity(),
						json.getString("message"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Renders HTML to styled text and keeps only its characters, which drops tags and decodes
	 * entities: "<b>Hi</b> &amp; bye" becomes "Hi & bye".
	 */
	public String stripHtml(String html) {
		return Html.fromHtml(html).toString();
	}

	/**
	 * List adapter for the alerts tab over a list of alert maps. Rows reuse a ViewHolder kept in
	 * the view's tag, and getItem returns null, so the click handlers read the list by position.
	 */
	public class AlertsAdapter extends BaseAdapter {
		private Context mContext;
		ArrayList<HashMap<String, String>> HomePageItems;
		/**
		 * Holder of the row bound most recently; getView assigns it on every call.
		 */
		ViewHolder holder = null;

		// Constructor
		public AlertsAdapter(Context ctx, ArrayList<HashMap<String, String>> data) {
			mContext = ctx;
			HomePageItems = data;
		}

		public int getCount() {
			return HomePageItems.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each alert type chooses which picture to load (follower_img or user_img), the sentence
		 * to show with a coloured name, and whether the product image stays visible. Spaces are
		 * removed from image URLs before loading. Any exception while binding, such as a missing
		 * key, is logged and the row is returned partly filled.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {

				LayoutInflater li = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = li.inflate(R.layout.alerts_items, parent, false);

				holder = new ViewHolder();

				holder.userImage = (ImageView) convertView
						.findViewById(R.id.userimg);
				holder.comments = (LinkEnabledTextView) convertView
						.findViewById(R.id.comments);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.message = (TextView) convertView
						.findViewById(R.id.message);
				holder.proImg = (ImageView) convertView
						.findViewById(R.id.proimg);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {

				// A recycled row may carry the visibility settings of another type, so both
				// optional views are reset before the type branch hides or shows them.
				holder.proImg.setVisibility(View.VISIBLE);
				holder.message.setVisibility(View.GONE);

				HashMap<String, String> tempMap = new HashMap<String, String>();
				tempMap = HomePageItems.get(position);
				String type = tempMap.get("type");

				if (type.equals("following")) {

					imageLoader.displayImage(tempMap.get("follower_img").replace(
							" ", ""), holder.userImage);
					holder.comments.getPattern(tempMap
							.get("follower_name"));
					// Html.fromHtml turns this font tag into a coloured span, which sets the name
					// apart from the fixed sentence after it.
					String name = "<font color='#33a6d6'>"
							+ tempMap.get("follower_name") + "</font>";
					holder.comments.setText(Html.fromHtml(name
							+ " Start Following you"));
					holder.date.setText(WineloApplication.getDate(tempMap
							.get("event_time")));
					holder.proImg.setVisibility(View.GONE);

				} else if (type.equals("adminmessage")) {

					imageLoader.displayImage(tempMap.get("user_img").replace(" ",
							""), holder.userImage);
					holder.comments.getPattern();
					String name = "<font color='#33a6d6'>"
							+ getResources().getString(R.string.app_name)
							+ "</font>";
					holder.comments.setText(Html.fromHtml(name
							+ " posted a news"));
					// adminmessage is the only alert type that shows the separate message text.
					holder.message.setText(tempMap.get("message"));
					holder.date.setText(WineloApplication.getDate(tempMap
							.get("event_time")));

					holder.message.setVisibility(View.VISIBLE);
					holder.proImg.setVisibility(View.GONE);

				} else if (type.equals("tagged")) {

					imageLoader.displayImage(tempMap.get("user_img").replace(" ",
							""), holder.userImage);
					String name = "<font color='#33a6d6'>"
							+ tempMap.get("user_name") + "</font>";
					holder.comments.getPattern(tempMap
							.get("user_name"));
					// Tagged rows quote follower_name and message together in single quotes after
					// the fixed phrase.
					holder.comments.setText(Html.fromHtml(name
							+ " tagged you on a product "
							+ "'" + tempMap.get("follower_name") + " "
							+ tempMap.get("message") + "'"));
					holder.date.setText(WineloApplication.getDate(tempMap
							.get("event_time")));
					imageLoader.displayImage(tempMap.get("item_url_150")
							.replace(" ", ""), holder.proImg);

				} else if (type.equals("save")) {

					imageLoader.displayImage(tempMap.get("user_img").replace(" ",
							""), holder.userImage);
					holder.comments.getPattern(tempMap
							.get("user_name"), tempMap.get("collection_name"));
					String name = "<font color='#33a6d6'>"
							+ tempMap.get("user_name") + "</font>";
					holder.comments.setText(Html.fromHtml(name
							+ " saved your product "
							+ tempMap.get("collection_name")));
					holder.date.setText(WineloApplication.getDate(tempMap
							.get("event_time")));
					imageLoader.displayImage(tempMap.get("item_url_150")
							.replace(" ", ""), holder.proImg);

				} else if (type.equals("collections")) {

					imageLoader.displayImage(tempMap.get("user_img").replace(" ",
							""), holder.userImage);
					holder.comments.getPattern(tempMap
							.get("user_name"), tempMap.get("collection_name"));
					String name = "<font color='#33a6d6'>"
							+ tempMap.get("user_name") + "</font>";
					holder.comments.setText(Html.fromHtml(name
							+ " saved a product you posted "
							+ tempMap.get("collection_name")));
					holder.date.setText(WineloApplication.getDate(tempMap
							.get("event_time")));

					holder.proImg.setVisibility(View.GONE);

				} else if (type.equals("itemapproved")) {

					imageLoader.displayImage(tempMap.get("user_img").replace(" ",
							""), holder.userImage);
					String name = "<font color='#33a6d6'>"
							+ tempMap.get("user_name") + "</font>";
					holder.comments.setText(Html.fromHtml(name + " "
							+ tempMap.get("message")));
					holder.date.setText(WineloApplication.getDate(tempMap
							.get("event_time")));
					imageLoader.displayImage(tempMap.get("item_url_150")
							.replace(" ", ""), holder.proImg);

				} else if (type.equals("orderstatus")) {

					imageLoader.displayImage(tempMap.get("user_img").replace(" ",
							""), holder.userImage);
					// The "-___-" marker is removed and the rest of the message is shown as plain
					// text through stripHtml. Commission rows below keep their message as styled
					// HTML instead.
					holder.comments.setText(stripHtml(tempMap.get("message").replace(
							"-___-", "")));
					holder.date.setText(WineloApplication.getDate(tempMap
							.get("event_time")));

					holder.proImg.setVisibility(View.GONE);

				} else if (type.equals("storefollowing")) {

					imageLoader.displayImage(tempMap.get("follower_img").replace(
							" ", ""), holder.userImage);
					holder.comments.getPattern(tempMap
							.get("follower_name"));
					String name = "<font color='#33a6d6'>"
							+ tempMap.get("follower_name") + "</font>";
					String storeName = "<font color='#33a6d6'>"
							+ tempMap.get("store_name") + "</font>";
					holder.comments.setText(Html.fromHtml(name
							+ " Start Following your Store " + storeName));
					holder.date.setText(WineloApplication.getDate(tempMap
							.get("event_time")));
					holder.proImg.setVisibility(View.GONE);

				} else if (type.equals("commission")) {

					imageLoader.displayImage(tempMap.get("user_img").replace(" ",
							""), holder.userImage);
					holder.comments.setText(Html.fromHtml(tempMap.get("message")
							.replace("-___-", "")));
					holder.date.setText(WineloApplication.getDate(tempMap
							.get("event_time")));

					holder.proImg.setVisibility(View.GONE);

				}

				// Link handling is installed only once per view: a recycled row that already has
				// LinkMovementMethod keeps it, and nothing is installed when links are not
				// clickable.
				holder.comments.setLinkTextColor(Color.parseColor("#00baf2"));

				MovementMethod m = holder.comments.getMovementMethod();
				if ((m == null) || !(m instanceof LinkMovementMethod)) {
					if (holder.comments.getLinksClickable()) {
						holder.comments
								.setMovementMethod(LinkMovementMethod
										.getInstance());
					}
				}
				// Tapping a link in the sentence shows the tapped text in a long toast.
				holder.comments.setOnTextLinkClickListener(new TextLinkEnabledClickListener() {
					@Override
					public void onTextLinkClick(View textView,
							String clickedString) {
						Toast.makeText(getActivity(), clickedString,
								Toast.LENGTH_LONG).show();
					}
				});
				
				// Avatar taps open the profile whose id is in follower_id. Admin, approval,
				// order-status and commission rows have no user to open, so the tap does nothing
				// for them. For save and collections the parser copied user_id into follower_id.
				holder.userImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!type.equals("adminmessage")
								&& !type.equals("itemapproved")
								&& !type.equals("orderstatus")
								&& !type.equals("commission")) {
							Intent i = new Intent(getActivity(),
									OthersProfileActivity.class);
							i.putExtra("userId", HomePageItems.get(position)
									.get("follower_id"));
							startActivity(i);
						}
					}
				});

				// Product image taps start an approval check for the row's item_id, one at a time.
				// flag stays at 1 until checkApproveItem resets it on an error.
				holder.proImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (flag == 0) {
							new checkApproveItem(v).execute(
							HomePageItems.get(position).get("item_id"));
							flag = 1;
						}
					}
				});

				// The sentence follows the same profile rule as the avatar.
				holder.comments.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!type.equals("adminmessage")
								&& !type.equals("itemapproved")
								&& !type.equals("orderstatus")
								&& !type.equals("commission")) {
							Intent i = new Intent(getActivity(),
									OthersProfileActivity.class);
							i.putExtra("userId", HomePageItems.get(position)
									.get("follower_id"));
							startActivity(i);
						}
					}
				});

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;

		}

		private class ViewHolder {
			ImageView userImage, proImg;
			LinkEnabledTextView comments;
			TextView date, message;
		}

	}

	/**
	 * Adapter for the news tab. Every row inflates one layout that holds three sections (follow,
	 * message and story), and each type shows one of them or none. StoryItems must line up with
	 * the row list, because follow and story rows read their thumbnails at the same position.
	 */
	@SuppressLint("NewApi") public class NewsAdapter extends BaseAdapter {

		private Context mContext;
		ArrayList<HashMap<String, String>> HomePageItems;
		ArrayList<ArrayList<HashMap<String, String>>> StoryItems;
		ViewHolder holder = null;
		LayoutInflater inflater;

		public NewsAdapter(Context ctx,
				ArrayList<HashMap<String, String>> data,
				ArrayList<ArrayList<HashMap<String, String>>> tempStoryItem) {
			mContext = ctx;
			HomePageItems = data;
			StoryItems = tempStoryItem;
		}

		public int getCount() {
			return HomePageItems.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Finds every sub-view once per inflated row and keeps it in the holder. Each bind sets
		 * the visibility of all three sections, so a recycled row never shows part of an earlier
		 * row's type.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {

				inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.news_items, parent,
						false);

				holder = new ViewHolder();

				// Message User Info define
				holder.messageLayout = (RelativeLayout) convertView
						.findViewById(R.id.news_messagelay);
				holder.mUserImg = (ImageView) convertView
						.findViewById(R.id.m_userimg);
				holder.mUserName = (TextView) convertView
						.findViewById(R.id.m_username);
				holder.mDate = (TextView) convertView.findViewById(R.id.m_date);

				// Product User Info define
				holder.mProductImg = (ImageView) convertView
						.findViewById(R.id.productImage);
				holder.mDescription = (LinkEllipseTextView) convertView
						.findViewById(R.id.description);
				// Descriptions are limited to 30 lines.
				holder.mDescription.setMaxLines(30);
				holder.mReply = (TextView) convertView.findViewById(R.id.reply);

				// Follows User Info define
				holder.followLayout = (RelativeLayout) convertView
						.findViewById(R.id.news_followlay);
				holder.fFollowerName = (TextView) convertView
						.findViewById(R.id.followerName);
				holder.fUserName = (TextView) convertView
						.findViewById(R.id.userName);
				holder.fDate = (TextView) convertView.findViewById(R.id.date);
				holder.fUserImg = (ImageView) convertView
						.findViewById(R.id.userimg);
				holder.fUsername = (TextView) convertView
						.findViewById(R.id.username);
				holder.fUserStatus = (Button) convertView
						.findViewById(R.id.userstatus);
				holder.followGrid = (ExpandableHeightGridView) convertView
						.findViewById(R.id.follow_grid);
				holder.followGrid.setExpanded(true);

				// Story User Info define
				holder.storyLayout = (RelativeLayout) convertView
						.findViewById(R.id.news_storylay);
				holder.sUserImg = (ImageView) convertView
						.findViewById(R.id.s_userimg);
				holder.sUsername = (TextView) convertView
						.findViewById(R.id.s_username);
				holder.sPostStory = (TextView) convertView
						.findViewById(R.id.s_poststory);
				holder.sDate = (TextView) convertView.findViewById(R.id.s_date);
				holder.sDescription = (TextView) convertView
						.findViewById(R.id.s_description);
				holder.sLikesCount = (TextView) convertView
						.findViewById(R.id.likes_count);
				holder.sRepostCount = (TextView) convertView
						.findViewById(R.id.repost_count);
				holder.sAllComments = (TextView) convertView
						.findViewById(R.id.all_comments);

				holder.storyGrid = (ExpandableHeightGridView) convertView
						.findViewById(R.id.story_grid);
				holder.storyGrid.setExpanded(true);

				holder.commentList = (ExpandableHeightListView) convertView
						.findViewById(R.id.commentList);
				holder.commentList.setExpanded(true);

				// Layout Define
				holder.toplay = (LinearLayout) convertView
						.findViewById(R.id.toplay);
				holder.m_title = (LinearLayout) convertView
						.findViewById(R.id.m_title);
				holder.s_detaillay = (LinearLayout) convertView
						.findViewById(R.id.s_detaillay);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {

				HashMap<String, String> tempMap = new HashMap<String, String>();
				tempMap = HomePageItems.get(position);
				final String type = tempMap.get("type");

				// Follow rows show the follower, the followed user, the status text on the button,
				// and a grid of this row's Items entry. The parser fills that entry only for
				// stories, so for follows the list is empty.
				if (type.equals("follow")) {

					holder.followLayout.setVisibility(View.VISIBLE);
					holder.messageLayout.setVisibility(View.GONE);
					holder.storyLayout.setVisibility(View.GONE);

					holder.fFollowerName.setText(tempMap.get("follower_name"));
					holder.fUserName.setText(tempMap.get("user_name"));
					holder.fDate.setText(WineloApplication.getDate(tempMap
							.get("event_time")));

					holder.fUsername.setText(tempMap.get("user_name"));
					imageLoader.displayImage(tempMap.get("user_img"),
							holder.fUserImg);

					holder.fUserStatus.setText(tempMap.get("status"));

					ItemsAdapter itemsAdapter = new ItemsAdapter(getActivity(),
							StoryItems.get(position));
					holder.followGrid.setAdapter(itemsAdapter);

				} else if (type.equals("orderstatus")) {

					// Order-status rows hide all three sections.
					holder.followLayout.setVisibility(View.GONE);
					holder.messageLayout.setVisibility(View.GONE);
					holder.storyLayout.setVisibility(View.GONE);

					holder.mProductImg.setVisibility(View.GONE);
					holder.mReply.setVisibility(View.GONE);
					holder.mDescription.setVisibility(View.GONE);

				} else if (type.equals("adminmessage")) {

					holder.followLayout.setVisibility(View.GONE);
					holder.messageLayout.setVisibility(View.VISIBLE);
					holder.storyLayout.setVisibility(View.GONE);

					holder.mProductImg.setVisibility(View.GONE);
					holder.mReply.setVisibility(View.GONE);
					holder.mDescription.setVisibility(View.VISIBLE);

					// customTextView builds the clickable header: the user name, then this phrase,
					// then the item name, then the collection text.
					customTextView(holder.mUserName, " posted a news:",
							tempMap.get("user_name"), "", "", HomePageItems,
							position);
					holder.mDate.setText(WineloApplication.getDate(tempMap
							.get("event_time")));
					imageLoader.displayImage(tempMap.get("user_img"),
							holder.mUserImg);

					String description = tempMap.get("message");
					holder.mDescription.setText(stripHtml(description));

				} else if (type.equals("comment")) {

					holder.followLayout.setVisibility(View.GONE);
					holder.messageLayout.setVisibility(View.VISIBLE);
					holder.storyLayout.setVisibility(View.GONE);

					holder.mProductImg.setVisibility(View.VISIBLE);
					holder.mReply.setVisibility(View.VISIBLE);
					holder.mDescription.setVisibility(View.VISIBLE);

					customTextView(holder.mUserName,
							" commented on the product ",
							tempMap.get("user_name"), tempMap.get("item_name"),
							"", HomePageItems, position);
					holder.mDate.setText(WineloApplication.getDate(tempMap
							.get("event_time")));
					imageLoader.displayImage(tempMap.get("user_img"),
							holder.mUserImg);

					String description = tempMap.get("message");
					holder.mDescription.setText(stripHtml(description));

					imageLoader.displayImage(tempMap.get("item_url_150"),
							holder.mProductImg);

				} else if (type.equals("tagged")) {

					holder.followLayout.setVisibility(View.GONE);
					holder.messageLayout.setVisibility(View.VISIBLE);
					holder.storyLayout.setVisibility(View.GONE);

					holder.mProductImg.setVisibility(View.VISIBLE);
					holder.mReply.setVisibility(View.VISIBLE);
					holder.mDescription.setVisibility(View.VISIBLE);

					customTextView(holder.mUserName, " mentioned you on: ",
							tempMap.get("user_name"), "", "", HomePageItems,
							position);
					holder.mDate.setText(WineloApplication.getDate(tempMap
							.get("event_time")));
					imageLoader.displayImage(tempMap.get("user_img"),
							holder.mUserImg);

					String description = tempMap.get("message");
					holder.mDescription.setText(stripHtml(description));

					imageLoader.displayImage(tempMap.get("item_url_150"),
							holder.mProductImg);

				} else if (type.equals("message")) {

					holder.followLayout.setVisibility(View.GONE);
					holder.messageLayout.setVisibility(View.VISIBLE);
					holder.storyLayout.setVisibility(View.GONE);

					holder.mProductImg.setVisibility(View.VISIBLE);
					holder.mReply.setVisibility(View.GONE);
					holder.mDescription.setVisibility(View.VISIBLE);

					customTextView(holder.mUserName, " posted a status:",
							tempMap.get("user_name"), "", "", HomePageItems,
							position);
					holder.mDate.setText(WineloApplication.getDate(tempMap
							.get("event_time")));
					imageLoader.displayImage(tempMap.get("user_img"),
							holder.mUserImg);

					String description = tempMap.get("message");
					holder.mDescription.setText(stripHtml(description));

					// A status with no image hides the product image instead of loading an empty
					// URL.
					if (tempMap.get("status_image").equals(""))
						holder.mProductImg.setVisibility(View.GONE);
					else
						imageLoader.displayImage(tempMap.get("status_image"),
								holder.mProductImg);

				} else if (type.equals("additem")) {

					holder.followLayout.setVisibility(View.GONE);
					holder.messageLayout.setVisibility(View.VISIBLE);
					holder.storyLayout.setVisibility(View.GONE);

					holder.mProductImg.setVisibility(View.VISIBLE);
					holder.mReply.setVisibility(View.GONE);
					holder.mDescription.setVisibility(View.GONE);

					customTextView(holder.mUserName, " added the product ",
							tempMap.get("user_name"), tempMap.get("itemName"),
							"", HomePageItems, position);

					holder.mDate.setText(WineloApplication.getDate(tempMap
							.get("event_time")));
					imageLoader.displayImage(tempMap.get("user_img"),
							holder.mUserImg);

					imageLoader.displayImage(tempMap.get("item_url_150"),
							holder.mProductImg);

				} else if (type.equals("story")) {

					ItemType = "story";

					holder.followLayout.setVisibility(View.GONE);
					holder.messageLayout.setVisibility(View.GONE);
					holder.storyLayout.setVisibility(View.VISIBLE);
					holder.sDescription.setVisibility(View.VISIBLE);

					// Story rows take their date from story_time instead of event_time, and fill
					// the story grid with this row's thumbnails.
					holder.sPostStory.setText(" Added the Story");
					holder.sUsername.setText(tempMap.get("user_name"));
					holder.sDate.setText(WineloApplication.getDate(tempMap
							.get("story_time")));
					imageLoader.displayImage(tempMap.get("user_img"),
							holder.sUserImg);
					holder.sDescription.setText(tempMap.get("story_description"));

					ItemsAdapter itemsAdapter = new ItemsAdapter(getActivity(),
							StoryItems.get(position));
					holder.storyGrid.setAdapter(itemsAdapter);

				} else if (type.equals("itemapproved")) {

					holder.followLayout.setVisibility(View.GONE);
					holder.messageLayout.setVisibility(View.VISIBLE);
					holder.storyLayout.setVisibility(View.GONE);

					holder.mProductImg.setVisibility(View.VISIBLE);
					holder.mReply.setVisibility(View.GONE);
					holder.mDescription.setVisibility(View.GONE);

					// For approval rows, the stripped server message takes the place of the fixed
					// phrase after the name.
					customTextView(holder.mUserName,
							stripHtml(tempMap.get("message")),
							tempMap.get("user_name"), "", "", HomePageItems,
							position);

					holder.mDate.setText(WineloApplication.getDate(tempMap
							.get("event_time")));
					imageLoader.displayImage(tempMap.get("user_img"),
							holder.mUserImg);

					imageLoader.displayImage(tempMap.get("item_url_150"),
							holder.mProductImg);

				} else if (type.equals("addaffliate")) {

					holder.followLayout.setVisibility(View.GONE);
					holder.messageLayout.setVisibility(View.VISIBLE);
					holder.storyLayout.setVisibility(View.GONE);

					holder.mProductImg.setVisibility(View.VISIBLE);
					holder.mReply.setVisibility(View.GONE);
					holder.mDescription.setVisibility(View.GONE);

					customTextView(holder.mUserName, " added the Affiliate product ",
							tempMap.get("user_name"), tempMap.get("itemName"),
							"", HomePageItems, position);

					holder.mDate.setText(WineloApplication.getDate(tempMap
							.get("event_time")));
					imageLoader.displayImage(tempMap.get("user_img"),
							holder.mUserImg);

					imageLoader.displayImage(tempMap.get("item_url_150"),
							holder.mProductImg);

				} else if (type.equals("collectionfollow")) {

					holder.followLayout.setVisibility(View.GONE);
					holder.messageLayout.setVisibility(View.VISIBLE);
					holder.storyLayout.setVisibility(View.GONE);

					holder.mReply.setVisibility(View.GONE);
					holder.mDescription.setVisibility(View.GONE);
					holder.mProductImg.setVisibility(View.GONE);

					holder.mDate.setText(WineloApplication.getDate(tempMap
							.get("event_time")));
					imageLoader.displayImage(tempMap.get("user_img"),
							holder.mUserImg);

					// collectionName carries a font tag, which customTextView renders through
					// Html.fromHtml.
					String collectionName = "<font color='#33a6d6'>"
							+ tempMap.get("collectionName") + "</font>";
					customTextView(holder.mUserName, " Start follow your collection ",
							tempMap.get("user_name"), "", collectionName, HomePageItems,
							position);

				} else if (type.equals("collectionsave")) {

					holder.followLayout.setVisibility(View.GONE);
					holder.messageLayout.setVisibility(View.VISIBLE);
					holder.storyLayout.setVisibility(View.GONE);

					holder.mReply.setVisibility(View.GONE);
					holder.mDescription.setVisibility(View.GONE);
					holder.mProductImg.setVisibility(View.GONE);

					holder.mDate.setText(WineloApplication.getDate(tempMap
							.get("event_time")));
					imageLoader.displayImage(tempMap.get("user_img"),
							holder.mUserImg);

					holder.mProductImg.setVisibility(View.VISIBLE);

					String name = "<font color='#33a6d6'>"
							+ tempMap.get("itemName") + "</font>";
					String collectionName = "<font color='#33a6d6'>"
							+ tempMap.get("collectionName") + "</font>";
					// Resulting header: user, " added ", item name, "  to the collection ", then
					// the coloured collection name.
					customTextView(holder.mUserName, " added ",
							tempMap.get("user_name"), tempMap.get("itemName"),
							"  to the collection " + collectionName, HomePageItems,
							position);
					imageLoader.displayImage(tempMap.get("item_url_150"),
							holder.mProductImg);

				} else if (type.equals("story_comment")) {

					holder.followLayout.setVisibility(View.GONE);
					holder.messageLayout.setVisibility(View.VISIBLE);
					holder.storyLayout.setVisibility(View.GONE);

					holder.mProductImg.setVisibility(View.GONE);
					holder.mReply.setVisibility(View.GONE);
					holder.mDescription.setVisibility(View.VISIBLE);

					customTextView(holder.mUserName, " commented on your story",
							tempMap.get("user_name"), "", "", HomePageItems,
							position);

					holder.mDate.setText(WineloApplication.getDate(tempMap
							.get("event_time")));

					imageLoader.displayImage(tempMap.get("user_img"),
							holder.mUserImg);

					String description = tempMap.get("message");
					holder.mDescription.setText(stripHtml(description));

				} else {
					// A type with no branch above gets an empty row.
					holder.followLayout.setVisibility(View.GONE);
					holder.messageLayout.setVisibility(View.GONE);
					holder.storyLayout.setVisibility(View.GONE);
				}

				// A tap starts an approval check only when the row has an item id and no check is
				// already running.
				holder.mProductImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (HomePageItems.get(position).get("item_id") != null
								&& HomePageItems.get(position).get("item_id") != "") {
							if (flag == 0) {
								new checkApproveItem(v).execute(HomePageItems
										.get(position).get("item_id"));
								flag = 1;
							}
						}
					}
				});

				// Story name and avatar taps open the profile whose id is in user_id; admin and
				// approval rows are left out.
				holder.sUsername.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (!type.equals("adminmessage")
								&& !type.equals("itemapproved")) {
							Intent i = new Intent(getActivity(),
									OthersProfileActivity.class);
							i.putExtra("userId", HomePageItems.get(position)
									.get("user_id"));
							startActivity(i);
						}
					}
				});

				holder.sUserImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (!type.equals("adminmessage")
								&& !type.equals("itemapproved")) {
							Intent i = new Intent(getActivity(),
									OthersProfileActivity.class);
							i.putExtra("userId", HomePageItems.get(position)
									.get("user_id"));
							startActivity(i);
						}
					}
				});

				holder.sUserImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!type.equals("adminmessage")
								&& !type.equals("itemapproved")) {
							Intent i = new Intent(getActivity(),
									OthersProfileActivity.class);
							i.putExtra("userId", HomePageItems.get(position)
									.get("user_id"));
							startActivity(i);
						}
					}
				});

				holder.mUserImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!type.equals("adminmessage")
								&& !type.equals("itemapproved")) {
							Intent i = new Intent(getActivity(),
									OthersProfileActivity.class);
							i.putExtra("userId", HomePageItems.get(position)
									.get("user_id"));
							startActivity(i);
						}
					}
				});

				// Reply opens the comment dialog for this row's item.
				holder.mReply.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						replyDialog(HomePageItems.get(position).get("item_id"));
					}
				});

				// Same once-only link setup as in the alerts adapter, applied to the description.
				MovementMethod m = holder.mDescription.getMovementMethod();
				if ((m == null) || !(m instanceof LinkMovementMethod)) {
					if (holder.mDescription.getLinksClickable()) {
						holder.mDescription
								.setMovementMethod(LinkMovementMethod
										.getInstance());
					}
				}
				// In descriptions, a tapped "@name" opens that user's profile by name, and a
				// "#tag" opens the hashtag screen. The marker character is removed first, so
				// "#summer" passes "summer".
				holder.mDescription
						.setOnTextLinkClickListener(new LinkEllipseTextView.TextLinkClickListener() {
							@Override
							public void onTextLinkClick(View textView,
									String clickedString) {
								if (clickedString.contains("@")) {
									String atname = clickedString.replace("@", "");
									Intent i = new Intent(getActivity(),
											OthersProfileActivity.class);
									i.putExtra("userName", atname);
									startActivity(i);
								}
								if (clickedString.contains("#")) {
									String hashname = clickedString.replace("#", "");
									Intent i = new Intent(getActivity(),
											HashtagDetail.class);
									i.putExtra("hashname", hashname);
									startActivity(i);
								}
							}
						});

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;

		}

		private class ViewHolder {
			RelativeLayout messageLayout, followLayout, storyLayout;
			TextView mUserName, mDate, mReply, fFollowerName, fUserName, fDate,
					fUsername, sUsername, sPostStory, sDate, sDescription,
					sLikesCount, sRepostCount, sAllComments;
			ImageView mUserImg, mProductImg, fUserImg, sUserImg;
			LinkEllipseTextView mDescription;
			Button fUserStatus;
			ExpandableHeightGridView followGrid, storyGrid;
			ExpandableHeightListView commentList;
			LinearLayout m_title, toplay, s_detaillay;
		}

	}

	// Posts a reply comment for an item
	class sendComment extends AsyncTask<String, Void, String> {

		/**
		 * Posts the user id, item id and comment text. params must be item id then comment, the
		 * order replyDialog passes them in.
		 */
		@Override
		protected String doInBackground(String... params) {

			String url = "https://marketplace.example/dev/api/comments";
			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet
					.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("itemId", params[0]));
			nameValuePairs.add(new BasicNameValuePair("comment", params[1]));

			return postdata.getJSONFromUrl(url, nameValuePairs);
		}

		/**
		 * Success shows nothing. A status of "error" uses the blocking dialog, and any other
		 * status shows an alert with the server message. A null reply or one that is not JSON
		 * throws and is only logged.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {

				JSONObject json = new JSONObject(result);
				String response = json.getString("status");

				if (response.equalsIgnoreCase("true")) {

				} else if (response.equalsIgnoreCase("error")) {
					WineloApplication.disabledialog(getActivity(),
							json.getString("message"));
				} else {
					WineloApplication.dialog(getActivity(), "Alert",
							json.getString("message"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	// Reply Dialog for comment any item
	private void replyDialog(final String itemId) {
		// The dialog is 90 percent of the display width, for example 972 pixels on a screen 1080
		// wide. Touching outside does not close it, so only send and cancel do.
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.tag_dialog);
		dialog.getWindow().setLayout(display.getWidth() * 90 / 100,
				LayoutParams.WRAP_CONTENT);
		dialog.setCanceledOnTouchOutside(false);

		// Kept in a field because the suggestion tasks set its adapter and drop-down when their
		// replies arrive.
		commentText = (CustomAutoCompleteTextView) dialog
				.findViewById(R.id.commentEdit);
		Button tag = (Button) dialog.findViewById(R.id.tag);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);

		tag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commentText.dismissDropDown();
				// A comment that is empty or only whitespace gets an inline error. Otherwise the
				// text is sent as typed, without trimming, and the dialog closes.
				if (commentText.getText().toString().trim().length() == 0) {
					commentText.setError("Please give some comments");
				} else {
					new sendComment().execute(itemId, commentText.getText()
							.toString());
					dialog.dismiss();
				}
			}
		});

		// Cleans the text after each edit. setText inside the watcher runs the watcher again, so
		// collapsing double spaces repeats until none are left: four spaces become two, then one.
		// Anything shaped like a tag is then removed, so "hi <b>x" becomes "hi x".
		commentText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String result = s.toString().replaceAll("  ", " ");
				if (!s.toString().equals(result)) {
					commentText.setText(result);
					commentText.setSelection(commentText.getText().toString()
							.length());
				}
				String result1 = s.toString().replaceAll("<[^>]*>", "");
				if (!s.toString().equals(result1)) {
					commentText.setText(result1);
					commentText.setSelection(commentText.getText().toString()
							.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any typing clears the empty-comment error.
				commentText.setError(null);

				final String tmp = s.toString();

				// When the text ends in '#', backup keeps the text without that last '#'. A picked
				// suggestion is later added after backup.
				if (tmp.endsWith("#")) {
					int ind;
					backup = commentText.getText().toString();
					ind = backup.lastIndexOf("#");
					backup = new StringBuilder(backup).replace(ind, ind + 1, "")
							.toString();
				}

				// The same for '@'. StringBuilder.replace cuts an end index that is past the
				// length down to the length, so when '@' is the last character only the '@' is
				// removed.
				if (tmp.endsWith("@")) {
					int ind;
					backup = commentText.getText().toString();
					ind = backup.lastIndexOf("@");
					backup = new StringBuilder(backup).replace(ind, ind + 2, "")
							.toString();
				}

				// The search term runs from the last '#' to the end, so "nice #sum" looks up
				// "sum". Right after a pick, onclick makes this change close the drop-down instead
				// of searching, and a term equal to the picked text is not looked up again.
				if (tmp.contains("#")) {
					String split = tmp.substring(tmp.lastIndexOf("#"));
					try {
						if (onclick) {
							commentText.dismissDropDown();
							onclick = false;
						} else if (split.equals(clicktext)) {
							commentText.dismissDropDown();
						} else {
							new getHashtag().execute(split.replace("#", "").trim());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The same lookup for '@' names, through getAttag.
				if (tmp.contains("@")) {
					String split = tmp.substring(tmp.lastIndexOf("@"));
					try {
						if (onclick) {
							commentText.dismissDropDown();
							onclick = false;
						} else if (split.equals(clicktext)) {
							commentText.dismissDropDown();
						} else {
							new getAttag().execute(split.replace("@", "").trim());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});

		// A suggestion map holds either username (already starting with "@") or hashdata (starting
		// with "#"); the missing one adds "". Example: backup "great " and the pick "@ann" give
		// the text "great  @ann". onclick and clicktext then keep the resulting text change from
		// searching again.
		commentText
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String attag;
						String hstag;
						HashMap<String, String> hm = (HashMap<String, String>) parent
								.getAdapter().getItem(position);
						if (hm.get("username") == null)
							attag = "";
						else
							attag = hm.get("username");

						if (hm.get("hashdata") == null)
							hstag = "";
						else
							hstag = hm.get("hashdata");

						commentText.setText(backup + " " + attag + hstag);
						onclick = true;
						clicktext = attag + hstag;

						commentText.dismissDropDown();
					}
				});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Cancel also closes any suggestion list that is open.
				commentText.dismissDropDown();
			}
		});

		dialog.show();
	}

	// Items Adapter for story Items or follow Items
	@SuppressWarnings("unchecked")
	public class ItemsAdapter extends BaseAdapter {
		/**
		 * Thumbnail maps for one news row's grid; each holds id, item_url_main_150,
		 * item_url_main_original and type.
		 */
		ArrayList<HashMap<String, String>> HomePageItems;
		private Context mContext;

		// Constructor
		public ItemsAdapter(Context ctx, ArrayList<HashMap<String, String>> data) {
			mContext = ctx;
			HomePageItems = data;
		}

		@Override
		public int getCount() {
			return HomePageItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates one image per cell, sizes it imageSize pixels square and loads
		 * item_url_main_150 into it. Binding errors are logged and the cell is returned as it is.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater li = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = li.inflate(R.layout.single_image, parent, false);
			} else {
				// A recycled cell is marked for a new layout pass before its size and image are
				// set again.
				convertView.forceLayout();
			}

			try {

				ImageView singleImage = (ImageView) convertView
						.findViewById(R.id.imageView);

				singleImage.setLayoutParams(new AbsListView.LayoutParams(
						imageSize, imageSize));

				final HashMap<String, String> tempMap = HomePageItems
						.get(position);
				imageLoader.displayImage(tempMap.get("item_url_main_150"),
						singleImage);

				// A thumbnail with no product id opens its original image full size in a dialog;
				// one with an id goes through the approval check. This tap does not check flag.
				singleImage.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {

						String id = tempMap.get("id");
						if (id.equals(""))
							imageDialog(tempMap.get("item_url_main_original"));
						else
							new checkApproveItem(v).execute(HomePageItems
									.get(position).get("id"));
					}
				});

				loadmore = true;

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

	// Adapter for the user suggestions of the @ tag
	public class customAdapter extends ArrayAdapter<HashMap<String, String>> {

		Context context;
		List<HashMap<String, String>> Items;

		// Constructor
		public customAdapter(Context context, int ResourceId,
				List<HashMap<String, String>> objects) {
			super(context, ResourceId, objects);
			this.context = context;
			this.Items = objects;
		}

		// Function for getview in customAdapter
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.autocomplete_layout, parent,
						false);
			} else {
				view = convertView;
				view.forceLayout();
			}

			HashMap<String, String> hm = new HashMap<String, String>();
			hm = Items.get(position);
			ImageView image = (ImageView) view.findViewById(R.id.flag);
			TextView txt = (TextView) view.findViewById(R.id.txt);

			imageLoader.displayImage(hm.get("userimage"), image);
			txt.setText(hm.get("username"));

			return view;

		}

	}

	// Load user suggestions for the @ tag in the reply dialog
	class getAttag extends AsyncTask<String, Void, String> {
		/**
		 * Appends the typed term to the user lookup path and fetches matches. Any exception leaves
		 * the result null.
		 */
		@Override protected String doInBackground(String... params) {
			String data = params[0];
			String result = null;

			try {
				String url = "https://marketplace.example/dev/api/getatuser/" + data;
				PostData postdata = new PostData();

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);

				result = postdata.getJSONFromUrl(url, nameValuePairs);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Turns each result into a suggestion map with an "@" in front of the name and swaps in a
		 * new adapter. The drop-down opens only if no pick has just happened. A status other than
		 * "true" closes it, and a null or malformed reply is logged and leaves the earlier
		 * suggestions in place.
		 */
		@Override protected void onPostExecute(String result) {
			super.onPostExecute(result);
			List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
			try {
				JSONObject json = new JSONObject(result);
				if (json.getString("status").equalsIgnoreCase("true")) {
					JSONArray res = json.getJSONArray("result");
					for (int i = 0; i < res.length(); i++) {
						HashMap<String, String> am = new HashMap<String, String>();
						JSONObject jobj = res.getJSONObject(i);
						String uname = "@" + jobj.getString("username");
						String uimg = jobj.getString("userimage");
						am.put("username", uname);
						am.put("userimage", uimg);

						aList.add(am);
					}
					String[] from = { "userimage", "username" };
					int[] to = { R.id.flag, R.id.txt };

					customAdapter newadapter = new customAdapter(getActivity(), R.layout.autocomplete_layout, aList);
					commentText.setAdapter(newadapter);

					if (!onclick)
						commentText.showDropDown();
				} else {
					commentText.dismissDropDown();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Tagging a particular hashtag using Simple Adapter
	class getHashtag extends AsyncTask<String, Void, String> {
		/**
		 * Hashtag version of the user lookup: the typed term is appended to the hashtag lookup
		 * path, and any exception leaves the result null.
		 */
		@Override protected String doInBackground(String... params) {
			String data = params[0];
			String result = null;

			try {
				String url = "https://marketplace.example/dev/api/gethashtag/" + data;
				PostData postdata = new PostData();

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);

				result = postdata.getJSONFromUrl(url, nameValuePairs);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Each result string becomes one map with "#" in front, shown through a SimpleAdapter on
		 * the same row layout. The drop-down follows the same onclick rule as the user
		 * suggestions.
		 */
		@Override protected void onPostExecute(String result) {
			super.onPostExecute(result);
			List<HashMap<String, String>> hList = new ArrayList<HashMap<String, String>>();
			try {
				JSONObject json = new JSONObject(result);
				if (json.getString("status").equalsIgnoreCase("true")) {
					JSONArray res = json.getJSONArray("result");
					for (int i = 0; i < res.length(); i++) {
						HashMap<String, String> hm = new HashMap<String, String>();
						String values = "#" + res.getString(i);
						hm.put("hashdata", values);

						// HashMap equality compares contents, so a tag repeated in the reply is
						// listed once: "sun", "sun", "sea" gives "#sun" and "#sea".
						if (!hList.contains(hm)) {
							hList.add(hm);
						}
					}
					String[] from = { "hashdata" };
					int[] to = { R.id.txt };

					SimpleAdapter adapter = new SimpleAdapter(getActivity(), hList,
							R.layout.autocomplete_layout, from, to);
					commentText.setAdapter(adapter);

					if (!onclick)
						commentText.showDropDown();
				} else {
					commentText.dismissDropDown();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// To check the selected item is "Approved" by admin or not
	class checkApproveItem extends AsyncTask<String, Void, String> {
		/**
		 * The progress dialog is created along with the task, so the task must be built while the
		 * fragment has an activity.
		 */
		ProgressDialog dialog = new ProgressDialog(getActivity());
		View v;

		public checkApproveItem(View view) {
			v = view;
		}

		/**
		 * Replaces checkItems with a new list and fills it from ItemsParsing. An empty result
		 * means the lookup failed.
		 */
		@Override protected String doInBackground(String... params) {
			checkItems = new ArrayList<HashMap<String, String>>();

			String url = "https://marketplace.example/dev/api/home/item";
			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("itemId", params[0]));
			String json = postdata.getJSONFromUrl(url, nameValuePairs);
			ItemsParsing parse = new ItemsParsing(getActivity());
			checkItems.addAll(parse.parsing(json));

			return null;
		}

		/**
		 * Covers the screen with a spinner that cannot be cancelled until the reply arrives.
		 */
		@Override protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		/**
		 * No items: a server-problem dialog, and flag goes back to 0 so another tap can retry. An
		 * approved item opens the detail screen with the first parsed item and position 0. An item
		 * that is not approved shows a dialog and also resets flag.
		 */
		@Override protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog.isShowing())
				dialog.dismiss();

			if (checkItems.size() == 0) {
				WineloApplication.dialog(getActivity(), "Alert",
						"Problem occured in server try after sometimes");
				flag = 0;
			} else {
				String approve = checkItems.get(0).get("approve");
				if (approve.equalsIgnoreCase("true") || approve.equals(true)) {
					Intent i = new Intent(getActivity(), DetailActivity.class);
					i.putExtra("data", checkItems.get(0));
					i.putExtra("position", 0);
					startActivity(i);
				} else {
					WineloApplication.dialog(getActivity(), "Alert",
							"Sorry, This item is not approved by admin, try after sometimes");
					flag = 0;
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	/**
	 * First visible row at the previous scroll callback, used to tell when the user scrolls back
	 * up.
	 */
	int myLastVisiblePos;
	/**
	 * Paging latch in two steps. While loading is true, a totalItemCount higher than the last
	 * recorded total means a page has arrived: the total is recorded, the page number goes up and
	 * loading clears. Once it is clear, reaching the end requests that page. Example: after a
	 * first load of 20 rows, the total becomes 20 and newsPage 1; with 8 rows on screen and row 12
	 * first, 20-8 <= 12+0, so page 1 (offset 20) is fetched.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int currentFirstVisPos = view.getFirstVisiblePosition(); 
	    // Scrolling back up hides the bottom wheel.
	    if (currentFirstVisPos < myLastVisiblePos)
	    	bottomWheel.setVisibility(View.GONE);
	    myLastVisiblePos = currentFirstVisPos;
		
		if (loading) {
			if (tabPosition == 1 && loadNews) {
				if (totalItemCount > newsPreviousTotal) {
					loading = false;
					newsPreviousTotal = totalItemCount;
					newsPage++;
				}
			} else if (tabPosition == 2 && loadAlert) {
				if (totalItemCount > alertsPreviousTotal) {
					loading = false;
					alertsPreviousTotal = totalItemCount;
					alertsPage++;
				}
			}
		}

		if (!loading
				&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
			if (tabPosition == 1) {
				// Page 0 is loaded only by tab setup and refresh, so this never requests it. A
				// false loadNews means a news fetch is still running.
				if (newsPage != 0 && loadNews) {
					new getNewsData().execute(newsPage);
				}
			} else {
				if (alertsPage != 0 && loadAlert) {
					new getAlertData().execute(alertsPage);
				}
			}
			// The latch is set again even when no fetch started here, so the list has to grow
			// again before the next page is requested.
			loading = true;
		}
	}

	/**
	 * Saves the scroll position of the visible tab into the static state, so that tab restores it
	 * when its list is bound again.
	 */
	@Override public void onStop() {
		if (tabPosition == 1)
			newsState = listView.onSaveInstanceState();
		else
			alertState = listView.onSaveInstanceState();
		super.onStop();
	}

	/**
	 * Switches to news. It saves the alerts scroll state, styles the labels, and removes the news
	 * label's own listener so tapping it again does nothing. Both labels are disabled; an empty
	 * list with no load running starts a page-0 fetch, which enables them again when it finishes.
	 * Otherwise the cached list is bound again, its scroll restored and the labels enabled right
	 * away.
	 */
	@SuppressLint("NewApi") private void initNewsTab() {
		tabPosition = 1;
		alertState = listView.onSaveInstanceState();
		news.setSelected(true);
		alerts.setSelected(false);

		alerts.setTextColor(getResources().getColor(R.color.blue));
		news.setTextColor(Color.WHITE);
		news.setOnClickListener(null);
		alerts.setOnClickListener(this);

		enableFields(false);
		nullText.setVisibility(View.INVISIBLE);
		
		if (NewsItems.size() == 0 && !inprogress) {
			inprogress = true;
			loadNewsData();
		} else {
			loadmore = true;
			setNewsAdapter();
			listView.onRestoreInstanceState(newsState);
			enableFields(true);
			inprogress = false;
		}
	}

	/**
	 * Alerts version of initNewsTab, setting tabPosition to 2 and saving the news scroll state
	 * first.
	 */
	@SuppressLint("NewApi") private void initAlertTab() {
		tabPosition = 2;
		newsState = listView.onSaveInstanceState();
		alerts.setSelected(true);
		news.setSelected(false);

		alerts.setTextColor(Color.WHITE);
		news.setTextColor(getResources().getColor(R.color.blue));
		alerts.setOnClickListener(null);
		news.setOnClickListener(this);

		enableFields(false);
		nullText.setVisibility(View.INVISIBLE);
		
		if (AlertItems.size() == 0 && !inprogress) {
			inprogress = true;
			loadAlertData();
		} else {
			loadmore = true;
			setAlertAdapter();
			listView.onRestoreInstanceState(alertState);
			enableFields(true);
			inprogress = false;
		}
	}

	/**
	 * Turns both tab labels on or off together. They stay off while a tab's first load runs, so a
	 * second switch cannot start in the middle of it.
	 */
	private void enableFields(boolean value) {
		news.setEnabled(value);
		alerts.setEnabled(value);
	}

	/**
	 * Handles taps by view id: the header buttons open the find-friends and cart screens, and the
	 * tab labels switch tabs.
	 */
	@SuppressLint("NewApi") @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.followbtn:
			Intent f = new Intent(getActivity(), FindFriends.class);
			startActivity(f);
			break;

		case R.id.cartbtn:
			Intent c = new Intent(getActivity(), CartActivity.class);
			startActivity(c);
			break;

		case R.id.news:
			initNewsTab();
			break;

		case R.id.alerts:
			initAlertTab();
			break;

		default:
			break;
		}
	}

	/**
	 * Proceeds only when no fetch is pending; otherwise it just stops the swipe indicator. For
	 * news, the current rows and thumbnails are copied and shown by a new adapter. Then the shared
	 * lists and paging counters are cleared and page 0 is fetched with pulldown set, so
	 * onPostExecute binds the refilled shared lists again. Alerts go through the same steps
	 * without thumbnails.
	 */
	@Override public void onRefresh() {
		if (loadmore) {
			if (tabPosition == 1) {
				// The copy is needed because the shared lists are cleared next; an adapter still
				// bound to them would show an empty list while the fetch runs.
				tempAry.clear();
				tempStoryItem.clear();
				tempAry.addAll(NewsItems);
				tempStoryItem.addAll(Items);
				newsAdapter = new NewsAdapter(getActivity(), tempAry, tempStoryItem);
				listView.setAdapter(newsAdapter);
				Items.clear();
				NewsItems.clear();
				newsPage = 0;
				newsPreviousTotal = 0;
				pulldown = true;
				news.setOnClickListener(null);
				enableFields(false);
				inprogress = true;
				new getNewsData().execute(0);
			} else {
				tempAry.clear();
				tempAry.addAll(AlertItems);
				alertsAdapter = new AlertsAdapter(getActivity(), tempAry);
				listView.setAdapter(alertsAdapter);
				AlertItems.clear();
				alertsPage = 0;
				alertsPreviousTotal = 0;
				pulldown = true;
				alerts.setOnClickListener(null);
				enableFields(false);
				inprogress = true;
				new getAlertData().execute(0);
			}
		} else {
			swipeLayout.setRefreshing(false);
		}
	}

	/**
	 * Builds the header text. The user name is a blue clickable span without underline, the phrase
	 * is black, the item name plus one space is a second clickable span, and the collection HTML
	 * follows without extra styling. Example: "ann", " added ", "cap" gives spans 0-3, 3-10 and
	 * 10-14 over "ann added cap ". With an empty item name, the second span covers only the
	 * trailing space.
	 */
	private void customTextView(TextView view, String type,
			final String username, final String itemName, final String collectionName,
			final ArrayList<HashMap<String, String>> homePageItems,
			final int position) {
		SpannableStringBuilder spanTxt = new SpannableStringBuilder("");
		spanTxt.append(username);

		ClickableSpan clickable = new ClickableSpan() {
			@Override public void onClick(View widget) {
				view.invalidate();
				Log.v("onClick", "username");
				if (!type.equals("adminmessage") && !type.equals("itemapproved")) {
					Intent i = new Intent(getActivity(), OthersProfileActivity.class);
					i.putExtra("userId", homePageItems.get(position).get("user_id"));
					startActivity(i);
				}
			}
			@Override public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false); // set to false to remove underline
				ds.setColor(Color.parseColor("#00baf2"));
			}
		};

		spanTxt.setSpan(clickable, spanTxt.length() - username.length(),
				spanTxt.length(), 0);

		spanTxt.append(type);
		spanTxt.setSpan(new ForegroundColorSpan(Color.BLACK), spanTxt.length()
				- type.length(), spanTxt.length(), 0);

		spanTxt.append(itemName + " ");
		ClickableSpan clickableSpn = new ClickableSpan() {
			@Override public void onClick(View widget) {
				view.invalidate();

				// An item tap runs the approval check only when an item id exists and no check is
				// running.
				if (homePageItems.get(position).get("item_id") != null
						&& homePageItems.get(position).get("item_id") != ""
						&& flag == 0) {
					new checkApproveItem(widget).execute(homePageItems
							.get(position).get("item_id"));
					flag = 1;
				}
			}
			@Override public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false); // set to false to remove underline
				ds.setColor(Color.parseColor("#00baf2"));
			}
		};
		spanTxt.setSpan(clickableSpn, spanTxt.length() - itemName.length() - 1,
				spanTxt.length(), 0);

		spanTxt.append(Html.fromHtml(collectionName));
		
		// The movement method lets ClickableSpans receive clicks. The touch listener set next also
		// fires the span under the finger directly.
		view.setMovementMethod(LinkMovementMethod.getInstance());
		view.setText(spanTxt, TextView.BufferType.SPANNABLE);
		view.setOnTouchListener(new MyLinkMovementMethod());
	}

	// Touch listener that fires the clickable span under the touch point of the text view
	@SuppressLint("ClickableViewAccessibility") public class MyLinkMovementMethod implements OnTouchListener {
		/**
		 * Converts a touch into a character offset: subtract the total left and top padding, add
		 * the scroll offset, find the line at that y, then the offset at that x on that line.
		 * Example: a touch at x=50 with 10 pixels of left padding and no scroll tests x=40.
		 */
		@Override public boolean onTouch(View v, MotionEvent event) {
			TextView widget = (TextView) v;

			CharSequence text = widget.getText();
			if (text instanceof Spanned) {
				Spanned buffer = (Spanned) text;
				boolean eventTaken = false;

				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
					int x = (int) event.getX();
					int y = (int) event.getY();

					x -= widget.getTotalPaddingLeft();
					y -= widget.getTotalPaddingTop();

					x += widget.getScrollX();
					y += widget.getScrollY();

					Layout layout = widget.getLayout();
					int line = layout.getLineForVertical(y);
					int off = layout.getOffsetForHorizontal(line, x);

					ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
					if (link.length != 0) {
						// A press on a span is consumed, so the matching release also reaches this
						// listener. Only the release fires the first span found at that offset.
						if (action == MotionEvent.ACTION_UP) {
							link[0].onClick(widget);
						}
						eventTaken = true;
						return eventTaken;
					}
				}
			}
			// Touches outside any span, and moves, go on to the view's normal handling.
			return false;
		}
	}

	// Dialog Box open for showing single image
	private void imageDialog(String image) {
		// Reuses the image dialog layout with its pager hidden, to show one image loaded from the
		// given URL. Both the cancel area and its text close the dialog.
		final Dialog dialog = new Dialog(getActivity(), R.style.ImageDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.image_dialog);

		ViewPager viewPager = (ViewPager) dialog.findViewById(R.id.view_pager);
		LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.cancel);
		TextView canceltxt = (TextView) dialog.findViewById(R.id.canceltxt);
		ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);

		viewPager.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
		this.imageLoader.displayImage(image, imageView);

		canceltxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
