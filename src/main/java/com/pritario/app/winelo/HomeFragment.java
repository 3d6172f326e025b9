/*
 * Shows three tabbed item grids, a feed (tabPosition 1), trending (2) and on-sale (3), each backed
 * by a static list that outlives the view, so a recreated fragment shows loaded items without
 * fetching them again. Three AsyncTask subclasses post a user id, an offset and a limit of 20 to a
 * server, then append the parsed items on the UI thread and notify the bound adapter. Tab clicks
 * save the grid's scroll state and then load or rebind the chosen list. onScroll requests the next
 * page, onRefresh reloads page 0, and the trending filter buttons rebuild the category and price
 * strings and restart trending paging.
 */
package com.pritario.app.winelo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritario.app.adapter.BadgeView;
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

/**
 * The fragment is its own listener for button clicks, grid item clicks, grid scrolling and the
 * swipe refresh, so every user action comes through the overridden methods below.
 */
@SuppressLint("NewApi")
public class HomeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Recreated by each showCartCount call and attached to the cart button. The load tasks copy
	 * cartCount into it when they finish.
	 */
	public static BadgeView cartBadge;
	/**
	 * Set to the host activity in onActivityCreated before any task can start. The tasks cast it
	 * to Activity to run list updates on the UI thread.
	 */
	public static Context context;
	private ImageLoader homeImageLoader;
	/**
	 * The three item lists are static, so they survive view and fragment recreation. The adapters
	 * hold them by reference, which means a task's addAll shows up in the grid after
	 * notifyDataSetChanged.
	 */
	public static ArrayList<HashMap<String, String>> MyfeedItems = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> TrendingItems = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> MagicItems = new ArrayList<HashMap<String, String>>();
	/**
	 * Grid scroll positions saved per tab, either when another tab is chosen or in onStop. They
	 * are restored only when that tab's list is already non-empty.
	 */
	static Parcelable myfeedState, trendingState, onsaleState;
	/**
	 * tabPosition is 1 for the feed, 2 for trending and 3 for on-sale, and it starts on trending.
	 * Each page counter is the next page to request, and a task turns it into an offset of page
	 * times 20.
	 */
	static int tabPosition = 2, myfeedPage = 0, trendingPage = 0, onsalePage = 0;
	/**
	 * Comma-joined names of the selected category buttons, always in the order women, men, home.
	 * The onClick handlers write "" when none is selected. The trending task sends this string as
	 * is.
	 */
	static String category = "women,men,home";
	/**
	 * Empty means no price filter. Otherwise it is "1", "2" or "3", taken from the highest
	 * selected price button.
	 */
	static String price = "";
	/**
	 * Mirror the selection of the three price buttons so initfilterTab can restore them after
	 * recreation when price is non-empty.
	 */
	static boolean one = true, ten = true, hundred = true;
	public static String currency = "$";
	/**
	 * Kept as a string because it can hold "99+". showCartCount caps it, and onResume clamps
	 * negative values to "0".
	 */
	public static String cartCount = "0";
	/**
	 * Cleared when a task starts and set again in its onPostExecute, or when a tab with loaded
	 * items is shown. onScroll pages only while it is true, and onRefresh does nothing else while
	 * it is false.
	 */
	public static boolean loadmore = false;
	/**
	 * Static so the tasks can notify whichever adapter was bound last. homeAdapter serves both the
	 * trending and the on-sale grid.
	 */
	public static HomeAdapter homeAdapter = null;
	public static HomeMyfeedAdapter myfeedAdapter = null;
	Drawable blueBg;
	ImageButton women, men, ones, tens, hundreds, home, followBtn, cartBtn;
	TextView nullText;
	ProgressWheel bottom, progressWheel;
	SwipeRefreshLayout swipeLayout;
	/**
	 * Holds a copy of the current tab's items during a pull-down refresh. The grid shows this copy
	 * while the live list is empty and reloading.
	 */
	ArrayList<HashMap<String, String>> tempAry = new ArrayList<HashMap<String, String>>();
	GridView gridView;
	TextView trending, onsale, myfeed;
	Drawable greyborder;
	/**
	 * A per-tab loading flag stays true while onScroll waits for the item total to grow. pulldown
	 * is true during a refresh, so that the finishing task rebinds the grid to the live list.
	 */
	boolean loading = true, pulldown = false, feedLoading = true, trendLoading = true, saleLoading = true;
	/**
	 * A threshold of 0 means the next page is requested only once the last item is visible.
	 * myLastVisiblePos is the first visible position from the previous scroll callback.
	 */
	int visibleThreshold = 0, myfeedWidth, myfeedPreviousTotal = 0, trendingPreviousTotal = 0, onsalePreviousTotal = 0, myLastVisiblePos;
	int imageSize;
	LinearLayout trendingFilter;
	RelativeLayout main;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.home_grid_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		homeImageLoader = ImageLoader.getInstance();

		// Must be set before any task runs, since every task posts its list update through this
		// activity.
		context = getActivity();

		swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeLayout);

		gridView = (GridView) getView().findViewById(R.id.gridView);
		// Seeds the comparison in onScroll that hides the bottom spinner when the user scrolls
		// back up.
		myLastVisiblePos = gridView.getFirstVisiblePosition();

		myfeed = (TextView) getView().findViewById(R.id.myfeed);
		trending = (TextView) getView().findViewById(R.id.trending);
		onsale = (TextView) getView().findViewById(R.id.onsale);

		bottom = (ProgressWheel) getView().findViewById(R.id.progress);
		progressWheel = (ProgressWheel) getView().findViewById(R.id.progressWheel);

		nullText = (TextView) getView().findViewById(R.id.nulltext);

		women = (ImageButton) getView().findViewById(R.id.women);
		men = (ImageButton) getView().findViewById(R.id.men);
		home = (ImageButton) getView().findViewById(R.id.home);
		ones = (ImageButton) getView().findViewById(R.id.ones);
		tens = (ImageButton) getView().findViewById(R.id.tens);
		hundreds = (ImageButton) getView().findViewById(R.id.hundreds);
		trendingFilter = (LinearLayout) getView().findViewById(R.id.trendingFilter);
		main = (RelativeLayout) getView().findViewById(R.id.main);
		followBtn = (ImageButton) getView().findViewById(R.id.followbtn);
		cartBtn = (ImageButton) getView().findViewById(R.id.cartbtn);
		// Initial visibility: the filter row is hidden until initTrendingTab shows it, and both
		// spinners stay hidden until a task starts.
		swipeLayout.setColorScheme(R.color.swipeColor);
		Log.v("tabPosition", "" + tabPosition);
		cartBtn.setVisibility(View.VISIBLE);
		followBtn.setVisibility(View.VISIBLE);
		trendingFilter.setVisibility(View.GONE);
		bottom.setVisibility(View.GONE);
		progressWheel.setVisibility(View.INVISIBLE);
		cartBtn.setOnClickListener(this);
		followBtn.setOnClickListener(this);
		women.setOnClickListener(this);
		men.setOnClickListener(this);
		home.setOnClickListener(this);
		ones.setOnClickListener(this);
		tens.setOnClickListener(this);
		hundreds.setOnClickListener(this);
		myfeed.setOnClickListener(this);
		trending.setOnClickListener(this);
		onsale.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		gridView.setSmoothScrollbarEnabled(true);
		gridView.setOnScrollListener(this);
		swipeLayout.setOnRefreshListener(this);
		greyborder = getResources().getDrawable(R.drawable.rounded_edittext);
		blueBg = getResources().getDrawable(R.drawable.blue_bg);

		// Needs cartBtn to be bound already, because the badge is attached to that button.
		showCartCount();
		// Requires the host activity to be a FragmentMainActivity, or the cast throws.
		FragmentMainActivity mainActivity = (FragmentMainActivity) getActivity();
		mainActivity.initTabFragment(getActivity(), "home");

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// Two columns of 49% each leave a little gap. For example, a 1080 px wide display gives
		// 529 px square images.
		imageSize = width * 49 / 100;
		myfeedWidth = width * 49 / 100;
		// tabPosition is static, so the tab left last time is restored. Because it already equals
		// the target, the init method saves no scroll state here and so does not overwrite the
		// stored one.
		if (tabPosition == 1) {
			initFeedTab();
		} else if (tabPosition == 2) {
			initTrendingTab();
		} else if (tabPosition == 3) {
			initOnsaleTab();
		}
		// Runs after the tab setup so the filter buttons reflect the static category and price
		// values, including those from an earlier instance.
		initfilterTab();
	}

	/**
	 * Normalises cartCount and then builds a new badge on the cart button. Values over 99 become
	 * "99+", for example "150" becomes "99+". Any other non-numeric text becomes "0", and "7"
	 * stays "7".
	 */
	private void showCartCount() {
		try {
			// "99+" is checked first because parsing it would throw and reset the count to "0".
			if (cartCount.equals("99+")) {
				cartCount = "99+";
			} else {
				try {
					if (Integer.parseInt(cartCount) > 99) {
						cartCount = "99+";
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					cartCount = "0";
				}
			}
			cartBadge = new BadgeView(getActivity(), cartBtn);
			cartBadge.setText(cartCount);
			cartBadge.setBackgroundDrawable(getResources().getDrawable(R.drawable.cartbadge));
			cartBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			cartBadge.setBadgeMargin(5);
			cartBadge.setTextSize(12f);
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

	private void loadMyfeedData() {
		try {
			// An empty list means nothing has loaded yet. Page 0 is fetched only when the network
			// is up, and the adapter is bound to the still-empty list that the task fills; with no
			// network the tabs a tab click disabled are enabled again and the offline toast shows.
			// Otherwise the loaded list is shown, its saved scroll position is restored and paging
			// is allowed again.
			if (MyfeedItems.size() == 0) {
				try {
					if (WineloApplication.isNetworkAvailable(getActivity())) {
						new myfeedLoadImages().execute(0);
					} else {
						myfeed.setEnabled(true);
						trending.setEnabled(true);
						onsale.setEnabled(true);
						WineloApplication.showToast(getActivity());
					}
				} catch (Exception e) {
					Log.d("doInBackground", e.toString());
				}
				myfeedAdapter = new HomeMyfeedAdapter(getActivity(), MyfeedItems);
				gridView.setAdapter(myfeedAdapter);
				gridView.setNumColumns(2);
			} else {
				loadmore = true;
				myfeedAdapter = new HomeMyfeedAdapter(getActivity(), MyfeedItems);
				gridView.setAdapter(myfeedAdapter);
				gridView.setNumColumns(2);
				if (myfeedState != null) {
					gridView.onRestoreInstanceState(myfeedState);
				}
				nullText.setVisibility(View.INVISIBLE);
				myfeed.setEnabled(true);
				trending.setEnabled(true);
				onsale.setEnabled(true);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as loadMyfeedData, but for TrendingItems with a HomeAdapter and the trending
	 * scroll state.
	 */
	private void loadTrendingData() {
		try {
			if (TrendingItems.size() == 0) {
				try {
					if (WineloApplication.isNetworkAvailable(getActivity())) {
						new trendingLoadImages().execute(0);
					} else {
						myfeed.setEnabled(true);
						trending.setEnabled(true);
						onsale.setEnabled(true);
						WineloApplication.showToast(getActivity());
					}
				} catch (Exception e) {
					Log.d("doInBackground", e.toString());
				}
				// execute has already run the task's onPreExecute on this thread by this point.
				// The adapter is bound to the empty list, and the task later appends to that list
				// by reference.
				homeAdapter = new HomeAdapter(getActivity(), TrendingItems);
				gridView.setAdapter(homeAdapter);
				gridView.setNumColumns(2);
			} else {
				// This path starts no task, so paging is allowed again at once.
				loadmore = true;
				homeAdapter = new HomeAdapter(getActivity(), TrendingItems);
				gridView.setAdapter(homeAdapter);
				gridView.setNumColumns(2);
				if (trendingState != null) {
					gridView.onRestoreInstanceState(trendingState);
				}
				nullText.setVisibility(View.INVISIBLE);
				myfeed.setEnabled(true);
				trending.setEnabled(true);
				onsale.setEnabled(true);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as loadMyfeedData, but for MagicItems with a HomeAdapter and the on-sale scroll
	 * state.
	 */
	private void loadOnsaleData() {
		try {
			if (MagicItems.size() == 0) {
				try {
					if (WineloApplication.isNetworkAvailable(getActivity())) {
						new onsaleLoadImages().execute(0);
					} else {
						myfeed.setEnabled(true);
						trending.setEnabled(true);
						onsale.setEnabled(true);
						WineloApplication.showToast(getActivity());
					}
				} catch (Exception e) {
					Log.d("doInBackground", e.toString());
				}
				homeAdapter = new HomeAdapter(getActivity(), MagicItems);
				gridView.setAdapter(homeAdapter);
				gridView.setNumColumns(2);
			} else {
				loadmore = true;
				homeAdapter = new HomeAdapter(getActivity(), MagicItems);
				gridView.setAdapter(homeAdapter);
				gridView.setNumColumns(2);
				if (onsaleState != null) {
					gridView.onRestoreInstanceState(onsaleState);
				}
				nullText.setVisibility(View.INVISIBLE);
				myfeed.setEnabled(true);
				trending.setEnabled(true);
				onsale.setEnabled(true);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebinds the grid to the live static list of the current tab, replacing the adapter over the
	 * tempAry copy used during a refresh. It also ends the refresh mode by clearing pulldown.
	 */
	private void setTabItems() {
		if (tabPosition == 1) {
			pulldown = false;
			myfeedAdapter = new HomeMyfeedAdapter(getActivity(), MyfeedItems);
			gridView.setAdapter(myfeedAdapter);
			gridView.setNumColumns(2);
		} else if (tabPosition == 2) {
			pulldown = false;
			homeAdapter = new HomeAdapter(getActivity(), TrendingItems);
			gridView.setAdapter(homeAdapter);
			gridView.setNumColumns(2);
		} else {
			pulldown = false;
			homeAdapter = new HomeAdapter(getActivity(), MagicItems);
			gridView.setAdapter(homeAdapter);
			gridView.setNumColumns(2);
		}
	}

	/**
	 * Called from the trending task's onPostExecute, so the filter buttons respond again once a
	 * trending load has finished.
	 */
	private void enableTrendingButtons() {
		women.setOnClickListener(this);
		men.setOnClickListener(this);
		home.setOnClickListener(this);
		ones.setOnClickListener(this);
		tens.setOnClickListener(this);
		hundreds.setOnClickListener(this);
	}

	/**
	 * Called from the trending task's onPreExecute. Clicks on the filter buttons are ignored while
	 * a trending request runs, so filter changes cannot stack overlapping loads.
	 */
	private void disableTrendingButtons() {
		women.setOnClickListener(null);
		men.setOnClickListener(null);
		home.setOnClickListener(null);
		ones.setOnClickListener(null);
		tens.setOnClickListener(null);
		hundreds.setOnClickListener(null);
	}

	/**
	 * Restores the selected look of the filter buttons from the static category, price and flag
	 * values. An empty category or an empty price marks all three of its buttons as selected. A
	 * category string outside the listed combinations leaves all three category buttons
	 * unselected.
	 */
	private void initfilterTab() {
		Log.v("priceValue", "=" + price);
		if (category.equals("")) {
			women.setSelected(true);
			men.setSelected(true);
			home.setSelected(true);
		} else {
			switch (category) {
				case "women":
					women.setSelected(true);
					break;
				case "men":
					men.setSelected(true);
					break;
				case "home":
					home.setSelected(true);
					break;
				case "women,men":
					women.setSelected(true);
					men.setSelected(true);
					break;
				case "women,home":
					women.setSelected(true);
					home.setSelected(true);
					break;
				case "men,home":
					men.setSelected(true);
					home.setSelected(true);
					break;
				case "women,men,home":
					women.setSelected(true);
					men.setSelected(true);
					home.setSelected(true);
					break;

				default:
					break;
			}
		}
		if (price.equals("")) {
			ones.setSelected(true);
			tens.setSelected(true);
			hundreds.setSelected(true);
		} else {
			if (hundred == true) {
				hundreds.setSelected(true);
			}
			if (ten == true) {
				tens.setSelected(true);
			}
			if (one == true) {
				ones.setSelected(true);
			}
		}
	}

	/**
	 * Saves the scroll state of the tab being left before tabPosition changes, because the grid
	 * still holds that tab's adapter at this point.
	 */
	@SuppressLint("NewApi")
	private void initFeedTab() {
		if (tabPosition == 2) {
			trendingState = gridView.onSaveInstanceState();
		} else if (tabPosition == 3) {
			onsaleState = gridView.onSaveInstanceState();
		}
		// Must be set before loading, because the tasks' onPostExecute and onScroll read
		// tabPosition to decide which list and which empty-text check apply.
		tabPosition = 1;
		myfeed.setSelected(true);
		trending.setSelected(false);
		onsale.setSelected(false);
		myfeed.setTextColor(Color.WHITE);
		trending.setTextColor(getResources().getColor(R.color.blue));
		onsale.setTextColor(getResources().getColor(R.color.blue));
		trendingFilter.setVisibility(View.GONE);
		// Removing the listener of the active tab makes a second click on it do nothing.
		myfeed.setOnClickListener(null);
		trending.setOnClickListener(this);
		onsale.setOnClickListener(this);

		loadMyfeedData();
	}

	/**
	 * Same steps as initFeedTab for the trending tab. This is the only tab that shows the filter
	 * row.
	 */
	@SuppressLint("NewApi")
	private void initTrendingTab() {
		if (tabPosition == 1) {
			myfeedState = gridView.onSaveInstanceState();
		} else if (tabPosition == 3) {
			onsaleState = gridView.onSaveInstanceState();
		}
		tabPosition = 2;
		myfeed.setSelected(false);
		trending.setSelected(true);
		onsale.setSelected(false);
		myfeed.setTextColor(getResources().getColor(R.color.blue));
		onsale.setTextColor(getResources().getColor(R.color.blue));
		trending.setTextColor(Color.WHITE);
		trendingFilter.setVisibility(View.VISIBLE);
		trending.setOnClickListener(null);
		myfeed.setOnClickListener(this);
		onsale.setOnClickListener(this);
		loadTrendingData();
	}

	/**
	 * Same steps as initFeedTab for the on-sale tab, with the filter row hidden.
	 */
	@SuppressLint("NewApi")
	private void initOnsaleTab() {
		if (tabPosition == 1) {
			myfeedState = gridView.onSaveInstanceState();
		} else if (tabPosition == 2) {
			trendingState = gridView.onSaveInstanceState();
		}
		tabPosition = 3;
		myfeed.setSelected(false);
		trending.setSelected(false);
		onsale.setSelected(true);
		myfeed.setTextColor(getResources().getColor(R.color.blue));
		trending.setTextColor(getResources().getColor(R.color.blue));
		onsale.setTextColor(Color.WHITE);
		trendingFilter.setVisibility(View.GONE);
		trending.setOnClickListener(this);
		myfeed.setOnClickListener(this);
		onsale.setOnClickListener(null);
		loadOnsaleData();
	}

	/**
	 * Saves the current tab's scroll state so it can be restored when the view is rebuilt and the
	 * list is still loaded.
	 */
	@Override
	public void onStop() {
		super.onStop();
		Log.v("stop", "stop");
		if (tabPosition == 1) {
			myfeedState = gridView.onSaveInstanceState();
		} else if (tabPosition == 2) {
			trendingState = gridView.onSaveInstanceState();
		} else if (tabPosition == 3) {
			onsaleState = gridView.onSaveInstanceState();
		}
	}

	/**
	 * Handles the three category buttons, the three price buttons, the three tabs and the follow
	 * and cart buttons. Each filter change clears TrendingItems and reloads trending page 0.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.home:
				// Each filter change restarts trending paging. The previous total must go back to
				// 0 so onScroll sees the new list's first page as growth.
				trendingPage = 0;
				trendingPreviousTotal = 0;
				// The category string is rebuilt from the other two buttons' selection. For
				// example, with women and home selected and men not, clicking home gives "women".
				if (home.isSelected()) {
					home.setSelected(false);
					if (women.isSelected()) {
						if (men.isSelected()) {
							category = "women,men";
						} else {
							category = "women";
						}
					} else {
						if (men.isSelected()) {
							category = "men";
						} else {
							category = "";
						}
					}
				} else {
					home.setSelected(true);
					if (women.isSelected()) {
						if (men.isSelected()) {
							category = "women,men,home";
						} else {
							category = "women,home";
						}
					} else {
						if (men.isSelected()) {
							category = "men,home";
						} else {
							category = "home";
						}
					}
				}
				// When offline, the adapter is notified so the cleared list shows as empty. This
				// assumes homeAdapter is bound, which holds while the filter row is visible on the
				// trending tab.
				TrendingItems.clear();
				if (WineloApplication.isNetworkAvailable(getActivity())) {
					new trendingLoadImages().execute(0);
				} else {
					homeAdapter.notifyDataSetChanged();
					WineloApplication.showToast(getActivity());
				}
				break;
			case R.id.followbtn:
				Intent friendsIntent = new Intent(getActivity(), FindFriends.class);
				startActivity(friendsIntent);
				break;
			case R.id.cartbtn:
				Intent cartIntent = new Intent(getActivity(), CartActivity.class);
				startActivity(cartIntent);
				break;
			// Same toggle as the home button, rebuilding the category from the women and home
			// selections.
			case R.id.men:
				trendingPage = 0;
				trendingPreviousTotal = 0;
				if (men.isSelected()) {
					men.setSelected(false);
					if (women.isSelected()) {
						if (home.isSelected()) {
							category = "women,home";
						} else {
							category = "women";
						}
					} else {
						if (home.isSelected()) {
							category = "home";
						} else {
							category = "";
						}
					}
				} else {
					men.setSelected(true);
					if (women.isSelected()) {
						if (home.isSelected()) {
							category = "women,men,home";
						} else {
							category = "women,men";
						}
					} else {
						if (home.isSelected()) {
							category = "men,home";
						} else {
							category = "men";
						}
					}
				}
				TrendingItems.clear();
				if (WineloApplication.isNetworkAvailable(getActivity())) {
					new trendingLoadImages().execute(0);
				} else {
					homeAdapter.notifyDataSetChanged();
					WineloApplication.showToast(getActivity());
				}
				break;
			// Same toggle, rebuilding the category from the men and home selections.
			case R.id.women:
				trendingPage = 0;
				trendingPreviousTotal = 0;
				if (women.isSelected()) {
					women.setSelected(false);
					if (men.isSelected()) {
						if (home.isSelected()) {
							category = "men,home";
						} else {
							category = "men";
						}
					} else {
						if (home.isSelected()) {
							category = "home";
						} else {
							category = "";
						}
					}
				} else {
					women.setSelected(true);
					if (men.isSelected()) {
						if (home.isSelected()) {
							category = "women,men,home";
						} else {
							category = "women,men";
						}
					} else {
						if (home.isSelected()) {
							category = "women,home";
						} else {
							category = "women";
						}
					}
				}
				TrendingItems.clear();
				if (WineloApplication.isNetworkAvailable(getActivity())) {
					new trendingLoadImages().execute(0);
				} else {
					homeAdapter.notifyDataSetChanged();
					WineloApplication.showToast(getActivity());
				}
				break;
			case R.id.myfeed:
				// The other tabs stay disabled until the load finishes, the loaded items are shown
				// or the load finds no network. This keeps a second tab switch from starting while
				// one is loading.
				myfeed.setOnClickListener(null);
				trending.setOnClickListener(this);
				onsale.setOnClickListener(this);
				trending.setEnabled(false);
				onsale.setEnabled(false);
				nullText.setVisibility(View.INVISIBLE);
				initFeedTab();
				break;
			// Same pattern as the feed case: other tabs are disabled until the trending load ends.
			case R.id.trending:
				myfeed.setOnClickListener(this);
				trending.setOnClickListener(null);
				onsale.setOnClickListener(this);
				myfeed.setEnabled(false);
				onsale.setEnabled(false);
				nullText.setVisibility(View.INVISIBLE);
				initTrendingTab();
				break;
			// Same pattern as the feed case for the on-sale tab.
			case R.id.onsale:
				myfeed.setOnClickListener(this);
				trending.setOnClickListener(this);
				onsale.setOnClickListener(null);
				trending.setEnabled(false);
				myfeed.setEnabled(false);
				nullText.setVisibility(View.INVISIBLE);
				initOnsaleTab();
				break;
			// Toggling a price button updates its flag too, so initfilterTab can restore the
			// selection later. For example, with only ones and tens selected the price becomes
			// "2", and with none selected it becomes "".
			case R.id.ones:
				trendingPage = 0;
				trendingPreviousTotal = 0;
				if (ones.isSelected()) {
					ones.setSelected(false);
					one = false;
				} else {
					ones.setSelected(true);
					one = true;
				}
				// the highest selected price range decides the filter value
				if (hundreds.isSelected()) {
					price = "3";
				} else if (tens.isSelected()) {
					price = "2";
				} else if (ones.isSelected()) {
					price = "1";
				} else {
					price = "";
				}
				TrendingItems.clear();
				if (WineloApplication.isNetworkAvailable(getActivity())) {
					new trendingLoadImages().execute(0);
				} else {
					homeAdapter.notifyDataSetChanged();
					WineloApplication.showToast(getActivity());
				}
				break;
			// Same toggle for the middle price range.
			case R.id.tens:
				trendingPage = 0;
				trendingPreviousTotal = 0;
				if (tens.isSelected()) {
					tens.setSelected(false);
					ten = false;
				} else {
					tens.setSelected(true);
					ten = true;
				}
				if (hundreds.isSelected()) {
					price = "3";
				} else if (tens.isSelected()) {
					price = "2";
				} else if (ones.isSelected()) {
					price = "1";
				} else {
					price = "";
				}
				TrendingItems.clear();
				if (WineloApplication.isNetworkAvailable(getActivity())) {
					new trendingLoadImages().execute(0);
				} else {
					homeAdapter.notifyDataSetChanged();
					WineloApplication.showToast(getActivity());
				}
				break;
			// Same toggle for the top price range.
			case R.id.hundreds:
				trendingPage = 0;
				trendingPreviousTotal = 0;
				if (hundreds.isSelected()) {
					hundreds.setSelected(false);
					hundred = false;
				} else {
					hundreds.setSelected(true);
					hundred = true;
				}
				if (hundreds.isSelected()) {
					price = "3";
				} else if (tens.isSelected()) {
					price = "2";
				} else if (ones.isSelected()) {
					price = "1";
				} else {
					price = "";
				}
				TrendingItems.clear();
				if (WineloApplication.isNetworkAvailable(getActivity())) {
					new trendingLoadImages().execute(0);
				} else {
					homeAdapter.notifyDataSetChanged();
					WineloApplication.showToast(getActivity());
				}
				break;
		}
	}

	/**
	 * The clicked position indexes the static list of the current tab, which matches the grid
	 * because the adapter holds that same list. The item map, the tab name and the position are
	 * passed to the detail screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(getActivity(), DetailActivity.class);
		switch (tabPosition) {
			case 1:
				i.putExtra("data", MyfeedItems.get(position));
				i.putExtra("home", "myfeed");
				i.putExtra("position", position);
				startActivity(i);
				break;
			case 2:
				i.putExtra("data", TrendingItems.get(position));
				i.putExtra("home", "trending");
				i.putExtra("position", position);
				startActivity(i);
				break;
			case 3:
				i.putExtra("data", MagicItems.get(position));
				i.putExtra("home", "onsale");
				i.putExtra("position", position);
				startActivity(i);
				break;

		}
	}

	/**
	 * Runs on every scroll. It first hides the bottom spinner when the first visible position
	 * moves up. Paging for each tab works in two phases: while its loading flag is true it waits
	 * for the total to grow, and once it is false it requests the next page when the end is
	 * reached.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		Log.v("loadmore", "=" + loadmore);
		int currentFirstVisPos = view.getFirstVisiblePosition();
		if (currentFirstVisPos < myLastVisiblePos) {
			bottom.setVisibility(View.GONE);
		}
		myLastVisiblePos = currentFirstVisPos;
		if (loadmore) {
			Log.v("tabPosition", "=" + tabPosition);
			if (tabPosition == 1) {
				if (feedLoading) {
					// The first scroll after a page arrives sees a larger total, and that is when
					// the page moves on to the number of 20-item pages the list holds, e.g. 2 when
					// the total goes from 20 to 40 (or 26), also in a view recreated on the static
					// list with a previous total of 0.
					if (totalItemCount > myfeedPreviousTotal) {
						feedLoading = false;
						myfeedPreviousTotal = totalItemCount;
						myfeedPage = (totalItemCount + 19) / 20;
					}
				}
				// The end counts as reached when the last item is visible. For example, with 40
				// items, 6 visible and the first at 34, 40 - 6 = 34 <= 34, so page 2 (offset 40)
				// is requested.
				if (!feedLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
					Log.v("myfeedPage", "=" + myfeedPage);
					// Page 0 is never requested from here, because the tab load and the refresh
					// fetch it.
					if ((tabPosition == 1) && (myfeedPage != 0)) {
						new myfeedLoadImages().execute(myfeedPage);
					}
					// The flag is set even when no request was made, so onScroll waits for the
					// total to grow again.
					feedLoading = true;
				}
			} else if (tabPosition == 2) {
				Log.v("trendLoading", "=" + trendLoading);
				if (trendLoading) {
					if (totalItemCount > trendingPreviousTotal) {
						trendLoading = false;
						trendingPreviousTotal = totalItemCount;
						trendingPage = (totalItemCount + 19) / 20;
					}
				}
				if (!trendLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
					if ((tabPosition == 2) && (trendingPage != 0)) {
						new trendingLoadImages().execute(trendingPage);
					}
					trendLoading = true;
				}
			} else if (tabPosition == 3) {
				Log.v("saleLoading", "=" + saleLoading);
				if (saleLoading) {
					if (totalItemCount > onsalePreviousTotal) {
						saleLoading = false;
						onsalePreviousTotal = totalItemCount;
						onsalePage = (totalItemCount + 19) / 20;
					}
				}
				if (!saleLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
					if ((tabPosition == 3) && (onsalePage != 0)) {
						new onsaleLoadImages().execute(onsalePage);
					}
					saleLoading = true;
				}
			}
		}

	}

	/**
	 * Required by the interface. Paging is handled entirely in onScroll.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	// loads one page of on-sale items
	class onsaleLoadImages extends AsyncTask<Integer, Void, Void> {

		/**
		 * The page argument becomes the offset. For example, page 2 gives offset 40 with limit 20.
		 */
		@Override
		protected Void doInBackground(final Integer... params) {
			String url = "https://api.shop.example/dev/api/home/magic";
			PostData postdata = new PostData();
			int offset = params[0] * 20;
			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("userid", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("offset", Integer.toString(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));
			Log.v("namevaluepairs", "" + nameValuePairs);
			final String json = postdata.getJSONFromUrl(url, nameValuePairs);
			// Cleared again after the response arrives, so paging stays blocked until
			// onPostExecute.
			loadmore = false;
			final ItemsParsing parse = new ItemsParsing("home", getActivity());
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MagicItems.addAll(parse.parsing(json));
				}
			});
			return null;
		}

		/**
		 * Picks one of three loading looks. A refresh keeps the grid visible under the swipe
		 * spinner. A non-empty list shows the bottom spinner for the next page. An empty list
		 * hides the grid and shows the centre wheel.
		 */
		@Override
		protected void onPreExecute() {
			loadmore = false;
			nullText.setVisibility(View.INVISIBLE);
			if (pulldown) {
				gridView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.GONE);
				progressWheel.setVisibility(View.INVISIBLE);
			} else {
				if (MagicItems.size() > 0) {
					gridView.setVisibility(View.VISIBLE);
					bottom.setVisibility(View.VISIBLE);
					bottom.spin();
					progressWheel.setVisibility(View.INVISIBLE);
				} else {
					gridView.setVisibility(View.INVISIBLE);
					bottom.setVisibility(View.INVISIBLE);
					progressWheel.setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * Does nothing once the fragment is detached, since its views may be gone. Otherwise it
		 * rebinds after a refresh, hides the spinners, notifies the adapter, turns item clicks
		 * back on after onRefresh, and re-enables the tabs and paging.
		 */
		@Override
		protected void onPostExecute(Void result) {
			try {
				if (isAdded()) {
					if (pulldown) {
						setTabItems();
					}
					cartBadge.setText(cartCount);

					gridView.setVisibility(View.VISIBLE);
					bottom.setVisibility(View.GONE);
					progressWheel.setVisibility(View.GONE);
					progressWheel.stopSpinning();
					bottom.stopSpinning();

					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// homeAdapter is whichever HomeAdapter was bound last, which on this
							// tab wraps MagicItems.
							homeAdapter.notifyDataSetChanged();
						}
					});
					swipeLayout.setRefreshing(false);

					gridView.setOnItemClickListener(HomeFragment.this);
					// Checks tabPosition because the user may have left the tab while this load
					// ran, and the empty text belongs only to the visible tab.
					if ((tabPosition == 3) && (MagicItems.size() == 0)) {
						nullText.setVisibility(View.VISIBLE);
					} else {
						nullText.setVisibility(View.INVISIBLE);
					}
					myfeed.setEnabled(true);
					trending.setEnabled(true);
					onsale.setEnabled(true);
					loadmore = true;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// loads one page of trending items for the selected category and price filters
	class trendingLoadImages extends AsyncTask<Integer, Void, Void> {

		/**
		 * Also sends the category and price strings as they are when the request is built, so a
		 * filter click after this point applies only to the next load.
		 */
		@Override
		protected Void doInBackground(final Integer... params) {
			String url = "https://api.shop.example/dev/api/home/trending";
			PostData postdata = new PostData();
			int offset = params[0] * 20;
			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("userid", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("offset", Integer.toString(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));
			nameValuePairs.add(new BasicNameValuePair("category", category));
			nameValuePairs.add(new BasicNameValuePair("price", price));
			Log.v("url", "trending=" + url);
			Log.v("namevaluepairs", "trending=" + nameValuePairs);
			// Cleared before the request here, while the other tasks clear it after the response.
			loadmore = false;
			final String json = postdata.getJSONFromUrl(url, nameValuePairs);
			final ItemsParsing parse = new ItemsParsing("home", getActivity());
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TrendingItems.addAll(parse.parsing(json));
				}
			});
			return null;
		}

		@Override
		protected void onPreExecute() {
			loadmore = false;
			// Keeps filter clicks from starting another trending load while this one runs.
			disableTrendingButtons();
			nullText.setVisibility(View.INVISIBLE);
			if (pulldown) {
				gridView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.GONE);
				progressWheel.setVisibility(View.INVISIBLE);
			} else {
				if (TrendingItems.size() > 0) {
					gridView.setVisibility(View.VISIBLE);
					bottom.setVisibility(View.VISIBLE);
					bottom.spin();
					progressWheel.setVisibility(View.INVISIBLE);
				} else {
					gridView.setVisibility(View.INVISIBLE);
					bottom.setVisibility(View.INVISIBLE);
					progressWheel.setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * Same finishing steps as the on-sale task. It also turns the filter buttons back on and
		 * shows the empty text only when trending is still the active tab.
		 */
		@Override
		protected void onPostExecute(Void result) {
			try {
				if (isAdded()) {
					enableTrendingButtons();
					if (pulldown) {
						setTabItems();
					}
					cartBadge.setText(cartCount);
					gridView.setVisibility(View.VISIBLE);
					bottom.setVisibility(View.GONE);
					progressWheel.setVisibility(View.INVISIBLE);
					bottom.stopSpinning();
					progressWheel.stopSpinning();

					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							homeAdapter.notifyDataSetChanged();
						}
					});
					swipeLayout.setRefreshing(false);

					gridView.setOnItemClickListener(HomeFragment.this);
					if ((tabPosition == 2) && (TrendingItems.size() == 0)) {
						nullText.setVisibility(View.VISIBLE);
					} else {
						nullText.setVisibility(View.INVISIBLE);
					}
					myfeed.setEnabled(true);
					trending.setEnabled(true);
					onsale.setEnabled(true);
					loadmore = true;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// loads one page of the user's feed
	class myfeedLoadImages extends AsyncTask<Integer, Void, Void> {

		/**
		 * Posts only the user id, offset and limit, with the same 20-item paging as the other
		 * tasks.
		 */
		@Override
		protected Void doInBackground(final Integer... params) {
			String url = "https://api.shop.example/dev/api/home/myfeeds";
			PostData postdata = new PostData();
			GetSet.getUserId();
			int offset = params[0] * 20;
			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("userid", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("offset", Integer.toString(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));

			final String json = postdata.getJSONFromUrl(url, nameValuePairs);
			loadmore = false;
			final ItemsParsing parse = new ItemsParsing("home", getActivity());
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MyfeedItems.addAll(parse.parsing(json));
				}
			});
			return null;
		}

		/**
		 * Same three loading looks as the other tasks. Only this task starts the centre wheel
		 * spinning.
		 */
		@Override
		protected void onPreExecute() {
			loadmore = false;
			nullText.setVisibility(View.INVISIBLE);
			if (pulldown) {
				gridView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.GONE);
				progressWheel.setVisibility(View.INVISIBLE);
			} else {
				if (MyfeedItems.size() > 0) {
					gridView.setVisibility(View.VISIBLE);
					bottom.setVisibility(View.VISIBLE);
					bottom.spin();
					progressWheel.setVisibility(View.INVISIBLE);
				} else {
					gridView.setVisibility(View.INVISIBLE);
					bottom.setVisibility(View.GONE);
					progressWheel.setVisibility(View.VISIBLE);
					progressWheel.spin();
				}
			}
		}

		/**
		 * Same finishing steps as the other tasks, but it notifies myfeedAdapter, which wraps
		 * MyfeedItems.
		 */
		@Override
		protected void onPostExecute(Void result) {
			try {
				if (isAdded()) {
					if (pulldown) {
						setTabItems();
					}
					cartBadge.setText(cartCount);
					gridView.setVisibility(View.VISIBLE);
					bottom.setVisibility(View.GONE);
					progressWheel.setVisibility(View.GONE);
					bottom.stopSpinning();
					progressWheel.stopSpinning();
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							myfeedAdapter.notifyDataSetChanged();
						}
					});
					swipeLayout.setRefreshing(false);
					gridView.setOnItemClickListener(HomeFragment.this);
					Log.v("MyfeedItems", "" + MyfeedItems);
					if ((tabPosition == 1) && (MyfeedItems.size() == 0)) {
						nullText.setVisibility(View.VISIBLE);
					} else {
						nullText.setVisibility(View.INVISIBLE);
					}
					myfeed.setEnabled(true);
					trending.setEnabled(true);
					onsale.setEnabled(true);
					loadmore = true;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Grid adapter for the trending and on-sale lists. It keeps the list by reference, so appended
	 * items show after notifyDataSetChanged. Each image is a square imageSize wide.
	 */
	public class HomeAdapter extends BaseAdapter {

		/**
		 * One holder field is reused across calls and reassigned on every getView, so it always
		 * refers to the view being bound.
		 */
		ViewHolder holder = null;
		private Context mContext;
		ArrayList<HashMap<String, String>> HomePageItems;

		public HomeAdapter(Context ctx, ArrayList<HashMap<String, String>> data) {
			mContext = ctx;
			HomePageItems = data;
		}

		@Override
		public int getCount() {
			return HomePageItems.size();
		}

		/**
		 * onItemClick reads the static lists directly, so nothing relies on getItem.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A row layout is inflated only when no recycled view is passed in. Its child views
			// are cached in the tag so later binds skip findViewById.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.home_grid_items, parent, false);
				holder = new ViewHolder();
				holder.singleImage = (ImageView) convertView.findViewById(R.id.imageView);
				// Forces each main image into a square imageSize wide, matching the two-column
				// grid.
				holder.singleImage.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
				holder.userImage = (ImageView) convertView.findViewById(R.id.uimage);
				holder.itemName = (TextView) convertView.findViewById(R.id.itemname);
				holder.itemPrice = (TextView) convertView.findViewById(R.id.itemprice);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				// Reads the keys item_url_main_150, seller_img, item_title, price and seller_id
				// from each item map.
				final HashMap<String, String> tempMap = HomePageItems.get(position);
				homeImageLoader.displayImage(tempMap.get("item_url_main_150"), holder.singleImage);
				homeImageLoader.displayImage(tempMap.get("seller_img"), holder.userImage);
				holder.itemName.setText(tempMap.get("item_title"));
				// The label is the currency, a space and the price, for example "$ 25".
				holder.itemPrice.setText(currency + " " + tempMap.get("price"));
				// A new listener is set on every bind, so a recycled row opens the profile of its
				// current seller.
				holder.userImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(), OthersProfileActivity.class);
						i.putExtra("userId", tempMap.get("seller_id"));
						startActivity(i);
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

			ImageView singleImage, userImage;
			TextView itemName, itemPrice;
		}
	}

	/**
	 * Same row binding as HomeAdapter, used only for the feed grid.
	 */
	public class HomeMyfeedAdapter extends BaseAdapter {

		ViewHolder holder = null;
		private Context mContext;
		ArrayList<HashMap<String, String>> HomePageItems;

		public HomeMyfeedAdapter(Context ctx, ArrayList<HashMap<String, String>> data) {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.home_grid_items, parent, false);
				holder = new ViewHolder();
				holder.singleImage = (ImageView) convertView.findViewById(R.id.imageView);
				holder.singleImage.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
				holder.userImage = (ImageView) convertView.findViewById(R.id.uimage);
				holder.itemName = (TextView) convertView.findViewById(R.id.itemname);
				holder.itemPrice = (TextView) convertView.findViewById(R.id.itemprice);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				final HashMap<String, String> tempMap = HomePageItems.get(position);
				// Spaces are stripped from the main image URL, for example "a b.jpg" becomes
				// "ab.jpg". A missing URL makes replace throw, which is caught, and the rest of
				// the row is not set on that bind.
				homeImageLoader.displayImage(tempMap.get("item_url_main_150").replace(" ", ""), holder.singleImage);
				homeImageLoader.displayImage(tempMap.get("seller_img"), holder.userImage);
				holder.itemName.setText(tempMap.get("item_title"));
				holder.itemPrice.setText(currency + " " + tempMap.get("price"));

				holder.userImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(), OthersProfileActivity.class);
						i.putExtra("userId", tempMap.get("seller_id"));
						startActivity(i);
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
			ImageView singleImage, userImage;
			TextView itemName, itemPrice;
		}
	}

	/**
	 * Clamps a negative cart count to "0". Text such as "99+" fails to parse, is logged and stays
	 * as it is.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			if (Integer.parseInt(cartCount) < 0) {
				cartCount = "0";
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// Item clicks stay off during a pull-down refresh, because the grid shows a copy of the
		// old items while the live list is empty, and a position would point at the wrong list.
		// onPostExecute sets the listener again; with no network the copy goes back into the live
		// list at once, the grid is bound to it again and the spinner stops.
		gridView.setOnItemClickListener(null);
		// Refresh runs only while loadmore is true, that is, when no task has started since the
		// last one finished. Otherwise the swipe spinner is simply stopped.
		if (loadmore) {
			if (tabPosition == 1) {
				// The copy keeps the old items on screen while the live list is cleared and page 0
				// reloads.
				tempAry.clear();
				tempAry.addAll(MyfeedItems);
				myfeedAdapter = new HomeMyfeedAdapter(getActivity(), tempAry);
				gridView.setAdapter(myfeedAdapter);
				MyfeedItems.clear();
				// Paging restarts from zero so onScroll treats the fresh page 0 as growth from an
				// empty list.
				myfeedPage = 0;
				myfeedPreviousTotal = 0;
				pulldown = true;
				// The active tab's listener is removed during the refresh.
				myfeed.setOnClickListener(null);
				if (WineloApplication.isNetworkAvailable(getActivity())) {
					new myfeedLoadImages().execute(0);
				} else {
					MyfeedItems.addAll(tempAry);
					setTabItems();
					swipeLayout.setRefreshing(false);
					gridView.setOnItemClickListener(this);
					WineloApplication.showToast(getActivity());
				}
			} else if (tabPosition == 2) {
				// Same refresh steps as the feed branch, applied to TrendingItems.
				tempAry.clear();
				tempAry.addAll(TrendingItems);
				homeAdapter = new HomeAdapter(getActivity(), tempAry);
				gridView.setAdapter(homeAdapter);
				pulldown = true;
				trendingPage = 0;
				trendingPreviousTotal = 0;
				TrendingItems.clear();
				trending.setOnClickListener(null);
				if (WineloApplication.isNetworkAvailable(getActivity())) {
					new trendingLoadImages().execute(0);
				} else {
					TrendingItems.addAll(tempAry);
					setTabItems();
					swipeLayout.setRefreshing(false);
					gridView.setOnItemClickListener(this);
					WineloApplication.showToast(getActivity());
				}
			} else if (tabPosition == 3) {
				// Same refresh steps as the feed branch, applied to MagicItems.
				tempAry.clear();
				tempAry.addAll(MagicItems);
				homeAdapter = new HomeAdapter(getActivity(), tempAry);
				gridView.setAdapter(homeAdapter);
				onsalePage = 0;
				onsalePreviousTotal = 0;
				MagicItems.clear();
				pulldown = true;
				onsale.setOnClickListener(null);
				if (WineloApplication.isNetworkAvailable(getActivity())) {
					new onsaleLoadImages().execute(0);
				} else {
					MagicItems.addAll(tempAry);
					setTabItems();
					swipeLayout.setRefreshing(false);
					gridView.setOnItemClickListener(this);
					WineloApplication.showToast(getActivity());
				}
			}
		} else {
			swipeLayout.setRefreshing(false);
		}
	}
}
