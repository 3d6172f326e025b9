/*
 * Shows a searchable, paged list of people, each row with a picture, a name, a follow or unfollow
 * button and a grid of that person's item images. The following task posts the user id, the search
 * text and an offset of 20 rows per page, and appends the parsed rows to the static peoplesAry.
 * PeopleAdapter reads that same list object, so a notifyDataSetChanged after each change is enough
 * to redraw. onScroll asks for the next page once the last row is visible, and a search from the
 * keyboard or the search button empties the list and starts again at page 0. Follow and unfollow
 * taps flip the row's status at once, send the request through the follow or unfollow task, and
 * put the status back when the reply fails to parse or reports a status other than true or error.
 */
package com.pritario.app.winelo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritario.app.adapter.ExpandableHeightGridView;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.PeopleParsing;
import com.pritario.app.utils.PostData;
import com.pritario.app.utils.ProgressWheel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FindFriends extends Activity implements OnClickListener, OnScrollListener {

	/**
	 * Changes to peoplesAry reach the screen only through notifyDataSetChanged on this adapter,
	 * which onCreate builds over that list.
	 */
	public static PeopleAdapter adapter;
	ListView followinglist;
	ProgressWheel progressWheel, bottomWheel;
	TextView username, title, nullText;
	Button status;
	/**
	 * loadmore picks the spinner for a fetch: false gives the full-screen wheel, as on the first
	 * page and after a search, and true gives the bottom wheel for later pages. loading is true
	 * while onScroll waits for the list to grow. notloading is true only between the end of one
	 * fetch and the start of the next, and it gates the search button.
	 */
	boolean loadmore = false, loading = true, notloading = false;
	/**
	 * previousTotal is the row count seen when the last page arrived, and currentPage is the next
	 * page to ask for; a search resets both to 0.
	 */
	int previousTotal = 0;
	int currentPage = 0;
	int visibleThreshold = 0; //The minimum amount of items to have below your current scroll position before loading more.
	/**
	 * One map per person: key "people" holds a list whose first map has userId, userName, user_img
	 * and status, and key "items" holds that person's item maps.
	 */
	public static ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> peoplesAry = new ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>();
	RelativeLayout main;
	ImageLoader imageLoader;
	EditText searchEdit;
	/**
	 * imageSize is the side, in pixels, of each square grid image and is set in onCreate.
	 */
	int i, imageSize;
	ImageButton backbutton, isearchBtn, cancelBtn;
	LinearLayout searchlay;
	ImageView applogo;
	AlertDialog adialog;
	/**
	 * Shared by all rows, so a pending request on one row also blocks taps on every other row's
	 * button.
	 */
	boolean clicked = false;
	InputMethodManager imm;
	// counts the searches, so that a fetch of an earlier search adds no rows to a later one's list
	int searches = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.following);
		imageLoader = ImageLoader.getInstance();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		main = (RelativeLayout) findViewById(R.id.main);
		backbutton = (ImageButton) findViewById(R.id.backbtn);
		title = (TextView) findViewById(R.id.title);
		progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);
		bottomWheel = (ProgressWheel) findViewById(R.id.progress);
		followinglist = (ListView) findViewById(R.id.list);
		nullText = (TextView) findViewById(R.id.nulltext);
		searchlay = (LinearLayout) findViewById(R.id.searchlay);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		isearchBtn = (ImageButton) findViewById(R.id.isearchbtn);
		cancelBtn = (ImageButton) findViewById(R.id.cancelbtn);
		applogo = (ImageView) findViewById(R.id.applogo);
		// A single dialog is reused for every alert; dialog() sets its title, message and button
		// again each time.
		adialog = new AlertDialog.Builder(this, R.style.ThemeDialogCustom).create();

		FragmentMainActivity fca = new FragmentMainActivity();
		fca.initTabActivity(main, this);
		title.setText(getResources().getString(R.string.Follow));
		// The static list is emptied and then replaced before the adapter is built over the new
		// list, so rows from an earlier visit are not shown.
		peoplesAry.clear();
		peoplesAry = new ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>();
		applogo.setVisibility(View.INVISIBLE);
		title.setVisibility(View.VISIBLE);
		backbutton.setVisibility(View.VISIBLE);
		searchlay.setVisibility(View.VISIBLE);
		backbutton.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		followinglist.setOnScrollListener(this);
		isearchBtn.setOnClickListener(this);

		// The clear button shows only while the search field has focus.
		searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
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

		// Unlike the search button, the keyboard's search action starts a new search even while a
		// fetch is running; searches++ makes that earlier fetch drop its rows.
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Log.i("TAG", "Enter pressed");
					imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
					loadmore = false;
					peoplesAry.clear();
					searches++;
					currentPage = 0;
					previousTotal = 0;
					new following().execute(0);
				}
				return false;
				// Return true to consume the event, false if you want further processing.
			}
		});
		@SuppressWarnings("deprecation")
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// Example: a screen 1080 pixels wide gives 1080 * 23 / 100 = 248 pixels, because integer
		// division drops the fraction.
		imageSize = (width * 23) / 100;

		// The first page is requested before the adapter exists. Its rows are added and the
		// adapter notified only in runnables on the UI thread, which run after onCreate has set
		// the adapter.
		new following().execute(0);
		adapter = new PeopleAdapter(this, peoplesAry);
		followinglist.setAdapter(adapter);
	}

	/**
	 * Shows the shared alert with the given title and text. Back presses and outside touches don't
	 * close it; only OK does, and OK also clears clicked so another follow request can be sent.
	 */
	public void dialog(String title, String content) {
		adialog.setCancelable(false);
		adialog.setCanceledOnTouchOutside(false);
		adialog.setTitle(title);
		adialog.setMessage(content);
		adialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				clicked = false;
				adialog.dismiss();
			}
		});
		adialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backbtn:
				finish();
				break;
			case R.id.cancelbtn:
				// Clearing the text does not reload the list; the rows of the last search stay
				// until another search is run.
				searchEdit.setText("");
				searchEdit.clearFocus();
				cancelBtn.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				break;
			case R.id.isearchbtn:
				if (notloading) {
					imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
					// Same reset as the keyboard search: loadmore false brings back the
					// full-screen wheel, and the counters restart paging at page 0.
					loadmore = false;
					peoplesAry.clear();
					searches++;
					currentPage = 0;
					previousTotal = 0;
					new following().execute(0);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	int myLastVisiblePos;

	/**
	 * Pages by list growth. When the row count rises above previousTotal, the last page has
	 * arrived, so currentPage advances and loading clears. Then, once the last row is visible
	 * (visibleThreshold is 0), the next page is requested. Example: after the first 20 rows
	 * arrive, previousTotal becomes 20 and currentPage becomes 1, and scrolling to row 20 fetches
	 * page 1 at offset 20.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int currentFirstVisPos = view.getFirstVisiblePosition();
		// Hides the bottom wheel as soon as the list is scrolled back up.
		if (currentFirstVisPos < myLastVisiblePos) {
			bottomWheel.setVisibility(View.GONE);
		}
		myLastVisiblePos = currentFirstVisPos;
		if (loading) {
			if (totalItemCount > previousTotal) {
				loading = false;
				previousTotal = totalItemCount;
				currentPage++;
			}
		}
		if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
			// Page 0 is fetched only by onCreate and by searches, so it is skipped here; loading
			// is still set, and paging then waits for the list to grow.
			if (currentPage != 0)
				new following().execute(currentPage);
			loading = true;
		}
	}

	/**
	 * Loads one page of people into peoplesAry; the page number is the argument passed to execute.
	 */
	public class following extends AsyncTask<Integer, Void, Void> {
		/**
		 * Read when the task object is created on the UI thread, so it holds the count of the
		 * search this fetch belongs to.
		 */
		int search = searches;

		@Override
		protected void onPreExecute() {
			nullText.setVisibility(View.INVISIBLE);
			// Keeps the search button inert until onPostExecute sets this back.
			notloading = false;
			if (loadmore) {
				followinglist.setVisibility(View.VISIBLE);
				bottomWheel.setVisibility(View.VISIBLE);
				bottomWheel.spin();
				progressWheel.setVisibility(View.INVISIBLE);
			} else {
				followinglist.setVisibility(View.INVISIBLE);
				bottomWheel.setVisibility(View.GONE);
				progressWheel.setVisibility(View.VISIBLE);
				progressWheel.spin();
			}
		}

		@Override
		protected Void doInBackground(Integer... arg0) {
			String url = "https://app-server.example/dev/api/findfriends";
			final PostData postdata = new PostData();
			// 20 rows per page: page 0 starts at offset 0, and page 3 at offset 60.
			int offset = arg0[0] * 20;

			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("offset", Integer.toString(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));
			// The search key is read from the field for every page, not only for the first.
			nameValuePairs.add(new BasicNameValuePair("search_key", searchEdit.getText().toString()));

			Log.v("find", "=" + nameValuePairs);

			// Blocks this background thread until the reply arrives; parsing happens later on the
			// UI thread.
			final String json = postdata.getJSONFromUrl(url, nameValuePairs);

			final PeopleParsing parse = new PeopleParsing(FindFriends.this);

			// The parsed rows are appended on the UI thread because the adapter reads this list
			// there, unless a new search has emptied it since. This runnable is queued before
			// onPostExecute, so the rows are in place when the empty check and
			// notifyDataSetChanged run.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (search == searches)
						peoplesAry.addAll(parse.parsing(json));
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			try {
				// From here on, fetches count as later pages and show the bottom wheel, until a
				// search sets this back to false.
				loadmore = true;
				followinglist.setVisibility(View.VISIBLE);
				bottomWheel.setVisibility(View.GONE);
				progressWheel.setVisibility(View.GONE);
				progressWheel.stopSpinning();
				bottomWheel.stopSpinning();

				// The empty message shows when no rows are held, whether the reply had none or was
				// dropped because a newer search began.
				if (peoplesAry.size() == 0) {
					nullText.setVisibility(View.VISIBLE);
				} else
					nullText.setVisibility(View.INVISIBLE);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});

				// Allows the search button again.
				notloading = true;
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Binds each person's row from the list passed in, which is the same object as peoplesAry, so
	 * clears, appends and status edits there show after notifyDataSetChanged.
	 */
	public class PeopleAdapter extends BaseAdapter {
		private Context mContext;
		ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> Items;
		/**
		 * Holds the row being bound; it is a field and is reassigned on every getView call.
		 */
		ViewHolder holder = null;

		public PeopleAdapter(Context ctx, ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> data) {
			mContext = ctx;
			Items = data;
		}

		@Override
		public int getCount() {
			return Items.size();

		}

		@Override
		public Object getItem(int position) {
			return null;

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {

			ImageView image;
			TextView name;
			ImageButton userstatus;

			ExpandableHeightGridView gridView;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new row view is inflated only when none is recycled, and its holder is kept as the
			// view's tag for reuse.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.people_items, parent, false);

				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.userimg);
				holder.name = (TextView) convertView.findViewById(R.id.username);
				holder.userstatus = (ImageButton) convertView.findViewById(R.id.userstatus);
				holder.gridView = (ExpandableHeightGridView) convertView.findViewById(R.id.people_grid);
				holder.gridView.setExpanded(true);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				// A row missing "people", its first entry or "items" throws here. The exception is
				// caught and logged, and fields not yet set keep what the recycled view last
				// showed.
				final HashMap<String, ArrayList<HashMap<String, String>>> temp = Items.get(position);
				final HashMap<String, String> tempMap = temp.get("people").get(0);
				ArrayList<HashMap<String, String>> itemsArray = new ArrayList<HashMap<String, String>>();

				itemsArray = temp.get("items");

				// A fresh grid adapter is made on each bind, since a recycled row may have shown
				// another person's items.
				GridAdapter gridAdapter = new GridAdapter(FindFriends.this, itemsArray);
				holder.gridView.setAdapter(gridAdapter);
				if (itemsArray.size() == 0) {
					holder.gridView.setVisibility(View.GONE);
				} else {
					holder.gridView.setVisibility(View.VISIBLE);
				}

				imageLoader.displayImage(tempMap.get("user_img"), holder.image);
				holder.name.setText(tempMap.get("userName"));

				// A status of "follow" shows the follow image; any other value shows the unfollow
				// image.
				if (tempMap.get("status").equalsIgnoreCase("follow")) {
					holder.userstatus.setImageResource(R.drawable.follow);
				} else {
					holder.userstatus.setImageResource(R.drawable.unfollow);
				}

				// The signed-in user's own row gets no follow button.
				if (GetSet.getUserId().equals(tempMap.get("userId"))) {
					holder.userstatus.setVisibility(View.GONE);
				} else {
					holder.userstatus.setVisibility(View.VISIBLE);
				}

				// The listener is replaced on every bind, so it acts on this row's position and
				// map, not on those of the view's earlier row.
				holder.userstatus.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A "status" of "follow" means the button offers to follow. When a request
						// can be sent, it is flipped on screen at once, then the request is sent.
						if (tempMap.get("status").equalsIgnoreCase("follow")) {
							// clicked allows one follow or unfollow request at a time. It is
							// cleared on a "true" reply, on a failed one or when the alert
							// dialog's OK is pressed.
							if (!clicked) {
								clicked = true;
								// griditems is this row's "people" list, so its first map is the
								// same map as tempMap.
								ArrayList<HashMap<String, String>> griditems = peoplesAry.get(position).get("people");
								griditems.get(0).put("status", "unfollow");

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										adapter.notifyDataSetChanged();
									}
								});
								// The position travels as text and is parsed back in onPostExecute
								// to find the row again.
								new follow().execute(tempMap.get("userId"), Integer.toString(position));
							}
						} else {
							if (!clicked) {
								clicked = true;
								ArrayList<HashMap<String, String>> griditems = peoplesAry.get(position).get("people");
								griditems.get(0).put("status", "follow");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										adapter.notifyDataSetChanged();
									}
								});
								// Mirror of the follow case: the row shows follow at once, and the
								// unfollow task settles it.
								new unfollow().execute(tempMap.get("userId"), Integer.toString(position));
							}
						}
					}
				});
				// Tapping the picture or the name opens the person's profile with the same extras.
				holder.image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(FindFriends.this, OthersProfileActivity.class);
						i.putExtra("userId", tempMap.get("userId"));
						i.putExtra("from", "findfriends");
						i.putExtra("position", position);
						startActivity(i);
					}
				});
				holder.name.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(FindFriends.this, OthersProfileActivity.class);
						i.putExtra("userId", tempMap.get("userId"));
						i.putExtra("from", "findfriends");
						i.putExtra("position", position);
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
	}

	/**
	 * Shows a person's item images as squares imageSize pixels wide; each cell opens
	 * DetailActivity for its item.
	 */
	public class GridAdapter extends BaseAdapter {
		private Context mContext;
		ArrayList<HashMap<String, String>> HomePageItems;
		ViewHolder holder = null;

		public GridAdapter(Context ctx, ArrayList<HashMap<String, String>> data) {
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

		private class ViewHolder {
			ImageView singleImage;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {

				LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.single_image, parent, false);

				holder = new ViewHolder();
				holder.singleImage = (ImageView) convertView.findViewById(R.id.imageView);
				// The size is fixed when a cell is inflated, so every cell in the grid is the same
				// square.
				holder.singleImage.setLayoutParams(new AbsListView.LayoutParams(imageSize, imageSize));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				HashMap<String, String> tempMap = HomePageItems.get(position);

				imageLoader.displayImage(tempMap.get("item_url_main_150"), holder.singleImage);

				holder.singleImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent i = new Intent(FindFriends.this, DetailActivity.class);
						// The whole item map goes along as the "data" extra; HashMap is
						// Serializable, so putExtra accepts it.
						i.putExtra("data", HomePageItems.get(position));
						i.putExtra("position", position);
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
	}

	/**
	 * Sends one follow request for the user id in params[0]; params[1] is the row position as
	 * text.
	 */
	class follow extends AsyncTask<String, Void, String> {
		String position = "0";

		@Override
		protected String doInBackground(String... params) {
			final String url = "https://app-server.example/dev/api/followuser";
			position = params[1];
			final PostData postdata = new PostData();

			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("followId", params[0]));

			Log.v("name Value pairs", "" + nameValuePairs);
			// The raw reply text goes to onPostExecute, where it is parsed.
			return postdata.getJSONFromUrl(url, nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				// A reply that is not a JSON object, or that lacks "status", throws JSONException
				// and lands in the handler below.
				JSONObject json = new JSONObject(result);
				String response = json.getString("status");
				if (response.equalsIgnoreCase("true")) {
					// Confirms the flip already made in the row's click handler.
					peoplesAry.get(Integer.parseInt(position)).get("people").get(0).put("status", "unfollow");

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});

					// Keep the cached profile's following count in step
					if (ProfileFragment.profileMap.size() > 0) {
						String lastCount = ProfileFragment.profileMap.get("following_count");

						// Skipped when the cached count is absent, empty or the text "null".
						if (lastCount != null && !lastCount.equals("null") && !lastCount.equals("")) {

							// Example: a cached count of "12" becomes "13".
							int newCount = Integer.parseInt(lastCount) + 1;

							ProfileFragment.profileMap.put("following_count", Integer.toString(newCount));
						}
					}
					clicked = false;
				} else if (response.equalsIgnoreCase("error")) {
					// A status of "error" goes to the app-wide dialog with "message". Any other
					// status puts the row back as it was before the tap and shows "result" in this
					// screen's alert, unless that alert is already open.
					WineloApplication.disabledialog(FindFriends.this, json.getString("message"));
				} else {
					// getString throws when "result" is absent, so that case goes to the
					// JSONException handler, which also puts the row back.
					if (json.getString("result") != null) {
						if (!adialog.isShowing()) dialog("Alert", json.getString("result"));
					}
					// Undoes the early flip, so the row offers to follow again.
					peoplesAry.get(Integer.parseInt(position)).get("people").get(0).put("status", "follow");
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Frees the button and puts the row back, as for an unexpected status.
				clicked = false;
				// a search since the tap may have emptied the list
				if (Integer.parseInt(position) < peoplesAry.size())
					peoplesAry.get(Integer.parseInt(position)).get("people").get(0).put("status", "follow");
				adapter.notifyDataSetChanged();
			} catch (NullPointerException e) {
				// Any null pointer met above is handled like a parse failure.
				e.printStackTrace();
				clicked = false;
				if (Integer.parseInt(position) < peoplesAry.size())
					peoplesAry.get(Integer.parseInt(position)).get("people").get(0).put("status", "follow");
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				// Any other exception, such as a cached count that is not a number, is only
				// logged.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Mirror of follow for unfollow requests: success sets the row to follow and lowers the cached
	 * following count by one, and failures put the row back to unfollow.
	 */
	class unfollow extends AsyncTask<String, Void, String> {
		String position = "0";

		@Override
		protected String doInBackground(String... params) {
			final String url = "https://app-server.example/dev/api/unfollowuser";
			position = params[1];
			final PostData postdata = new PostData();

			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("followId", params[0]));
			Log.v("name Value pairs", "" + nameValuePairs);
			return postdata.getJSONFromUrl(url, nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				JSONObject json = new JSONObject(result);
				String response = json.getString("status");
				if (response.equalsIgnoreCase("true")) {
					peoplesAry.get(Integer.parseInt(position)).get("people").get(0).put("status", "follow");

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
					// Keep the cached profile's following count in step
					if (ProfileFragment.profileMap.size() > 0) {
						String lastCount = ProfileFragment.profileMap.get("following_count");

						if (lastCount != null && !lastCount.equals("null") && !lastCount.equals("")) {

							// Example: a cached count of "12" becomes "11".
							int newCount = Integer.parseInt(lastCount) - 1;

							ProfileFragment.profileMap.put("following_count", Integer.toString(newCount));
						}
					}
					clicked = false;
				} else if (response.equalsIgnoreCase("error")) {
					// As in follow, "error" only calls WineloApplication.disabledialog with the
					// message and leaves the row as flipped.
					WineloApplication.disabledialog(FindFriends.this, json.getString("message"));
				} else {
					if (json.getString("result") != null) {
						if (!adialog.isShowing()) dialog("Alert", json.getString("result"));
					}
					peoplesAry.get(Integer.parseInt(position)).get("people").get(0).put("status", "unfollow");
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				clicked = false;
				// a search since the tap may have emptied the list
				if (Integer.parseInt(position) < peoplesAry.size())
					peoplesAry.get(Integer.parseInt(position)).get("people").get(0).put("status", "unfollow");
				adapter.notifyDataSetChanged();
			} catch (NullPointerException e) {
				e.printStackTrace();
				clicked = false;
				if (Integer.parseInt(position) < peoplesAry.size())
					peoplesAry.get(Integer.parseInt(position)).get("people").get(0).put("status", "unfollow");
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				// Other exceptions are only logged.
				e.printStackTrace();
			}
		}
	}
}
