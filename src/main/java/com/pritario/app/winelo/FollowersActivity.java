/*
 * Shows a paged list of the users who follow a given user, each row with an avatar, a name, a
 * follow/unfollow toggle and a grid of that follower's item images. onCreate starts two background
 * tasks: one loads the ids the logged-in user follows into the static followids list, and the
 * other fetches the first page of followers into peoplesAry. Both lists are read by the row
 * adapter each time a row is bound. Scrolling near the end fetches further pages of 20, using
 * currentPage, previousTotal and loading. A toggle tap changes followids at once and then posts
 * follow or unfollow, whose reply either keeps the change or puts the id back, while the clicked
 * flag holds off further toggles until that request ends.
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
public class FollowersActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener{

	ListView followinglist;
	TextView nullText;
	/**
	 * Shared by the paging task, the follow tasks and the row click handlers so each can refresh
	 * the list; each onCreate reassigns it.
	 */
	public static PeopleAdapter adapter;
	/**
	 * One entry per follower: key "people" holds a list whose first map has userId, userName and
	 * user_img, and key "items" holds that follower's item maps. The adapter keeps this same list
	 * reference, so appended pages show after notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> peoplesAry = new ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>();
	/**
	 * False until the first page finishes, and chooses which spinner onPreExecute shows.
	 */
	boolean loadmore = false;
	/**
	 * progressWheel covers the first load; bottomWheel is the footer spinner for later pages.
	 */
	ProgressWheel progressWheel,bottomWheel;
	RelativeLayout main;
	/**
	 * The user whose followers are listed, taken from the intent; this differs from
	 * GetSet.getUserId(), the logged-in user who sends follow requests.
	 */
	String userId;
	// ids of the users the logged-in user follows
	public static List<String> followids = new ArrayList<String>();
	Button status;
	/**
	 * Never assigned, so it stays 0 and onCreate requests page 0.
	 */
	int i;
	/**
	 * Side length in pixels of each square grid thumbnail, set in onCreate.
	 */
	int imageSize;
	/**
	 * Name of the opening screen; "myprofile" changes what back does.
	 */
	String from;
	/**
	 * One dialog reused for every alert, so isShowing() can stop a second alert from replacing a
	 * visible one.
	 */
	AlertDialog adialog;
	ImageView applogo;
	TextView title,username;
	ImageButton backbutton;
	 ImageLoader imageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.following);
		 imageLoader = ImageLoader.getInstance();
		main = (RelativeLayout)findViewById(R.id.main);
		backbutton = (ImageButton)findViewById(R.id.backbtn);
		title = (TextView)findViewById(R.id.title);
		bottomWheel = (ProgressWheel)findViewById(R.id.progress);
		progressWheel = (ProgressWheel)findViewById(R.id.progressWheel);
		followinglist = (ListView)findViewById(R.id.list);
		nullText = (TextView) findViewById(R.id.nulltext);
		applogo = (ImageView)findViewById(R.id.applogo);
		FragmentMainActivity fca = new FragmentMainActivity();
		fca.initTabActivity(main, FollowersActivity.this);
		title.setText(getResources().getString(R.string.followers));
		// Both extras are required; getExtras() returns null when the intent has none, and these
		// calls would then throw.
		userId = (String) getIntent().getExtras().get("userId");
		from = getIntent().getExtras().getString("from");
		backbutton.setOnClickListener(this);
		followinglist.setOnScrollListener(this);
		applogo.setVisibility(View.INVISIBLE);
		title.setVisibility(View.VISIBLE);
		backbutton.setVisibility(View.VISIBLE);
		// The new empty list replaces any ids left from an earlier instance; getFollowingId fills
		// this new list.
		followids.clear();
		followids = new ArrayList<String>();
		adialog = new AlertDialog.Builder(FollowersActivity.this,R.style.ThemeDialogCustom).create();
		Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        // Thumbnails take 23% of the screen width, e.g. 1080 px gives 1080*23/100 = 248 px after
        // integer division.
        imageSize = (width*23)/100;
        // On API 11 and later execute() runs tasks one after another, so the followed ids are
        // loaded before the first page's request starts.
        new getFollowingId().execute();
		new following().execute(i);
		// The adapter wraps peoplesAry by reference, so it can be created after the first page
		// task has started.
		adapter = new PeopleAdapter(FollowersActivity.this, peoplesAry);
		followinglist.setAdapter(adapter);		
	}
	/**
	 * Resets clicked when OK is pressed, so after a rejected follow or unfollow the toggles and
	 * back navigation work again.
	 */
	public void dialog(String title, String content) {
		adialog.setCancelable(false);
		adialog.setCanceledOnTouchOutside(false);
		adialog.setTitle(title);
		adialog.setMessage(content);
		adialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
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
			// from must be non-null here. Coming from "myprofile", the main screen is reopened
			// with resumeProfile set, but only when no follow request is pending.
			if(from.equals("myprofile")){
				if(!clicked){
					finish();
					FragmentMainActivity.resumeProfile = true;
					Intent j = new Intent(FollowersActivity.this, FragmentMainActivity.class);
					startActivity(j);
				}
			}else{
				finish();
			}
			break;      	
		default:
			break;
		}
	}
	int myLastVisiblePos;
	int currentPage = 0;
	/**
	 * At 0 the next page is requested only once the last row is visible.
	 */
	int visibleThreshold = 0;
	int previousTotal = 0;
	/**
	 * Starts true so nothing is requested until the first page has raised the item count.
	 */
	boolean loading = true;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int currentFirstVisPos = view.getFirstVisiblePosition();
		// Scrolling back up hides the footer spinner.
		if(currentFirstVisPos< myLastVisiblePos){
			bottomWheel.setVisibility(View.GONE);	                    
		}  myLastVisiblePos = currentFirstVisPos;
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

	/**
	 * Loads one page of followers; the Integer parameter is the zero-based page number.
	 */
	public class following extends AsyncTask<Integer, Void, Void>{
		@Override
		protected void onPreExecute() {
			// The first load hides the list behind the central spinner; later loads keep the list
			// visible and spin the footer.
			if(loadmore){
				followinglist.setVisibility(View.VISIBLE);
				bottomWheel.setVisibility(View.VISIBLE);
				bottomWheel.spin();
				progressWheel.setVisibility(View.GONE);
			}else{
				followinglist.setVisibility(View.INVISIBLE);
				bottomWheel.setVisibility(View.GONE);
				progressWheel.setVisibility(View.VISIBLE);
				progressWheel.spin();
			}
		}
		@Override
		protected Void doInBackground(Integer... params) {
			final String url = "https://api-host.example/dev/api/followers";
			final PostData postdata = new PostData();
			// Page times page size, e.g. page 2 gives offset 40, matching the limit of 20 sent
			// below.
			int offset = (params[0])*20;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);	
			nameValuePairs.add(new BasicNameValuePair("Userid", userId));
			nameValuePairs.add(new BasicNameValuePair("offset", Integer.toString(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));
			Log.v("url:"+url, "nameValuePairs:" + nameValuePairs);
			final String json = postdata.getJSONFromUrl(url, nameValuePairs);
			final PeopleParsing parse = new PeopleParsing(FollowersActivity.this);
			// Parsing and appending both run on the UI thread, so the list the adapter reads is
			// only changed there.
			runOnUiThread(new Runnable() {
				public void run() {
					peoplesAry.addAll(parse.parsing(json));
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try{
				// Every later load now counts as a load-more, with the footer spinner.
				loadmore = true;
				followinglist.setVisibility(View.VISIBLE);
				bottomWheel.setVisibility(View.GONE);
				progressWheel.setVisibility(View.GONE);
				bottomWheel.stopSpinning();
				progressWheel.stopSpinning();
				// The empty message appears only while no follower at all has been loaded.
				if(peoplesAry.size()==0){
					nullText.setVisibility(View.VISIBLE);
					nullText.setText("No Followers Found");
				}else{
					nullText.setVisibility(View.INVISIBLE);				
				}

				runOnUiThread(new Runnable() {
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Binds one follower per row from the shared list; getItem returns null, so row data must be
	 * taken from Items.
	 */
	public class PeopleAdapter extends BaseAdapter{
		ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> Items;
		private Context mContext;
		ViewHolder holder = null;

		public PeopleAdapter(Context ctx,ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> data) {
			mContext = ctx;
			Items = data;
		}
		@SuppressLint("NewApi")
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
			if (convertView == null) {
				LayoutInflater mLayoutInflater = 
						(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mLayoutInflater.inflate(R.layout.people_items, parent,false);
				holder = new ViewHolder();

				holder.image=(ImageView)convertView.findViewById(R.id.userimg);
				holder.name=(TextView)convertView.findViewById(R.id.username);
				holder.userstatus = (ImageButton) convertView.findViewById(R.id.userstatus);
				holder.gridView = (ExpandableHeightGridView) convertView.findViewById(R.id.people_grid);
				holder.gridView.setExpanded(true);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				final HashMap<String, ArrayList<HashMap<String, String>>> temp = Items.get(position);
				// The row needs a "people" list with at least one map for the user's fields.
				final HashMap<String, String> tempMap = temp.get("people").get(0);
				final ArrayList<HashMap<String, String>> itemsArray = temp.get("items");
				// Each bind builds a fresh grid adapter for this follower's items, and the grid is
				// hidden when there are none.
				GridAdapter gridAdapter=new GridAdapter(FollowersActivity.this,itemsArray);
				holder.gridView.setAdapter(gridAdapter);
				if(itemsArray.size() == 0){
					holder.gridView.setVisibility(View.GONE);
				}
				else{
					holder.gridView.setVisibility(View.VISIBLE);
				}
				imageLoader.displayImage(tempMap.get("user_img"), holder.image);
				holder.name.setText(tempMap.get("userName"));
				// The icon shows the action a tap would undo: the unfollow image when the id is
				// already followed.
				if(followids.contains(tempMap.get("userId"))){
					holder.userstatus.setImageResource(R.drawable.unfollow);
				}
				else{
					holder.userstatus.setImageResource(R.drawable.follow);
				}
				// No toggle on the logged-in user's own row.
				if(GetSet.getUserId().equals(tempMap.get("userId"))){
					holder.userstatus.setVisibility(View.GONE);
				}else{
					holder.userstatus.setVisibility(View.VISIBLE);
				}
				// Changes followids and redraws before the request is sent. The follow or unfollow
				// task then keeps the change or puts the id back.
				holder.userstatus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						if(followids.contains(tempMap.get("userId"))){
							// A single activity-wide clicked flag allows one pending request
							// across all rows; taps while it is set do nothing.
							if(!clicked){
								clicked = true;
								followids.remove(tempMap.get("userId"));
								runOnUiThread(new Runnable() {
									public void run() {
										adapter.notifyDataSetChanged();
									}
								});
								new unfollow().execute(tempMap.get("userId"));
							}
						}else{
							if(!clicked){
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
				// The avatar and the name both open that user's profile, marked as coming from the
				// followers list.
				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i=new Intent(FollowersActivity.this,OthersProfileActivity.class);
						i.putExtra("userId",tempMap.get("userId"));
						i.putExtra("from","followers");
						startActivity(i);
					}
				});
				holder.name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i=new Intent(FollowersActivity.this,OthersProfileActivity.class);
						i.putExtra("userId",tempMap.get("userId"));
						i.putExtra("from","followers");
						startActivity(i);
					}
				});
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			return convertView;
		}
		private class ViewHolder {       
			TextView name;
			ImageView image;
			ImageButton userstatus;
			ExpandableHeightGridView gridView;
		}
	} 
	boolean clicked = false; 
	/**
	 * Removes the logged-in user's follow of params[0]. followId starts as "0" and is set in the
	 * background step so onPostExecute knows which id to settle.
	 */
	class unfollow extends AsyncTask<String, Void, String>{
		String followId = "0";
		@Override
		protected String doInBackground(String... params) {
			final String url = "https://api-host.example/dev/api/unfollowuser";
			followId = params[0];
			final PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);	
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("followId", params[0]));
			Log.v("name Value pairs", ""+nameValuePairs);
			return postdata.getJSONFromUrl(url, nameValuePairs);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result);
				String response = json.getString("status");
				// On "true" the id stays removed and a numeric cached following_count drops by
				// one, e.g. "12" becomes "11". A missing, empty or "null" count is left alone.
				if(response.equalsIgnoreCase("true")){
					followids.remove(followId);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
					if(ProfileFragment.profileMap.size()>0){
						String lastCount = ProfileFragment.profileMap.get("following_count");
						if(lastCount != null && !lastCount.equals("null") && !lastCount.equals("")){
							int newCount = Integer.parseInt(lastCount)-1;					
							ProfileFragment.profileMap.put("following_count",Integer.toString(newCount));
						}
					}
					clicked = false;
				}
				else if(response.equalsIgnoreCase("error")){
					clicked = false;
					WineloApplication.disabledialog(FollowersActivity.this, json.getString("message"));
				}else{
					if(json.getString("result") != null){
						if(!adialog.isShowing()){
							dialog("Alert",json.getString("result"));
							followids.add(followId);
							runOnUiThread(new Runnable() {
								public void run() {
									adapter.notifyDataSetChanged();
								}
							});
							
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				clicked = false;
				followids.add(followId);
				adapter.notifyDataSetChanged();
			}
			catch (NullPointerException e) {
				e.printStackTrace();
				clicked = false;
				followids.add(followId);
				adapter.notifyDataSetChanged();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Mirror of unfollow: adds a follow of params[0] and raises the cached following_count by one
	 * on success.
	 */
	class follow extends AsyncTask<String, Void, String>{
		String followId = "0";
		@Override
		protected String doInBackground(String... params) {
			final String url = "https://api-host.example/dev/api/followuser";
			followId = params[0];
			final PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);	
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("followId", params[0]));
			Log.v("name Value pairs", "="+nameValuePairs);
			return postdata.getJSONFromUrl(url, nameValuePairs);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result);
				String response = json.getString("status");
				if(response.equalsIgnoreCase("true")){
					followids.add(followId);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
					if(ProfileFragment.profileMap.size()>0){
						String lastCount = ProfileFragment.profileMap.get("following_count");
						if(lastCount != null && !lastCount.equals("null") && !lastCount.equals("")){
							int newCount = Integer.parseInt(lastCount)+1;	
							ProfileFragment.profileMap.put("following_count",Integer.toString(newCount));
						}
					}
					clicked = false;
				}
				else if(response.equalsIgnoreCase("error")){
					clicked = false;
					WineloApplication.disabledialog(FollowersActivity.this, json.getString("message"));
				}else{
					// On rejection the optimistic add is undone, and the dialog's OK clears
					// clicked.
					if(json.getString("result") != null){
						if(!adialog.isShowing()){
							dialog("Alert",json.getString("result"));
							followids.remove(followId);
							runOnUiThread(new Runnable() {
								public void run() {
									adapter.notifyDataSetChanged();
								}
							});
							
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				clicked = false;
				followids.remove(followId);
				adapter.notifyDataSetChanged();
			}
			catch (NullPointerException e) {
				e.printStackTrace();
				clicked = false;
				followids.remove(followId);
				adapter.notifyDataSetChanged();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Fills one follower's image grid with square thumbnails of side imageSize; tapping one opens
	 * DetailActivity with that item's map and position.
	 */
	public class GridAdapter extends BaseAdapter {
		private Context mContext;
		ArrayList<HashMap<String, String>> HomePageItems;
		ViewHolder holder = null;
		public GridAdapter(Context ctx,ArrayList<HashMap<String, String>> data) {
			mContext = ctx;
			HomePageItems=data;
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
			if (convertView == null) {
				LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mLayoutInflater.inflate(R.layout.single_image, parent,false);
				holder = new ViewHolder();

				holder.singleImage=(ImageView)convertView.findViewById(R.id.imageView);
				// AbsListView.LayoutParams is used because the view is placed directly in a grid.
				holder.singleImage.setLayoutParams(new AbsListView.LayoutParams(imageSize, imageSize));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				final HashMap<String, String> tempMap = HomePageItems.get(position);
				imageLoader.displayImage(tempMap.get("item_url_main_150"), holder.singleImage);
				holder.singleImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(FollowersActivity.this,DetailActivity.class);
						// position is captured when the view is bound, so the click reads the item
						// at that index when tapped.
						i.putExtra("data", HomePageItems.get(position));
						i.putExtra("position", position);
						startActivity(i);
					}
				});
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			return convertView;
		}
		private class ViewHolder {        
			ImageView singleImage;
		}
	}
	/**
	 * Fills followids from the server in the background. It has no onPostExecute and does not
	 * refresh the adapter itself; the rows pick up the ids on their next bind.
	 */
	public class getFollowingId extends AsyncTask<Integer, Void, Void>{
		@Override
		protected Void doInBackground(Integer... arg0) {
			try {
				final String url = "https://api-host.example/dev/api/followingid";
				final PostData postdata = new PostData();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);	
				nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
				JSONObject json = new JSONObject (postdata.getJSONFromUrl(url, nameValuePairs));
				String response;
				// A missing or null status counts as "false", so no ids are added.
				if (json.isNull("status")) {
					response = "false";
				}
				else{
					response= json.getString("status");	
				}
				if (response.equalsIgnoreCase("true")) {
					JSONObject result=json.optJSONObject("result");
					if(result!=null){
						JSONArray following=result.optJSONArray("following");
						if(following!=null){
							for (int i = 0; i < following.length(); i++) {
								JSONObject temp = following.getJSONObject(i);
								// A follow entry with a null userId is stored as an empty string.
								String s= temp.isNull("userId") ? "" :temp.getString("userId");
								followids.add(s);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			return null;
		}
	}
	@Override
	public void onBackPressed() {
		if(from.equals("myprofile")){
			if(!clicked){
				FragmentMainActivity.resumeProfile = true;
				Intent j = new Intent(FollowersActivity.this, FragmentMainActivity.class);
				startActivity(j);
				finish();
			}
		}else{
		finish();
		}
	}
}
