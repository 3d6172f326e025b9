/*
 * Shows the comments that use one hashtag, each linked to the item it was posted on. onCreate
 * reads the tag from the launching intent's "hashname" extra and uses it as the page title. When a
 * network is available, it starts getHashtag, which posts the tag to the server and turns each
 * result object into a string map appended to commetnsList. onPostExecute then binds that list
 * through CommentsAdapter. Tapping a row runs checkApproveItem, which fetches the item by id into
 * checkItems and then either opens DetailActivity or shows an alert.
 */
package com.pritario.app.winelo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritario.app.adapter.CustomAutoCompleteTextView;
import com.pritario.app.adapter.LinkEllipseTextView;
import com.pritario.app.utils.ItemsParsing;
import com.pritario.app.utils.PostData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class HashtagDetail extends Activity {

	RelativeLayout main, bottomLoading;
	LinearLayout centerLoading;
	ListView commentsList;
	/**
	 * Rows of the hashtag feed, one string map per comment with keys userid, username, userimage,
	 * comment, itemid, itemimage and title; the background task adds to it only through
	 * runOnUiThread, so it is changed only on the UI thread.
	 */
	ArrayList<HashMap<String, String>> commetnsList = null;
	HashMap<Integer, ArrayList<HashMap<String, String>>> comments = null;
	CommentsAdapter adapter;
	ImageLoader imageLoader;
	ImageButton back;
	TextView send, nulltext, commentTitle;
	View viewline;
	DisplayImageOptions defaultOptions;
	/**
	 * loadmore stays false until the first fetch completes; onPreExecute uses it to choose the
	 * centre spinner for the first load and the bottom spinner for any later one.
	 */
	boolean loadmore = false, loading = true;
	String Hashname;
	ImageLoaderConfiguration config;
	CustomAutoCompleteTextView commentText;
	private BroadcastReceiver networkStateReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments_page);
		imageLoader = ImageLoader.getInstance();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkStateReceiver, filter);
		nulltext = (TextView) findViewById(R.id.nulltext);
		commentTitle = (TextView) findViewById(R.id.title);
		back = (ImageButton) findViewById(R.id.backbtn);
		bottomLoading = (RelativeLayout) findViewById(R.id.bottomhome);
		centerLoading = (LinearLayout) findViewById(R.id.centerhome);
		main = (RelativeLayout) findViewById(R.id.main);
		viewline = findViewById(R.id.view2);
		commentsList = (ListView) findViewById(R.id.comments_list);
		commentText = (CustomAutoCompleteTextView) findViewById(R.id.commentEditText);
		send = (TextView) findViewById(R.id.send);
		back.setVisibility(View.VISIBLE);
		// This screen only lists comments, so the shared layout's input box, send button and
		// divider are hidden.
		commentText.setVisibility(View.GONE);
		send.setVisibility(View.GONE);
		viewline.setVisibility(View.GONE);
		commetnsList = new ArrayList<HashMap<String, String>>();
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// getExtras() must be non-null here, so the activity has to be started with a "hashname"
		// extra, as the link handler in CommentsAdapter does.
		Hashname = getIntent().getExtras().getString("hashname");
		commentTitle.setText("#" + Hashname);
		try {
			// Without a network the task never runs, so no adapter is set and the list stays
			// empty.
			if (WineloApplication.isNetworkAvailable(HashtagDetail.this)) {
				new getHashtag().execute(Hashname);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the hashtag as its only parameter and always returns null; its output is the side
	 * effect of filling commetnsList.
	 */
	class getHashtag extends AsyncTask<String, Void, String> {
		ProgressDialog dialog = new ProgressDialog(HashtagDetail.this);

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... params) {
			String data = params[0];
			String result = null;
			try {
				String urlAddr = "https://shop-api.example/dev/api/hashtag/";
				PostData postdata = new PostData();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				nameValuePairs.add(new BasicNameValuePair("hashtag", data));
				String jsonString = postdata.getJSONFromUrl(urlAddr,
						nameValuePairs);
				JSONObject json = new JSONObject(jsonString);
				String response = json.getString("status");
				// A status of "true" carries the result array, and "error" carries a message shown
				// through disabledialog. Any other status leaves the list empty, as does any
				// exception caught below, since one bad field aborts the remaining rows.
				if (response.equalsIgnoreCase("true")) {
					JSONArray res = json.getJSONArray("result");
					for (int i = 0; i < res.length(); i++) {
						final HashMap<String, String> map = new HashMap<String, String>();
						JSONObject jobj = res.getJSONObject(i);
						String userid = jobj.getString("userid");
						String uname = jobj.getString("username");
						String uimg = jobj.getString("userimage");
						String comment = jobj.getString("comment");
						String itemid = jobj.getString("itemid");
						String itemimage = jobj.getString("item_url_150");
						String title = jobj.getString("item_title");
						map.put("userid", userid);
						map.put("username", uname);
						map.put("userimage", uimg);
						map.put("comment", comment);
						map.put("itemid", itemid);
						map.put("itemimage", itemimage);
						map.put("title", title);
						// The posts are queued on the main thread before the task's result is
						// delivered, so every row is in the list by the time onPostExecute reads
						// it.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								commetnsList.add(map);
							}
						});
					}
				} else if (response.equalsIgnoreCase("error")) {
					WineloApplication.disabledialog(HashtagDetail.this,
							json.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Marks the first load as done, so a later run of this task would show the bottom
				// spinner instead of the centre one.
				loadmore = true;
				commentsList.setVisibility(View.VISIBLE);
				bottomLoading.setVisibility(View.GONE);
				centerLoading.setVisibility(View.INVISIBLE);
				// nulltext also appears when the request failed, because a failure leaves the list
				// empty just like a tag with no comments.
				if (commetnsList.size() == 0) {
					nulltext.setVisibility(View.VISIBLE);
				}
				// A new adapter is built over the same list on each completion instead of
				// notifying an existing one.
				adapter = new CommentsAdapter(HashtagDetail.this, commetnsList);
				commentsList.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
			if (loadmore) {
				commentsList.setVisibility(View.VISIBLE);
				bottomLoading.setVisibility(View.VISIBLE);
				centerLoading.setVisibility(View.INVISIBLE);
			} else {
				commentsList.setVisibility(View.INVISIBLE);
				bottomLoading.setVisibility(View.INVISIBLE);
				centerLoading.setVisibility(View.VISIBLE);
			}
		}
	}

	public class CommentsAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * Holder of the row being bound; because it is a field and not a local, every getView call
		 * overwrites it.
		 */
		ViewHolder holder = null;
		ArrayList<HashMap<String, String>> HomePageItems;

		// Gets the context so it can be used later
		public CommentsAdapter(Context context,
				ArrayList<HashMap<String, String>> commentsList) {
			mContext = context;
			this.HomePageItems = commentsList;
		}

		// Total number of things contained within the adapter
		public int getCount() {
			return HomePageItems.size();
		}

		// Required for structure, not used.
		public Object getItem(int position) {
			return null;
		}

		// Required for structure. Can be used to get
		// the id of an item in the adapter for
		// manual control.
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView and its tagged ViewHolder when the list recycles a row, inflating
		 * hash_item only for new rows. Every listener is set again on each call, so a recycled row
		 * never keeps the previous row's targets.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			// Convert the layout to a view so that it can be added and returned
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.hash_item, parent,
						false);

				holder = new ViewHolder();
				holder.userImage = (ImageView) convertView
						.findViewById(R.id.userimg);
				holder.pImage = (ImageView) convertView
						.findViewById(R.id.pdtimage);
				holder.username = (TextView) convertView
						.findViewById(R.id.username);
				holder.comments = (LinkEllipseTextView) convertView
						.findViewById(R.id.comments);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.commentedon = (TextView) convertView
						.findViewById(R.id.commented);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			try {
				final HashMap<String, String> tempMap = HomePageItems
						.get(position);
				// Spaces are stripped from the image URLs before loading, e.g. "a b.jpg" becomes
				// "ab.jpg". A missing key throws NullPointerException, which skips the rest of the
				// binding for this row.
				imageLoader.displayImage(tempMap.get("userimage")
						.replace(" ", ""), holder.userImage);
				imageLoader.displayImage(tempMap.get("itemimage").replace(" ",
						""), holder.pImage);
				holder.username.setText(tempMap.get("username"));
				holder.comments.setText(tempMap.get("comment"));
				holder.commentedon.setText(" commented on \"" + tempMap.get("title") + "\"");
				holder.userImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(HashtagDetail.this, OthersProfileActivity.class);
						i.putExtra("userId", tempMap.get("userid"));
						startActivity(i);
					}
				});
				// Links in the comment react to taps only under LinkMovementMethod, so it is
				// installed when absent unless the view's links are set non-clickable.
				MovementMethod m = holder.comments.getMovementMethod();
				if ((m == null)
						|| !(m instanceof LinkMovementMethod)) {
					if (holder.comments.getLinksClickable()) {
						holder.comments
								.setMovementMethod(LinkMovementMethod
										.getInstance());
					}
				}
				holder.comments.setOnTextLinkClickListener(new LinkEllipseTextView.TextLinkClickListener() {
					@Override
					public void onTextLinkClick(View textView, String clickedString) 
					{
						// Both checks run, so a string holding both "@" and "#" opens a profile
						// and then reloads this screen. Every occurrence of the sign is removed,
						// not just the first, e.g. "#red" opens the tag "red".
						if (clickedString.contains("@")) {
							String atname = clickedString.replace("@", "");
							Intent i = new Intent(
									HashtagDetail.this,
									OthersProfileActivity.class);
							i.putExtra("userName", atname);
							startActivity(i);
						}
						if (clickedString.contains("#")) {
							String hashname = clickedString.replace("#", "");
							Intent i = new Intent(
									HashtagDetail.this,
									HashtagDetail.class);
							i.putExtra("hashname", hashname);
							// Finishing before starting the new instance replaces this screen, so
							// hashtag pages do not pile up on the back stack.
							finish();
							startActivity(i);
						}
						Log.v("Hyperlink clicked is", "" + clickedString);
					}
				});
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Fetches the item again by its id, because the row map has neither the
						// buy type nor the approval flag that checkApproveItem needs.
						new checkApproveItem().execute(HomePageItems.get(
								position).get("itemid"));
					}
				});
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		public class ViewHolder {
			ImageView userImage, pImage;
			TextView username, commentedon;
			LinkEllipseTextView comments;
			TextView date;
		}

	}

	/**
	 * Items parsed for the last tapped row. Each checkApproveItem run replaces it at the start,
	 * and only its first entry is read.
	 */
	ArrayList<HashMap<String, String>> checkItems = new ArrayList<HashMap<String, String>>();

	class checkApproveItem extends AsyncTask<String, Void, String> {
		ProgressDialog dialog = new ProgressDialog(HashtagDetail.this);

		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Please wait...");
			dialog.setIndeterminate(true);
			// The user cannot dismiss the dialog, which blocks further taps until onPostExecute
			// closes it.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			checkItems = new ArrayList<HashMap<String, String>>();
			String itemid = arg0[0];
			String url = "https://shop-api.example/dev/api/home/item";
			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					1);
			nameValuePairs.add(new BasicNameValuePair("itemId", itemid));
			Log.v("nameValuePairs", nameValuePairs + "itemId" + itemid);
			String json = postdata.getJSONFromUrl(url, nameValuePairs);
			ItemsParsing parse = new ItemsParsing(HashtagDetail.this);
			// ItemsParsing turns the response into item maps; an empty result leads to the
			// server-problem alert in onPostExecute.
			checkItems.addAll(parse.parsing(json));
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			if (checkItems.size() == 0) {
				WineloApplication.dialog(HashtagDetail.this, "Alert",
						"Problem occured in server try after sometimes");
			} else {
				final HashMap<String, String> tempMap = checkItems.get(0);
				String approve = tempMap.get("approve");
				Log.v("approve", "approve" + approve);
				// Affiliate items open without an approval check, while other items need approve
				// to be "true". Both paths pass the first map with position 0, and a missing
				// buy_type key throws here.
				if (tempMap.get("buy_type").equals("Affiliate")) {
					Intent i = new Intent(HashtagDetail.this,
							DetailActivity.class);
					i.putExtra("data", checkItems.get(0));
					i.putExtra("position", 0);
					startActivity(i);
				} else if (approve.equals("true") || approve.equals(true)) {
					Intent i = new Intent(HashtagDetail.this,
							DetailActivity.class);
					i.putExtra("data", checkItems.get(0));
					i.putExtra("position", 0);
					startActivity(i);
				} else {
					WineloApplication
							.dialog(HashtagDetail.this, "Alert",
									"Sorry, This item is not approved by admin, try after sometimes");
				}
			}
		}
	}

}
