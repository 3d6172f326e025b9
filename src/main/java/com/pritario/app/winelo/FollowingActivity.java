/*
 * Shows a paged list of the accounts a given user follows, each row with an avatar, a name, a
 * follow or unfollow toggle and a grid of that user's item thumbnails. At start, one background
 * task loads the ids the signed-in user follows into followids, and another loads the first page
 * of 20 people into peoplesAry, which PeopleAdapter reads. Scrolling to the bottom requests the
 * next page. Pressing a row's toggle updates followids at once, redraws the list, and sends a
 * follow or unfollow request whose result either confirms the change or undoes it. The clicked
 * flag allows only one such request at a time and also blocks leaving the screen back to the
 * profile while one is pending.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FollowingActivity extends Activity implements OnClickListener,
		OnScrollListener {

	ImageLoader imageLoader;
	RelativeLayout main;
	ImageButton backbutton;
	TextView title;
	ImageView applogo;
	int imageSize;
	ProgressWheel progressWheel, bottomWheel;
	/**
	 * First visible position from the previous onScroll call, used to tell upward scrolling from
	 * downward.
	 */
	int myLastVisiblePos;
	String userId, from;
	ListView followinglist;
	/**
	 * Ids the signed-in user follows; rows show the unfollow icon when their user id is in this
	 * list. It is static and shared, so onCreate resets it for each new screen.
	 */
	public static List<String> followids = new ArrayList<String>();
	public static PeopleAdapter adapter;
	Button status;
	TextView nullText, username;
	/**
	 * Paging state: loading is true while a page is expected, previousTotal is the row count once
	 * the last page arrived, and currentPage is the next page index to request.
	 */
	int previousTotal = 0;
	int currentPage = 0;
	/**
	 * With a threshold of zero, the next page is requested only once the last row is on screen.
	 */
	int visibleThreshold = 0, i;
	/**
	 * False until the first page finishes; onPreExecute uses it to choose the full-screen spinner
	 * or the bottom spinner.
	 */
	boolean loadmore = false;
	boolean loading = true;
	AlertDialog adialog;
	/**
	 * One entry per person, as built by PeopleParsing: the "people" list holds the profile map at
	 * index 0, and "items" holds that person's thumbnails.
	 */
	ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> peoplesAry = new ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>();
	/**
	 * Set while a follow or unfollow request is pending; it blocks a second toggle and blocks the
	 * back path to the profile.
	 */
	boolean clicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.following);
		imageLoader = ImageLoader.getInstance();
		main = (RelativeLayout) findViewById(R.id.main);
		backbutton = (ImageButton) findViewById(R.id.backbtn);
		title = (TextView) findViewById(R.id.title);
		followinglist = (ListView) findViewById(R.id.list);
		bottomWheel = (ProgressWheel) findViewById(R.id.progress);
		progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);
		nullText = (TextView) findViewById(R.id.nulltext);
		applogo = (ImageView) findViewById(R.id.applogo);
		adialog = new AlertDialog.Builder(FollowingActivity.this,
				R.style.ThemeDialogCustom).create();
		FragmentMainActivity fca = new FragmentMainActivity();
		fca.initTabActivity(main, FollowingActivity.this);
		title.setText(getResources().getString(R.string.followings));
		// Requires "userId" and "from" extras; from must be non-null because the back handlers
		// call equals on it.
		userId = (String) getIntent().getExtras().get("userId");
		from = getIntent().getExtras().getString("from");
		// Ids from an earlier screen must not carry over, because the row icons are chosen from
		// this list.
		followids.clear();
		followids = new ArrayList<String>();
		backbutton.setOnClickListener(this);
		followinglist.setOnScrollListener(this);
		applogo.setVisibility(View.INVISIBLE);
		title.setVisibility(View.VISIBLE);
		backbutton.setVisibility(View.VISIBLE);
		 Display display = getWindowManager().getDefaultDisplay();
		    int width = display.getWidth();
		// grid thumbnails take 23% of the screen width
		imageSize = width * 23 / 100;
		new getFollowingId().execute();
		// Page 0 maps to offset 0; onScroll requests the later pages.
		new following().execute(0);
		adapter = new PeopleAdapter(FollowingActivity.this, peoplesAry);
		followinglist.setAdapter(adapter);
	}

	/*
	 * Show dialog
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
			// Coming from the user's own profile, the main screen is restarted with resumeProfile
			// set. This happens only when no request is pending, so a press during a request does
			// nothing.
			if (from.equals("myprofile")) {

				if (!clicked) {
					finish();
					FragmentMainActivity.resumeProfile = true;
					Intent j = new Intent(FollowingActivity.this,
							FragmentMainActivity.class);
					startActivity(j);
				}
			} else {
				finish();
			}
			break;

		}

	}

	/**
	 * Asks for the signed-in user's followed ids (GetSet.getUserId(), not the viewed userId) and
	 * appends them to followids. A missing status counts as "false", and a missing userId is
	 * stored as an empty string. Any failure is printed and leaves the list as it was. There is no
	 * completion step, so rows only show the ids the next time they are drawn.
	 */
	public class getFollowingId extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... params) {

			try {

				String url = "https://app-server.example/dev/api/followingid";

				PostData postdata = new PostData();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);

				nameValuePairs.add(new BasicNameValuePair("userId", GetSet
						.getUserId()));

				JSONObject json = new JSONObject(postdata.getJSONFromUrl(url, nameValuePairs));

				String response = json.isNull("status") ? "false" : json
						.getString("status");

				if (response.equalsIgnoreCase("true")) {
					JSONObject result = json.optJSONObject("result");

					if (result != null) {

						JSONArray following = result.optJSONArray("following");

						if (following != null) {
							for (int i = 0; i < following.length(); i++) {
								JSONObject temp = following.getJSONObject(i);
								String s = !temp.isNull("userId") ? temp
										.getString("userId") : "";
								followids.add(s);
							}
						}
					}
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
	}

	/**
	 * Loads one page of 20 followed people for the viewed user and appends them to peoplesAry. The
	 * page index passed to execute becomes the offset, so page 2 sends offset 40.
	 */
	private class following extends AsyncTask<Integer, Void, Void> {

		@Override
		protected void onPreExecute() {

			// After the first page, the list stays visible and only the bottom spinner shows while
			// more rows load.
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

			String url = "https://app-server.example/dev/api/following";
			PostData postdata = new PostData();
			int offset = arg0[0] * 20;

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					3);
			// The server key here is "Userid", unlike the "userId" key used by the other requests.
			nameValuePairs.add(new BasicNameValuePair("Userid", userId));
			nameValuePairs.add(new BasicNameValuePair("offset", Integer.
					toString(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));

			Log.v("url:" + url, "nameValuePairs:" + nameValuePairs);
			final String json = postdata.getJSONFromUrl(url, nameValuePairs);

			final PeopleParsing parse = new PeopleParsing(FollowingActivity.this);
			// added on the UI thread, where the adapter reads the list
			runOnUiThread(new Runnable() {

				public void run() {
					peoplesAry.addAll(parse.parsing(json));
				}
			});

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			try {

				// From now on onPreExecute treats every request as a load-more.
				loadmore = true;

				followinglist.setVisibility(View.VISIBLE);
				bottomWheel.setVisibility(View.GONE);
				progressWheel.setVisibility(View.GONE);
				bottomWheel.stopSpinning();
				progressWheel.stopSpinning();

				// The empty message can only appear when the first page is empty, because later
				// pages only add to a non-empty list.
				if (peoplesAry.size() == 0) {
					nullText.setVisibility(View.VISIBLE);
					nullText.setText("No Followings Found");
				} else {
					nullText.setVisibility(View.INVISIBLE);
				}
				runOnUiThread(new Runnable() {

					public void run() {
						adapter.notifyDataSetChanged();
					}
				});

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Builds one row per person. The holder field is reassigned on each getView call; the click
	 * listeners capture that row's tempMap, not the holder, so they keep pointing at the right
	 * user.
	 */
	public class PeopleAdapter extends BaseAdapter {

		private Context mContext;
		ViewHolder holder = null;
		ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> Items;

		public PeopleAdapter(Context ctx,
				ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> data) {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows reuse their tagged holder and skip the inflation and view lookups.
			if (convertView == null) {

				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater
						.inflate(R.layout.people_items, parent, false);

				holder = new ViewHolder();

				holder.image = (ImageView) convertView
						.findViewById(R.id.userimg);
				holder.name = (TextView) convertView
						.findViewById(R.id.username);
				holder.userstatus = (ImageButton) convertView
						.findViewById(R.id.userstatus);
				holder.gridView = (ExpandableHeightGridView) convertView
						.findViewById(R.id.people_grid);
				holder.gridView.setExpanded(true);

				convertView.setTag(holder);

			}

			else {

				holder = (ViewHolder) convertView.getTag();

			}

			// If an entry is missing "people" or its profile map, the exception is printed and the
			// recycled view is returned still showing its earlier content.
			try {

				HashMap<String, ArrayList<HashMap<String, String>>> temp = Items
						.get(position);
				final HashMap<String, String> tempMap = temp.get("people")
						.get(0);
				ArrayList<HashMap<String, String>> itemsArray = new ArrayList<HashMap<String, String>>();
				itemsArray = temp.get("items");

				// Each bind creates a fresh grid adapter over this person's items; setExpanded was
				// applied once when the row was inflated.
				GridAdapter gridAdapter = new GridAdapter(
						FollowingActivity.this, itemsArray);
				holder.gridView.setAdapter(gridAdapter);
				imageLoader.displayImage(tempMap.get("user_img"), holder.image);
				holder.name.setText(tempMap.get("userName"));

				if (followids.contains(tempMap.get("userId"))) {
					holder.userstatus.setImageResource(R.drawable.unfollow);
				} else {
					holder.userstatus.setImageResource(R.drawable.follow);
				}
				// The signed-in user's own row gets no toggle.
				if (GetSet.getUserId().equals(tempMap.get("userId"))) {
					holder.userstatus.setVisibility(View.GONE);
				} else {
					holder.userstatus.setVisibility(View.VISIBLE);
				}

				holder.userstatus.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Optimistic toggle: followids changes first so the icon flips at once,
						// and the request's onPostExecute either keeps the change or undoes it.
						// When clicked is already set, the tap is ignored.
						if (followids.contains(tempMap.get("userId"))) {
							if (!clicked) {
								clicked = true;
								followids.remove(tempMap.get("userId"));

								runOnUiThread(new Runnable() {

									public void run() {
										adapter.notifyDataSetChanged();
									}
								});
								new unfollow().execute(tempMap.get("userId"));
							}
						} else {
							if (!clicked) {
								clicked = true;
								followids.add(tempMap.get("userId"));

								runOnUiThread(new Runnable() {

									public void run() {
										adapter.notifyDataSetChanged();
									}
								});
								new follow().execute(tempMap.get("userId"));
							}
						}

					}
				});
				// The avatar and the name both open the same profile screen for this row's user.
				holder.image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent i = new Intent(FollowingActivity.this,
								OthersProfileActivity.class);
						i.putExtra("userId", tempMap.get("userId"));
						i.putExtra("from", "followings");
						startActivity(i);

					}
				});
				holder.name.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent i = new Intent(FollowingActivity.this,
								OthersProfileActivity.class);
						i.putExtra("userId", tempMap.get("userId"));
						i.putExtra("from", "followings");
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
			ImageView image;
			TextView name;
			ImageButton userstatus;
			ExpandableHeightGridView gridView;
		}

	}

	/**
	 * Thumbnail grid for one person's items. Each cell is a square of imageSize pixels, and a tap
	 * opens DetailActivity with that item's map and its position.
	 */
	public class GridAdapter extends BaseAdapter {

		private Context mContext;
		ViewHolder holder = null;
		ArrayList<HashMap<String, String>> HomePageItems;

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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {

				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater
						.inflate(R.layout.single_image, parent, false);

				holder = new ViewHolder();

				holder.singleImage = (ImageView) convertView
						.findViewById(R.id.imageView);
				// AbsListView.LayoutParams, because the cell's parent is the grid view.
				holder.singleImage.setLayoutParams(new LayoutParams(imageSize,
						imageSize));

				convertView.setTag(holder);

			}

			else {

				holder = (ViewHolder) convertView.getTag();
			}

			try {
				final HashMap<String, String> tempMap = HomePageItems
						.get(position);

				// Spaces are stripped from the URL before loading. A missing "item_url_main_150"
				// key throws here and leaves the cell unbound.
				imageLoader.displayImage(
						tempMap.get("item_url_main_150").replace(" ", ""),
						holder.singleImage);

				holder.singleImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent i = new Intent(FollowingActivity.this,
								DetailActivity.class);
						i.putExtra("data", HomePageItems.get(position));
						i.putExtra("position", position);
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

		private class ViewHolder {
			ImageView singleImage;

		}

	}

	/**
	 * Sends a follow request for the id passed to execute; the result is handled on the UI thread.
	 */
	class follow extends AsyncTask<String, Void, String> {
		/**
		 * Replaced by the real id in doInBackground, before onPostExecute reads it.
		 */
		String followId = "0";

		@Override
		protected String doInBackground(String... params) {

			String url = "https://app-server.example/dev/api/followuser";
			followId = params[0];
			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet
					.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("followId", params[0]));

			Log.v("urls", "=" + url);
			Log.v("name Value pairs", "" + nameValuePairs);
			String json = postdata.getJSONFromUrl(url, nameValuePairs);
			Log.v("json=", "" + json);
			return json;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result);
				String response = json.getString("status");
				if (response.equalsIgnoreCase("true")) {

					followids.add(followId);
					runOnUiThread(new Runnable() {
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
					// Adjusts the cached profile count only when it holds a number: "12" becomes
					// "13", while null, "null" or an empty value is left unchanged.
					if (ProfileFragment.profileMap.size() > 0) {
						String lastCount = ProfileFragment.profileMap
								.get("following_count");
						if (lastCount != null && !lastCount.equals("null")
								&& !lastCount.equals("")) {
							int newCount = Integer.parseInt(lastCount) + 1;
							ProfileFragment.profileMap.put("following_count",
									Integer.toString(newCount));
						}
					}

					clicked = false;
				} else if (response.equalsIgnoreCase("error")) {
					WineloApplication.disabledialog(FollowingActivity.this,
							json.getString("message"));
					clicked = false;
				}

				else {
					// getString throws when "result" is absent, which takes the JSONException path
					// below. When the alert is already showing, nothing is reverted here.
					if (json.getString("result") != null
							&& !adialog.isShowing()) {

						// clicked stays set until the alert's OK button clears it.
						dialog("Alert", json.getString("result"));
						followids.remove(followId);
						runOnUiThread(new Runnable() {
							public void run() {
								adapter.notifyDataSetChanged();
							}
						});
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				clicked = false;
				followids.remove(followId);
				adapter.notifyDataSetChanged();
			} catch (NullPointerException e) {
				e.printStackTrace();
				clicked = false;
				followids.remove(followId);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Mirror of follow: on success it lowers the cached following_count by one, and on failure it
	 * adds the id back to followids.
	 */
	class unfollow extends AsyncTask<String, Void, String> {
		String followId = "0";

		@Override
		protected String doInBackground(String... params) {
			String url = "https://app-server.example/dev/api/unfollowuser";
			followId = params[0];
			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet
					.getUserId()));

			nameValuePairs.add(new BasicNameValuePair("followId", params[0]));

			Log.v("name Value pairs", "==" + nameValuePairs);
			return postdata.getJSONFromUrl(url, nameValuePairs);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {

				JSONObject json = new JSONObject(result);
				String response = json.getString("status");
				if (response.equalsIgnoreCase("true")) {

					followids.remove(followId);

					runOnUiThread(new Runnable() {
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
					if (ProfileFragment.profileMap.size() > 0) {
						String lastCount = ProfileFragment.profileMap
								.get("following_count");
						if (lastCount != null && !lastCount.equals("null")
								&& !lastCount.equals("")) {
							int newCount = Integer.parseInt(lastCount) - 1;
							ProfileFragment.profileMap.put("following_count",
									Integer.toString(newCount));
						}
					}
					clicked = false;
				} else if (response.equalsIgnoreCase("error")) {
					WineloApplication.disabledialog(FollowingActivity.this,
							json.getString("message"));
					clicked = false;
				}

				else {
					// Same handling as in follow, except that the id is added back instead of
					// removed.
					if (json.getString("result") != null
							&& !adialog.isShowing()) {

						dialog("Alert", json.getString("result"));
						followids.add(followId);
						runOnUiThread(new Runnable() {
							public void run() {
								adapter.notifyDataSetChanged();
							}
						});
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				clicked = false;
				followids.add(followId);
				adapter.notifyDataSetChanged();
			} catch (NullPointerException e) {
				e.printStackTrace();
				clicked = false;
				followids.add(followId);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Scrolling upward hides the bottom spinner.
		int currentFirstVisPos = view.getFirstVisiblePosition();
		if (currentFirstVisPos < myLastVisiblePos) {
			bottomWheel.setVisibility(View.GONE);
		}
		myLastVisiblePos = currentFirstVisPos;

		// a finished page grew the list: advance to the next page
		if (loading && totalItemCount > previousTotal) {
			loading = false;
			previousTotal = totalItemCount;
			currentPage++;
		}

		// Example with 20 rows and 8 on screen: once firstVisibleItem reaches 12, 20 - 8 <= 0 + 12
		// holds, so page currentPage (offset 20) is requested.
		if (!loading
				&& (totalItemCount - visibleItemCount) <= (visibleThreshold + firstVisibleItem)) {
			new following().execute(currentPage);
			// Set again so that later scroll events wait until that page has grown the list.
			loading = true;
		}

	}

	@Override
	public void onBackPressed() {
		// Same rule as the back button: return to the main screen with resumeProfile set, but only
		// when no request is pending; otherwise just finish.
		if (from.equals("myprofile")) {
			if (!clicked) {
				FragmentMainActivity.resumeProfile = true;
				Intent j = new Intent(FollowingActivity.this,
						FragmentMainActivity.class);
				startActivity(j);
				finish();
			}
		} else {
			finish();
		}
	}

}
