/*
 * Shows a paged list of stores, either top stores when opened from "search" or the stores followed
 * by the user passed in the intent, each row with a follow toggle and a grid of photos. onCreate
 * fetches the ids of stores the signed-in user follows into the static followids and requests page
 * 0. onScroll requests further pages of 20 as the list nears its end, and each page is appended to
 * storeArray, which the adapter shows. A tap on a row's toggle flips its label locally, then
 * follow or unfollow confirms or reverts it and adjusts the profile's follow count. The shared
 * clicked flag lets only one such request run at a time, and back navigation toward the profile
 * waits on it.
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritario.app.adapter.ExpandableHeightGridView;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.PostData;
import com.pritario.app.utils.ProgressWheel;
import com.pritario.app.utils.StoreParsing;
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
public class StoreActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {
	ImageButton backbutton;
	ListView followinglist;
	/**
	 * Static, so the follow, unfollow and following tasks reach the list through it; it points at
	 * the adapter of the most recently created instance.
	 */
	public static StoreAdapter adapter;
	ImageLoader imageLoader;
	/**
	 * Paging state for onScroll: previousTotal is the row count last seen, currentPage is the next
	 * page to request, and loading is true while a request is pending. loading starts true because
	 * onCreate requests page 0 itself.
	 */
	int previousTotal = 0;
	int currentPage = 0;
	/**
	 * With a threshold of 0 the next page is requested only once the last row is on screen.
	 */
	int visibleThreshold = 0;
	boolean loading = true;
	TextView title;
	/**
	 * First visible position from the previous onScroll call, compared to detect upward scrolling.
	 */
	int myLastVisiblePos;
	ProgressWheel bottom,progress;
	TextView nullText;
	/**
	 * Ids of stores the signed-in user follows. getFollowingId fills it, taps and follow or
	 * unfollow replies change it, and getView reads it to choose each row's label.
	 */
	public static List<String> followids = new ArrayList<String>();
	String userId,from;
	ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> storeAry = new ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>();
	/**
	 * One map per store row: "people" holds a list whose first entry has the store fields, and
	 * "photos" holds the grid entries. Pages are appended here, and StoreAdapter shows this same
	 * list.
	 */
	ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> storeArray = new ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>();
	RelativeLayout main;
	ImageView applogo;
	AlertDialog adialog;
	/**
	 * Gate for follow and unfollow requests; set on a tap, cleared by a "true" reply, a missing or
	 * unreadable reply, or OK on the alert dialog.
	 */
	boolean clicked = false;
	/**
	 * imageSize is the grid cell side in pixels; i is not read in this class.
	 */
	int i,imageSize;
	Button status;
	TextView username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.following);
		imageLoader = ImageLoader.getInstance();
		main = (RelativeLayout) findViewById(R.id.main);
		backbutton = (ImageButton) findViewById(R.id.backbtn);
		title = (TextView) findViewById(R.id.title);
		followinglist = (ListView) findViewById(R.id.list);
		bottom = (ProgressWheel) findViewById(R.id.progress);
		progress = (ProgressWheel) findViewById(R.id.progressWheel);
		nullText = (TextView) findViewById(R.id.nulltext);
		applogo = (ImageView) findViewById(R.id.applogo);
		// Built once and reused by dialog(), which checks isShowing so that only one alert is
		// shown at a time.
		adialog = new AlertDialog.Builder(StoreActivity.this, R.style.ThemeDialogCustom).create();
		FragmentMainActivity fca = new FragmentMainActivity();
		fca.initTabActivity(main, StoreActivity.this);
		// The static list may still hold ids from an earlier instance, so it is emptied and
		// replaced before getFollowingId refills it.
		followids.clear();
		followids = new ArrayList<String>();
		// ----------------read intent extras----------------//
		userId = (String) getIntent().getExtras().get("userId");
		// Both extras must be present: from is dereferenced by back handling and by the list
		// request, and userId is sent as the request's user_id.
		from = getIntent().getExtras().getString("from");
		// ------------------grid image size from screen width------------//
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// About 31% of the width gives three square grid cells per row; for example, 1080 * 31 /
		// 100 = 334 pixels.
		imageSize=width*(31)/100;
		applogo.setVisibility(View.VISIBLE);
		title.setVisibility(View.INVISIBLE);
		backbutton.setVisibility(View.VISIBLE);
		// ----------------------onclicklisteners-----------//
		backbutton.setOnClickListener(this);
		followinglist.setOnScrollListener(this);
		// The followed ids are requested before the first page, so labels can be right when that
		// page's refresh draws the rows.
		new getFollowingId().execute();
		// storeArray is empty on a fresh instance, so page 0 is requested and the adapter is bound
		// to the same list the task appends to.
		if (storeArray.size() == 0) {
			new following().execute(currentPage);
			adapter = new StoreAdapter(StoreActivity.this, storeArray);
			followinglist.setAdapter(adapter);
		}
	}
	
    // --------------------Alert Dialog-------------------//
	public void dialog(String title, String mess) {
		// The OK button clears clicked; this is how a follow or unfollow refused by the server
		// releases the gate.
		adialog.setCancelable(false);
		adialog.setCanceledOnTouchOutside(false);
		adialog.setTitle(title);
		adialog.setMessage(mess);
		adialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clicked = false;
				adialog.dismiss();
			}
		});
		adialog.show();
	}
	
	// -------------onclick events--------------//
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		// -----------------Back Button------------------//
		case R.id.backbtn:
            // Coming from "myprofile", leaving is held back while a request is outstanding, and
            // FragmentMainActivity is restarted with resumeProfile set. Any other origin simply
            // finishes.
            if(from.equals("myprofile")){
    			if (!clicked) {
    				finish();
    				FragmentMainActivity.resumeProfile=true;
    				Intent j = new Intent(StoreActivity.this, FragmentMainActivity.class);
    				startActivity(j);
    			}
    		}else{
    			finish();	
    		}
			break;
		}

	}

	// ----------------------------Scroll Events--------------------------//
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		final int currentFirstVisPos = view.getFirstVisiblePosition();
		// A lower first visible position means the user scrolled up, so the bottom page spinner is
		// hidden.
		if (currentFirstVisPos < myLastVisiblePos) {
			bottom.setVisibility(View.GONE);
		}
		myLastVisiblePos = currentFirstVisPos;
		// Once a page has grown the list, the next page number is taken. For example, when page 0
		// brings 20 rows, totalItemCount 20 > previousTotal 0, so previousTotal becomes 20 and
		// currentPage 1. With 8 rows visible from position 12, 20 - 8 <= 12 + 0, so page 1 is
		// requested. A page that adds no rows leaves loading true, and no more pages are
		// requested.
		if (loading) {
			if (totalItemCount > previousTotal) {
				loading = false;
				previousTotal = totalItemCount;
				currentPage++;
			}
		}
		if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
			new following().execute(currentPage);
			loading = true;
		}
	}
	
	// ---------------------Handling back button----------------//
	@Override
	public void onBackPressed() {
		// Same rule as the back button in onClick.
		if(from.equals("myprofile")){
			if (!clicked) {
				finish();
				FragmentMainActivity.resumeProfile=true;
				Intent j = new Intent(StoreActivity.this, FragmentMainActivity.class);
				startActivity(j);
			}
		}else{
			finish();	
		}
	}
	
	
	// -----------------following store unfollow-------------------------//
	class unfollow extends AsyncTask<String, Void, String> {
		/**
		 * Remembered so onPostExecute knows which id to put back if the server refuses.
		 */
		String followId = "0";
		@Override
		protected String doInBackground(String... params) {
			String url = "https://shop.example/dev/api/unfollowstore";
			followId = params[0];
			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("user_id", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("store_id", params[0]));
			Log.v("name Value pairs", "=" + nameValuePairs);
			return postdata.getJSONFromUrl(url, nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result);
				String response=json.getString("status");
				// The id was already removed on the tap, so removing it again only confirms it. A
				// numeric store_follow_count in the profile map is lowered by one, e.g. "5"
				// becomes "4".
				if(response.equalsIgnoreCase("true")){
					followids.remove(followId);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
					if(ProfileFragment.profileMap.size()>0){
						String lastCount=ProfileFragment.profileMap.get("store_follow_count");
						if(lastCount != null && !lastCount.equals("null") && !lastCount.equals("")){
							int newCount=Integer.parseInt(lastCount)-1;
							ProfileFragment.profileMap.put("store_follow_count",Integer.toString(newCount));
						}
					}
					clicked=false;
				}else if(response.equalsIgnoreCase("error")){
					WineloApplication.disabledialog(StoreActivity.this,json.getString("message"));
				}else{
					// Any other status is a refusal: its result is shown and the id is restored so
					// the row reads Following again, but only when no alert is already showing.
					// The gate then clears when OK is pressed.
					if(json.getString("result") != null){
						if (!adialog.isShowing()) {
							dialog("Alert",json.getString("result"));
							followids.add(followId);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									adapter.notifyDataSetChanged();
								}
							});
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A missing or unreadable reply: the id is put back and the gate cleared.
				followids.add(followId);
				adapter.notifyDataSetChanged();
				clicked=false;
			} catch (NullPointerException e) {
				e.printStackTrace();
				followids.add(followId);
				adapter.notifyDataSetChanged();
				clicked=false;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	// -------------------------Store list adapter--------------------//
		public class StoreAdapter extends BaseAdapter {

			private Context mContext;
			/**
			 * One holder field, reassigned on every getView call from the tag of the view being
			 * bound.
			 */
			ViewHolder holder = null;
			/**
			 * Replaced by the caller's list in the constructor, so rows that following appends
			 * appear after notifyDataSetChanged.
			 */
			ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> Items = new ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>();

			public StoreAdapter(Context ctx, ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> data) {
				mContext = ctx;
				Items = data;

			}

			public int getCount() {
				return Items.size();
			}

			public Object getItem(int position) {
				// Rows cannot be fetched through getItem; getView reads Items directly.
				return null;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(final int position, View convertView, ViewGroup parent) {
				// Rows are inflated only when no recycled view is offered, and their views are
				// cached in the tag.
				if (convertView == null) {
					LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = li.inflate(R.layout.store_following, parent, false);
					holder = new ViewHolder();
					holder.image = (ImageView) convertView.findViewById(R.id.userimg);
					holder.name = (TextView) convertView.findViewById(R.id.username);
					holder.userstatus = (TextView) convertView.findViewById(R.id.userstatus);
					holder.gridView = (ExpandableHeightGridView) convertView.findViewById(R.id.store_grid);
					holder.gridView.setExpanded(true);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				try {
					final HashMap<String, ArrayList<HashMap<String, String>>> temp = Items.get(position);
					// A row without "people" or "photos" throws here; the exception is only
					// logged, and the recycled view keeps its previous content.
					final HashMap<String, String> tempMap = temp.get("people").get(0);
					ArrayList<HashMap<String, String>> itemsArray = new ArrayList<HashMap<String, String>>();
					itemsArray = temp.get("photos");
					// A new grid adapter is built on each bind, so recycled rows show this row's
					// photos. An empty photo list hides the grid.
					GridAdapter gridAdapter=new GridAdapter(StoreActivity.this, itemsArray);
					holder.gridView.setAdapter(gridAdapter);
					if(itemsArray.size()==0){
						holder.gridView.setVisibility(View.GONE);
					}else{
						holder.gridView.setVisibility(View.VISIBLE);
					}
					imageLoader.displayImage(tempMap.get("store_img"), holder.image);
					holder.name.setText(tempMap.get("storeName"));
					// The label and its colours depend only on whether this store's id is in
					// followids.
					if(followids.contains(tempMap.get("storeId"))){
						holder.userstatus.setText("Following");
						holder.userstatus.setTextColor(getResources().getColor(R.color.blue));
						holder.userstatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.unfollowxml));
					}else{
						holder.userstatus.setText("Follow");
						holder.userstatus.setTextColor(getResources().getColor(R.color.white));
						holder.userstatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.followxml));
					}
					// The toggle is hidden on the signed-in user's own store.
					if(GetSet.getStoreId()!=null && GetSet.getStoreId().equals(tempMap.get("storeId"))){
						holder.userstatus.setVisibility(View.GONE);
					}else{
						holder.userstatus.setVisibility(View.VISIBLE);
					}
					holder.userstatus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.v("Storename", "=" + tempMap.get("storeName"));
							// The label flips before the request is sent, and follow or unfollow
							// reverts it if the server refuses or its reply is missing or
							// unreadable. clicked allows only one request at a time; it is cleared
							// by a "true" reply, by such a missing reply or by OK on the alert
							// dialog.
							if(followids.contains(tempMap.get("storeId"))){
								followids.remove(tempMap.get("storeId"));
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										adapter.notifyDataSetChanged();						
									}
								});
								// A tap while another request is outstanding changes only the
								// local list and the label; no request is sent for it.
								if (!clicked) {
									clicked = true;
									new unfollow().execute(tempMap.get("storeId"));
								}
							}else{
								followids.add(tempMap.get("storeId"));
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										adapter.notifyDataSetChanged();
									}
								});
								if (!clicked) {
									clicked = true;
									new follow().execute(tempMap.get("storeId"));
								}
							}
						}
						
					});
					// The image, the name and any grid cell open the same StoreDetail screen with
					// the same extras.
					holder.image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(StoreActivity.this, StoreDetail.class);
							i.putExtra("storeId", tempMap.get("storeId"));
							i.putExtra("userId", userId);
							i.putExtra("from", "store");
							startActivity(i);
						}
					});
					holder.name.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(StoreActivity.this, StoreDetail.class);
							i.putExtra("storeId", tempMap.get("storeId"));
							i.putExtra("userId", userId);
							i.putExtra("from", "store");
							startActivity(i);
						}
					});
					holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent i = new Intent(StoreActivity.this, StoreDetail.class);
							i.putExtra("storeId", tempMap.get("storeId"));
							i.putExtra("userId", userId);
							i.putExtra("from", "store");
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
				TextView name, userstatus;
				ExpandableHeightGridView gridView;
			}
		}
		public class GridAdapter extends BaseAdapter {

			private Context mContext;
			ViewHolder holder = null;
			/**
			 * This row's "photos" list; each entry supplies the image under "item_url_main_150".
			 */
			ArrayList<HashMap<String, String>> HomePageItems = new ArrayList<HashMap<String, String>>();

			public GridAdapter(Context ctx, ArrayList<HashMap<String, String>> data) {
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

			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = li.inflate(R.layout.single_image, parent, false);
					holder = new ViewHolder();
					holder.singleImage = (ImageView) convertView.findViewById(R.id.imageView);
					// Cells are sized once, on inflate, to the square imageSize computed in
					// onCreate.
					holder.singleImage.setLayoutParams(new AbsListView.LayoutParams(imageSize, imageSize));
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				try {
					final HashMap<String, String> tempMap = HomePageItems.get(position);
					imageLoader.displayImage(tempMap.get("item_url_main_150"),holder.singleImage);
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

	// -------------------following store follow-------------------------//
	class follow extends AsyncTask<String, Void, String> {
		/**
		 * Remembered so onPostExecute can take the id back out if the server refuses.
		 */
		String followId = "0";
		@Override
		protected String doInBackground(String... params) {
			String url = "https://shop.example/dev/api/followstore";
			followId = params[0];
			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("user_id", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("store_id", params[0]));
			Log.v("name Value pairs", "=" + nameValuePairs);
			return postdata.getJSONFromUrl(url, nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result);
				String response=json.getString("status");
				// The id is added only if absent, because the tap already added it. A numeric
				// store_follow_count is raised by one, e.g. "5" becomes "6".
				if(response.equalsIgnoreCase("true")){
					if(!followids.contains(followId)){
						followids.add(followId);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
					if(ProfileFragment.profileMap.size()>0){
						String lastCount=ProfileFragment.profileMap.get("store_follow_count");
						if(lastCount != null && !lastCount.equals("null") && !lastCount.equals("")){
							int newCount=Integer.parseInt(lastCount)+1;
							ProfileFragment.profileMap.put("store_follow_count",Integer.toString(newCount));
						}
					}
					clicked=false;
				}else if(response.equalsIgnoreCase("error")){
					WineloApplication.disabledialog(StoreActivity.this,json.getString("message"));
				}else{
					if(json.getString("result") != null){
						if (!adialog.isShowing()) {
							dialog("Alert",json.getString("result"));
							followids.remove(followId);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									adapter.notifyDataSetChanged();
								}
							});
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A missing or unreadable reply: the id added on the tap is taken back and the
				// gate cleared.
				followids.remove(followId);
				adapter.notifyDataSetChanged();
				clicked=false;
			} catch (NullPointerException e) {
				e.printStackTrace();
				followids.remove(followId);
				adapter.notifyDataSetChanged();
				clicked=false;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	// ----------------following store list-------------------------//
	private class following extends AsyncTask<Integer, Void, Void> {
		// --------------preExecute Function----------//
		protected void onPreExecute() {
			// --------------check condition for display progressbar----------//
			if (storeArray.size() > 0) {
				// With rows already listed this is a later page, so only the bottom spinner runs;
				// for the first page the list is hidden behind the full-screen progress wheel.
				followinglist.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.VISIBLE);
				bottom.spin();
				progress.setVisibility(View.GONE);
			} else {
				followinglist.setVisibility(View.INVISIBLE);
				bottom.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				progress.spin();
			}
		}

		// --------------doInBackground Function----------//
		protected Void doInBackground(Integer... arg0) {
			final String url;
			// From "search" the top stores are listed; otherwise the stores followed by the userId
			// extra are listed.
			if(from.equals("search")){
				url = "https://shop.example/dev/api/topstores";
			}else{
				url = "https://shop.example/dev/api/userfollowingstores";
			}
			PostData postData = new PostData();
			// Pages are 20 rows apart; for example, page 2 is sent as offset 40 with limit 20.
			int offset = arg0[0] * 20;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("user_id", userId));
			nameValuePairs.add(new BasicNameValuePair("offset", Integer.toString(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));
			Log.v("data url:", url + "name value pair:" + nameValuePairs);
			final String json = postData.getJSONFromUrl(url, nameValuePairs);
			final StoreParsing parse = new StoreParsing(StoreActivity.this);
			// The append is posted to the main thread before doInBackground returns, so it runs
			// ahead of onPostExecute, and storeArray only changes on the thread the adapter reads
			// it from.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					storeArray.addAll(parse.parsing(json));
				}
			});
			return null;

		}

		// --------------onPostExecute Function----------//
		protected void onPostExecute(Void result) {
			try {
				// ---------to stop refresh and progress--------//
				followinglist.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				bottom.stopSpinning();
				progress.stopSpinning();
				// Already on the main thread here, so the refresh runs at once, after this page
				// has been appended.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();

					}
				});
				// The empty message is shown only when no page has brought any store.
				if (storeArray.size() == 0) {
					nullText.setVisibility(View.VISIBLE);
					nullText.setText("No Stores Found");
				} else {
					nullText.setVisibility(View.INVISIBLE);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * Loads the ids of stores the signed-in user follows into followids; it sends GetSet's user id
	 * under the key "userId", not the intent's userId.
	 */
	public class getFollowingId extends AsyncTask<Integer, Void, Void> {
		
		@Override
		protected Void doInBackground(Integer... params) {
			try{
				String url = "https://shop.example/dev/api/followingstoreid";
				PostData postdata = new PostData();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
				JSONObject json = new JSONObject(postdata.getJSONFromUrl(url, nameValuePairs));
				String response;
				// A missing or null status counts as "false", so nothing is added.
				if(json.isNull("status")){
					response = "false"; 
				}else{
					response = json.getString("status");
				}
				if (response.equalsIgnoreCase("true")) {
					JSONObject result = json.optJSONObject("result");
				    if (result != null) {
				    	JSONArray following = result.optJSONArray("following");
				        if (following != null) {
				        	for(int i=0; i<following.length() ; i++){
				        		JSONObject temp = following.getJSONObject(i);
				        		// A null store_id is added as an empty string, which matches no
				        		// row's id.
				        		String s = temp.isNull("store_id") ? "" : temp.getString("store_id");
				        		// Ids are added from the background thread and no refresh is
				        		// requested here, so labels change on the next
				        		// notifyDataSetChanged.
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
}
