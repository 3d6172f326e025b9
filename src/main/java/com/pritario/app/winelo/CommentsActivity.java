/*
 * Shows the comments on one item, fetched from a backend in pages of 20 as the list scrolls; it
 * also posts new comments and suggests @users and #hashtags while the user types. onCreate reads
 * the item id and starts the first getComments page. It binds CommentsAdapter to commentsList,
 * which every loader and the send task append to. Typing triggers getAttag or getHashtag lookups,
 * and each result replaces the box's suggestion adapter; picking a suggestion rebuilds the text
 * from backup. The static flag keeps a second send from starting until sendComment's result has
 * been handled.
 */
package com.pritario.app.winelo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pritario.app.adapter.CustomAutoCompleteTextView;
import com.pritario.app.adapter.LinkEllipseTextView;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.PostData;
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
public class CommentsActivity extends Activity implements View.OnClickListener, TextWatcher, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	TextView title, nullText;
	ImageLoader imageLoader;
	ImageButton back;
	ListView listView;
	RelativeLayout bottomLoading, main;
	LinearLayout centerLoading;
	CustomAutoCompleteTextView commentText;
	TextView send;
	CommentsAdapter commentsAdapter;
	ArrayList<HashMap<String, String>> commentsList = null;
	String itemId, cmts;
	/**
	 * 1 means a send may start and 0 means one is in flight; being static, the value is shared by
	 * every instance of this activity.
	 */
	static int flag = 1;
	/**
	 * loading is true while a page request is outstanding; onScroll clears it only once the list
	 * has grown past previousTotal.
	 */
	boolean loadmore = false, loading = true, onclick = false, sendcomment = false, holdAt = false, holdHash = false;
	/**
	 * With visibleThreshold at 0, the next page is requested only when the last row is on screen.
	 */
	int screenWidth, previousTotal = 0, currentPage = 0, visibleThreshold = 0;
	/**
	 * Holds the box's text with the just-typed tag marker removed; onItemClick appends the chosen
	 * suggestion to it.
	 */
	public String backup = "";
	HashMap<String, String> hm, am;
	List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>(), hList = new ArrayList<HashMap<String, String>>();
	/**
	 * A segment must match entirely: one marker followed by at least one letter, digit, underscore
	 * or hyphen, so a lone "@" or "#" starts no lookup.
	 */
	String atPattern = "(@[a-zA-Z0-9_-]+)", hashPattern = "(#[a-zA-Z0-9_-]+)";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments_page);
		imageLoader = ImageLoader.getInstance();
		listView = (ListView) findViewById(R.id.comments_list);
		commentText = (CustomAutoCompleteTextView) findViewById(R.id.commentEditText);
		send = (TextView) findViewById(R.id.send);
		bottomLoading = (RelativeLayout) findViewById(R.id.bottomhome);
		centerLoading = (LinearLayout) findViewById(R.id.centerhome);
		nullText = (TextView) findViewById(R.id.nulltext);
		main = (RelativeLayout) findViewById(R.id.main);
		back = (ImageButton) findViewById(R.id.backbtn);
		title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.comments));

		commentsList = new ArrayList<HashMap<String, String>>();
		Bundle extras = getIntent().getExtras();
		// Requires an "itemId" extra; if the intent carries no extras at all, getExtras returns
		// null and this line throws.
		itemId = extras.getString("itemId");
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		send.setOnClickListener(this);
		commentText.addTextChangedListener(this);
		commentText.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		// Without a network, no page is requested and the list gets no adapter.
		if (WineloApplication.isNetworkAvailable(CommentsActivity.this)) {
			// Starting the task before the adapter is set works because onPostExecute runs on the
			// UI thread after onCreate has returned, by which time commentsAdapter exists.
			new getComments().execute(0);
			commentsAdapter = new CommentsAdapter(CommentsActivity.this, commentsList);
			listView.setAdapter(commentsAdapter);
		}
	}

	/**
	 * Used only to log a readable form of each comment in CommentsAdapter.
	 */
	public String stripHtml(String html) {
		return Html.fromHtml(html).toString();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String attag, hstag;
		// The row is the suggestion map from whichever adapter is current: @ rows carry "username"
		// and # rows carry "hashdata", and the missing key becomes "".
		HashMap<String, String> hm = (HashMap<String, String>) (parent.getAdapter().getItem(position));

		if (hm.get("username") == null)
			attag = "";
		else
			attag = hm.get("username");

		if (hm.get("hashdata") == null)
			hstag = "";
		else
			hstag = hm.get("hashdata");

		// Example: after typing "nice @", backup is "nice "; choosing "@john" gives "nice" + " " +
		// "@john" + " ", so the box reads "nice @john ".
		commentText.setText(backup.trim() + " " + attag + hstag + " ");
		commentText.setSelection(commentText.getText().length());
		commentText.dismissDropDown();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.v("char", "" + s);
		// Both checks run on every change, so the @ and # lookups are independent of each other.
		String tmp = s.toString(), split;
		int ind;
		if (tmp.contains("#")) {
			if (tmp.endsWith("#")) {
				// Remember the text typed before the tag marker
				backup = commentText.getText().toString();
				ind = backup.lastIndexOf("#");
				// Drops the trailing "#", which is the last character because the text ends with
				// it.
				backup = new StringBuilder(backup).replace(ind, ind + 1, "").toString();
				Log.v("backup", "" + backup);
			}
			// Takes everything from the last marker to the end; "#wine @jo" yields "#wine @jo"
			// here, which fails the pattern because of the space, so only the @ lookup runs.
			split = tmp.substring(tmp.lastIndexOf("#"));
			if (split.matches(hashPattern)) {
				Log.v("in hash", "in hash" + s.toString());
				new getHashtag().execute(split.replace("#", "").trim());
			}
		}

		if (tmp.contains("@")) {
			if (tmp.endsWith("@")) {
				backup = commentText.getText().toString();
				ind = backup.lastIndexOf("@");
				// The "@" is the last character, so ind + 2 passes the end; StringBuilder.replace
				// clamps the end to the length, and only the "@" is removed.
				backup = new StringBuilder(backup).replace(ind, ind + 2, "").toString();
				Log.v("backup", "backup" + backup);
			}
			split = tmp.substring(tmp.lastIndexOf("@"));
			if (split.matches(atPattern)) {
				Log.v("in at", "in at" + s.toString());
				new getAttag().execute(split.replace("@", "").trim());
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// replaceAll matches pairs without overlap, so three spaces shrink to two; setText fires
		// this watcher again, which makes the second pass to one space, and the loop ends when
		// nothing changes.
		String result = s.toString().replaceAll("  ", " ");
		if (!s.toString().equals(result)) {
			commentText.setText(result);
			commentText.setSelection(commentText.getText().toString().length());
		}
		// Removes anything shaped like a markup tag, so "hi <b>x</b>" becomes "hi x".
		String result1 = s.toString().replaceAll("<[^>]*>", "");
		if (!s.toString().equals(result1)) {
			commentText.setText(result1);
			commentText.setSelection(commentText.getText().toString().length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
			finish();
			break;
		case R.id.send:
			// While a send is in flight, a second tap disables the button instead of sending;
			// sendComment's result handling re-enables it.
			if (flag == 1) {
				// Whitespace-only input counts as empty and only shows an error.
				if (commentText.getText().toString().trim().length() == 0) {
					commentText.setError("Please give some comments");
				} else {
					flag = 0;
					send.setBackgroundColor(getResources().getColor(R.color.lightgray));
					// The text is copied before the box is cleared, and the task posts this copy.
					cmts = commentText.getText().toString().trim();
					commentText.setText("");
					new sendComment().execute(cmts);
				}
			} else {
				send.setEnabled(false);
			}
			break;
		}
	}

	/**
	 * Posts one comment and, if the server accepts it, puts it at the top of the list without
	 * reloading any page.
	 */
	class sendComment extends AsyncTask<String, Void, String> {
		String comments = "";

		@Override
		protected String doInBackground(String... params) {
			String url = "https://api.app-backend.example/dev/api/comments";
			comments = params[0];
			PostData postdata = new PostData();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("itemId", itemId));
			// The comment goes as entered, after the trim done in onClick.
			nameValuePairs.add(new BasicNameValuePair("comment", params[0]));
			Log.v("name Value pairs" + url, " ....." + nameValuePairs);
			return postdata.getJSONFromUrl(url, nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result);
				String response = json.getString("status");
				if (response.equalsIgnoreCase("true")) {
					// The map uses the same keys as getComments rows, including "user_name", so
					// CommentsAdapter binds both kinds alike; the text comes from the local copy,
					// not the server.
					final HashMap<String, String> tempmap = new HashMap<String, String>();
					String comment_id = json.getString("comment_id");
					String user_id = json.getString("user_id");
					String user_img = json.getString("user_img");
					String username = json.getString("username");
					String commentTime = json.getString("comment_time");
					tempmap.put("comment_id", comment_id);
					tempmap.put("comment", comments);
					tempmap.put("user_id", user_id);
					tempmap.put("user_img", user_img);
					tempmap.put("user_name", username);
					tempmap.put("comment_time", commentTime);
					// onPostExecute already runs on the UI thread, so runOnUiThread runs this at
					// once, and the row is added before the later notify.
					runOnUiThread(new Runnable() {
						public void run() {
							commentsList.add(0, tempmap);
						}
					});
					commentText.setText("");
					hideKeyboard();
					flag = 1;
					send.setEnabled(true);
					sendcomment = true;
					loadmore = false;
					send.setBackgroundColor(getResources().getColor(R.color.lightblue));
					nullText.setVisibility(View.INVISIBLE);
					runOnUiThread(new Runnable() {
						public void run() {
							commentsAdapter.notifyDataSetChanged();
						}
					});
				} else if (response.equalsIgnoreCase("error")) {
					WineloApplication.disabledialog(CommentsActivity.this, json.getString("message"));
				} else {
					flag = 1;
					send.setEnabled(true);
					WineloApplication.dialog(CommentsActivity.this, "Alert", json.getString("message"));
				}
			} catch (JSONException e) {
				flag = 1;
				send.setEnabled(true);
				send.setBackgroundColor(getResources().getColor(R.color.lightblue));
				e.printStackTrace();
			} catch (NullPointerException e) {
				flag = 1;
				send.setEnabled(true);
				e.printStackTrace();
			} catch (Exception e) {
				flag = 1;
				send.setEnabled(true);
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: the first page brings 20 rows, so 20 > 0 clears loading, previousTotal becomes
		// 20 and currentPage 1; when the last row shows, page 1 (offset 20) is requested. If that
		// page adds no rows, the total stays 20, loading stays true and no further requests go
		// out.
		if (loading) {
			if (totalItemCount > previousTotal) {
				loading = false;
				previousTotal = totalItemCount;
				currentPage++;
			}
		}
		if (!loading && (totalItemCount - visibleItemCount) <= (visibleThreshold + firstVisibleItem)) {
			// Page 0 comes from onCreate, so nothing is requested here until a first page has
			// arrived.
			if (currentPage != 0)
				new getComments().execute(currentPage);
			loading = true;
		}
	}

	/**
	 * Fetches one page of comments off the UI thread into a private list and appends it to
	 * commentsList only in onPostExecute.
	 */
	class getComments extends AsyncTask<Integer, Void, Void> {
		ArrayList<HashMap<String, String>> page = new ArrayList<HashMap<String, String>>();

		@Override
		protected Void doInBackground(Integer... params) {
			String url = "https://api.app-backend.example/dev/api/getcomments";

			PostData postdata = new PostData();
			// Pages are 20 rows wide: page 2 asks for offset 40 and limit 20.
			int offset = params[0] * 20;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("itemId", itemId));
			nameValuePairs.add(new BasicNameValuePair("offset", Integer.toString(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));
			Log.v("name Value pairs" + url, " ......" + nameValuePairs);
			String jsonString = postdata.getJSONFromUrl(url, nameValuePairs);
			String comment_id, comment, user_id, user_img, username, commentTime;
			try {
				final JSONObject json = new JSONObject(jsonString);
				String response = json.getString("status");
				if (response.equalsIgnoreCase("true")) {
					JSONObject result = json.getJSONObject("result");
					JSONArray commentsjson = result.getJSONArray("comments");
					for (int k = 0; k < commentsjson.length(); k++) {
						JSONObject commentsTemp = commentsjson.getJSONObject(k);
						HashMap<String, String> tmpMap = new HashMap<String, String>();
						// Null fields become "" so every row map has all six keys.
						comment_id = commentsTemp.isNull("comment_id") ? "" : commentsTemp.getString("comment_id");
						comment = commentsTemp.isNull("comment") ? "" : commentsTemp.getString("comment");
						user_id = commentsTemp.isNull("user_id") ? "" : commentsTemp.getString("user_id");
						user_img = commentsTemp.isNull("user_img") ? "" : commentsTemp.getString("user_img");
						username = commentsTemp.isNull("username") ? "" : commentsTemp.getString("username");
						commentTime = commentsTemp.isNull("comment_time") ? "" : commentsTemp.getString("comment_time");
						tmpMap.put("comment_id", comment_id);
						tmpMap.put("comment", comment);
						tmpMap.put("user_id", user_id);
						tmpMap.put("user_img", user_img);
						tmpMap.put("user_name", username);
						tmpMap.put("comment_time", commentTime);
						page.add(tmpMap);
					}
				} else if (response.equalsIgnoreCase("error")) {
					WineloApplication.disabledialog(CommentsActivity.this, json.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			try {
				// Uses the bottom spinner when rows are already shown and the centre spinner on
				// the first, empty load.
				if (commentsList.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					bottomLoading.setVisibility(View.VISIBLE);
					centerLoading.setVisibility(View.INVISIBLE);
				} else {
					listView.setVisibility(View.INVISIBLE);
					bottomLoading.setVisibility(View.INVISIBLE);
					centerLoading.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				commentsList.addAll(page);
				loadmore = true;
				listView.setVisibility(View.VISIBLE);
				bottomLoading.setVisibility(View.GONE);
				centerLoading.setVisibility(View.INVISIBLE);
				runOnUiThread(new Runnable() {
					public void run() {
						commentsAdapter.notifyDataSetChanged();
					}
				});
				// The empty-state text appears only when even the first page returned nothing.
				if (commentsList.size() == 0) {
					nullText.setVisibility(View.VISIBLE);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks up users whose names follow the typed "@" and shows them as suggestions.
	 */
	class getAttag extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String data = params[0];
			String result = null;
			try {
				// The typed fragment without its "@" becomes the last path segment of the request.
				String url = "https://api.app-backend.example/dev/api/getatuser/" + data;
				PostData postdata = new PostData();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
				result = postdata.getJSONFromUrl(url, nameValuePairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			holdAt = false;
			aList.clear();
			try {
				// A null or unparsable result lands in the catch below and leaves the suggestions
				// cleared.
				JSONObject json = new JSONObject(result);
				if (json.getString("status").equalsIgnoreCase("true")) {
					JSONArray res = json.getJSONArray("result");
					String uname, uimg;
					String From[] = { "userimage", "username" };
					JSONObject jobj;
					int To[] = { R.id.flag, R.id.txt };
					for (int i = 0; i < res.length(); i++) {
						am = new HashMap<String, String>();
						jobj = res.getJSONObject(i);
						// Each name gets its "@" back, so onItemClick inserts it as a complete
						// mention.
						uname = "@" + jobj.getString("username");
						uimg = jobj.getString("userimage");
						Log.v("uimg", "" + uimg);
						am.put("username", uname);
						am.put("userimage", uimg);
						aList.add(am);
					}
					// A new adapter is built for every response; it wraps aList itself, which the
					// next response clears and refills.
					customAdapter newadapter = new customAdapter(getBaseContext(), R.layout.autocomplete_layout, aList);
					commentText.setAdapter(newadapter);
					if (!onclick) {
						commentText.showDropDown();
					}
				} else {
					// A status other than "true" hides the dropdown.
					commentText.dismissDropDown();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks up hashtags that start with the typed fragment and shows them as suggestions.
	 */
	class getHashtag extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String data = params[0];
			String result = null;
			try {
				String url = "https://api.app-backend.example/dev/api/gethashtag/" + data;
				PostData postdata = new PostData();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
				result = postdata.getJSONFromUrl(url, nameValuePairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			holdHash = false;
			hList.clear();
			try {
				JSONObject json = new JSONObject(result);
				if (json.getString("status").equalsIgnoreCase("true")) {
					JSONArray res = json.getJSONArray("result");
					String values;
					String[] From = { "hashdata" };
					int[] To = { R.id.txt };
					for (int i = 0; i < res.length(); i++) {
						hm = new HashMap<String, String>();
						// The server returns plain strings, and the "#" is added here.
						values = "#" + res.getString(i);
						hm.put("hashdata", values);
						// HashMap equality compares entries, so a name returned twice, such as
						// ["wine","wine"], gives a single "#wine" row.
						if (!hList.contains(hm))
							hList.add(hm);
					}
					// SimpleAdapter binds each "hashdata" value to the row's text view.
					SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), hList, R.layout.autocomplete_layout, From, To);
					commentText.setAdapter(adapter);
					if (!onclick) {
						commentText.showDropDown();
					}
				} else {
					commentText.dismissDropDown();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class customAdapter extends ArrayAdapter<HashMap<String, String>> {
		Context context;
		List<HashMap<String, String>> Items;

		public customAdapter(Context context, int ResourceId, List<HashMap<String, String>> objects) {
			super(context, ResourceId, objects);
			this.context = context;
			this.Items = objects;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater;
			View view = convertView;
			// Inflates a row only when there is no recycled view to reuse.
			if (view == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.autocomplete_layout, parent, false);
			} else {
				view.forceLayout();
			}
			HashMap<String, String> hm = new HashMap<String, String>();
			hm = Items.get(position);
			ImageView image = (ImageView) view.findViewById(R.id.flag);
			TextView txt = (TextView) view.findViewById(R.id.txt);
			// The avatar is loaded asynchronously by the shared ImageLoader into the row's image
			// view.
			imageLoader.displayImage(hm.get("userimage"), image);
			txt.setText(hm.get("username"));
			return view;
		}
	}

	private void hideKeyboard() {
		// Check if no view has focus:
		View view = this.getCurrentFocus();
		// With no focused view there is no window token to hide from, so nothing is done.
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the empty-comment error so it is not still shown when the activity resumes.
		commentText.setError(null);
	}

	/**
	 * Binds comment rows to the same list instance as commentsList, so rows added elsewhere appear
	 * after notifyDataSetChanged.
	 */
	public class CommentsAdapter extends BaseAdapter {
		private Context mContext;
		ViewHolder holder = null;
		ArrayList<HashMap<String, String>> HomePageItems;

		public CommentsAdapter(Context ctx, ArrayList<HashMap<String, String>> data) {
			this.mContext = ctx;
			this.HomePageItems = data;
		}

		public class ViewHolder {
			private ImageView userImage;
			TextView username, date;
			private LinkEllipseTextView comments;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Builds and tags a ViewHolder only for newly inflated rows; recycled rows read it
			// back from the tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.comments_item, parent, false);
				holder = new ViewHolder();
				holder.userImage = (ImageView) convertView.findViewById(R.id.userimg);
				holder.username = (TextView) convertView.findViewById(R.id.username);
				holder.comments = (LinkEllipseTextView) convertView.findViewById(R.id.comments);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				final HashMap<String, String> tempMap = HomePageItems.get(position);
				// Spaces are removed from the image URL before loading.
				imageLoader.displayImage(tempMap.get("user_img").replace(" ", ""), holder.userImage);
				holder.username.setText(tempMap.get("user_name"));
				Log.v("holder.comments:", "" + stripHtml(tempMap.get("comment")));
				holder.comments.setText(tempMap.get("comment"));
				// Tapping the avatar or the name opens the author's profile by user id.
				holder.userImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(CommentsActivity.this, OthersProfileActivity.class);
						i.putExtra("userId", tempMap.get("user_id"));
						startActivity(i);
					}
				});
				holder.username.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(CommentsActivity.this, OthersProfileActivity.class);
						i.putExtra("userId", tempMap.get("user_id"));
						startActivity(i);
					}
				});

				MovementMethod m = holder.comments.getMovementMethod();
				// Installs link handling only when the view has none yet and its links are
				// clickable.
				if ((m == null || !(m instanceof LinkMovementMethod)) && holder.comments.getLinksClickable()) {
					holder.comments.setMovementMethod(LinkMovementMethod.getInstance());
				}
				holder.comments.setOnTextLinkClickListener(new LinkEllipseTextView.TextLinkClickListener() {

					@Override
					public void onTextLinkClick(View textView, String clickedString) {
						// An "@" link opens a profile by name and a "#" link opens the hashtag
						// page; a string holding both markers starts both screens.
						if (clickedString.contains("@")) {
							String atname = clickedString.replace("@", "");
							Intent i = new Intent(CommentsActivity.this, OthersProfileActivity.class);
							i.putExtra("userName", atname);
							i.putExtra("fromComment", "true");
							startActivity(i);
						}
						if (clickedString.contains("#")) {
							String hashname = clickedString.replace("#", "");
							Intent i = new Intent(CommentsActivity.this, HashtagDetail.class);
							i.putExtra("hashname", hashname);
							startActivity(i);
						}
						Log.v("Hyperlink clicked is", "" + clickedString);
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
}
