/*
 * Shows another user's profile: a header with their details and counts, and one ListView whose
 * adapter is swapped between three tabs of collections, products and stories. onCreate starts
 * getProfileInformation and GetFollowUserID. The profile result fills profileMap, renders the
 * header and, on first load, fetches the collections tab. Each tab fetch is an AsyncTask that
 * posts parsed rows into a shared list on the UI thread while the tab's adapter is already bound
 * to that list, and onScroll requests further pages of 20 as the bottom comes into view.
 * Pull-to-refresh shows a copy of the current rows, clears the shared list, and reloads the
 * profile and then page 0 of the active tab.
 */
package com.pritario.app.winelo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritario.app.adapter.ExpandableHeightGridView;
import com.pritario.app.adapter.MySpannable;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.ItemsParsing;
import com.pritario.app.utils.PostData;
import com.pritario.app.utils.ProgressWheel;
import com.pritario.app.utils.StoryParsing;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.plattysoft.ui.GridItemClickListener;
import com.plattysoft.ui.ListAsGridBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements the click, scroll, grid-tap and refresh callbacks itself, so this one
 * instance handles every listener wired in onCreate and in the tab switches.
 */
@SuppressLint("NewApi")
public class OthersProfileActivity extends Activity implements OnClickListener, OnScrollListener, GridItemClickListener, SwipeRefreshLayout.OnRefreshListener{

	/**
	 * Top padding for the empty-state text. setNullTextPadding computes it once and keeps it in
	 * this static field, so every later instance of this activity reuses the first value.
	 */
	static int nullHeight = 0; 
	TextView username, fullname, location, website, follower, following, stores, profession;
	LinearLayout collectionLay, saleslay, productLay, storyLay;
	TextView title, collection, product, story, collectiontxt, producttxt, storytxt;
	StoryAdapter storyAdapter;
	/**
	 * Gate for onScroll paging and onRefresh. It is false while a tab fetch runs, and becomes true
	 * only at the end of a fetch's onPostExecute or when the disabled-user message is shown
	 * instead of a fetch.
	 */
	boolean loader = false;
	ImageButton back, statusBtn;
	/**
	 * Filled by getProfileInformation with string values, using an empty string for any null JSON
	 * field; entries are only ever overwritten, never removed.
	 */
	HashMap<String, String> profileMap = new HashMap<String, String>();
	HashMap<String, String> tempMap = null;
	/**
	 * CollectionsAry and CollectionsPhotos are parallel lists: entry i of CollectionsPhotos holds
	 * the thumbnail URLs of collection i, because both are appended in the same UI-thread
	 * runnable.
	 */
	ArrayList<HashMap<String, String>> CollectionsAry = new ArrayList<HashMap<String, String>>();
	ArrayList<ArrayList<String>> CollectionsPhotos = new ArrayList<ArrayList<String>>();
	ArrayList<HashMap<String, String>> ProductsAry = new ArrayList<HashMap<String, String>>();
	/**
	 * Each story entry maps "stories" to a list whose first map is the story itself, and "items"
	 * to the entries shown in its grid.
	 */
	ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> StoryAry = new ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>();
	/**
	 * Snapshots used during pull-to-refresh, so the old rows stay on screen while the shared lists
	 * are cleared and refilled; tempAry serves both the collection and the product tab.
	 */
	ArrayList<HashMap<String, String>> tempAry = new ArrayList<HashMap<String, String>>();
	ArrayList<ArrayList<String>> tempPhotos = new ArrayList<ArrayList<String>>();
	ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> tempSAry = new ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>();
	ImageLoader imageLoader;
	ListView listView;
	CollectionAdapter collectionAdapter;
	ProductAdapter productAdapter;
	/**
	 * loadmore turns true once the first tab fetch finishes and moves later fetches from the
	 * header spinner to the bottom one. loading is the paging latch in onScroll. pulldown marks a
	 * refresh in progress. firstLoad lets only the first profile result start the initial
	 * collections fetch.
	 */
	boolean loadmore = false, loading = true, pulldown = false, firstLoad = true;
	ImageView myImage;
	/**
	 * A visibleThreshold of 0 means the next page is requested once the last row is visible. Each
	 * tab keeps its own page counter and the item total seen at its last page bump. tabPosition is
	 * 1 for collections, 2 for products and 3 for stories.
	 */
	int visibleThreshold = 0, collectionPreviousTotal = 0, collectionPage = 0, productPreviousTotal = 0, productPage = 0, storyPreviousTotal = 0, storyPage = 0, imageSize, tabPosition = 1, collectionWidth, storyWidth;
	ViewGroup header;
	ProgressWheel bottom, progressWheel, progressing;
	TextView nullText, nullUser;
	/**
	 * uservalid is "1" when the profile lookup did not return status true. current_userid is the
	 * signed-in user and other_userid the profile owner; the two are compared to hide the follow
	 * button on one's own profile.
	 */
	String userId,uservalid="0",current_userid="0",other_userid="0",userName;
	RelativeLayout main,headerMain;
	Display display;
	SwipeRefreshLayout swipeLayout;
	LinearLayout tabbar;
	/**
	 * Ids of users the signed-in user follows. GetFollowUserID fills it, follow and unfollow keep
	 * it in step, and it decides which request the status button sends.
	 */
	ArrayList<String> followids = new ArrayList<String>();

	/**
	 * from names the screen that opened this one and position the row in it; follow and unfollow
	 * use both to update that screen's list.
	 */
	String from="";
	int position=0;

	
	/**
	 * Header views come from profile_header, which is added as a non-selectable list header so it
	 * scrolls with the tab content; the spinners, back and status buttons come from the main
	 * layout instead.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.others_profile_main_layout);
		imageLoader = ImageLoader.getInstance();
		
		header = (ViewGroup) getLayoutInflater().inflate(R.layout.profile_header, null, false);
		myImage = (ImageView) header.findViewById(R.id.userimage);
		username = (TextView) header.findViewById(R.id.username);
		fullname = (TextView) header.findViewById(R.id.name);
		website = (TextView) header.findViewById(R.id.website);
		location = (TextView) header.findViewById(R.id.location);
		profession = (TextView) header.findViewById(R.id.profession);
		collection = (TextView) header.findViewById(R.id.collection);
		product = (TextView) header.findViewById(R.id.product);
		story = (TextView) header.findViewById(R.id.story);
		follower = (TextView) header.findViewById(R.id.followers);
		following = (TextView) header.findViewById(R.id.following);
		stores = (TextView) header.findViewById(R.id.stores);
		bottom = (ProgressWheel) findViewById(R.id.progress);
		progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);
		nullText = (TextView) header.findViewById(R.id.nulltext);
		// This has the same id as nullText but is looked up in the main layout, so it is a
		// separate view, shown when no profile could be loaded.
		nullUser = (TextView) findViewById(R.id.nulltext);
		collectiontxt = (TextView) header.findViewById(R.id.collectiontxt);
		producttxt = (TextView) header.findViewById(R.id.producttxt);
		storytxt = (TextView) header.findViewById(R.id.storytxt); 
		collectionLay = (LinearLayout) header.findViewById(R.id.collectionlay);			
		productLay = (LinearLayout) header.findViewById(R.id.productlay);			
		storyLay = (LinearLayout) header.findViewById(R.id.storylay);
		progressing = (ProgressWheel) header.findViewById(R.id.progressWheel);
		saleslay = (LinearLayout) header.findViewById(R.id.saleslay);
		main = (RelativeLayout) findViewById(R.id.main);
		back = (ImageButton) findViewById(R.id.backbtn);
		statusBtn = (ImageButton) findViewById(R.id.statusbtn);
		tabbar = (LinearLayout) findViewById(R.id.tabbar);
		headerMain = (RelativeLayout) header.findViewById(R.id.mainlay);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
		
		listView = (ListView) findViewById(R.id.listView);
		listView.addHeaderView(header, null, false);
		listView.setDivider(null);
		CollectionsAry = new ArrayList<HashMap<String, String>>();
		CollectionsPhotos = new ArrayList<ArrayList<String>>();
		ProductsAry = new ArrayList<HashMap<String, String>>();
		StoryAry = new ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>();
		profileMap = new HashMap<String, String>();

		// Callers must pass an extras Bundle carrying userId or userName. from defaults to the
		// empty string, and position is read only for the two list screens whose rows are patched
		// after a follow change.
		userId = (String)getIntent().getExtras().get("userId");
		userName = (String)getIntent().getExtras().get("userName");
		if(getIntent().getExtras().getString("from")!=null)from=getIntent().getExtras().getString("from");
		if(from.equals("findfriends")||from.equals("search")){
			position=getIntent().getExtras().getInt("position");
			Log.v("position","findfriends"+position);
		}
		other_userid= userId;
		Log.v("userid","="+userId);
		Log.v("userName","="+userName);
		FragmentMainActivity fca = new FragmentMainActivity();
		fca.initTabActivity(main, this);

		//width calculation based on device width
		display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// Multiplying before dividing keeps integer precision. A 1080-pixel-wide screen gives
		// imageSize 345 for product tiles and storyWidth 324 for the square thumbnails in
		// collection and story grids.
		imageSize = width * 32 / 100;
		collectionWidth = width * 22 / 100;
		storyWidth = width * 30 / 100;
		swipeLayout.setColorScheme(R.color.swipeColor);
		bottom.setVisibility(View.GONE);
		progressWheel.setVisibility(View.INVISIBLE);
		back.setVisibility(View.VISIBLE);
		progressing.setVisibility(View.GONE);
		saleslay.setVisibility(View.GONE);
		// The follow button stays inert until GetFollowUserID knows whether this user is already
		// followed and attaches the listener.
		statusBtn.setOnClickListener(null);
		listView.setOnScrollListener(this);
		collectionLay.setOnClickListener(this);
		productLay.setOnClickListener(this);
		storyLay.setOnClickListener(this);
		back.setOnClickListener(this);
		follower.setOnClickListener(this);
		following.setOnClickListener(this);
		stores.setOnClickListener(this);
		// The collections tab starts selected, matching the initial tabPosition of 1.
		collection.setSelected(true);
		collectiontxt.setSelected(true);
		website.setOnClickListener(this);
		swipeLayout.setOnRefreshListener(this);

		Log.v("profileMap","="+profileMap);
		// A missing id, or the literal text "null", makes the lookup go by user name. The server's
		// user_id then replaces userId for every later request.
		if( userId != null && ! userId.equals(null) && ! userId.equals("null")){
			new getProfileInformation().execute("Userid",userId);
		}
		else{
			new getProfileInformation().execute("userName",userName);
		}
		// Runs alongside the profile lookup. It sets the follow button's icon and visibility, and
		// enables the button.
		try{
			new GetFollowUserID().execute();
		}

		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Starts page 0 and binds the adapter right away to the shared CollectionsAry. The task posts
	 * its rows through runOnUiThread, and those runnables cannot run before this UI-thread call
	 * returns, so collectionAdapter already exists when they call notifyDataSetChanged. Without a
	 * network, nothing is started or bound.
	 */
	private void loadCollection() { // Loading Collection Items
		
		if(WineloApplication.isNetworkAvailable(OthersProfileActivity.this)){
			try{
				new getCollection().execute(0);
			}
			catch(Exception e){
				Log.d("doInBackground", e.toString()); 
			}
			setCollectionAdapter();
		}		
	}
	
	/**
	 * Builds a fresh one-column adapter over the live shared lists and routes row taps to
	 * onGridItemClicked. It also hides the empty-state text, which the fetch's onPostExecute may
	 * show again.
	 */
	private void setCollectionAdapter() {
		collectionAdapter = new CollectionAdapter(this,CollectionsAry,CollectionsPhotos);
		collectionAdapter.setNumColumns(1);
		collectionAdapter.setOnGridClickListener(this);
		nullText.setVisibility(View.GONE);
		listView.setAdapter(collectionAdapter);
	}
	
	private void loadProduct() {  // Loading Product Items
		if(WineloApplication.isNetworkAvailable(OthersProfileActivity.this)){
			try{
				new getProduct().execute(0);
			}
			catch(Exception e){
				Log.d("doInBackground", e.toString()); 
			}
			setProductAdapter();
		}		
	}
	
	/**
	 * Shows three products per row; taps go to onGridItemClicked, which opens only approved items.
	 */
	private void setProductAdapter() {
		productAdapter = new ProductAdapter(this,ProductsAry);
		productAdapter.setNumColumns(3);
		productAdapter.setOnGridClickListener(this);
		nullText.setVisibility(View.GONE);
		listView.setAdapter(productAdapter);
	}
	
	/**
	 * Unlike the other two loaders, binding the adapter sits inside the try, so it is skipped if
	 * starting the task throws.
	 */
	private void loadStory() { // Loading Story Items
		if(WineloApplication.isNetworkAvailable(OthersProfileActivity.this)){
			try{
				new getStory().execute(0);
				setStoryAdapter();
			}
			catch(Exception e){
				Log.d("doInBackground", e.toString()); 
			}
		}		
	}
	
	private void setStoryAdapter() {
		Log.v("storyyy",""+StoryAry);
		storyAdapter = new StoryAdapter(this,StoryAry);
		storyAdapter.setNumColumns(1);
		storyAdapter.setOnGridClickListener(this);
		nullText.setVisibility(View.GONE);
		listView.setAdapter(storyAdapter);
	}

	/**
	 * Rebinds the active tab to its shared list and ends the refresh state, replacing the snapshot
	 * adapter that onRefresh installed. It is called after a pulldown fetch, or when the refreshed
	 * profile turns out to be disabled.
	 */
	private void setTabItems(){// Settng Items For Each Tabs
		if(tabPosition == 1){
			pulldown=false;
			setCollectionAdapter();
		}
		else if(tabPosition == 2){
			pulldown=false;
			setProductAdapter();
		}
		else if(tabPosition == 3){
			pulldown=false;
			setStoryAdapter();
		}
	}

	/**
	 * Needs every count key present in profileMap, as getProfileInformation stores them. Labels go
	 * plural only for values above 1: "5" gives "5 Followers", "1" or "0" gives the singular form,
	 * and an empty value skips parseInt and yields " Follower".
	 */
	private void setProfileInformation() { // Setting Profile Information
		username.setText("@" + profileMap.get("user_name"));
		fullname.setText(profileMap.get("full_name"));
		website.setText(profileMap.get("website"));
		location.setText("  " + profileMap.get("location"));
		if(!profileMap.get("follower_count").isEmpty() && Integer.parseInt(profileMap.get("follower_count"))>1){
			follower.setText(profileMap.get("follower_count") + " Followers");
		}else{
			follower.setText(profileMap.get("follower_count") + " Follower");
		}
		if(!profileMap.get("following_count").isEmpty() && Integer.parseInt(profileMap.get("following_count"))>1){
			following.setText(profileMap.get("following_count") + " Followings");
		}else{
			following.setText(profileMap.get("following_count") + " Following");
		}
		if(!profileMap.get("store_follow_count").isEmpty() && Integer.parseInt(profileMap.get("store_follow_count"))>1){
			stores.setText(profileMap.get("store_follow_count") +" Stores");
		}
		else{
			stores.setText(profileMap.get("store_follow_count") + " Store");
		}
		// The tab captions under each count use string resources for their singular and plural
		// forms, chosen by the same rule.
		if(!profileMap.get("collection_count").isEmpty() && Integer.parseInt(profileMap.get("collection_count"))>1){
			collectiontxt.setText(getResources().getString(R.string.collections));
		}else{
			collectiontxt.setText(getResources().getString(R.string.collection));
		}

		if(!profileMap.get("product_count").isEmpty() && Integer.parseInt(profileMap.get("product_count"))>1){
			producttxt.setText(getResources().getString(R.string.product_s));
		}else{
			producttxt.setText(getResources().getString(R.string.product));
		}

		if(!profileMap.get("stories_count").isEmpty() && Integer.parseInt(profileMap.get("stories_count"))>1){
			storytxt.setText(getResources().getString(R.string.stories));
		}else{
			storytxt.setText(getResources().getString(R.string.story));
		}

		collection.setText(profileMap.get("collection_count"));
		product.setText(profileMap.get("product_count"));
		story.setText(profileMap.get("stories_count"));
		imageLoader.displayImage(profileMap.get("user_img"), myImage);
		profession.setText(profileMap.get("user_information"));
		// Posting defers the check until the text has been laid out, when getLineCount reports
		// real lines rather than 0. Two or more lines are clamped to two and get a clickable
		// "More".
		profession.post(new Runnable() {

			@Override
			public void run() {
				int lineCnt = profession.getLineCount();
				if (lineCnt >= 2) {// if lines greater than 2
					Log.v("maxLine", "==" + profession.getLineCount());
					profession.setMaxLines(2);
					makeTextViewResizable(profession, 2, "More", true); // add "More" text
				}
			}
		});

	}
	
	/**
	 * Tab taps are switched off while a tab fetch runs, and switched back on when it ends or when
	 * no fetch is needed.
	 */
	private void enableFields(boolean value) { // For enabling Fields For clicking of Tabs
		
		collectionLay.setEnabled(value);
		productLay.setEnabled(value);
		storyLay.setEnabled(value);
	}

	/**
	 * Full-screen view of one story image: the layout's pager is hidden and its single ImageView
	 * is used instead. Both the cancel row and its label dismiss the dialog.
	 */
	private void imageDialog(String image) { // Bigger Image For Story Items
		final Dialog dialog = new Dialog(OthersProfileActivity.this, R.style.ImageDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.image_dialog);
		ViewPager viewPager = (ViewPager)dialog.findViewById(R.id.view_pager);
		LinearLayout cancel = (LinearLayout)dialog.findViewById(R.id.cancel);
		TextView canceltxt = (TextView)dialog.findViewById(R.id.canceltxt);
		ImageView imageView = (ImageView)dialog.findViewById(R.id.imageView);
		viewPager.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
		imageLoader.displayImage(image,imageView);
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
	/**
	 * Shows a cancelable, untitled list dialog of three picture and profile choices over a
	 * transparent background; the cancel label dismisses it.
	 */
	public void changeImage(){
		String[] values={"Take picture","Choose existing picture","Edit profile"};
		final ArrayAdapter<String> adapter=new ArrayAdapter<String>(OthersProfileActivity.this, R.layout.single_text, R.id.textView, values);
		final Dialog dialog=new Dialog(OthersProfileActivity.this, R.style.PostDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_list);
		final ListView lv=(ListView)dialog.findViewById(R.id.listView);
		TextView cancel=(TextView)dialog.findViewById(R.id.cancel);
		lv.setAdapter(adapter);
		dialog.setCancelable(true);
		dialog.show();
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Each tab case marks its own count and caption as selected. It removes the listener from
		// its own tab so a second tap is ignored, and disables the other tabs until the load ends.
		switch (v.getId()) {
		case R.id.backbtn: // Back Button
			finish();
			break;

		case R.id.statusbtn:
			// Detaching the listener blocks repeated taps while the request is in flight; follow
			// and unfollow reattach it when they finish. Membership in followids picks which
			// request is sent.
			statusBtn.setOnClickListener(null);
			if(followids.contains(userId)){
				new unfollow().execute(new String[]{userId});
			}
			else{
				new follow().execute(new String[]{userId});
			}
			break;
		case R.id.userimage: // Profile Image
			changeImage();
			break;
		case R.id.website: // Opening the website in a WebView
			// The URL is whatever text the header shows, which is the website value from
			// profileMap.
			String url=website.getText().toString();
			Intent intent=new Intent(OthersProfileActivity.this,WebViewActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
			break;
		case R.id.followers: //Followers
			Intent k = new Intent(this, FollowersActivity.class);
			k.putExtra("userId",userId);
			k.putExtra("from","others");
			startActivity(k);
			break;
		case R.id.following: //Following
			Intent l = new Intent(this, FollowingActivity.class);
			l.putExtra("userId",userId);
			l.putExtra("from","others");
			startActivity(l);
			break;
		case R.id.collectionlay: //Collection Tab
			
			collection.setSelected(true);
			collectiontxt.setSelected(true);
			product.setSelected(false);
			producttxt.setSelected(false);
			story.setSelected(false);
			storytxt.setSelected(false);
			tabPosition = 1;
			collectionLay.setOnClickListener(null);
			productLay.setOnClickListener(this);
			storyLay.setOnClickListener(this);
			productLay.setEnabled(false);
			storyLay.setEnabled(false);
		
			// An empty list means this tab has never loaded or was cleared by a refresh, so page 0
			// is fetched. Otherwise the cached rows are rebound with no request. A disabled
			// account gets the userdisabled message instead of a fetch.
			if(CollectionsAry.size()==0){
				if(profileMap.get("disabled").equalsIgnoreCase("no")){
					loadCollection();
					}
					else{
						enableFields(true);
						listView.setVisibility(View.VISIBLE);
						nullText.setText(getResources().getString(R.string.userdisabled));
						nullText.setVisibility(View.VISIBLE);
					}
			}
			else{
				setCollectionAdapter();
				enableFields(true);
			}
			break;
		case R.id.productlay: //Product Tab
			Log.v("product","clicked");
			product.setSelected(true);
			producttxt.setSelected(true);
			story.setSelected(false);
			storytxt.setSelected(false);
			collection.setSelected(false);
			collectiontxt.setSelected(false);
			tabPosition = 2;
			collectionLay.setOnClickListener(this);
			productLay.setOnClickListener(null);
			storyLay.setOnClickListener(this);
			collectionLay.setEnabled(false);
			storyLay.setEnabled(false);
			
			// Same cached-or-fetch rule as the collections tab, applied to ProductsAry.
			if(ProductsAry.size()==0){
				if(profileMap.get("disabled").equalsIgnoreCase("no")){
					loadProduct();
					}
					else{
						enableFields(true);
						nullText.setText(getResources().getString(R.string.userdisabled));
						nullText.setVisibility(View.VISIBLE);
					}
			}
			else{
				setProductAdapter();
				enableFields(true);
			}
			
			break;
		case R.id.storylay: //Story Tab
			Log.v("story","clicked");
			story.setSelected(true);
			storytxt.setSelected(true);
			product.setSelected(false);
			producttxt.setSelected(false);
			collection.setSelected(false);
			collectiontxt.setSelected(false);
			tabPosition = 3;
			collectionLay.setOnClickListener(this);
			productLay.setOnClickListener(this);
			storyLay.setOnClickListener(null);
			productLay.setEnabled(false);
			collectionLay.setEnabled(false);
			
			// Same cached-or-fetch rule as the collections tab, applied to StoryAry.
			if(StoryAry.size()==0){
				if(profileMap.get("disabled").equalsIgnoreCase("no")){
					loadStory();
					}
					else{
						enableFields(true);
						nullText.setText(getResources().getString(R.string.userdisabled));
						nullText.setVisibility(View.VISIBLE);
					}
			}
			else{
				setStoryAdapter();
				enableFields(true);
			}		
			break;
		case R.id.stores://Stores 
			Intent o = new Intent(this, StoreActivity.class);
			o.putExtra("userId", userId);
			o.putExtra("from","others");
			startActivity(o);
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Paging runs only after a fetch has finished, and only for an enabled account. It is a
		// two-step latch. While loading is true, growth of totalItemCount past the tab's saved
		// total marks the last page as arrived and advances the page counter. Then, with loading
		// false, reaching the bottom requests that page and sets loading again. For example, page
		// 0 fills the list to 21 rows, so collectionPage becomes 1; when the last row shows,
		// getCollection(1) asks for offset 20.
		if(loader && profileMap != null && profileMap.get("disabled").equalsIgnoreCase("no")){
			if (loading) { //Loading is true						
				if(tabPosition == 1){
					if (totalItemCount > collectionPreviousTotal) { //Last total is less than current total
						loading = false;
						collectionPreviousTotal = totalItemCount;
						collectionPage++;
					}
				}
				else if(tabPosition == 2){	
					if (totalItemCount > productPreviousTotal) {
						loading = false;
						productPreviousTotal = totalItemCount;
						productPage++;
					}
				}
				else if(tabPosition == 3){

					if (totalItemCount > storyPreviousTotal) {
						loading = false;
						storyPreviousTotal = totalItemCount;
						storyPage++;
					}
				}
			}
			// With visibleThreshold at 0, this holds once firstVisibleItem plus visibleItemCount
			// reaches totalItemCount, that is, once the last row is on screen.
			if (!loading && (totalItemCount - visibleItemCount) <= (visibleThreshold + firstVisibleItem)) { // For Loading more items, check for bottom and load more
				Log.v("bottom reached","bottomreached");
				if(tabPosition == 1){
					// Page 0 is never requested here. After a refresh resets the counter, the
					// refresh itself fetches page 0.
					if(collectionPage != 0){
						new getCollection().execute(collectionPage);
					}
				}
				else if(tabPosition == 2){
					if(productPage!=0){
						new getProduct().execute(productPage);
					}
				}
				else if(tabPosition == 3){
					if(storyPage != 0){
						new getStory().execute(storyPage);
					}
				}
				loading = true;
			}
		}
	}

	/**
	 * position indexes the active tab's shared list directly. onRefresh gives its snapshot
	 * adapters a null grid listener while that shared list is being refilled.
	 */
	@Override
	public void onGridItemClicked(View v, int position, long itemId) {
		switch (tabPosition) {
		case 1: // Collection detail
			Intent j = new Intent(this, CollectionDetail.class);
			j.putExtra("id", CollectionsAry.get(position).get("collection_id"));
			j.putExtra("userImg", profileMap.get("user_img"));
			j.putExtra("position", position);
			j.putExtra("from", "other");
			startActivity(j);
			break;
		case 2: // Product detail
			// Unapproved products show an alert instead of opening, as the adapters' own image
			// taps do.
			if(ProductsAry.get(position).get("approve").equalsIgnoreCase("true")){
				Intent i = new Intent(this, DetailActivity.class);
				i.putExtra("data", ProductsAry.get(position));
				i.putExtra("position", position);
				startActivity(i);
			}
			else{
				WineloApplication.dialog(this,"Alert!", "Item is not approved by Admin yet!");
			}
			break;
		case 3: // Story detail
			Intent k = new Intent(this, StoryDetail.class);
			HashMap<String, ArrayList<HashMap<String, String>>> temp = StoryAry.get(position);
			// StoryDetail receives the story's first "stories" map as data, together with its item
			// list.
			k.putExtra("data", temp.get("stories").get(0));
			k.putExtra("items", temp.get("items"));
			k.putExtra("position", position);
			k.putExtra("from", "other");
			startActivity(k);
			break;
		default:
			break;
		}
	}

	/**
	 * One row per collection: its name, its product count and a nested, fully expanded grid of
	 * thumbnails. HomePageItems and photos are either the shared lists or the refresh snapshots,
	 * read by the same index.
	 */
	public class CollectionAdapter extends ListAsGridBaseAdapter{

		private Context mContext;
		ArrayList<HashMap<String, String>> HomePageItems;
		ArrayList<ArrayList<String>> photos;
		/**
		 * Reassigned on every bind; it only holds the row currently being filled.
		 */
		ViewHolder holder = null;

		public CollectionAdapter(Context c) {
			super(c);
			mContext = c;
		}
		public CollectionAdapter(Context c, ArrayList<HashMap<String, String>> al ,ArrayList<ArrayList<String>> photolist) {
			super(c);
			mContext = c;
			HomePageItems = al;
			photos=photolist;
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
		public int getItemCount() {
			return HomePageItems.size();
		}

		@Override
		protected View getItemView(final int position, View convertView,ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.collection_items, parent, false);
				holder = new ViewHolder();
				holder.collectionName = (TextView) convertView.findViewById(R.id.collectionName);
				holder.productCount = (TextView) convertView.findViewById(R.id.productCount);
				holder.collectionGrid = (ExpandableHeightGridView) convertView.findViewById(R.id.collection_grid); // creating grid view
				holder.collectionGrid.setExpanded(true);
				holder.collectionLay = (RelativeLayout) convertView.findViewById(R.id.collectionLay);
				convertView.setTag(holder);
			} 
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			HashMap<String, String> tempMap = HomePageItems.get(position);

			// A new grid adapter is built on each bind over that collection's photo URLs; tapping
			// any thumbnail opens the whole collection.
			CollectionGridAdapter gridAdapter = new CollectionGridAdapter(OthersProfileActivity.this, photos.get(position));
			holder.collectionGrid.setAdapter(gridAdapter);

			holder.collectionName.setText(tempMap.get("collection_name")); // Name of The Collection
			holder.productCount.setText(tempMap.get("product_count")+" products"); // Product Count
			holder.collectionGrid.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int arg0, long id) {
					Intent j = new Intent(OthersProfileActivity.this, CollectionDetail.class);
					j.putExtra("id",HomePageItems.get(position).get("collection_id"));
					j.putExtra("userImg", profileMap.get("user_img"));
					j.putExtra("position", position);
					j.putExtra("from", "other");
					startActivity(j);
				}
			});

			return convertView;
		}

		private class ViewHolder {
			TextView collectionName, productCount; //Textview for collection Name and Product Count
			ExpandableHeightGridView collectionGrid; // Grid view for Collection Images
			RelativeLayout collectionLay;
		}

	}

	/**
	 * One square, center-cropped thumbnail per product, sized by imageSize with 4 pixels of
	 * padding.
	 */
	public class ProductAdapter extends ListAsGridBaseAdapter{

		private Context mContext;
		ArrayList<HashMap<String, String>> HomePageItems;
		ViewHolder holder = null;

		public ProductAdapter(Context c) {
			super(c);
			mContext = c;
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
		public int getItemCount() {
			return HomePageItems.size();
		}

		public ProductAdapter(Context c, ArrayList<HashMap<String, String>> al ) {
			super(c);
			mContext = c;
			HomePageItems = al;
		}

		@Override
		protected View getItemView(final int position, View convertView,ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.single_square_imageview, parent, false);
				holder = new ViewHolder();
				holder.singleImage = (ImageView) convertView.findViewById(R.id.imageView); // Item image
				holder.imageLay = (LinearLayout) convertView.findViewById(R.id.imagelay);
				holder.imageLay.setPadding(4, 4, 4, 4);
				holder.singleImage.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
				holder.singleImage.setScaleType(ScaleType.CENTER_CROP);
				convertView.setTag(holder);
			} 
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				final HashMap<String, String> tempMap = HomePageItems.get(position);
				// Spaces are stripped from the URL before loading. Any exception while binding is
				// logged, and the view is returned as it stands.
				imageLoader.displayImage(tempMap.get("item_url_main_150").replace(" ", ""), holder.singleImage);

				holder.singleImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The approve flag is read from the map captured at bind time.
						if(tempMap.get("approve").equalsIgnoreCase("true")){
						Intent i = new Intent(OthersProfileActivity.this, DetailActivity.class);
							i.putExtra("data", HomePageItems.get(position));
							i.putExtra("position", position);
							startActivity(i);
							}
							else{
								WineloApplication.dialog(OthersProfileActivity.this,"Alert!", "Item is not approved by Admin yet!");
							}
					}
				});
			} 
			catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		private class ViewHolder {
			ImageView singleImage;
			LinearLayout imageLay;

		}

	}

	/**
	 * Fetches one page of the user's collections; the Integer argument is the page number.
	 */
	class getCollection extends AsyncTask<Integer, Void, Void> { // Reading Collection Items In Background Thread
		@Override      
		protected void onPreExecute() {
			nullText.setVisibility(View.GONE);
			loader = false;
			// Spinner choice: before the first load finishes, the header spinner turns. Later
			// pages use the bottom spinner, and a refresh uses neither, since the swipe indicator
			// is already showing.
			if(loadmore){
				if(pulldown){
					listView.setVisibility(View.VISIBLE);
					bottom.setVisibility(View.GONE);
					progressing.setVisibility(View.GONE);
				}else{
					listView.setVisibility(View.VISIBLE);
					bottom.setVisibility(View.VISIBLE);
					progressing.setVisibility(View.GONE);
				}
			}
			else{
				listView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.GONE);
				progressing.setVisibility(View.VISIBLE);
				progressing.spin();
			}
		}

		@Override
		protected Void doInBackground(Integer... arg0) {
			String url = "https://api.example/dev/api/collectionlist";
			PostData postdata = new PostData();
			// Pages hold 20 items, so page 2 asks for offset 40 with limit 20.
			int offset = arg0[0] * 20;
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

			nameValuePairs.add(new BasicNameValuePair("userId", userId));
			nameValuePairs.add(new BasicNameValuePair("offset", Integer.toString(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));
			loader = false;
			String jsonStr = postdata.getJSONFromUrl(url, nameValuePairs);
			try {				
				JSONObject json = new JSONObject(jsonStr);
				String response;
				// A missing status counts as failure and leaves the list unchanged.
				if (json.isNull("status"))
					response = "false";
				else
					response = json.getString("status");

				if (response.equalsIgnoreCase("true")) {
					JSONArray result = json.optJSONArray("result"); // Parsing Json
					if (result != null) {
						for (int i = 0; i < result.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject temp = result.getJSONObject(i);
							// Null fields become empty strings, so the adapters never read a null
							// value from these maps.
							final String collectionId = (temp.isNull("collection_id")) ? "" : temp.getString("collection_id");
							final String collectionName = (temp.isNull("collection_name")) ? "" : temp.getString("collection_name");
							final String productCount = (temp.isNull("product_count")) ? "" : temp.getString("product_count");

							JSONArray photos = temp.optJSONArray("photos");
							final ArrayList<String> photosAry = new ArrayList<String>();
							if (photos != null) {
								for (int j = 0; j < photos.length(); j++) {
									JSONObject phtemp = photos.getJSONObject(j);
									final String photo = (phtemp.isNull("item_url_main_150")) ? "" : phtemp.getString("item_url_main_150");
									photosAry.add(photo);
								}
							}
							map.put("collection_id", collectionId);
							map.put("collection_name", collectionName);
							map.put("product_count", productCount);
							final HashMap<String, String> finalMap = map;
							// Both lists are touched only on the UI thread, and each photo list is
							// added together with its collection, so the indices stay paired.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									CollectionsAry.add(finalMap);
									CollectionsPhotos.add(photosAry);
									collectionAdapter.notifyDataSetChanged();
								}
							});

						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e){
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// From now on, fetches use the bottom or the refresh spinner rather than the
				// header one.
				loadmore = true;
				// During a refresh, the snapshot adapter is swapped back for one over the refilled
				// shared list.
				if(pulldown){
					setTabItems();
				}
				listView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.GONE);
				progressWheel.setVisibility(View.GONE);
				progressing.setVisibility(View.GONE);
				progressing.stopSpinning();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						collectionAdapter.notifyDataSetChanged();
					}
				});
				swipeLayout.setRefreshing(false);
				setNullTextPadding();
				// The empty message is shown only if the user is still on this tab when the
				// request ends.
				if(CollectionsAry.size() == 0){
					if(tabPosition == 1){
						nullText.setVisibility(View.VISIBLE);
						nullText.setText("No Collections Found");
					}
				}
				else{
					nullText.setVisibility(View.GONE);	
				}
				// Re-enabling the tabs and setting loader last marks the fetch as complete for
				// onScroll and onRefresh.
				enableFields(true);
				loader = true;
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	class getProduct extends AsyncTask<Integer, Void, Void> { // Reading Product Items In Background Thread
		@Override
		protected void onPreExecute() {
			// Same spinner rules as in getCollection.
			nullText.setVisibility(View.GONE);
			loader = false;
			if(loadmore){
				if(pulldown){
					listView.setVisibility(View.VISIBLE);
					bottom.setVisibility(View.GONE);
					progressing.setVisibility(View.GONE);
				}else{
					listView.setVisibility(View.VISIBLE);
					bottom.setVisibility(View.VISIBLE);
					progressing.setVisibility(View.GONE);
				}
			}
			else{
				listView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.GONE);
				progressing.setVisibility(View.VISIBLE);
				progressing.spin();
			}
		}

		@Override
		protected Void doInBackground(Integer... params) {
			String url = "https://api.example/dev/api/home/product";
			PostData postdata = new PostData();
			int offset = params[0] * 20;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("userId", userId));
			nameValuePairs.add(new BasicNameValuePair("offset", Integer.toString(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));
			Log.v("url", url);
			Log.v("nameValuePairs", "" + nameValuePairs);
			loader = false;
			final String json = postdata.getJSONFromUrl(url, nameValuePairs);
			final ItemsParsing parse = new ItemsParsing(OthersProfileActivity.this);
			// Parsing happens inside the posted runnable, so ItemsParsing runs on the UI thread.
			// It appends to ProductsAry and refreshes whichever product adapter is currently
			// bound.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ProductsAry.addAll(parse.parsing(json)); // Parsing
					productAdapter.notifyDataSetChanged();
				}
			});
		
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				loadmore = true;
				if(pulldown){
					setTabItems();
				}
				listView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.GONE);
				progressWheel.setVisibility(View.GONE);
				progressing.setVisibility(View.GONE);
				progressing.stopSpinning();
				swipeLayout.setRefreshing(false);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						productAdapter.notifyDataSetChanged();
					}
				});
				
				// As with collections, the empty text appears only while the products tab is still
				// active.
				if(ProductsAry.size() == 0){
					if(tabPosition == 2){
						nullText.setVisibility(View.VISIBLE);
						nullText.setText("No Products Found");
					}
				}
				else{
					nullText.setVisibility(View.GONE);	
				}
				loader = true;
				enableFields(true);
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}


	
	class getStory extends AsyncTask<Integer, Void, Void> { // Reading Story Items In Background Thread
		@Override
		protected void onPreExecute() {
			nullText.setVisibility(View.GONE);
			loader = false;
			if(loadmore){
				if(pulldown){
					listView.setVisibility(View.VISIBLE);
					bottom.setVisibility(View.GONE);
					progressing.setVisibility(View.GONE);
				}else{
					listView.setVisibility(View.VISIBLE);
					bottom.setVisibility(View.VISIBLE);
					progressing.setVisibility(View.GONE);
				}
			}
			else{
				listView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.GONE);
				progressing.setVisibility(View.VISIBLE);
				progressing.spin();
			}
		}

		@Override
		protected Void doInBackground(Integer... params) {
			String url = "https://api.example/dev/api/stories";
			PostData postdata = new PostData();
			int offset = params[0] * 20;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("userId", userId));
			nameValuePairs.add(new BasicNameValuePair("offset", Integer.toString(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));
			String json = postdata.getJSONFromUrl(url, nameValuePairs);
			loader = false;
			final StoryParsing parse = new StoryParsing(OthersProfileActivity.this);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The parsed maps must carry the "stories" and "items" keys that StoryAdapter
					// and onGridItemClicked read.
					StoryAry.addAll(parse.parsing(json));
					storyAdapter.notifyDataSetChanged();
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if(pulldown){
					setTabItems();
				}
				if(StoryAry.size() == 0){
					if(tabPosition == 3){
						nullText.setVisibility(View.VISIBLE);
						nullText.setText("No Stories Found");
					}
				}
				else{
					nullText.setVisibility(View.GONE);	
				}
				listView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.GONE);
				progressWheel.setVisibility(View.GONE);
				progressing.setVisibility(View.GONE);
				progressing.stopSpinning();
				swipeLayout.setRefreshing(false);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						storyAdapter.notifyDataSetChanged();
					}
				});
				// loadmore is set here after the empty check rather than first, with the same
				// effect on the next fetch's spinner.
				loadmore = true;
				loader = true;
				enableFields(true);
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Thumbnails inside one collection row. Each cell is a square of storyWidth pixels showing one
	 * photo URL.
	 */
	public class CollectionGridAdapter extends BaseAdapter { 

		private Context mContext;
		ArrayList<String> photos;
		ViewHolder holder = null;
		
		public CollectionGridAdapter(Context c, ArrayList<String> arrayList) {
			mContext = c;
			photos = arrayList;	
		}

		@Override
		public int getCount() {
			return photos.size();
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
		public View getView(final int position, View convertView,ViewGroup parent) {
			if (convertView == null) { 
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.single_image, parent, false);
				holder = new ViewHolder();
				holder.singleImage = (ImageView) convertView.findViewById(R.id.imageView); 
				holder.singleImage.setLayoutParams(new AbsListView.LayoutParams(storyWidth, storyWidth));
				convertView.setTag(holder);
			} 
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				String imageurl = photos.get(position);
				// Spaces are removed from each URL before loading.
				imageLoader.displayImage(imageurl.replace(" ", ""), holder.singleImage); // Image loading
			}catch (NullPointerException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView singleImage; // Image View For Product Image
		}
	}

	/**
	 * One row per story: the author's picture and name, the description, the formatted time and a
	 * grid of the story's items. Tapping the row opens StoryDetail; tapping the name or picture
	 * opens a new instance of this activity for the story's author.
	 */
	public class StoryAdapter extends ListAsGridBaseAdapter{

		private Context mContext;
		ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> Items;
		ViewHolder holder = null;

		public StoryAdapter(Context c) {
			super(c);
			mContext = c;
		}

		public StoryAdapter(Context c, ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> al) {
			super(c);
			mContext = c;
			Items = al;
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
		public int getItemCount() {
			return Items.size();
		}

		@Override
		protected View getItemView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.story_item, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.userimg);
				holder.name = (TextView) convertView.findViewById(R.id.username);
				holder.description = (TextView) convertView.findViewById(R.id.description);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.gridView = (ExpandableHeightGridView) convertView.findViewById(R.id.story_grid); // creating gridview
				holder.gridView.setExpanded(true);
				holder.mainLay = (RelativeLayout) convertView.findViewById(R.id.main);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				final HashMap<String, ArrayList<HashMap<String, String>>> temp = Items.get(position);
				// The first map under "stories" holds the story's own fields.
				final HashMap<String, String> tempMap = temp.get("stories").get(0);
				final ArrayList<HashMap<String, String>> itemsArray = temp.get("items");
				Log.v("itemsArray","itemsArray"+itemsArray);
				StoryGridAdapter gridAdapter = new StoryGridAdapter(OthersProfileActivity.this,itemsArray);
				holder.gridView.setAdapter(gridAdapter);
				imageLoader.displayImage(tempMap.get("user_img"), holder.image);
				holder.name.setText(tempMap.get("user_name"));
				holder.description.setText(tempMap.get("story_des"));
				holder.date.setText(WineloApplication.getDate(tempMap.get("story_time"))); 
				holder.mainLay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(OthersProfileActivity.this, StoryDetail.class);
						i.putExtra("data", tempMap);
						i.putExtra("items", itemsArray);
						i.putExtra("position", position);
						i.putExtra("from", "other");
						startActivity(i);
					}
				});
				holder.name.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The new instance gets only userId, so its from stays empty and a follow
						// change made there updates no list screen.
						Intent i = new Intent(OthersProfileActivity.this, OthersProfileActivity.class);
						i.putExtra("userId", tempMap.get("user_id"));
						startActivity(i);
						
					}
				});
				
				holder.image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(OthersProfileActivity.this, OthersProfileActivity.class);
						i.putExtra("userId", tempMap.get("user_id"));
						startActivity(i);						
					}
				});
			} 
			catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private class ViewHolder {
			TextView name, description, date;
			ImageView image;
			ExpandableHeightGridView gridView;
			RelativeLayout mainLay;
		}

	}

	/**
	 * Cells of a story's grid. Entries of type "item" show the product thumbnail and open
	 * DetailActivity if approved. Any other type treats "details" as an image URL and opens
	 * imageDialog.
	 */
	public class StoryGridAdapter extends BaseAdapter{

		private Context mContext;
		ArrayList<HashMap<String, String>> HomePageItems;
		ViewHolder holder = null;

		public StoryGridAdapter(Context c, ArrayList<HashMap<String, String>> al) {
			mContext = c;
			HomePageItems = al;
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
		public View getView(final int position, View convertView,ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.single_image, parent, false);
				holder = new ViewHolder();
				holder.singleImage = (ImageView) convertView.findViewById(R.id.imageView); // ImageView For Story Items
				// Cells use the same storyWidth square as the collection thumbnails.
				holder.singleImage.setLayoutParams(new AbsListView.LayoutParams(storyWidth, storyWidth));
				convertView.setTag(holder);
			} 
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			try {
				final HashMap<String, String> tempMap = HomePageItems.get(position);
				final String type = tempMap.get("type");
				if(type.equals("item")){
					imageLoader.displayImage(tempMap.get("item_url_main_150"), holder.singleImage);
				}
				else{
					imageLoader.displayImage(tempMap.get("details"), holder.singleImage);
				}
				holder.singleImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(type.equals("item")){
							if(tempMap.get("approve").equalsIgnoreCase("true")){
								Intent i = new Intent(OthersProfileActivity.this, DetailActivity.class);
								i.putExtra("data", HomePageItems.get(position));
								i.putExtra("position", position);
								startActivity(i);
							}
							else{
								WineloApplication.dialog(OthersProfileActivity.this,"Alert!", "Item is not approved by Admin yet!");
							}
						}
						else{
							imageDialog(tempMap.get("details"));
						}

					}
				});
			}
			catch (NullPointerException e) {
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
	 * Collapses or expands a TextView around a clickable label. The work waits for a one-shot
	 * global layout callback, since line ends are only known after layout. maxLine 0 keeps the
	 * first line, and a positive maxLine cuts after that line when the text reaches it. Any other
	 * case, such as the -1 used for the expanded state, keeps the whole text. Each branch then
	 * appends a space and the label, and turns the label into a link.
	 */
	public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {
		// The tag is set only once, so it keeps the original text even after the view shows a
		// truncated version, and later toggles restore from it.
		if (tv.getTag() == null) {
			tv.setTag(tv.getText());
		}
		ViewTreeObserver vto = tv.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				ViewTreeObserver obs = tv.getViewTreeObserver();
				// Removing the listener first makes each callback run once; every toggle registers
				// a new one.
				obs.removeGlobalOnLayoutListener(this);   
				String text;
				int lineEndIndex; 
				if (maxLine == 0) {
					lineEndIndex = tv.getLayout().getLineEnd(0);
					text = tv.getText().subSequence(0, 
							lineEndIndex - expandText.length() + 1) 
							+ " " + expandText;  
					tv.setText(text);
					tv.setMaxLines(Integer.MAX_VALUE);
					tv.setMovementMethod(LinkMovementMethod.getInstance());
					tv.setText(addClickablePartTextViewResizable(Html.fromHtml(
							tv.getText().toString()), tv, maxLine, 
							expandText, viewMore), TextView.BufferType.SPANNABLE);
				} else if (maxLine > 0 && tv.getLineCount() >=  
						maxLine) {
					if (tv.getLineCount() == maxLine) {
						lineEndIndex = tv.getLayout().getLineEnd(maxLine-1);
					}
					else {
						lineEndIndex = tv.getLayout().getLineEnd(maxLine-1);
					}

					text = tv.getText().subSequence(0, 
							lineEndIndex - expandText.length() + 1) 
							+ " " + expandText;
					tv.setText(text);
					// Lifting maxLines lets the shorter text show in full. The text is then
					// reparsed as HTML and the label made clickable, with LinkMovementMethod
					// delivering the taps.
					tv.setMaxLines(Integer.MAX_VALUE);
					tv.setMovementMethod(LinkMovementMethod.getInstance());
					tv.setText(
							addClickablePartTextViewResizable( Html.fromHtml(
									tv.getText().toString()), tv, maxLine,
									expandText,  
									viewMore), TextView.BufferType.SPANNABLE);
				} else { 
					// Expanded state: the label goes after the end of the last line, so the whole
					// text stays visible.
					lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount()-1);
					text = tv.getText().subSequence(0, 
							lineEndIndex) + " " + expandText;
					tv.setText(text);
					tv.setMaxLines(Integer.MAX_VALUE);
					tv.setMovementMethod(LinkMovementMethod.getInstance());
					tv.setText(addClickablePartTextViewResizable(Html.fromHtml(
							tv.getText().toString()), tv, lineEndIndex, expandText,  
							viewMore), TextView.BufferType.SPANNABLE);
				} 
			}
		});

	}

	/**
	 * Wraps the first occurrence of the label in a MySpannable whose click toggles the state. From
	 * "More" it restores the saved text and re-enters makeTextViewResizable with -1 and "Less".
	 * From "Less" it collapses back to two lines with "More". If the label is absent, the text is
	 * returned without a link.
	 */
	private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv, 
			final int maxLine, final String spanableText, final boolean viewMore) {
		String str = strSpanned.toString();
		SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

		if (str.contains(spanableText)) {
			ssb.setSpan(new MySpannable(true){
				@Override
				public void onClick(View widget) {
					if (viewMore) {
						tv.setLayoutParams(tv.getLayoutParams());
						tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
						tv.invalidate();
						makeTextViewResizable(tv, -1, "Less", false);
					} else {
						tv.setLayoutParams(tv.getLayoutParams());
						tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
						tv.invalidate();
						makeTextViewResizable(tv, 2, "More", true);
					}

				}
			}, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

		}
		return ssb;
	}
	
	/**
	 * Centres the empty-state text in the space below the header: half of the screen height minus
	 * the header and twice the tab bar. With a 1920-pixel screen, a 700-pixel header and a
	 * 100-pixel tab bar, (1920 - 700 - 200) / 2 gives 510 pixels of top padding. A stored 0 counts
	 * as unset and is recomputed.
	 */
	public void setNullTextPadding(){
		if(nullHeight == 0){
			int ht = display.getHeight() - header.getHeight() - tabbar.getHeight() * 2;
			nullHeight = ht /2;
			nullText.setPadding(0, nullHeight, 0, 0);
		}
		else{
			nullText.setPadding(0, nullHeight, 0, 0);
		}
	}

	/**
	 * A refresh is accepted only when no fetch is running; otherwise the swipe indicator stops at
	 * once. It copies the active tab's rows into a snapshot, shows them through an adapter with no
	 * grid listener, clears the shared list, resets that tab's paging and reloads the profile.
	 * With pulldown set, getProfileInformation then refetches page 0 of this tab, and that fetch
	 * calls setTabItems to show the fresh rows.
	 */
	@Override
	public void onRefresh() {
			Log.v("refressshh","refreshhh");
		if(loader){
			if(tabPosition == 1){
				tempAry.clear();
				tempAry.addAll(CollectionsAry);
				tempPhotos.clear();
				tempPhotos.addAll(CollectionsPhotos);
				collectionAdapter = new CollectionAdapter(OthersProfileActivity.this,tempAry,tempPhotos);
				collectionAdapter.setNumColumns(1);
				collectionAdapter.setOnGridClickListener(null);
				listView.setAdapter(collectionAdapter);
				CollectionsAry.clear();
				CollectionsPhotos.clear();
				collectionPage = 0;
				loader = false;
				collectionPreviousTotal = 0;
				pulldown = true;
				// The current tab's listener is removed and all tabs are disabled until the reload
				// finishes.
				collectionLay.setOnClickListener(null);
				enableFields(false);
				if( userId != null && ! userId.equals(null) && ! userId.equals("null")){
					new getProfileInformation().execute("Userid",userId);
				}else{
					new getProfileInformation().execute("userName",userName);
				}
			}
			else if(tabPosition == 2){
				tempAry.clear();
				tempAry.addAll(ProductsAry);
				productAdapter = new ProductAdapter(OthersProfileActivity.this,tempAry);
				productAdapter.setNumColumns(3);
				productAdapter.setOnGridClickListener(null);
				listView.setAdapter(productAdapter);
				ProductsAry.clear();
				productPage = 0;
				productPreviousTotal = 0;
				pulldown = true;
				loader = false;
				productLay.setOnClickListener(null);
				enableFields(false);
				if( userId != null && ! userId.equals(null) && ! userId.equals("null")){
					new getProfileInformation().execute("Userid",userId);
				}else{
					new getProfileInformation().execute("userName",userName);
				}
			}
			else {
				tempSAry.clear();
				tempSAry.addAll(StoryAry);
				storyAdapter = new StoryAdapter(OthersProfileActivity.this,tempSAry);
				storyAdapter.setNumColumns(1);
				storyAdapter.setOnGridClickListener(null);
				listView.setAdapter(storyAdapter);
				StoryAry.clear();
				storyPage = 0;
				storyPreviousTotal = 0;
				pulldown = true;
				loader = false;
				storyLay.setOnClickListener(null);
				enableFields(false);
				if( userId != null && ! userId.equals(null) && ! userId.equals("null")){
					new getProfileInformation().execute("Userid",userId);
				}else{
					new getProfileInformation().execute("userName",userName);
				}
			}
		}
		else{
			swipeLayout.setRefreshing(false);
		}
	}

	/**
	 * Loads the profile owner's details. The two String arguments are the request key and its
	 * value: either "Userid" with an id or "userName" with a name.
	 */
	@SuppressLint("NewApi")
	private class getProfileInformation extends AsyncTask<String, Void, Void>{ // Reading userInformation Items In Background Thread

		@Override
		protected void onPreExecute() { 
			// On a refresh, the header and list stay visible under the swipe indicator; otherwise
			// both hide behind the centre spinner.
			if(!pulldown){
				header.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.INVISIBLE);
				bottom.setVisibility(View.GONE);
				progressWheel.setVisibility(View.VISIBLE);
				progressWheel.spin();
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			String url = "https://api.example/dev/api/userdetails";
			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair(params[0],params[1]));

			String json = postdata.getJSONFromUrl(url, nameValuePairs);
			// The signed-in user's id is read here, so onPostExecute can hide the follow button on
			// one's own profile.
			current_userid=GetSet.getUserId();
			try {
				JSONObject obj = new JSONObject(json);
				String response;
				if (obj.isNull("status"))
					response = "false";
				else
					response = obj.getString("status");
				Log.d("Response in getinfor", response + "");

				// uservalid "1" marks a failed lookup, which hides the follow button.
				if (response.equalsIgnoreCase("true")) {
					uservalid="0";
				}
				else{
					uservalid="1";
				}
				if (response.equalsIgnoreCase("true")) {

					JSONObject result = obj.optJSONObject("result");   // Parsing json

					if (result != null) {
						final String userid = (result.isNull("user_id")) ? "" : result.getString("user_id");

						other_userid = (result.isNull("user_id")) ? "" : result.getString("user_id");
						// userId is replaced by the server's id, which all later tab and follow
						// requests use.
						userId = (result.isNull("user_id")) ? "" : result.getString("user_id");
						final String fullname = (result.isNull("full_name")) ? "" : result.getString("full_name");
						final String username = (result.isNull("user_name")) ? "" : result.getString("user_name");
						final String shopaddress = (result.isNull("shop_address")) ? "" : result.getString("shop_address");
						final String shoplat = (result.isNull("shop_latitude")) ? "" : result.getString("shop_latitude");
						final String shoplon = (result.isNull("shop_longitude")) ? "" : result.getString("shop_longitude");
						final String userimage = (result.isNull("user_img")) ? "" : result.getString("user_img");
						final String info = (result.isNull("user_information")) ? "" : result.getString("user_information");
						final String website = (result.isNull("website")) ? "" : result.getString("website");
						final String location = (result.isNull("location")) ? "" : result.getString("location");
						final String followcount = (result.isNull("follower_count")) ? "" : result.getString("follower_count");
						final String following = (result.isNull("following_count")) ? "" : result.getString("following_count");
						final String stores = (result.isNull("store_follow_count")) ? "" : result.getString("store_follow_count");
						final String collection = (result.isNull("collection_count")) ? "" : result.getString("collection_count");
						final String product = (result.isNull("product_count")) ? "" : result.getString("product_count");
						final String story = (result.isNull("stories_count")) ? "" : result.getString("stories_count");
						// disabled is compared with "no" elsewhere; any other value, including an
						// empty one, is treated as a disabled account.
						final String disabled = (result.isNull("disabled")) ? "" : result.getString("disabled");

						profileMap.put("user_id", userid);
						profileMap.put("user_name", username);
						profileMap.put("full_name", fullname);
						profileMap.put("shop_address", shopaddress);
						profileMap.put("website", website);
						profileMap.put("user_information", info);
						profileMap.put("user_img", userimage);
						profileMap.put("location", location);
						profileMap.put("shop_latitude", shoplat);
						profileMap.put("shop_longitude", shoplon);
						profileMap.put("follower_count", followcount);
						profileMap.put("following_count", following);
						profileMap.put("store_follow_count", stores);
						profileMap.put("collection_count", collection);
						profileMap.put("product_count", product);
						profileMap.put("stories_count", story);
						profileMap.put("disabled", disabled);


						Log.v("Profile Map:","" +product);
						Log.v("other_userid Map:", ""+other_userid);
						Log.v("userid",":"+userid);
					}
					Log.v("uservalid in dobac",""+uservalid);
				}
			} 
			catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;      


		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.v("uservalid in postexe",""+uservalid);
			// An own profile or a failed lookup hides the follow button; INVISIBLE keeps its space
			// in the layout.
			if(current_userid.equals(other_userid)||uservalid.equals("1")){
				statusBtn.setVisibility(View.INVISIBLE);
			}
			else{
				statusBtn.setVisibility(View.VISIBLE);
			}
			header.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.GONE);
			progressWheel.setVisibility(View.GONE);
			progressWheel.stopSpinning();
			// profileMap only gains entries, so it can be empty only before the first successful
			// lookup; in that case the not-found text replaces the header.
			if (profileMap.size() == 0) {
				nullUser.setVisibility(View.VISIBLE);
				statusBtn.setVisibility(View.INVISIBLE);
				header.setVisibility(View.INVISIBLE);
				nullText.setVisibility(View.GONE);
			} else {
				nullUser.setVisibility(View.INVISIBLE);
				setProfileInformation();
				// Only the first successful result starts the collections load or shows the
				// disabled message; later results come from refreshes.
				if(firstLoad){
					firstLoad = false;
					if(profileMap.get("disabled").equalsIgnoreCase("no")){
						loadCollection();
					}
					else{
						Log.v("inelse","else");
						setCollectionAdapter();
						listView.setVisibility(View.VISIBLE);
						nullText.setText(getResources().getString(R.string.userdisabled));
						nullText.setVisibility(View.VISIBLE);
						enableFields(true);
						loader = true;
					}
				}
				// A refresh continues here with page 0 of the active tab. For a disabled account,
				// it rebinds the tab, shows the message and ends the refresh.
				if(pulldown){
					if(profileMap.get("disabled").equalsIgnoreCase("no")){
						if(tabPosition == 1){
							new getCollection().execute(0);
						}
						else if(tabPosition == 2){
							new getProduct().execute(0);
						}
						else if(tabPosition == 3){
							new getStory().execute(0);
						}
					}
					else{
						setTabItems();
						nullText.setText(getResources().getString(R.string.userdisabled));
						nullText.setVisibility(View.VISIBLE);
						swipeLayout.setRefreshing(false);
						enableFields(true);
						loader = true;
					}
				}
			}
		}

	}
	/**
	 * Asks the server for the signed-in user to follow the given id; the response string goes to
	 * onPostExecute unparsed.
	 */
	class follow extends AsyncTask<String, Void, String> { // Following the user
		String followId="0";
		@Override
		protected String doInBackground(String... params) {
			String url = "https://api.example/dev/api/followuser";
			followId=params[0];
			PostData postData = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("followId",params[0]));
			Log.v("name Value pairs", nameValuePairs+"");
			return postData.getJSONFromUrl(url, nameValuePairs);

		}

		@Override
		protected void onPostExecute(String jsonString) {
			super.onPostExecute(jsonString);
			try {
				JSONObject json = new JSONObject(jsonString);
				String response = json.getString("status");
				if (response.equalsIgnoreCase("true")) {

					// On success, the local list, the icon and the listener are updated. The
					// change is then copied into the static list of the screen named by from. For
					// findfriends and search, the row at position has its status set to
					// "unfollow".
					followids.add(followId);
					statusBtn.setImageResource(R.drawable.unfollow);
					statusBtn.setOnClickListener(OthersProfileActivity.this);
					if(from.equals("followers")){
						FollowersActivity.followids.add(followId);
						FollowersActivity.adapter.notifyDataSetChanged();
					}
					else if(from.equals("followings")){
						FollowingActivity.followids.add(followId);
						FollowingActivity.adapter.notifyDataSetChanged();
					}
					else if(from.equals("findfriends"))
					{
						FindFriends.peoplesAry.get(position).get("people").get(0).put("status","unfollow");
						FindFriends.adapter.notifyDataSetChanged();
					}
					else if(from.equals("search")){
						SearchFilter.peoplesAry.get(position).get("people").get(0).put("status", "unfollow");
						SearchFilter.peopleAdapter.notifyDataSetChanged();
					}
				} else if(!response.equalsIgnoreCase("error")){
					if(json.getString("result")!=null){
						WineloApplication.dialog(OthersProfileActivity.this,"Alert",json.getString("result"));
					}
					statusBtn.setOnClickListener(OthersProfileActivity.this);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				statusBtn.setOnClickListener(OthersProfileActivity.this);
			} catch (NullPointerException e) {
				e.printStackTrace();
				statusBtn.setOnClickListener(OthersProfileActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * Mirror of follow: it removes the id from the same lists and sets those rows' status to
	 * "follow".
	 */
	class unfollow extends AsyncTask<String, Void,String> { // Unfollowing the user
		String followId="0";
		@Override
		protected String doInBackground(String... params) {
			String url = "https://api.example/dev/api/unfollowuser";
			followId=params[0];
			PostData postData = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("followId",params[0]));
			Log.v("name Value pairs",nameValuePairs+"");
			return postData.getJSONFromUrl(url, nameValuePairs);
		}

		@Override
		protected void onPostExecute(String jsonString) {
			super.onPostExecute(jsonString);
			try {
				JSONObject json = new JSONObject(jsonString);
				String response = json.getString("status");
				if (response.equalsIgnoreCase("true")) {
					// remove(Object) drops only the first match if the id appears more than once.
					followids.remove(followId);
					statusBtn.setImageResource(R.drawable.follow);
					statusBtn.setOnClickListener(OthersProfileActivity.this);
					if(from.equals("followers")){
						FollowersActivity.followids.remove(followId);
						FollowersActivity.adapter.notifyDataSetChanged();
					}
					else if(from.equals("followings")){
						FollowingActivity.followids.remove(followId);
						FollowingActivity.adapter.notifyDataSetChanged();
						}
					else if(from.equals("findfriends"))
					{
						FindFriends.peoplesAry.get(position).get("people").get(0).put("status","follow");
						FindFriends.adapter.notifyDataSetChanged();
					}
					else if(from.equals("search")){
						SearchFilter.peoplesAry.get(position).get("people").get(0).put("status", "follow");
						SearchFilter.peopleAdapter.notifyDataSetChanged();
					}
				} else if(!response.equalsIgnoreCase("error")){
					if(json.getString("result")!=null){
						WineloApplication.dialog(OthersProfileActivity.this,"Alert",json.getString("result"));
					}
					statusBtn.setOnClickListener(OthersProfileActivity.this);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				statusBtn.setOnClickListener(OthersProfileActivity.this);
			} catch (NullPointerException e) {
				e.printStackTrace();
				statusBtn.setOnClickListener(OthersProfileActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	//Getting user ids of followed people to set the follow button state
	class GetFollowUserID extends AsyncTask<Void, Void, ArrayList<String>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();


		}

		@Override
		protected ArrayList<String> doInBackground(Void... params) {

			try{
				String url="https://api.example/dev/api/followingid";
				PostData postdata=new PostData();
				List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>(1);
				Log.v("get userid:",GetSet.getUserId()+"");
				nameValuePairs.add(new BasicNameValuePair("userId",GetSet.getUserId()));
				String jsonString=postdata.getJSONFromUrl(url, nameValuePairs);
				final JSONObject json=new JSONObject(jsonString);
				String response;
				if(json.isNull("status"))
					response="false";
				else
					response=json.getString("status");
				Log.v("response in getfollow user id:"+response,"");
				if (response.equalsIgnoreCase("true")){
					JSONObject result=json.optJSONObject("result");
					Log.v("result in getfollow user id:"+result,"");
					if(result!=null){
						JSONArray following=result.optJSONArray("following");
						Log.v("following in getfollow user id:"+following,"");
						if(following!=null){
							for(int i=0;i<following.length();i++){
								JSONObject temp=following.getJSONObject(i);
								// A null userId entry is stored as an empty string.
								followids.add((temp.isNull("userId")) ? "" : temp.getString("userId"));
							}
						}
					}
				}
			}
			catch(JSONException e){
				e.printStackTrace();
			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return followids;
		}



		@SuppressLint("ResourceAsColor")
		@Override
		protected void onPostExecute(ArrayList<String> result) {
			try {
				Log.v("followids in post exe user id:"+followids,"");
				Log.v(" user id:"+userId," followids:"+followids);
				// userId is whatever getProfileInformation has stored by this point; it starts
				// null when the activity was opened by user name.
				if(followids.contains(userId)){
					statusBtn.setImageResource(R.drawable.unfollow);
				}
				else{
					statusBtn.setImageResource(R.drawable.follow);
				}
				// This path hides the button with GONE rather than INVISIBLE; the icon and
				// listener are still set.
				if(GetSet.getUserId().equals(userId)||uservalid.equals("1"))
				{
					statusBtn.setVisibility(View.GONE);

				}
				else{
					statusBtn.setVisibility(View.VISIBLE);
				}
				// This is what first enables the status button after onCreate cleared its
				// listener.
				statusBtn.setOnClickListener(OthersProfileActivity.this);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
}
