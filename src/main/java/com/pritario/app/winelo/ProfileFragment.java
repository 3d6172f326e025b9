/*
 * Shows the signed-in user's profile: a header with details and counts above one list, whose rows
 * switch between three tabs (collections, products, stories), each loaded from a POST endpoint 20
 * entries per page. All loaded data, page counters and the selected tab are static. A new fragment
 * instance therefore reuses what an earlier one fetched, and onActivityCreated only calls the
 * network when the profile map or the chosen tab's list is empty. Each AsyncTask fetches and
 * parses on a background thread, appends rows to the static lists on the UI thread, then hides
 * spinners, notifies the adapter and re-enables the tabs. onScroll advances a tab's page counter
 * and starts the next fetch near the bottom; onRefresh shows a snapshot copy while the static list
 * is cleared and page 0 is refetched. The loadmore flag is cleared while a task is loading and set
 * when it finishes, and both paging and refresh check it first.
 */
package com.pritario.app.winelo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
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
import com.pritario.app.utils.Constants;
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
 * The fragment is the click listener for the header views, the grid-item listener for all three
 * row adapters, the scroll listener that drives paging, and the swipe layout's refresh listener.
 */
@SuppressLint("NewApi")
public class ProfileFragment extends Fragment implements OnClickListener,
		GridItemClickListener, OnScrollListener, OnRefreshListener {
	
	/**
	 * One map per collection, with keys collection_id, collection_name and product_count; entry i
	 * of CollectionsPhotos holds the photo URLs of entry i here, so getCollection and onRefresh
	 * always append and clear the two lists together.
	 */
	public static ArrayList<HashMap<String, String>> CollectionsAry = new ArrayList<HashMap<String, String>>();
	public static ArrayList<ArrayList<String>> CollectionsPhotos =  new ArrayList<ArrayList<String>>();
	public static ArrayList<HashMap<String, String>> ProductsAry = new ArrayList<HashMap<String, String>>();
	/**
	 * Filled with collection names in the same order as CollectionsAry and cleared alongside it in
	 * this class.
	 */
	public static ArrayList<String> collections = new ArrayList<String>();
	/**
	 * Each story maps "stories" to a list whose first element holds the story's own fields, and
	 * "items" to the entries shown in its thumbnail grid; every reader here takes stories.get(0).
	 */
	public static ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> StoryAry = new ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>();
	/**
	 * Cached result of the userdetails request, all values strings, with null JSON fields stored
	 * as ""; an empty map means no profile has been loaded, which makes onActivityCreated fetch
	 * one.
	 */
	public static HashMap<String, String> profileMap = new HashMap<String, String>();

	/**
	 * Per-tab paging state: PreviousTotal is the list's totalItemCount when the page last
	 * advanced, and Page is the next page to request, sent as offset Page*20.
	 */
	public static int collectionPreviousTotal = 0; 
	public static int collectionPage = 0;
	public static int productPreviousTotal = 0; 
	public static int productPage = 0;
	public static int storyPreviousTotal = 0; 
	public static int storyPage = 0;
	/**
	 * 1 is collections, 2 products, 3 stories; kept static so a recreated fragment reopens the
	 * last tab.
	 */
	public static int tabPosition = 1;
	/**
	 * Cleared when a load task starts and set when it finishes (or when a tab reuses cached rows);
	 * while false, onScroll requests no page and onRefresh only stops the swipe spinner.
	 */
	public static boolean loadmore = false;
	/**
	 * getProfileInformation starts the first collection load only while this is true and then
	 * clears it; sign-out sets it back.
	 */
	public static boolean firstLoad = true;
	
	ViewGroup header;
	public static ImageView myImage;
	ImageLoader imageLoader;
	TextView fullname, follower, following, stores, username,
			website, location, profession, nullText, nullUser, collectiontxt,
			producttxt, storytxt, collection, product, story, mysales, myorders;
	LinearLayout collectionLay, productLay, storyLay, tabbar;
	RelativeLayout main, topLay;
	ProgressWheel progressWheel, bottom, progressing;
	ImageButton menuBtn, settings;
	SwipeRefreshLayout swipeLayout;
	/**
	 * Last computed top padding for the empty-list message, reused when the header and tab bar
	 * have not been measured yet.
	 */
	int nullHeight;
	Display display;
	/**
	 * imageSize and storyWidth are fractions of the screen width set in onActivityCreated;
	 * myLastVisiblePos is the first visible position seen by the previous onScroll call, used to
	 * detect scrolling upward.
	 */
	int imageSize, collectionWidth, storyWidth, myLastVisiblePos;
	/**
	 * Snapshot copies that back the list during a pull-to-refresh while the static lists are
	 * cleared and refilled; tempAry serves both the collection and the product tab.
	 */
	ArrayList<HashMap<String, String>> tempAry = new ArrayList<HashMap<String, String>>();
	ArrayList<ArrayList<String>> tempPhotos = new ArrayList<ArrayList<String>>();
	ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> tempSAry = new ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>();
	/**
	 * loading true means onScroll waits for the list to grow past the stored total before arming
	 * the next page; false means a page is armed and is requested once the bottom is reached.
	 * pulldown marks a running refresh, which suppresses the load spinners and makes onPostExecute
	 * rebind the adapter.
	 */
	boolean loading = true,pulldown=false;
	/**
	 * Zero means the next page is requested only once the last row is on screen.
	 */
	int visibleThreshold = 0;
	HashMap<String, String> tempMap = null;
	/**
	 * Editor for the private preferences file; sign-out clears every key in it.
	 */
	static SharedPreferences.Editor editor;
	SharedPreferences pref;
	ListView listView,lv;
	public static StoryAdapter storyAdapter;
	public static ProductAdapter productAdapter;
	public static CollectionAdapter collectionAdapter;
	public static ProgressDialog dialog;
	/**
	 * The host activity, kept statically so the background tasks can post list updates through its
	 * runOnUiThread.
	 */
	public static Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching to the container; the views are looked up in
		// onActivityCreated because getView() only returns this layout after this method has
		// returned.
		return inflater.inflate(R.layout.profile_main_layout, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v("profile", "profile");
		// Opens the private "WineloPref" preferences through the application context.
		pref = getActivity().getApplicationContext().getSharedPreferences("WineloPref", Context.MODE_PRIVATE);
		editor = pref.edit();
		imageLoader = ImageLoader.getInstance();
		// The header is inflated on its own and added as the list's header view so it scrolls with
		// the tab rows; most profile views are found inside it, while the list, spinners, swipe
		// layout and buttons come from the fragment's root view.
		header = (ViewGroup) getActivity().getLayoutInflater().inflate(
				R.layout.profile_header, null, false);
		myImage = (ImageView) header
				.findViewById(R.id.userimage);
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
		bottom = (ProgressWheel) getView().findViewById(R.id.progress);
		progressWheel = (ProgressWheel) getView().findViewById(
				R.id.progressWheel);
		nullText = (TextView) header.findViewById(R.id.nulltext);
		// Same id as nullText, but looked up in the root view rather than the header, so this is a
		// separate view used when no profile could be loaded.
		nullUser = (TextView) getView().findViewById(R.id.nulltext);
		collectiontxt = (TextView) header.findViewById(R.id.collectiontxt);
		producttxt = (TextView) header.findViewById(R.id.producttxt);
		storytxt = (TextView) header.findViewById(R.id.storytxt);
		collectionLay = (LinearLayout) header.findViewById(R.id.collectionlay);
		productLay = (LinearLayout) header.findViewById(R.id.productlay);
		storyLay = (LinearLayout) header.findViewById(R.id.storylay);
		progressing = (ProgressWheel) header.findViewById(R.id.progressWheel);
		topLay = (RelativeLayout) getView().findViewById(R.id.top);
		myorders = (TextView) header.findViewById(R.id.myorders);
		mysales = (TextView) header.findViewById(R.id.mysales);
		main = (RelativeLayout) getView().findViewById(R.id.main);
		swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeLayout);
		swipeLayout.invalidate();
		listView = (ListView) getView().findViewById(R.id.listView);
		// Added as a non-selectable header, and before any setAdapter call in this class, which
		// older platform versions require for header views.
		listView.addHeaderView(header, null, false);
		listView.setDivider(null);
		myLastVisiblePos = listView.getFirstVisiblePosition();
		menuBtn = (ImageButton) getView().findViewById(R.id.menubtn);
		settings = (ImageButton) getView().findViewById(R.id.settingbtn);
		tabbar = (LinearLayout) getView().findViewById(R.id.tabbar);

		// The host must be a FragmentMainActivity; any other activity makes this cast throw
		// ClassCastException.
		FragmentMainActivity fca = (FragmentMainActivity) getActivity();
		fca.initTabFragment(getActivity(), "profile");

		display = getActivity().getWindowManager().getDefaultDisplay();
		context = getActivity();
		int width = display.getWidth();
		// Sizes are integer percentages of the display width in pixels; for a width of 1080,
		// imageSize = 345, collectionWidth = 216 and storyWidth = 324.
		imageSize = width * 32 / 100;
		collectionWidth = width * 20 / 100;
		storyWidth = width * 30 / 100;
		swipeLayout.setColorScheme(R.color.swipeColor);

		// All spinners and the empty message start hidden; the load tasks show whichever one fits
		// their state.
		progressing.setVisibility(View.GONE);
		bottom.setVisibility(View.GONE);
		progressWheel.setVisibility(View.GONE);
		menuBtn.setVisibility(View.VISIBLE);
		settings.setVisibility(View.VISIBLE);
		nullText.setVisibility(View.GONE);
		myorders.setOnClickListener(this);
		mysales.setOnClickListener(this);
		listView.setOnScrollListener(this);
		website.setOnClickListener(this);
		collectionLay.setOnClickListener(this);
		productLay.setOnClickListener(this);
		storyLay.setOnClickListener(this);
		menuBtn.setOnClickListener(this);
		settings.setOnClickListener(this);
		follower.setOnClickListener(this);
		following.setOnClickListener(this);
		stores.setOnClickListener(this);
		collection.setSelected(true);
		collectiontxt.setSelected(true);
		swipeLayout.setOnRefreshListener(this);
		Log.v("profileMap", "=" + profileMap);
		// With no cached profile the fetch runs, and its onPostExecute fills the header and, on
		// the first load, the collections; otherwise the cache is shown at once and the remembered
		// tab is reopened, which fetches only if that tab's list is empty.
		if (profileMap.size() == 0) {
			new getProfileInformation().execute();
		} else {
			setProfileInformation();
			if (tabPosition == 1) {
				initCollectionTab();
			} else if (tabPosition == 2) {
				initProductTab();
			} else {
				initStoryTab();
			}
		}

		// Non-cancellable indeterminate progress dialog, kept in the public static field; this
		// class never shows it.
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("Please wait...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);
		
	}

	private void loadCollection() {
		// With no network nothing is fetched and no adapter is set. The try only catches
		// exceptions thrown while starting the task, not those raised later on its background
		// thread.
		if (WineloApplication.isNetworkAvailable(getActivity())) {
			try {
				new getCollection().execute(0);
			} catch (Exception e) {
				Log.d("doInBackground", e.toString());
			}
			// The adapter is bound right away to the static lists, so rows appear once the task
			// appends them and calls notifyDataSetChanged.
			setCollectionAdapter();
		}
	}

	private void setCollectionAdapter() {
		// Bound directly to the static lists, one collection per row, with row clicks routed to
		// onGridItemClicked.
		collectionAdapter = new CollectionAdapter(getActivity(),
				CollectionsAry, CollectionsPhotos);
		collectionAdapter.setNumColumns(1);
		collectionAdapter.setOnGridClickListener(this);
		nullText.setVisibility(View.GONE);
		listView.setAdapter(collectionAdapter);
	}

	private void loadProduct() {
		if (WineloApplication.isNetworkAvailable(getActivity())) {
			try {
				new getProduct().execute(0);
			} catch (Exception e) {
				Log.d("doInBackground", e.toString());
			}
			setProductAdapter();
		}
	}

	private void setProductAdapter() {
		productAdapter = new ProductAdapter(getActivity(), ProductsAry);
		// Three products per list row, so the list's row count is the item count divided by three,
		// rounded up.
		productAdapter.setNumColumns(3);
		productAdapter.setOnGridClickListener(this);
		nullText.setVisibility(View.GONE);
		listView.setAdapter(productAdapter);
	}

	private void loadStory() {
		if (WineloApplication.isNetworkAvailable(getActivity())) {
			try {
				new getStory().execute(0);
			} catch (Exception e) {
				Log.d("doInBackground", e.toString());
			}
			setStoryAdapter();
		}
	}

	private void setStoryAdapter() {
		// One story per row, bound directly to StoryAry.
		storyAdapter = new StoryAdapter(getActivity(), StoryAry);
		storyAdapter.setNumColumns(1);
		storyAdapter.setOnGridClickListener(this);
		nullText.setVisibility(View.GONE);
		listView.setAdapter(storyAdapter);
	}

	/**
	 * Called from a load task's onPostExecute after a refresh. It replaces the snapshot adapter,
	 * which had no click listener, with one bound to the refilled static list, and ends the
	 * refresh state.
	 */
	private void setTabItems() {
		if (tabPosition == 1) {
			pulldown=false;
			setCollectionAdapter();
		} else if (tabPosition == 2) {
			pulldown=false;
			setProductAdapter();
		} else if (tabPosition == 3) {
			pulldown=false;
			setStoryAdapter();
		}
	}

	/**
	 * Needs every key that getProfileInformation stores: a missing key makes the isEmpty calls
	 * throw, and a non-numeric count makes parseInt throw.
	 */
	private void setProfileInformation() {
		username.setText("@" + profileMap.get("user_name"));
		fullname.setText(profileMap.get("full_name"));
		website.setText(profileMap.get("website"));
		location.setText("  " + profileMap.get("location"));
		profession.setText(profileMap.get("user_information"));
		// Counts above 1 take the plural label; "1", "0" and an empty count take the singular one,
		// so "3" reads "3 Followers" and "" reads " Follower".
		if (!profileMap.get("follower_count").isEmpty() && Integer.parseInt(profileMap.get("follower_count")) > 1) {
			follower.setText(profileMap.get("follower_count") + " Followers");
		} else {
			follower.setText(profileMap.get("follower_count") + " Follower");
		}
		if (!profileMap.get("following_count").isEmpty() && Integer.parseInt(profileMap.get("following_count")) > 1) {
			following.setText(profileMap.get("following_count") + " Followings");
		} else {
			following.setText(profileMap.get("following_count") + " Following");
		}
		if (!profileMap.get("store_follow_count").isEmpty() && Integer.parseInt(profileMap.get("store_follow_count")) > 1) {
			stores.setText(profileMap.get("store_follow_count") + " Stores");
		} else {
			stores.setText(profileMap.get("store_follow_count") + " Store");
		}

		// The same above-1 rule picks singular or plural tab labels from the string resources.
		if (!profileMap.get("product_count").isEmpty() && Integer.parseInt(profileMap.get("product_count")) > 1) {
			producttxt.setText(getResources().getString(R.string.product_s));
		} else {
			producttxt.setText(getResources().getString(R.string.product));
		}
		if (!profileMap.get("stories_count").isEmpty() && Integer.parseInt(profileMap.get("stories_count")) > 1) {
			storytxt.setText(getResources().getString(R.string.stories));
		} else {
			storytxt.setText(getResources().getString(R.string.story));
		}
		if (!profileMap.get("collection_count").isEmpty() && Integer.parseInt(profileMap.get("collection_count")) > 1) {
			collectiontxt.setText(getResources()
					.getString(R.string.collections));
		} else {
			collectiontxt.setText(getResources()
					.getString(R.string.collection));
		}

		collection.setText(profileMap.get("collection_count"));
		product.setText(profileMap.get("product_count"));
		story.setText(profileMap.get("stories_count"));
	    imageLoader.displayImage(profileMap.get("user_img"), myImage);
		// The sales entry shows only when sellerHistory equals "yes" in any case; INVISIBLE keeps
		// its space in the header layout.
		if (profileMap.get("sellerHistory").equalsIgnoreCase("yes")) {
			mysales.setVisibility(View.VISIBLE);
		} else {
			mysales.setVisibility(View.INVISIBLE);
		}
		// Posted so the line count is read after the text view has been laid out; two or more
		// lines get collapsed to two with a "More" link.
		profession.post(new Runnable() {
			public void run() {
				int lineCnt = profession.getLineCount();
				if (lineCnt >= 2) {
					makeTextViewResizable(profession, 2, "More", true);
				}
			}
		});

	}

	private void setNullTextPadding() {
		// Both heights are 0 before the first layout pass, so the previous padding is reused (0
		// the first time).
		if (header.getHeight() == 0 && tabbar.getHeight() == 0) {
			nullText.setPadding(0, nullHeight, 0, 0);
		} else {
			// Centers the message in the space below the header: with a 1920 display, an 800
			// header and a 100 tab bar, (1920 - 800 - 200) / 2 = 460 pixels of top padding.
			int ht = display.getHeight() - header.getHeight()
					- (tabbar.getHeight()) * 2;
			nullHeight = ht / 2;
			nullText.setPadding(0, nullHeight, 0, 0);
		}

	}

	private void imageDialog(String image) {
		// Shows one image in a styled dialog; the pager in the same layout is hidden, and both
		// cancel views dismiss it.
		final Dialog dialog = new Dialog(getActivity(),
				R.style.ImageDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.image_dialog);
		ViewPager viewPager = (ViewPager) dialog.findViewById(R.id.view_pager);
		LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.cancel);
		TextView canceltxt = (TextView) dialog.findViewById(R.id.canceltxt);
		ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
		viewPager.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
	    imageLoader.displayImage(image, imageView);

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

	private void signoutDialog() {
		final Dialog dialog = new Dialog(getActivity());

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Transparent window background so only the custom signout layout is drawn.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.signout_dialog);
		TextView signout = (TextView) dialog.findViewById(R.id.alert_ok);
		TextView cancel = (TextView) dialog.findViewById(R.id.alert_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		signout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		
				try {
                    // Read before the preferences are cleared, so the register id is kept in
                    // Constants after editor.clear() erases the file.
                    Constants.Register_Id = pref.getString("registerId", null);
                    editor.clear();
                    editor.commit();
                    // Resets the tab and the static caches: an empty profileMap makes the next
                    // profile screen fetch again, and firstLoad set to true makes that fetch load
                    // the collections.
                    tabPosition = 1;
                    profileMap.clear();
                    collections.clear();
                    CollectionsAry.clear();
                    CollectionsPhotos.clear();
                    ProductsAry.clear();
                    StoryAry.clear();
                    firstLoad = true;
                    GetSet.reset();

                    // Clears list caches and cart state held statically by other screens, so they
                    // start empty after sign-out.
                    AlertsFragment.AlertItems.clear();
                    AlertsFragment.NewsItems.clear();
                    HomeFragment.MyfeedItems.clear();
                    HomeFragment.TrendingItems.clear();
                    HomeFragment.MagicItems.clear();
                    HomeFragment.cartCount = "0";
                    ChooseProducts.selectedItems.clear();
                    ChooseProducts.spinItems.clear();
                    ChooseProducts.collectionName.clear();
                    ChooseProducts.collectionId.clear();
                    AddStory.desc="";
                    Constants.itemImgs.clear();
                    Constants.itemIds.clear();

                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
				dialog.dismiss();
				// The activity is unregistered through the application object and the user id is
				// cleared before the host finishes and the login screen starts; getActivity() is
				// still attached at this point.
				WineloApplication applicationContext = (WineloApplication)getActivity().getApplicationContext();
				applicationContext.unregister(getActivity());
				GetSet.setUserId(null);
				GetSet.reset();
				getActivity().finish();
				Intent p = new Intent(getActivity(), SocialLoginActivity.class);
				startActivity(p);
				
				
			}
		});
		dialog.show();

	}

	@Override
	public void onStop() {
		// Saves the list's scroll position into the static profileState while the view still
		// exists.
		profileState = listView.onSaveInstanceState();
		super.onStop();

	}

	/**
	 * Static, so the saved scroll state outlives this fragment instance.
	 */
	static Parcelable profileState;

	/**
	 * Highlights the collections tab and removes its own click listener, so tapping the open tab
	 * does nothing. The other tabs stay disabled until a load finishes. Cached rows are rebound at
	 * once with paging allowed; an empty list starts a fetch.
	 */
	private void initCollectionTab() {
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
		if (CollectionsAry.size() == 0) {
			loadCollection();
		} else {
			loadmore=true;
			setCollectionAdapter();
			enableFields(true);
		}
	}
	/**
	 * Enables or disables all three tab layouts together; load tasks enable them when they finish
	 * and onRefresh disables them when it starts.
	 */
	private void enableFields(boolean value){
		collectionLay.setEnabled(value);
		productLay.setEnabled(value);
		storyLay.setEnabled(value);
	}

	/**
	 * Same steps as initCollectionTab, for products (tab 2).
	 */
	private void initProductTab() {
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
		if (ProductsAry.size() == 0) {
			loadProduct();
		}
		else{
			loadmore=true;
			setProductAdapter();
			enableFields(true);
		}
	}

	/**
	 * Same steps as initCollectionTab, for stories (tab 3).
	 */
	private void initStoryTab() {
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
		if (StoryAry.size() == 0) {
			loadStory();
		}
		else{
			loadmore=true;
			setStoryAdapter();
			enableFields(true);
		}
	}

	@SuppressLint("NewApi") public void onClick(View v) {
		// Dispatches header and toolbar clicks by view id; the menu button opens the sign-out
		// confirmation.
		switch (v.getId()) {
		case R.id.settingbtn:
			Intent j = new Intent(getActivity(), SettingsActivity.class);
			startActivity(j);
			break;
		case R.id.menubtn:
		case R.id.signoutlay:
			signoutDialog();
			break;
		case R.id.myorderslay:
		case R.id.myorders:
			Intent m = new Intent(getActivity(), MyOrders.class);
			startActivity(m);
			break;
		case R.id.mysaleslay:
		case R.id.mysales:
			Intent n = new Intent(getActivity(), MySales.class);
			startActivity(n);
			break;
		case R.id.website:
			// Whatever text the header shows for the website is passed as the url extra.
			String url = website.getText().toString();
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
			break;
		case R.id.followers:
			// Followers, following and stores screens all receive the current user id and
			// "myprofile" as the origin.
			Intent k = new Intent(getActivity(), FollowersActivity.class);
			k.putExtra("userId", GetSet.getUserId());
			k.putExtra("from", "myprofile");
			startActivity(k);
			break;
		case R.id.following:
			Intent l = new Intent(getActivity(), FollowingActivity.class);
			l.putExtra("userId", GetSet.getUserId());
			l.putExtra("from", "myprofile");
			startActivity(l);
			break;
		case R.id.collectionlay:
			// Exceptions while switching tabs are printed, so the tab is left in whatever state
			// init reached.
			try {
				
				initCollectionTab();
				progressWheel.setVisibility(View.GONE);
			}catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.productlay:
			try {
				
				initProductTab();
				progressWheel.setVisibility(View.GONE);
			}catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.storylay:
			try {
				
				initStoryTab();
				progressWheel.setVisibility(View.GONE);
			}catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.stores:
			Intent o = new Intent(getActivity(), StoreActivity.class);
			o.putExtra("userId", GetSet.getUserId());
			o.putExtra("from", "myprofile");
			startActivity(o);
			break;
		case R.id.followlay:
			Intent p = new Intent(getActivity(), FindFriends.class);
			startActivity(p);
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Scrolling upward hides the bottom paging spinner.
		final int currentFirstVisPos = view.getFirstVisiblePosition();
		 if (currentFirstVisPos < myLastVisiblePos){
		 bottom.setVisibility(View.GONE);
		 }
		 myLastVisiblePos = currentFirstVisPos;
		// Two-step paging. Take a first collections page of 20 rows plus the header: total 21 >
		// previous 0, so the previous total becomes 21 and the page becomes 1. When the end of the
		// list is reached, page 1 (offset 20) is requested.
		if (loadmore) {
			if (loading) {
				if (tabPosition == 1) {
					if (totalItemCount > collectionPreviousTotal) {
						loading = false;
						collectionPreviousTotal = totalItemCount;
						collectionPage += 1;
					}
				} else if (tabPosition == 2) {
					if (totalItemCount > productPreviousTotal) {
						loading = false;
						productPreviousTotal = totalItemCount;
						productPage += 1;
					}
				} else if (tabPosition == 3) {
					if (totalItemCount > storyPreviousTotal) {
						loading = false;
						storyPreviousTotal = totalItemCount;
						storyPage += 1;
					}
				}
			}
			// With threshold 0 this holds when the last row is visible, for example total 21,
			// visible 8, first 13: 21 - 8 = 13 <= 13.
			if (!loading
					&& totalItemCount - visibleItemCount <= visibleThreshold
							+ firstVisibleItem) {
				Log.v("bottom reached", "bottomreached");
				if (tabPosition == 1) {
					// Page 0 is never requested from here; the tab's initial load and refresh
					// already fetch it.
					if (collectionPage != 0) {
						new getCollection().execute(collectionPage);
					}
				} else if (tabPosition == 2) {

					if (productPage != 0) {
						new getProduct().execute(productPage);
					}
				} else if (tabPosition == 3) {
					if (storyPage != 0) {
						new getStory().execute(storyPage);
					}
				}
				// Re-arms the wait for growth: if a page adds no rows, totalItemCount never passes
				// the stored total, so that tab requests no further page until a refresh resets
				// its counters.
				loading = true;
			}
		}
	}

	@Override
	public void onGridItemClicked(View v, int position, long itemId) {
		try {
			switch (tabPosition) {
			case 1:
				if (!CollectionsAry.get(position).get("collection_id").equals("")) {
					Intent j = new Intent(getActivity(),CollectionDetail.class);
					j.putExtra("id", CollectionsAry.get(position).get("collection_id"));
					j.putExtra("userImg", profileMap.get("user_img"));
					j.putExtra("position", position);
					j.putExtra("from", "profile");
					startActivity(j);
				}
				break;
			case 2:
				if (ProductsAry.get(position).get("approve").equalsIgnoreCase("true")) {
					Intent i = new Intent(getActivity(), DetailActivity.class);
					i.putExtra("data", ProductsAry.get(position));
					i.putExtra("position", position);
					i.putExtra("home", "products");
					startActivity(i);
				}
				else{
					WineloApplication.dialog(getActivity(), "Alert!", "Item is not approved by Admin yet");
				}
				break;
			case 3:
				Intent k = new Intent(getActivity(), StoryDetail.class);
				HashMap<String, ArrayList<HashMap<String, String>>> temp = StoryAry
						.get(position);
				k.putExtra("data", temp.get("stories").get(0));
				k.putExtra("items", temp.get("items"));
				k.putExtra("from", "profile");
				k.putExtra("position", position);
				startActivity(k);
				break;
			default:
				break;
			}
		}catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Cuts the text after maxLine lines and appends a clickable link that toggles between short and full text
	public static void makeTextViewResizable(final TextView tv,final int maxLine, final String expandText, final boolean viewMore) {

        // The full text is stored in the tag only once, so later collapse and expand calls restore
        // from the original and never from a truncated copy.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }       
        // The work waits for the next layout pass, when line positions are known; the listener
        // removes itself so it runs once.
        tv.requestLayout();
        ViewTreeObserver vto = tv.getViewTreeObserver();
        
        vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            	ViewTreeObserver obs = tv.getViewTreeObserver();
            	obs.removeGlobalOnLayoutListener(this);
                String text;
                int lineEndIndex;                        
                // Cuts at the end of the first line minus the link length plus one: a line ending
                // at 40 with "More" keeps 37 characters, then appends " More".
                if (maxLine == 0){
                    lineEndIndex = tv.getLayout().getLineEnd(0);
                    text = tv.getText().subSequence(0, lineEndIndex-expandText.length()+1) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                	if(tv.getLineCount() == maxLine)
                    lineEndIndex = tv.getLayout().getLineEnd(maxLine-1);
                	else
                	lineEndIndex = tv.getLayout().getLineEnd(maxLine-1);
                    text = tv.getText().subSequence(0, lineEndIndex-expandText.length()+1) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                } else {
                    lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                   text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    // The text is parsed as HTML again here, so tags and entities in it are
                    // interpreted rather than shown.
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                }
            }
        });

    }

	private static SpannableStringBuilder addClickablePartTextViewResizable(
			final Spanned strSpanned, final TextView tv, final int maxLine,
			final String spanableText, final boolean viewMore) {
		// Only the first occurrence of spanableText becomes clickable; with no occurrence the text
		// is returned without a span.
		String str = strSpanned.toString();
		SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

		if (str.contains(spanableText)) {
			ssb.setSpan(new MySpannable(true) {
				@Override
				public void onClick(View widget) {
					// "More" restores the full text from the tag and reruns with -1 and "Less",
					// which appends the link after the whole text; "Less" restores it and
					// collapses back to two lines with "More".
					if (viewMore) {
						tv.setLayoutParams(tv.getLayoutParams());
						tv.setText(tv.getTag().toString(),
								TextView.BufferType.SPANNABLE);
						tv.invalidate();
						makeTextViewResizable(tv, -1, "Less", false);
					} else {
						tv.setLayoutParams(tv.getLayoutParams());
						tv.setText(tv.getTag().toString(),
								TextView.BufferType.SPANNABLE);
						tv.invalidate();
						makeTextViewResizable(tv, 2, "More", true);
					}

				}
			}, str.indexOf(spanableText),
					str.indexOf(spanableText) + spanableText.length(), 0);

		}
		return ssb;

	}
	@Override
	public void onRefresh() {
		Log.v("refressshh", "refreshhh");
		// Refreshes only when no load is running; otherwise the swipe spinner is just stopped.
		if (loadmore) {
			if (tabPosition == 1) {
				// The snapshot adapter keeps the old rows visible while the static lists are
				// emptied. Its click listener is null because positions would otherwise index the
				// emptied lists.
				tempAry.clear();
				tempAry.addAll(CollectionsAry);
				tempPhotos.clear();
				tempPhotos.addAll(CollectionsPhotos);
				collectionAdapter = new CollectionAdapter(getActivity(), tempAry, tempPhotos);
				collectionAdapter.setNumColumns(1);
				collectionAdapter.setOnGridClickListener(null);
				listView.setAdapter(collectionAdapter);
				collections.clear();
				CollectionsAry.clear();
				CollectionsPhotos.clear();
				// Resetting the page and previous total lets onScroll page from the start after
				// the refetch.
				collectionPage = 0;
				collectionPreviousTotal = 0;
				pulldown = true;
				loadmore = false;
				collectionLay.setOnClickListener(null);
				enableFields(false);
				// The profile is refetched with pulldown set, so the header stays visible;
				// firstLoad is already false, so that fetch starts no second collection load.
				new getProfileInformation().execute();
				new getCollection().execute(0);
			} else if (tabPosition == 2) {
				tempAry.clear();
				tempAry.addAll(ProductsAry);
				productAdapter = new ProductAdapter(getActivity(), tempAry);
				productAdapter.setNumColumns(3);
				productAdapter.setOnGridClickListener(null);
				listView.setAdapter(productAdapter);
				ProductsAry.clear();
				productPage = 0;
				productPreviousTotal = 0;
				pulldown = true;
				loadmore = false;
				productLay.setOnClickListener(null);
				enableFields(false);
				new getProfileInformation().execute();
				new getProduct().execute(0);
			} else {
				tempSAry.clear();
				tempSAry.addAll(StoryAry);
				storyAdapter = new StoryAdapter(getActivity(), tempSAry);
				storyAdapter.setNumColumns(1);
				storyAdapter.setOnGridClickListener(null);
				listView.setAdapter(storyAdapter);
				StoryAry.clear();
				storyPage = 0;
				storyPreviousTotal = 0;
				pulldown = true;
				loadmore = false;
				storyLay.setOnClickListener(null);
				enableFields(false);
				new getProfileInformation().execute();
				new getStory().execute(0);
			}
		} else {
			swipeLayout.setRefreshing(false);
		}
	}

	
	class getStory extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			String url = "https://shop.example/dev/api/stories";
			String json = null;
			PostData postdata = new PostData();
			// Page 2 gives offset 40 with a limit of 20.
			int offset = params[0] * 20;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("offset", Integer.toString(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));
			loadmore = false;
			json = postdata.getJSONFromUrl(url, nameValuePairs);
			final String json1 = json;
			final StoryParsing parse = new StoryParsing(context);
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					StoryAry.addAll(parse.parsing(json1));	
				}
			});
			return null;

		}

		@Override
		protected void onPreExecute() {
			nullText.setVisibility(View.GONE);
			loadmore = false;
			if (pulldown) {
				listView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.GONE);
				progressing.setVisibility(View.GONE);
			} else if (StoryAry.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.VISIBLE);
				progressing.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.GONE);
				progressing.setVisibility(View.VISIBLE);
				progressing.spin();
			}
			
		}

		@Override
		protected void onPostExecute(Void result) {
			// Stops if the fragment has left its activity, since the views and context belong to a
			// screen that is gone.
			if(!isAdded()){
				return;
			}
			nullText.setVisibility(View.GONE);
			// After a refresh, replaces the snapshot adapter with one bound to the refilled
			// StoryAry.
			if (pulldown) {
				setTabItems();
			}
			listView.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.GONE);
			progressWheel.setVisibility(View.GONE);
			progressing.setVisibility(View.GONE);
			progressing.stopSpinning();
			swipeLayout.setRefreshing(false);
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					storyAdapter.notifyDataSetChanged();
				}
			});
			setNullTextPadding();
			// The empty message is shown only if the user is still on the stories tab.
			if (StoryAry.size() == 0) {
				if (tabPosition == 3) {
					nullText.setText("No Stories found");
					nullText.setVisibility(View.VISIBLE);
				}
			} else {
				nullText.setVisibility(View.GONE);
			}
			// Re-allows paging and refresh and re-enables the tabs that the start of the load
			// disabled.
			loadmore = true;
			enableFields(true);
			
		}

	}

	/**
	 * One story per list row: poster image, name, description and date, plus a grid over that
	 * story's items; getItem is unused because row clicks reach the fragment by position.
	 */
	public class StoryAdapter extends ListAsGridBaseAdapter {

		private Context mContext;
		ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> Items;

		public StoryAdapter(Context ctx) {
			super(ctx);
			mContext = ctx;
		}

		public StoryAdapter(Context ctx,
				ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> data) {
			super(ctx);
			mContext = ctx;
			Items = data;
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
			TextView name, description, date;
			ExpandableHeightGridView gridView;
			RelativeLayout mainLay;
		}

		/**
		 * Shared field reassigned on every getItemView call; it is only valid for the row being
		 * bound in that call.
		 */
		ViewHolder holder = null;

		@Override
		public int getItemCount() {
			return this.Items.size();
		}

		@Override
		protected View getItemView(int position, View convertView,
				ViewGroup parent) {
			{

				// A recycled row view carries its holder in its tag, so the lookups happen once
				// per inflated view.
				if (convertView == null) {
					convertView = ((LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.story_item, parent, false);
					holder = new ViewHolder();
					holder.image = (ImageView) convertView
							.findViewById(R.id.userimg);
					holder.name = (TextView) convertView
							.findViewById(R.id.username);
					holder.description = (TextView) convertView
							.findViewById(R.id.description);
					holder.date = (TextView) convertView
							.findViewById(R.id.date);
					holder.gridView = (ExpandableHeightGridView) convertView
							.findViewById(R.id.story_grid);
					holder.gridView.setExpanded(true);
					holder.mainLay = (RelativeLayout) convertView
							.findViewById(R.id.main);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				try {

					HashMap<String, ArrayList<HashMap<String, String>>> temp = Items
							.get(position);
					final HashMap<String, String> tempMap = temp.get("stories")
							.get(0);
					ArrayList<HashMap<String, String>> itemsArray = temp
							.get("items");
					// A fresh grid adapter is made for each bind, because a recycled row may have
					// shown a different story.
					StoryGridAdapter gridAdapter = new StoryGridAdapter(
							getActivity(), itemsArray);
					holder.gridView.setAdapter(gridAdapter);
					imageLoader.displayImage(tempMap.get("user_img"), holder.image);
					holder.name.setText(tempMap.get("user_name"));
					holder.description.setText(tempMap.get("story_des"));
					holder.date.setText(WineloApplication.getDate(tempMap.get("story_time")));
					// The poster's name and image both open that user's profile with their
					// user_id.
					holder.name.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(getActivity(),
									OthersProfileActivity.class);
							i.putExtra("userId", tempMap.get("user_id"));
							startActivity(i);
						}
					});
					holder.image.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(getActivity(),
									OthersProfileActivity.class);
							i.putExtra("userId", tempMap.get("user_id"));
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
	}

	class getProduct extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			String url = "https://shop.example/dev/api/home/product";
			String json = null;
			PostData postdata = new PostData();
			int offset = params[0] * 20;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("offset", Integer
					.toString(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));
			Log.v("url", "=" + url);
			Log.v("nameValuePairs", "=" + nameValuePairs);
			loadmore = false;
			json = postdata.getJSONFromUrl(url, nameValuePairs);
			final String json1 = json;
			final ItemsParsing parse = new ItemsParsing(getActivity());
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					ProductsAry.addAll(parse.parsing(json1));
				}
			});

			return null;
		}

		@Override
		protected void onPreExecute() {
			nullText.setVisibility(View.GONE);
			if (pulldown) {
				listView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.GONE);
				progressing.setVisibility(View.GONE);
			} else if (ProductsAry.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.VISIBLE);
				progressing.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.GONE);
				progressing.setVisibility(View.VISIBLE);
				progressing.spin();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// Same completion steps as getStory.onPostExecute; the empty message appears only
			// while the products tab is still open.
			if(!isAdded()){
				return;
			}
			
			loadmore = false;
			if (pulldown) {
				setTabItems();
			}
			listView.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.GONE);
			progressWheel.setVisibility(View.GONE);
			progressing.setVisibility(View.GONE);
			swipeLayout.setRefreshing(false);
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					productAdapter.notifyDataSetChanged();
				}
			});
			setNullTextPadding();
			if (ProductsAry.size() == 0) {
				if (tabPosition == 2) {
					nullText.setText("No Products found");
					nullText.setVisibility(View.VISIBLE);
				}
			} else {
				nullText.setVisibility(View.GONE);
			}
			loadmore = true;
			enableFields(true);
		}
	}

	/**
	 * Square product thumbnails, three per list row; each cell is imageSize wide, so a row fills
	 * about 96% of the screen width plus padding.
	 */
	public class ProductAdapter extends ListAsGridBaseAdapter {

		private Context mContext;
		ArrayList<HashMap<String, String>> HomePageItems;

		public ProductAdapter(Context ctx) {
			super(ctx);
			mContext = ctx;
		}

		public ProductAdapter(Context ctx,
				ArrayList<HashMap<String, String>> data) {
			super(ctx);
			mContext = ctx;
			HomePageItems = data;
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
			LinearLayout imageLay;
		}

		ViewHolder holder = null;

		@Override
		public int getItemCount() {
			return this.HomePageItems.size();
		}

		@Override
		protected View getItemView(int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				convertView = ((LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.single_square_imageview, parent,
								false);
				holder = new ViewHolder();
				holder.singleImage = (ImageView) convertView
						.findViewById(R.id.imageView);
				holder.imageLay = (LinearLayout) convertView
						.findViewById(R.id.imagelay);
				// Four pixels of padding on each side, giving the gap between cells.
				holder.imageLay.setPadding(4, 4, 4, 4);
				holder.singleImage.setLayoutParams(new LinearLayout.LayoutParams(
						imageSize, imageSize));
				holder.singleImage.setScaleType(ScaleType.CENTER_CROP);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				final HashMap<String, String> tempMap = HomePageItems
						.get(position);

				imageLoader.displayImage(tempMap.get("item_url_main_150"), holder.singleImage);
				holder.singleImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only items whose approve value is "true" in any case open the detail
						// screen; others show an alert.
						if(tempMap.get("approve").equalsIgnoreCase("true")){
							Intent i = new Intent(getActivity(), DetailActivity.class);
							i.putExtra("data", HomePageItems.get(position));
							i.putExtra("position", position);
							i.putExtra("home", "unknown");
							startActivity(i);
						}
						else{
							WineloApplication.dialog(getActivity(), "Alert!", "Item is not approved by Admin yet!");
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
	}

	/**
	 * Thumbnails of one collection's photos, each a square storyWidth wide, from the URL list at
	 * the collection's index in CollectionsPhotos.
	 */
	public class CollectionGridAdapter extends BaseAdapter {

		private Context mContext;
		ArrayList<String> photos;

		public CollectionGridAdapter(Context ctx, ArrayList<String> data) {
			mContext = ctx;
			photos = data;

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

		private class ViewHolder {
			ImageView singleImage;
		}

		ViewHolder holder = null;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			{
				if (convertView == null) {
					convertView = ((LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.single_image, parent, false);
					holder = new ViewHolder();
					holder.singleImage = (ImageView) convertView
							.findViewById(R.id.imageView);
					holder.singleImage.setLayoutParams(new AbsListView.LayoutParams(
							storyWidth, storyWidth));
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				try {
					// Empty URLs, stored for photos with no image field, still go to the image
					// loader.
					String imageurl = photos.get(position);
					imageLoader.displayImage(imageurl, holder.singleImage);

				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return convertView;
			}
		}
	}

	/**
	 * Thumbnails of one story's entries. Entries of type "item" show the product image and open
	 * its detail screen when approved. Any other type shows its "details" value as an image and
	 * opens it in imageDialog.
	 */
	public class StoryGridAdapter extends BaseAdapter {

		private Context mContext;
		ArrayList<HashMap<String, String>> HomePageItems;

		public StoryGridAdapter(Context ctx,
				ArrayList<HashMap<String, String>> data) {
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

		ViewHolder holder = null;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			{
				if (convertView == null) {
					convertView = ((LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.single_image, parent, false);
					holder = new ViewHolder();
					holder.singleImage = (ImageView) convertView
							.findViewById(R.id.imageView);
					holder.singleImage.setLayoutParams(new AbsListView.LayoutParams(
							storyWidth, storyWidth));
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				try {

					final HashMap<String, String> tempMap = HomePageItems
							.get(position);
					final String type = tempMap.get("type");
					if (type.equals("item")) {
						imageLoader.displayImage(tempMap.get("item_url_main_150"), holder.singleImage);
					} else {
						imageLoader.displayImage(tempMap.get("details"), holder.singleImage);
					}
					holder.singleImage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (type.equals("item")) {
								if (tempMap.get("approve").equalsIgnoreCase("true")) {
									Intent i = new Intent(getActivity(),
											DetailActivity.class);
									i.putExtra("data", HomePageItems.get(position));
									i.putExtra("position", position);
									i.putExtra("home", "unknown");
									startActivity(i);
								} else {
									WineloApplication.dialog(getActivity(), "Alert!", "Item is not approved by Admin yet!");
								}
							} else {
								imageDialog(tempMap.get("details"));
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
		}
	}

	/**
	 * One collection per list row: its name, its product count and a grid of its photos, taken
	 * from the photo list at the same index.
	 */
	public class CollectionAdapter extends ListAsGridBaseAdapter {

		private Context mContext;
		ArrayList<HashMap<String, String>> HomePageItems;
		ArrayList<ArrayList<String>> photos;

		public CollectionAdapter(Context ctx,
				ArrayList<HashMap<String, String>> data,
				ArrayList<ArrayList<String>> collectionsPhotos) {
			super(ctx);
			mContext = ctx;
			HomePageItems = data;
			photos = collectionsPhotos;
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
			TextView collectionName, productCount;
			ExpandableHeightGridView collectionGrid;
			RelativeLayout collectionLay;
		}

		ViewHolder holder = null;

		@Override
		public int getItemCount() {
			return this.HomePageItems.size();
		}

		@Override
		protected View getItemView(int position, View convertView,
				ViewGroup parent) {
			{
				if (convertView == null) {
					convertView = ((LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.collection_items, parent, false);
					holder = new ViewHolder();
					holder.collectionName = (TextView) convertView
							.findViewById(R.id.collectionName);
					holder.productCount = (TextView) convertView
							.findViewById(R.id.productCount);
					holder.collectionGrid = (ExpandableHeightGridView) convertView
							.findViewById(R.id.collection_grid);
					holder.collectionGrid.setExpanded(true);
					holder.collectionLay = (RelativeLayout) convertView
							.findViewById(R.id.collectionLay);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				try {
					final HashMap<String, String> tempMap = HomePageItems
							.get(position);
					CollectionGridAdapter gridAdapter = new CollectionGridAdapter(
							getActivity(), photos.get(position));
					holder.collectionGrid.setAdapter(gridAdapter);
					holder.collectionName
							.setText(tempMap.get("collection_name"));
					holder.productCount.setText(tempMap.get("product_count")
							+ " products");
					// A tap on any photo opens the whole collection: the photo index is ignored,
					// and the row position selects the entry in the static CollectionsAry.
					holder.collectionGrid.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,View view, int arg0, long id) {
							if (!CollectionsAry.isEmpty()) {
								Intent j = new Intent(getActivity(), CollectionDetail.class);
								j.putExtra("id", CollectionsAry.get(position).get("collection_id"));
								j.putExtra("userImg", profileMap.get("user_img"));
								j.putExtra("position", position);
								j.putExtra("from", "profile");
								startActivity(j);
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
		}
	}

	class getCollection extends AsyncTask<Integer, Void, Void> {
		/**
		 * Parses the collection list inline: each null field becomes "", and each photo
		 * contributes its item_url_main_150 value or "".
		 */
		@Override
		protected Void doInBackground(Integer... params) {
			String url = "https://shop.example/dev/api/collectionlist";
			String json = null;
			PostData postData = new PostData();
			int offset = params[0] * 20;

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("offset", Integer
					.toString(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));
			json = postData.getJSONFromUrl(url, nameValuePairs);
			loadmore = false;
			try {
				JSONObject obj = new JSONObject(json);
				String response;
				// A missing or null status counts as "false", so no rows are added.
				if (obj.isNull("status")) {
					response = "false";
				} else {
					response = obj.getString("status");
				}
				if (response.equalsIgnoreCase("true")) {
					JSONArray result = obj.optJSONArray("result");
					if (result != null) {
						for (int i = 0; i < result.length(); i++) {
							final HashMap<String, String> map = new HashMap<String, String>();
							JSONObject temp = result.getJSONObject(i);
							String collectionId, collectionName, productCount;
							if (temp.isNull("collection_id")) {
								collectionId = "";
							} else {
								collectionId = temp.getString("collection_id");
							}
							if (temp.isNull("collection_name")) {
								collectionName = "";
							} else {
								collectionName = temp.getString("collection_name");
							}
							if (temp.isNull("product_count")) {
								productCount = "";
							} else {
								productCount = temp.getString("product_count");
							}
							JSONArray photos = temp.optJSONArray("photos");
							final ArrayList<String> photosAry = new ArrayList<String>();
							if (photos != null) {
								for (int j = 0; j < photos.length(); j++) {
									JSONObject phtemp = photos.getJSONObject(j);
									photosAry.add(phtemp
											.isNull("item_url_main_150") ? ""
											: phtemp.getString("item_url_main_150"));
								}
							}
							map.put("collection_id", collectionId);
							map.put("collection_name", collectionName);
							map.put("product_count", productCount);
							final HashMap<String, String> finalMap = map;
							// Appended on the UI thread only if no equal map (same id, name and
							// count) is already present, so a repeated entry is skipped together
							// with its photos and the two lists stay aligned.
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									if (!CollectionsAry.contains(finalMap)) {
										collections.add(collectionName);
										CollectionsAry.add(finalMap);
										CollectionsPhotos.add(photosAry);
									}
								}
							});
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

		@Override
		protected void onPreExecute() {
			nullText.setVisibility(View.GONE);
			loadmore = false;
			if (pulldown) {
				listView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.GONE);
				progressing.setVisibility(View.GONE);
			} else if (CollectionsAry.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.VISIBLE);
				progressing.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.GONE);
				progressing.setVisibility(View.VISIBLE);
				progressing.spin();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The whole completion is wrapped so that an exception is printed rather than thrown
			// from the UI callback.
			try{
				if(!isAdded()){
					return;
				}
			
			// Same completion steps as getStory: rebind after a refresh, hide spinners, notify,
			// show the empty message only on tab 1, then re-enable paging and tabs.
			if (pulldown) {
				setTabItems();
			}
			listView.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.GONE);
			progressWheel.setVisibility(View.GONE);
			progressWheel.stopSpinning();
			progressing.setVisibility(View.GONE);
			progressing.stopSpinning();
			swipeLayout.setRefreshing(false);
			setNullTextPadding();
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					collectionAdapter.notifyDataSetChanged();
				}
			});
			Log.v("collection", "=" + collections);
			if (CollectionsAry.size() == 0) {
				if (tabPosition == 1) {
					nullText.setText("No Collections found");
					nullText.setVisibility(View.VISIBLE);
				}
			} else {
				nullText.setVisibility(View.GONE);
			}

			loadmore = true;
			enableFields(true);
			}catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private class getProfileInformation extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			nullUser.setVisibility(View.GONE);
			if(!pulldown){
			header.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			bottom.setVisibility(View.GONE);
			progressWheel.setVisibility(View.VISIBLE);
			progressWheel.spin();
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			String url = "https://shop.example/dev/api/userdetails";

			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("Userid", GetSet.getUserId()));
			Log.v("url", url + "=");
			Log.v("nameValuePairs", "=" + nameValuePairs);
			String json = postdata.getJSONFromUrl(url, nameValuePairs);
			try {
				JSONObject obj = new JSONObject(json);
				String response;
				if (obj.isNull("status")) {
					response = "false";
				} else {
					response = obj.getString("status");
				}
				if (response.equalsIgnoreCase("true")) {
					JSONObject result = obj.optJSONObject("result");
					if (result != null) {
						String userid, fullname, username, shopaddress, shoplat, shoplon, userimage, info, website, location, followcount, following, stores, collection, product, story, sellerHistory,disabled;
						if (result.isNull("user_id")) {
							userid = "";
						} else {
							userid = result.getString("user_id");
						}
						if (result.isNull("full_name")) {
							fullname = "";
						} else {
							fullname = result.getString("full_name");
						}
						if (result.isNull("user_name")) {
							username = "";
						} else {
							username = result.getString("user_name");
						}
						if (result.isNull("shop_address")) {
							shopaddress = "";
						} else {
							shopaddress = result.getString("shop_address");
						}
						if (result.isNull("shop_latitude")) {
							shoplat = "";
						} else {
							shoplat = result.getString("shop_latitude");
						}
						if (result.isNull("shop_longitude")) {
							shoplon = "";
						} else {
							shoplon = result.getString("shop_longitude");
						}
						if (result.isNull("user_img")) {
							userimage = "";
						} else {
							userimage = result.getString("user_img");
						}
						if (result.isNull("user_information")) {
							info = "";
						} else {
							info = result.getString("user_information");
						}
						if (result.isNull("website")) {
							website = "";
						} else {
							website = result.getString("website");
						}
						if (result.isNull("location")) {
							location = "";
						} else {
							location = result.getString("location");
						}
						if (result.isNull("follower_count")) {
							followcount = "";
						} else {
							followcount = result.getString("follower_count");
						}
						if (result.isNull("following_count")) {
							following = "";
						} else {
							following = result.getString("following_count");
						}
						if (result.isNull("store_follow_count")) {
							stores = "";
						} else {
							stores = result.getString("store_follow_count");
						}
						if (result.isNull("collection_count")) {
							collection = "";
						} else {
							collection = result.getString("collection_count");
						}
						if (result.isNull("product_count")) {
							product = "";
						} else {
							product = result.getString("product_count");
						}
						if (result.isNull("stories_count")) {
							story = "";
						} else {
							story = result.getString("stories_count");
						}
						if (result.isNull("sellerhistory")) {
							sellerHistory = "";
						} else {
							sellerHistory = result.getString("sellerhistory");
						}
						if (result.isNull("disabled")) {
							disabled = "";
						} else {
							disabled = result.getString("disabled");
						}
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
						profileMap.put("sellerHistory", sellerHistory);
						profileMap.put("disabled", disabled);
						
					}
					
				}else if(response.equalsIgnoreCase("error")){
					WineloApplication.disabledialog(getActivity(), obj.getString("message"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(!isAdded()){
				return;
			}
			nullUser.setVisibility(View.GONE);
			header.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.GONE);
			progressWheel.setVisibility(View.GONE);
			progressWheel.stopSpinning();
			// An empty map after the fetch means no profile has ever loaded, so only the "no user"
			// message stays visible; a failed refresh keeps the earlier cached values.
			if (profileMap.size() == 0) {
				nullUser.setVisibility(View.VISIBLE);
				header.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				nullText.setVisibility(View.GONE);
			} else {
				nullUser.setVisibility(View.GONE);
				// The profile is shown only when disabled equals "no" in any case; any other
				// value, including "" from a missing field, shows the disabled-account dialog.
				if(profileMap.get("disabled").equalsIgnoreCase("no")){
				setProfileInformation();
				// The collections are fetched here only once per sign-in; later profile fetches
				// leave the tab lists to their own tasks.
				if (firstLoad) {
					firstLoad = false;
					loadCollection();
				}
				}else{
					WineloApplication.disabledialog(getActivity(), "Your account has been disabled");
				}
			}
		}

	}
}
