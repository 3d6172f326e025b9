/*
 * Shows a swipe-refreshable list of shopping categories headed by two fixed rows, plus a search
 * box whose text is handed to a filter screen. The rows live in the static categoryArray, so they
 * outlive any one fragment instance. loadSearchData fetches only when that list is empty;
 * otherwise it rebinds the list and restores the scroll position saved in onStop. The getCategory
 * task downloads and parses rows off the UI thread and appends them on it. onRefresh clears the
 * list and reruns the task with pulldown set, and tapping a row opens one of three screens chosen
 * by the row's name.
 */
package com.pritario.app.winelo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritario.app.adapter.BadgeView;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.PostData;
import com.pritario.app.utils.ProgressWheel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SearchFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

	InputMethodManager imm;

	ImageButton cancelBtn, cartBtn, followBtn, isearchBtn;

	EditText searchEdit;

	TextView nullText;

	RelativeLayout main;

	private ImageLoader searchImageLoader;

	SwipeRefreshLayout swipeLayout;

	/**
	 * Static, so the scroll position saved by onStop survives the fragment instance and is applied
	 * when loadSearchData finds rows already present.
	 */
	static Parcelable state;

	ListView listView;

	/**
	 * Whenever this class fills it, the first two entries are the fixed rows with category_id "0",
	 * followed by the fetched categories.
	 */
	public static ArrayList<HashMap<String, String>> categoryArray = new ArrayList<HashMap<String, String>>();

	ArrayList<HashMap<String, String>> tempAry = new ArrayList<HashMap<String, String>>();

	/**
	 * Scratch reference for building the fixed rows; each row gets a fresh HashMap, so the list
	 * never holds the same map twice.
	 */
	HashMap<String, String> map;

	ProgressWheel bottom, progress;

	/**
	 * Static, as categoryArray is: the task of a fragment left before its rows came tells the list
	 * that the fragment shown now binds to the same categoryArray.
	 */
	static SearchAdapter searchAdapter;

	public static BadgeView cartBadge;

	/** True while a getCategory task runs; a pull-down meanwhile is dropped, so no rows come twice. */
	static boolean loading = false;

	/**
	 * Set by onRefresh. It makes onPreExecute hide both wheels and makes onPostExecute rebind the
	 * list, which meanwhile points at the tempAry snapshot.
	 */
	boolean pulldown = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.search_main_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		searchImageLoader = ImageLoader.getInstance();

		imm = (InputMethodManager) this.getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		swipeLayout = (SwipeRefreshLayout) getView().findViewById(
				R.id.swipeLayout);

		listView = (ListView) getView().findViewById(R.id.listView);

		bottom = (ProgressWheel) getView().findViewById(R.id.progress);
		progress = (ProgressWheel) getView().findViewById(R.id.progressWheel);
		nullText = (TextView) getView().findViewById(R.id.nulltext);

		searchEdit = (EditText) getView().findViewById(R.id.search_edit);
		cancelBtn = (ImageButton) getView().findViewById(R.id.cancelbtn);

		main = (RelativeLayout) getView().findViewById(R.id.main);
		isearchBtn = (ImageButton) getView().findViewById(R.id.isearchbtn);
		followBtn = (ImageButton) getView().findViewById(R.id.followbtn);
		cartBtn = (ImageButton) getView().findViewById(R.id.cartbtn);
		swipeLayout.setColorScheme(R.color.swipeColor);

		bottom.setVisibility(View.GONE);
		progress.setVisibility(View.INVISIBLE);
		cartBtn.setVisibility(View.VISIBLE);
		followBtn.setVisibility(View.VISIBLE);

		cancelBtn.setOnClickListener(this);
		swipeLayout.setOnRefreshListener(this);
		isearchBtn.setOnClickListener(this);
		cartBtn.setOnClickListener(this);
		followBtn.setOnClickListener(this);

		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.v("hasFOcus", "=" + hasFocus);
				if (hasFocus) {

					cancelBtn.setVisibility(View.VISIBLE);

				} else {

					cancelBtn.setVisibility(View.GONE);
				}

			}
		});

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action opens the filter screen; returning false
				// leaves the event unconsumed for any other handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Log.i("TAG", "Enter pressed");
					imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
					Intent i = new Intent(getActivity(), SearchFilter.class);
					i.putExtra("data", searchEdit.getText().toString());
					startActivity(i);
					// The extra already holds the String taken from the box, so clearing the box
					// afterwards does not change what the filter screen receives.
					searchEdit.setText("");

				}
				return false;
			}
		});

		showCartCount();

		loadSearchData();

		// The host activity must be a FragmentMainActivity; any other host makes this cast throw
		// ClassCastException.
		FragmentMainActivity fca = (FragmentMainActivity) getActivity();
		fca.initTabFragment(getActivity(), "search");
	}

	/**
	 * Caps HomeFragment.cartCount for display, then pins a badge with it to the cart button. For
	 * example, "150" becomes "99+", "7" stays "7", and a non-numeric value becomes "0". A null
	 * count throws at equals and lands in the outer catch, so no badge is shown.
	 */
	private void showCartCount() {

		try {
			if (HomeFragment.cartCount.equals("99+")) {

				HomeFragment.cartCount = "99+";

			} else {
				try {
					if (Integer.parseInt(HomeFragment.cartCount) > 99) {
						HomeFragment.cartCount = "99+";
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					HomeFragment.cartCount = "0";
				}
			}

			// A new badge is built on every call, and the public static cartBadge then refers to
			// the newest one.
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
	 * With an empty list, it seeds the two fixed rows and starts the fetch, but only when a
	 * network is available; offline, the adapter is bound to an empty list. With rows already
	 * present, it reuses them without a request and restores the saved scroll position.
	 */
	private void loadSearchData() {

		if (categoryArray.size() == 0) {
			try {

				if (WineloApplication.isNetworkAvailable(getActivity())) {

					map = new HashMap<String, String>();

					map.put("category_id", "0");
					map.put("category_name", "Top Stores");
					map.put("category_img", "");

					// The fixed rows go in before the fetch so they head the list; onPostExecute
					// appends the fetched rows after them.
					categoryArray.add(map);

					map = new HashMap<String, String>();

					map.put("category_id", "0");
					map.put("category_name", "Buy On SociBuy");
					map.put("category_img", "");

					categoryArray.add(map);

					// onPreExecute runs inside execute() on this thread. Because the two fixed
					// rows are already present and pulldown is false, it shows the small bottom
					// wheel, not the central one.
					new getCategory().execute();

				}
			} catch (Exception e) {
				Log.d("doInBackground", e.toString());
			}

			// Although this assignment comes after execute(), it still precedes onPostExecute,
			// which is posted to the UI thread and cannot run until this method returns.
			searchAdapter = new SearchAdapter(getActivity(), categoryArray);

			listView.setAdapter(searchAdapter);

		} else {

			searchAdapter = new SearchAdapter(getActivity(), categoryArray);
			listView.setAdapter(searchAdapter);
			// Applies the ListView state that onStop saved into the static field.
			listView.onRestoreInstanceState(state);
		}
	}

	@Override
	public void onStop() {
		// Saved before super.onStop, while the list still holds its scroll position; it is kept
		// statically for the next instance.
		state = listView.onSaveInstanceState();
		super.onStop();
	}

	/**
	 * Fetches the category list once per execution and turns each entry into a map with the keys
	 * category_id, category_name and category_img.
	 */
	class getCategory extends AsyncTask<String, Void, Void> {
		// Rows parsed in the background; the list reads categoryArray, so onPostExecute appends them.
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			loading = true;

			// During a pull the swipe layout shows its own indicator, so both wheels stay hidden.
			if (pulldown) {
				listView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.GONE);
				progress.setVisibility(View.INVISIBLE);
			} else {
				// If some rows are present, the small bottom wheel spins under the visible list.
				// If there are none, the list is hidden and the central wheel spins instead.
				if (categoryArray.size() > 0) {

					listView.setVisibility(View.VISIBLE);
					bottom.setVisibility(View.VISIBLE);
					bottom.spin();
					progress.setVisibility(View.INVISIBLE);
				} else {

					listView.setVisibility(View.INVISIBLE);
					bottom.setVisibility(View.INVISIBLE);
					progress.setVisibility(View.VISIBLE);
					progress.spin();
				}
			}

		}

		@Override
		protected Void doInBackground(String... params) {

			String url = "https://shop.example/dev/api/categorylist";
			PostData postdata = new PostData();
			// The request carries no form fields.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
			String jsonSearch = postdata.getJSONFromUrl(url, nameValuePairs);
			try {

				JSONObject json = new JSONObject(jsonSearch);
				// A missing or null status counts as "false".
				String response = json.isNull("status") ? "false" : json
						.getString("status");

				// Any status other than "true", compared case-insensitively, leaves rows empty, so
				// only the fixed rows remain after the task.
				if (response.equalsIgnoreCase("true")) {

					JSONObject result = json.optJSONObject("result");
					if (result != null) {

						JSONArray category = result.optJSONArray("category");
						if (category != null) {
							// getJSONObject throws on a non-object element. Rows parsed before it
							// stay in the task's list and are still appended.
							for (int i = 0; i < category.length(); i++) {

								HashMap<String, String> map = new HashMap<String, String>();

								JSONObject temp = category.getJSONObject(i);

								// isNull is true for both a missing key and JSON null. Either case
								// yields "", so every map has all three keys.
								String id = temp.isNull("category_id") ? ""
										: temp.getString("category_id");

								String name = temp.isNull("category_name") ? ""
										: temp.getString("category_name");

								String imgUrl = temp.isNull("category_img") ? ""
										: temp.getString("category_img");

								map.put("category_id", id);
								map.put("category_name", name);
								map.put("category_img", imgUrl);

								rows.add(map);
							}
						}
					}
				} else {
					Log.v("else", "else");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loading = false;
			// Appending happens on the UI thread, where the adapter reads categoryArray. It runs
			// before the isAdded check, so the static list gets the rows even if the fragment has
			// gone.
			categoryArray.addAll(rows);
			searchAdapter.notifyDataSetChanged();

			// The task can finish after the fragment is detached. getActivity() and the views
			// would then be unusable, so nothing else is touched.
			if (SearchFragment.this.isAdded()) {

				if (pulldown) {
					pulldown = false;
					// During a pull the list was bound to the tempAry snapshot; rebinding to
					// categoryArray shows the refreshed rows.
					searchAdapter = new SearchAdapter(getActivity(),
							categoryArray);

					listView.setAdapter(searchAdapter);
				}

				listView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.GONE);
				progress.setVisibility(View.INVISIBLE);
				progress.stopSpinning();
				bottom.stopSpinning();
				swipeLayout.setRefreshing(false);

				// onPostExecute already runs on the UI thread, so runOnUiThread executes this
				// Runnable at once.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						searchAdapter.notifyDataSetChanged();
					}
				});
				if (categoryArray.size() == 0) {
					nullText.setVisibility(View.VISIBLE);
				} else
					nullText.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Dispatches on the view id of the four buttons registered in onActivityCreated.
		switch (v.getId()) {
		case R.id.cancelbtn:

			searchEdit.setText("");
			searchEdit.clearFocus();
			// Hidden explicitly as well, in addition to the focus listener reacting to clearFocus.
			cancelBtn.setVisibility(View.GONE);

			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

			break;
		case R.id.isearchbtn:

			// Mirrors the keyboard search action; an empty box is still sent as an empty string.
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			Intent i = new Intent(getActivity(), SearchFilter.class);
			i.putExtra("data", searchEdit.getText().toString());
			startActivity(i);
			searchEdit.setText("");
			break;
		case R.id.cartbtn:
			Intent c = new Intent(getActivity(), CartActivity.class);
			startActivity(c);
			break;
		case R.id.followbtn:
			Intent f = new Intent(getActivity(), FindFriends.class);
			startActivity(f);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Holds a reference to the list it is given, not a copy. Changes to categoryArray therefore
	 * show up after notifyDataSetChanged, while an adapter built on tempAry keeps showing the
	 * snapshot.
	 */
	public class SearchAdapter extends BaseAdapter {

		private Context mContext;
		ArrayList<HashMap<String, String>> SearchPageItems;
		ViewHolder holder = null;

		public SearchAdapter(Context ctx,
				ArrayList<HashMap<String, String>> data) {
			mContext = ctx;
			SearchPageItems = data;

		}

		@Override
		public int getCount() {

			return SearchPageItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position as an Integer rather than the row's map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			final View view;
			// On first use a row is inflated and its views are cached in a ViewHolder stored as
			// the tag; recycled rows reuse that holder.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.search_item, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) view.findViewById(R.id.categoryimg);
				holder.name = (TextView) view.findViewById(R.id.categorytxt);
				holder.main = (RelativeLayout) view.findViewById(R.id.main);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				view = convertView;

			}

			try {
				HashMap<String, String> tempMap = SearchPageItems.get(position);

				holder.name.setText(tempMap.get("category_name"));

				// keep this row's image view; the shared holder may point to another row when loading finishes
				final ImageView rowImage = holder.image;

				searchImageLoader.displayImage(tempMap.get("category_img"),
						holder.image, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {

								rowImage.setImageBitmap(loadedImage);

							}
						});

				// The listener is replaced on each bind and captures this position. It rereads the
				// map at click time, so it follows whatever the list holds then.
				holder.main.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						HashMap<String, String> tempMap = SearchPageItems
								.get(position);
						String category = tempMap.get("category_name");
						// Routing is by name. "Top Stores" opens the store screen with the current
						// user id; the second fixed row's name opens the sale screen; any other
						// name opens the category screen with its title and id. A fetched category
						// sharing a fixed row's name routes the same way.
						if (category.equals("Top Stores")) {
							Intent i = new Intent(getActivity(),
									StoreActivity.class);
							i.putExtra("userId", GetSet.getUserId());
							i.putExtra("from", "search");
							startActivity(i);

						} else if (category.equals("Buy On SociBuy")) {
							Intent i = new Intent(getActivity(),
									OnsaleActivity.class);
							i.putExtra("title", category);
							startActivity(i);

						} else {
							Intent i = new Intent(getActivity(),
									CategoryActivity.class);
							i.putExtra("title", category);
							i.putExtra("id", tempMap.get("category_id"));
							startActivity(i);
						}
					}
				});

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}

		private class ViewHolder {

			ImageView image;
			TextView name;
			RelativeLayout main;

		}
	}

	/**
	 * Order matters here. The list is rebound to the snapshot before categoryArray is cleared, so
	 * it never shows an empty list mid-refresh. A pull while a fetch runs is dropped.
	 */
	@Override
	public void onRefresh() {
		if (loading) {
			// Stops the pull indicator, since no task will be started to clear it.
			swipeLayout.setRefreshing(false);
			return;
		}

		// show a copy of the current items while the list is reloaded
		tempAry.clear();
		tempAry.addAll(categoryArray);

		searchAdapter = new SearchAdapter(getActivity(), tempAry);
		listView.setAdapter(searchAdapter);

		categoryArray.clear();
		// Set before execute(), because onPreExecute runs synchronously inside it and reads this
		// flag.
		pulldown = true;

		map = new HashMap<String, String>();

		map.put("category_id", "0");
		map.put("category_name", "Top Stores");
		map.put("category_img", "");

		categoryArray.add(map);

		map = new HashMap<String, String>();

		map.put("category_id", "0");
		map.put("category_name", "Buy On SociBuy");
		map.put("category_img", "");

		// Same two fixed rows as loadSearchData, so the refreshed list starts the same way.
		categoryArray.add(map);
		new getCategory().execute();
	}

}
