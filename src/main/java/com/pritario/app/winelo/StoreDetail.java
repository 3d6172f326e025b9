/*
 * Shows one store's page: a header with the store's image, name, description and follower and
 * product counts, above a single ListView whose adapter is swapped among three tabs (trending
 * items, products and the store's followers). onCreate starts three background tasks: two fill
 * store_followids and followids with the stores and users the signed-in user follows, and
 * getStoreInformation fills profileMap. When that finishes, its onPostExecute fills the header and
 * loads the trending tab or shows the disabled-store notice. Each tab task fetches 20 records at
 * offset page times 20, appends them to its list on the UI thread and re-arms paging, which
 * onScroll drives through the shared loadmore and loading flags. Follow and unfollow tasks, for
 * the store and for each listed follower, change the id lists and labels when the server answers.
 */
package com.pritario.app.winelo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritario.app.adapter.ExpandableHeightGridView;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.ItemsParsing;
import com.pritario.app.utils.PostData;
import com.pritario.app.utils.ProgressWheel;
import com.pritario.app.utils.StoreDetailParsing;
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

@SuppressLint("NewApi") public class StoreDetail extends Activity implements View.OnClickListener, AbsListView.OnScrollListener, GridItemClickListener {

	/**
	 * The one list for all three tabs; the header is added to it as a header view, so it scrolls
	 * away with the rows.
	 */
	ListView listView;
	ViewGroup header;

	TextView  trendingtxt, producttxt, followertxt, storeName, statusBtn, description, product, follower, trending, nullText, nullUser;

	ImageView storeImage;

	LinearLayout trendingLay, productLay, followerLay;

	/**
	 * progress is shown while a further page loads and rows already exist, progressWheel while the
	 * store details load, and progressing, inside the header, while a tab's first page loads.
	 */
	ProgressWheel progress, progressWheel, progressing;

	RelativeLayout main;

	ImageButton back;

	/**
	 * Each follower entry maps "store" to a list whose first map holds the user's fields, and
	 * "items" to that user's item maps, as FollowerAdapter.getView reads them.
	 */
	ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> FollowerAry;
	/**
	 * Item maps from ItemsParsing, appended page by page; a map whose "item_url_main_150" is
	 * "empty" is a blank filler cell added after a short first page.
	 */
	ArrayList<HashMap<String, String>> TrendingAry, ProductsAry;
	/**
	 * followids holds user ids and store_followids holds store ids that the signed-in user
	 * follows; getFollowingId and getStoreFollowingId fill them, and the follow tasks and follower
	 * taps change them.
	 */
	ArrayList<String> followids = new ArrayList<String>(), store_followids = new ArrayList<String>();

	TrendingAdapter trendingAdapter;
	ProductAdapter productAdapter;
	FollowerAdapter followerAdapter;

	/**
	 * One shared ImageLoader instance loads every image on this screen, from the store picture to
	 * the grid thumbnails.
	 */
	ImageLoader imageLoader;

	/**
	 * Pixel sizes derived from the screen width in onCreate; imageSize is the side of each square
	 * thumbnail in all the grids.
	 */
	int imageSize, collectionWidth, storyWidth;

	/**
	 * Holds the status string of the last unfollow or unfollowstore reply; it is static, so it
	 * outlives this screen.
	 */
	static String resultt;

	/**
	 * Store fields from getStoreInformation, each stored as "" when the reply lacks it; an empty
	 * map after that task means no details arrived.
	 */
	HashMap<String, String> profileMap;
	HashMap<String, String> tempMap;

	Typeface font;

	/**
	 * storeId and userId come from the intent extras; from is "store" when the store follow tasks
	 * must also update StoreActivity's list, and it defaults to "" so equals never meets null.
	 */
	String storeId, userId, from = "";

	/**
	 * One dialog reused by dialog(); the follow tasks check isShowing so a second alert does not
	 * replace one on screen.
	 */
	AlertDialog adialog;

	/**
	 * loadmore is true only between a tab page's onPostExecute and the start of the next tab task;
	 * loading guards onScroll from counting a page twice; clicked gates follower follow requests;
	 * pulldown, when set, makes a tab task show no spinner.
	 */
	boolean loadmore = false, loading = true, clicked = false, pulldown = false;

	/**
	 * Per tab, PreviousTotal is the list's item count when onScroll last counted a page and page
	 * is the next page index; tabPosition is 1 for trending, 2 for products and 3 for followers;
	 * visibleThreshold 0 waits until the last row is visible.
	 */
	int myLastVisiblePos, visibleThreshold = 0, trendingPreviousTotal = 0, trendingPage = 0, productPreviousTotal = 0, productPage = 0, FollowerPreviousTotal = 0, followerPage = 0, tabPosition = 1;

	@Override protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.store_main_layout);

		imageLoader = ImageLoader.getInstance();

		// The header is inflated without a parent, so its views are found through header and not
		// through the activity.
		header = (ViewGroup) getLayoutInflater().inflate(R.layout.store_detail_header, null, false);

		storeImage = (ImageView) header.findViewById(R.id.storeimage);

		storeName = (TextView) header.findViewById(R.id.name);
		description = (TextView) header.findViewById(R.id.description);
		trendingtxt = (TextView) header.findViewById(R.id.trendingtxt);
		producttxt = (TextView) header.findViewById(R.id.producttxt);
		followertxt = (TextView) header.findViewById(R.id.followertxt);

		follower = (TextView) header.findViewById(R.id.follower);
		product = (TextView) header.findViewById(R.id.product);
		trending = (TextView) header.findViewById(R.id.trending);

		trendingLay = (LinearLayout) header.findViewById(R.id.trendinglay);
		productLay = (LinearLayout) header.findViewById(R.id.productlay);
		followerLay = (LinearLayout) header.findViewById(R.id.followerlay);

		progress = (ProgressWheel) findViewById(R.id.progress);
		progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);
		nullText = (TextView) header.findViewById(R.id.nulltext);
		nullUser = (TextView) findViewById(R.id.nulltext);

		progress = (ProgressWheel) findViewById(R.id.progress);
		progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);

		progressing = (ProgressWheel) header.findViewById(R.id.progressWheel);

		main = (RelativeLayout) findViewById(R.id.main);

		back = (ImageButton) findViewById(R.id.backbtn);

		statusBtn = (TextView) findViewById(R.id.userstatus);

		listView = (ListView) findViewById(R.id.listView);

		// Passing false for selectable keeps the header from acting as a list item, so grid and
		// row positions start after it.
		listView.addHeaderView(header, null, false);

		// The dialog is built once here and only reconfigured by dialog() each time it is shown.
		adialog = new AlertDialog.Builder(this, R.style.ThemeDialogCustom).create();

		TrendingAry = new ArrayList<HashMap<String, String>>();
		ProductsAry = new ArrayList<HashMap<String, String>>();
		FollowerAry = new ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>();

		profileMap = new HashMap<String, String>();

		myLastVisiblePos = listView.getFirstVisiblePosition();

		font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");

		trending.setTypeface(font);

		FragmentMainActivity fca = new FragmentMainActivity();
		fca.initTabActivity(main, this);

		// The starting intent must carry extras with "storeId" and "userId"; "from" is optional
		// and left as "" when absent.
		storeId = getIntent().getExtras().getString("storeId");
		userId = getIntent().getExtras().getString("userId");

		if (getIntent().getExtras().getString("from") != null) {
			from = getIntent().getExtras().getString("from");
		}

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();

		// Integer percentages of the screen width; for a width of 1080, imageSize is 345,
		// collectionWidth 216 and storyWidth 291.
		imageSize = width * 32 / 100;
		collectionWidth = width * 20 / 100;
		storyWidth = width * 27 / 100;

		progress.setVisibility(View.GONE);
		progressWheel.setVisibility(View.GONE);
		back.setVisibility(View.VISIBLE);

		progressing.setVisibility(View.GONE);

		listView.setOnScrollListener(this);
		statusBtn.setOnClickListener(this);
		trendingLay.setOnClickListener(this);
		productLay.setOnClickListener(this);
		followerLay.setOnClickListener(this);
		back.setOnClickListener(this);

		// The trending tab starts selected, matching the initial tabPosition of 1.
		trendingtxt.setSelected(true);
		trending.setSelected(true);

		// The two id lists are requested before the store details, so the follow labels and
		// follower rows can read them once their tasks are done.
		new getStoreFollowingId().execute();
		new getFollowingId().execute();
		new getStoreInformation().execute("store_id", storeId);

	}

	/**
	 * Only when a network is available, starts page 0 of the trending items and sets the adapter
	 * at once; the rows appear when getTrending's onPostExecute notifies the adapter. With no
	 * network neither the task nor the adapter is set.
	 */
	public void loadTrending() {
		if (WineloApplication.isNetworkAvailable(StoreDetail.this)) {
			try {
				new getTrending().execute(0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			setTrendingAdapter();

		}
	}

	/**
	 * Builds a new adapter over the same TrendingAry, so items loaded earlier reappear at once
	 * when the tab is revisited; grid taps go to onGridItemClicked.
	 */
	private void setTrendingAdapter() {

		trendingAdapter = new TrendingAdapter(StoreDetail.this, TrendingAry);
		trendingAdapter.setNumColumns(3);
		trendingAdapter.setOnGridClickListener(this);
		nullText.setVisibility(View.GONE);
		listView.setAdapter(trendingAdapter);

	}

	/**
	 * Same flow as loadTrending for the product tab: page 0 is requested and the adapter set
	 * straight away, both only with a network.
	 */
	private void loadProduct() {
		if (WineloApplication.isNetworkAvailable(StoreDetail.this)) {
			try {
				new getProduct().execute(0);
			} catch (Exception e) {

			}
			setProductAdapter();

		}
	}

	private void loadFollower() {
		if (WineloApplication.isNetworkAvailable(StoreDetail.this)) {
			try {
				new getFollower().execute(0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			setFollowerAdapter();

		}
	}

	/**
	 * The follower list has no grid layout of its own and no grid click listener; each row handles
	 * its own taps.
	 */
	private void setFollowerAdapter() {

		followerAdapter = new FollowerAdapter(StoreDetail.this, FollowerAry);
		nullText.setVisibility(View.GONE);
		listView.setAdapter(followerAdapter);

	}

	private void setProductAdapter() {

		productAdapter = new ProductAdapter(StoreDetail.this, ProductsAry);
		productAdapter.setNumColumns(3);
		productAdapter.setOnGridClickListener(this);
		nullText.setVisibility(View.GONE);
		listView.setAdapter(productAdapter);

	}

	/**
	 * Copies profileMap into the header. Each count string is parsed to pick the label: a count of
	 * 0 or 1 gets the singular string, 2 or more the plural, so "1" shows the follower label and
	 * "5" the followers label.
	 */
	private void setProfileInformation() {

		storeName.setText(profileMap.get("store_name"));
		description.setText(profileMap.get("store_description"));

		follower.setText(profileMap.get("follower_count"));
		product.setText(profileMap.get("product_count"));

		if (Integer.parseInt(profileMap.get("follower_count")) > 1) {
			followertxt.setText(getResources().getString(R.string.followers));
		}
		else {
			followertxt.setText(getResources().getString(R.string.follower));
		}

		if (Integer.parseInt(profileMap.get("product_count")) > 1) {
			producttxt.setText(getResources().getString(R.string.product_s));
		}
		else {
			producttxt.setText(getResources().getString(R.string.product));
		}

		imageLoader.displayImage(profileMap.get("store_img"), storeImage);

	}

	/**
	 * Rows for the store's followers: each shows the user's image, name, a follow label and a grid
	 * of that user's items.
	 */
	public class FollowerAdapter extends BaseAdapter {

		private Context mContext;
		ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> Items;
		ViewHolder holder = null;

		public FollowerAdapter(Context ctx, ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> data) {

			mContext = ctx;
			Items = data;
		}

		@Override public int getCount() {
			return Items.size();
		}

		/**
		 * getItem returns null, so anything using this adapter must read the data by position from
		 * Items.
		 */
		@Override public Object getItem(int position) {
			return null;
		}

		@Override public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one follower row from the entry at position, reusing the ViewHolder kept in the
		 * view's tag when the view is recycled.
		 */
		@Override public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.store_following, parent, false);
				holder = new ViewHolder();

				holder.image = (ImageView) convertView.findViewById(R.id.userimg);
				holder.name = (TextView) convertView.findViewById(R.id.username);
				holder.userstatus = (TextView) convertView.findViewById(R.id.userstatus);
				holder.gridView = (ExpandableHeightGridView) convertView.findViewById(R.id.store_grid);
				holder.gridView.setExpanded(true);

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				HashMap<String, ArrayList<HashMap<String, String>>> temp = Items.get(position);
				// The user fields sit in the first map under "store"; tempMap is final so the
				// click listeners below can read this row's user id.
				final HashMap<String, String> tempMap = temp.get("store").get(0);
				ArrayList<HashMap<String, String>> itemsArray = new ArrayList<HashMap<String, String>>();
				itemsArray = temp.get("items");

				// A new GridAdapter is made on every bind, so a recycled row always shows the
				// items of the follower now at its position.
				GridAdapter gridAdapter = new GridAdapter(StoreDetail.this, itemsArray);
				holder.gridView.setAdapter(gridAdapter);

				// A follower with no items gets no empty grid taking space in the row.
				if (itemsArray.size() == 0) {
					holder.gridView.setVisibility(View.GONE);
				}

				else {
					holder.gridView.setVisibility(View.VISIBLE);
				}

				imageLoader.displayImage(tempMap.get("user_img"), holder.image);
				holder.name.setText(tempMap.get("userName"));

				// The label reflects followids at bind time, so any change to that list shows once
				// notifyDataSetChanged rebinds the rows.
				if (followids.contains(tempMap.get("userId"))) {
					holder.userstatus.setText("Following");
					holder.userstatus.setTextColor(getResources().getColor(R.color.blue));
					holder.userstatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.unfollowxml));
				}
				else {
					holder.userstatus.setText("Follow");
					holder.userstatus.setTextColor(getResources().getColor(R.color.white));
					holder.userstatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.followxml));
				}

				// The signed-in user's own row gets no follow label.
				if (GetSet.getUserId().equals(tempMap.get("userId"))) {
					holder.userstatus.setVisibility(View.GONE);
				}

				else {
					holder.userstatus.setVisibility(View.VISIBLE);
				}

				// A tap changes followids at once, so the label flips before the server answers.
				// clicked allows one follow or unfollow request at a time. It is cleared by a
				// "true" reply, by a missing or unreadable reply (which also undoes the tap) or by
				// the OK button of dialog(). Taps made while a request is pending change only the
				// label.
				holder.userstatus.setOnClickListener(new View.OnClickListener() {

					@Override public void onClick(View v) {

						// The follow check and every later step in this listener read tempMap, the
						// user of the row when it was bound.
						Log.v("username", "" + tempMap.get("userId"));
						Log.v("followids", "" + followids);
						if (followids.contains(tempMap.get("userId"))) {
							followids.remove(tempMap.get("userId"));
							runOnUiThread(new Runnable() {

								@Override public void run() {
									followerAdapter.notifyDataSetChanged();

								}
							});

							if (!clicked) {
								clicked = true;
								new unfollow().execute(tempMap.get("userId"));
							}

						}
						else {
							followids.add(tempMap.get("userId"));
							runOnUiThread(new Runnable() {

								@Override public void run() {
									followerAdapter.notifyDataSetChanged();

								}
							});

							if (!clicked) {
								clicked = true;
								new follow().execute(tempMap.get("userId"));
							}

						}

					}
				});

				// The image and the name both open that user's profile, passing the row's user id
				// as "userId".
				holder.image.setOnClickListener(new View.OnClickListener() {

					@Override public void onClick(View v) {

						Intent i;
						i = new Intent(StoreDetail.this, OthersProfileActivity.class);
						i.putExtra("userId", tempMap.get("userId"));

						startActivity(i);

					}
				});

				holder.name.setOnClickListener(new View.OnClickListener() {

					@Override public void onClick(View v) {

						Intent i;
						i = new Intent(StoreDetail.this, OthersProfileActivity.class);
						i.putExtra("userId", tempMap.get("userId"));

						startActivity(i);

					}
				});
			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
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

	/**
	 * Thumbnails of one follower's items, each a square of imageSize pixels.
	 */
	public class GridAdapter extends BaseAdapter {

		private Context mContext;
		ArrayList<HashMap<String, String>> HomePageItems;

		ViewHolder holder = null;

		public GridAdapter(Context ctx, ArrayList<HashMap<String, String>> data) {

			mContext = ctx;
			HomePageItems = data;
		}

		@Override public int getCount() {
			return HomePageItems.size();
		}

		@Override public Object getItem(int position) {
			return null;
		}

		@Override public long getItemId(int position) {
			return position;
		}

		/**
		 * Shows one thumbnail; the layout params are the AbsListView kind because the cell is a
		 * direct child of the grid view.
		 */
		@Override public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.single_image, parent, false);
				holder = new ViewHolder();

				holder.singleImage = (ImageView) convertView.findViewById(R.id.imageView);

				holder.singleImage.setLayoutParams(new AbsListView.LayoutParams(imageSize, imageSize));

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				final HashMap<String, String> tempMap = HomePageItems.get(position);

				// The thumbnail comes from the item's "item_url_main_150" address.
				imageLoader.displayImage(tempMap.get("item_url_main_150"), holder.singleImage);

				holder.singleImage.setOnClickListener(new View.OnClickListener() {

					@Override public void onClick(View v) {

						// An item opens its detail page only when "approve" is "true" or
						// "buy_type" is "Affiliate", both compared ignoring case; otherwise an
						// alert is shown.
						if ((tempMap.get("approve").equalsIgnoreCase("true")) || (tempMap.get("buy_type").equalsIgnoreCase("Affiliate"))) {

							Intent i = new Intent(StoreDetail.this, DetailActivity.class);
							// The whole item map and its index in this follower's list are passed
							// to DetailActivity.
							i.putExtra("data", HomePageItems.get(position));
							i.putExtra("position", position);

							startActivity(i);
						}
						else {
							WineloApplication.dialog(StoreDetail.this, "Alert!", "Item is not approved by Admin yet!");

						}
					}
				});
			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private class ViewHolder {

			ImageView singleImage;
		}
	}

	/**
	 * Trending item cells; getItemCount and getItemView give one cell per item, which the base
	 * adapter arranges into rows of the column count set by setTrendingAdapter.
	 */
	public class TrendingAdapter extends ListAsGridBaseAdapter {

		private Context mContext;
		ArrayList<HashMap<String, String>> HomePageItems;

		ViewHolder holder = null;

		public TrendingAdapter(Context ctx) {

			super(ctx);
			mContext = ctx;

		}

		public TrendingAdapter(Context ctx, ArrayList<HashMap<String, String>> data) {

			super(ctx);
			mContext = ctx;
			HomePageItems = data;
		}

		@Override public Object getItem(int position) {
			return null;
		}

		@Override public long getItemId(int position) {
			return position;
		}

		@Override public int getItemCount() {
			return HomePageItems.size();
		}

		/**
		 * Builds one square cell of imageSize pixels, centre-cropped, with 4 pixels of padding; a
		 * recycled cell keeps its holder in the tag.
		 */
		@Override protected View getItemView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {

				convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.single_square_imageview, parent, false);
				holder = new ViewHolder();

				holder.singleImage = ((ImageView) convertView.findViewById(R.id.imageView));
				holder.imageLay = ((LinearLayout) convertView.findViewById(R.id.imagelay));
				holder.imageLay.setPadding(4, 4, 4, 4);
				holder.singleImage.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
				holder.singleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				HashMap<String, String> tempMap = HomePageItems.get(position);

				// A filler cell loads no image and has its background resource cleared.
				if (tempMap.get("item_url_main_150").equals("empty")) {
					holder.singleImage.setBackgroundResource(0);
				}
				else {
					imageLoader.displayImage(tempMap.get("item_url_main_150"), holder.singleImage);
				}
			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private class ViewHolder {

			LinearLayout imageLay;
			ImageView singleImage;
		}
	}

	/**
	 * Product cells, built exactly as the trending cells are, over ProductsAry.
	 */
	public class ProductAdapter extends ListAsGridBaseAdapter {

		private Context mContext;
		ArrayList<HashMap<String, String>> HomePageItems;

		ViewHolder holder = null;

		public ProductAdapter(Context ctx) {

			super(ctx);
			mContext = ctx;
		}

		public ProductAdapter(Context ctx, ArrayList<HashMap<String, String>> data) {

			super(ctx);
			mContext = ctx;
			HomePageItems = data;
		}

		@Override public Object getItem(int position) {
			return null;
		}

		@Override public long getItemId(int position) {
			return position;
		}

		@Override public int getItemCount() {
			return HomePageItems.size();
		}

		/**
		 * Same cell building as TrendingAdapter.getItemView, including the blank filler cells.
		 */
		@Override protected View getItemView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {

				convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.single_square_imageview, parent, false);
				holder = new ViewHolder();

				holder.singleImage = ((ImageView) convertView.findViewById(R.id.imageView));
				holder.imageLay = ((LinearLayout) convertView.findViewById(R.id.imagelay));
				holder.imageLay.setPadding(4, 4, 4, 4);
				holder.singleImage.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
				holder.singleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				HashMap<String, String> tempMap = HomePageItems.get(position);

				if (tempMap.get("item_url_main_150").equals("empty")) {
					holder.singleImage.setBackgroundResource(0);
				}
				else {
					imageLoader.displayImage(tempMap.get("item_url_main_150"), holder.singleImage);
				}
			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private class ViewHolder {

			LinearLayout imageLay;
			ImageView singleImage;
		}
	}

	/**
	 * Shows title and content in the reused dialog; it cannot be cancelled by back or an outside
	 * touch, so only OK closes it.
	 */
	public void dialog(String title, String content) {

		adialog.setCancelable(false);
		adialog.setCanceledOnTouchOutside(false);
		adialog.setTitle(title);
		adialog.setMessage(content);
		adialog.setButton("OK", new DialogInterface.OnClickListener() {

			@Override public void onClick(DialogInterface dialog, int which) {
				// Clearing clicked here lets the next follower tap send a request again after a
				// refused follow or unfollow.
				clicked = false;
				adialog.dismiss();
			}
		});

		adialog.show();

	}

	/**
	 * position indexes the list of the tab now shown; filler cells do nothing, and String.valueOf
	 * also turns a missing address into "null" before the compare.
	 */
	@Override public void onGridItemClicked(View v, int position, long itemId) {
		switch (tabPosition) {
		case 1:
			if (!(String.valueOf(TrendingAry.get(position).get("item_url_main_150")).equals("empty"))) {
				// Same approval rule as the follower grid: "approve" equal to "true" or "buy_type"
				// equal to "Affiliate", ignoring case.
				if ((TrendingAry.get(position).get("approve").equalsIgnoreCase("true")) || (TrendingAry.get(position).get("buy_type").equalsIgnoreCase("Affiliate"))) {
					Intent i = new Intent(StoreDetail.this, DetailActivity.class);
					i.putExtra("data", TrendingAry.get(position));
					i.putExtra("position", position);
					// "home" tells DetailActivity which tab the item came from: "storetrending"
					// here, "storeproduct" for products.
					i.putExtra("home", "storetrending");

					startActivity(i);
				}
				else {
					WineloApplication.dialog(StoreDetail.this, "Alert!", "Item is not approved by Admin yet!");

				}
			}
			break;
		case 2:
			if (!(String.valueOf(ProductsAry.get(position).get("item_url_main_150")).equals("empty"))) {
				if ((ProductsAry.get(position).get("approve").equalsIgnoreCase("true")) || (ProductsAry.get(position).get("buy_type").equalsIgnoreCase("Affiliate"))) {
					Intent j = new Intent(StoreDetail.this, DetailActivity.class);
					j.putExtra("data", ProductsAry.get(position));
					j.putExtra("position", position);
					j.putExtra("home", "storeproduct");
					startActivity(j);
				}
				else {
					WineloApplication.dialog(StoreDetail.this, "Alert!", "Item is not approved by Admin yet!");

				}
			}
			break;
		}

	}

	@Override public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Scrolling up hides the bottom spinner; paging runs only while loadmore is set. The first
	 * callback that sees a larger totalItemCount than recorded for the tab stores it, advances the
	 * page and clears loading. Once the last row is visible, the task for that page starts and
	 * loading is set again. For example, with totalItemCount 8, visibleItemCount 5 and
	 * firstVisibleItem 3, 8 minus 5 is 3, not above 0 plus 3, so the next page is fetched.
	 */
	@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		final int currentFirstVisPos = view.getFirstVisiblePosition();

		if (currentFirstVisPos < myLastVisiblePos) {
			progress.setVisibility(View.GONE);
		}

		// Kept so the next callback can tell whether the list moved up.
		myLastVisiblePos = currentFirstVisPos;
		if (loadmore) {
			if (loading) {
				if (tabPosition == 1) {
					if (totalItemCount > trendingPreviousTotal) {
						loading = false;
						trendingPreviousTotal = totalItemCount;
						trendingPage++;

					}
				}
				else if (tabPosition == 2) {
					if (totalItemCount > productPreviousTotal) {
						loading = false;
						productPreviousTotal = totalItemCount;
						productPage++;

					}
				}
				else if (tabPosition == 3) {
					if (totalItemCount > FollowerPreviousTotal) {
						loading = false;
						FollowerPreviousTotal = totalItemCount;
						followerPage++;

					}
				}

			}
			if (!loading && totalItemCount - visibleItemCount <= (visibleThreshold + firstVisibleItem)) {

				if (tabPosition == 1) {
					// Page 0 is loaded by the tab's own load method, so onScroll only requests
					// later pages.
					if (trendingPage != 0) {
						new getTrending().execute(trendingPage);
					}

				}
				else if (tabPosition == 2) {
					if (productPage != 0) {
						new getProduct().execute(productPage);
					}
				}
				else if (tabPosition == 3) {
					if (followerPage != 0) {
						new getFollower().execute(followerPage);
					}
				}

				// Set even when no task started, so the next page is counted only after the list
				// grows again.
				loading = true;
			}

		}
	}

	/**
	 * Tab switching is disabled while a tab's first page loads and enabled again by that task's
	 * onPostExecute, or at once when the tab's data is already held.
	 */
	private void enableFields(boolean value) {
		trendingLay.setEnabled(value);
		productLay.setEnabled(value);
		followerLay.setEnabled(value);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userstatus:
			// The store follow label loses its listener until the follow or unfollow task answers,
			// so a second tap cannot send another request meanwhile.
			statusBtn.setOnClickListener(null);
			// Whether to follow or unfollow is decided from store_followids, which the store
			// follow tasks keep in step with the server's answers.
			if (store_followids.contains(storeId)) {
				new unfollowstore().execute(storeId);
			}
			else {
				new followstore().execute(storeId);
			}
			break;

		case R.id.trendinglay:
			trendingtxt.setSelected(true);
			trending.setSelected(true);
			product.setSelected(false);
			producttxt.setSelected(false);
			follower.setSelected(false);
			followertxt.setSelected(false);

			tabPosition = 1;

			// The tab just chosen loses its listener so tapping it again does nothing, while the
			// other two tabs get theirs back.
			trendingLay.setOnClickListener(null);
			productLay.setOnClickListener(this);
			followerLay.setOnClickListener(this);

			enableFields(false);

			// The list is loaded only when empty and the store's "disabled" field is "no"; a
			// disabled store shows its notice over the empty grid instead.
			if (TrendingAry.size() == 0) {
				if (profileMap.get("disabled").equalsIgnoreCase("no")) {
					loadTrending();
				}
				else {
					setTrendingAdapter();
					listView.setVisibility(View.VISIBLE);
					nullText.setText(getResources().getString(R.string.storedisabled));
					nullText.setVisibility(View.VISIBLE);
					enableFields(true);

				}
			}
			else {
				setTrendingAdapter();
				enableFields(true);
			}

			break;

		case R.id.productlay:
			product.setSelected(true);
			producttxt.setSelected(true);
			follower.setSelected(false);
			followertxt.setSelected(false);
			trendingtxt.setSelected(false);
			trending.setSelected(false);

			tabPosition = 2;

			trendingLay.setOnClickListener(this);
			productLay.setOnClickListener(null);
			followerLay.setOnClickListener(this);

			enableFields(false);

			// Same rule as the trending tab: a held list is shown again without a request.
			if (ProductsAry.size() == 0) {
				if (profileMap.get("disabled").equalsIgnoreCase("no")) {
					loadProduct();
				}
				else {
					setProductAdapter();
					listView.setVisibility(View.VISIBLE);
					nullText.setText(getResources().getString(R.string.storedisabled));
					nullText.setVisibility(View.VISIBLE);
					enableFields(true);

				}
			}
			else {
				setProductAdapter();
				enableFields(true);
			}

			break;

		case R.id.followerlay:
			follower.setSelected(true);
			followertxt.setSelected(true);
			product.setSelected(false);
			producttxt.setSelected(false);
			trendingtxt.setSelected(false);
			trending.setSelected(false);

			tabPosition = 3;

			trendingLay.setOnClickListener(this);
			productLay.setOnClickListener(this);
			followerLay.setOnClickListener(null);

			enableFields(false);

			// The follower tab loads whether or not the store is disabled.
			if (FollowerAry.size() == 0) {
				loadFollower();

			}
			else {
				setFollowerAdapter();
				enableFields(true);
			}
			break;

		case R.id.backbtn:
			finish();
			break;

		}

	}

	/**
	 * Loads one page of the store's followers into FollowerAry; the page number passed to execute
	 * picks the offset.
	 */
	class getFollower extends AsyncTask<Integer, Void, Void> {

		@SuppressLint("NewApi") @Override protected Void doInBackground(Integer... params) {

			String url = "https://api.shop.example/dev/api/storefollowers";
			PostData postdata = new PostData();

			// 20 records per page, so page 0 asks for offset 0 and page 2 for offset 40.
			int offset = params[0] * 20;

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);

			nameValuePairs.add(new BasicNameValuePair("store_id", storeId));
			nameValuePairs.add(new BasicNameValuePair("user_id", userId));
			nameValuePairs.add(new BasicNameValuePair("offset", Integer.toString(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));

			// Cleared before the request so onScroll starts no further page while this one is in
			// flight.
			loadmore = false;

			Log.v("nameValuePairs", "==" + nameValuePairs);
			final String json = postdata.getJSONFromUrl(url, nameValuePairs);

			final StoreDetailParsing parse = new StoreDetailParsing("home");

			// The append is posted before doInBackground returns, so it is queued on the main
			// thread ahead of onPostExecute, which then sees the new rows.
			runOnUiThread(new Runnable() {

				@Override public void run() {

					FollowerAry.addAll(parse.parsing(json));

				}
			});

			Log.v("follower Array:", ":" + FollowerAry);
			return null;

		}

		@Override protected void onPreExecute() {

			try {
				loadmore = false;
				nullText.setVisibility(View.GONE);

				// The spinner depends on the list: none while pulldown is set, the bottom one when
				// rows are already shown, and the header one for a first page.
				if (pulldown) {
					listView.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					progressing.setVisibility(View.GONE);
				}
				else if (FollowerAry.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					progress.setVisibility(View.VISIBLE);
					progress.spin();

					progressing.setVisibility(View.GONE);
				}
				else {
					listView.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					progressing.setVisibility(View.VISIBLE);
					progressing.spin();
				}

			}
			catch (Exception e) {

			}

		}

		@Override protected void onPostExecute(Void result) {
			try {
				// Re-arms paging for onScroll and ends any pull-down state.
				loadmore = true;
				pulldown = false;
				listView.setVisibility(View.VISIBLE);

				progress.setVisibility(View.GONE);
				progressWheel.setVisibility(View.GONE);

				progressing.setVisibility(View.GONE);
				progressing.stopSpinning();

				// onPostExecute already runs on the UI thread, so this runnable runs at once.
				runOnUiThread(new Runnable() {

					@Override public void run() {
						followerAdapter.notifyDataSetChanged();

					}
				});

				// The empty message is shown only when the follower tab is still the one on
				// screen.
				if (FollowerAry.size() == 0) {
					if (tabPosition == 3) {

						nullText.setText("No Followers Found");
						nullText.setVisibility(View.VISIBLE);

					}

				}
				else {
					nullText.setVisibility(View.GONE);
				}

				enableFields(true);

			}

			catch (NullPointerException e) {
				
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Loads one page of the store's products into ProductsAry, with the same offset, spinner and
	 * append order as getFollower.
	 */
	class getProduct extends AsyncTask<Integer, Void, Void> {

		@Override protected Void doInBackground(Integer... params) {

			String url = "https://api.shop.example/dev/api/store/product";
			PostData postdata = new PostData();
			// Cleared here, inside the background task, as well as in onPreExecute, so paging
			// stays off while the request runs.
			loadmore = false;

			int offset = params[0] * 20;

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

			nameValuePairs.add(new BasicNameValuePair("store_id", storeId));
			nameValuePairs.add(new BasicNameValuePair("offset", Integer.toString(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));

			Log.v("Storeurl", url + " =" + nameValuePairs);

			final String json = postdata.getJSONFromUrl(url, nameValuePairs);

			final ItemsParsing parse = new ItemsParsing(StoreDetail.this);

			runOnUiThread(new Runnable() {

				@Override public void run() {

					ProductsAry.addAll(parse.parsing(json));

				}
			});

			return null;

		}

		@Override protected void onPreExecute() {

			loadmore = false;

			nullText.setVisibility(View.GONE);

			if (pulldown) {
				listView.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
				progressing.setVisibility(View.GONE);
			}
			else if (ProductsAry.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				progress.setVisibility(View.VISIBLE);
				progress.spin();

				progressing.setVisibility(View.GONE);
			}
			else {
				listView.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
				progressing.setVisibility(View.VISIBLE);
				progressing.spin();
			}

		}

		@Override protected void onPostExecute(Void result) {

			try {
				loadmore = true;
				pulldown = false;

				listView.setVisibility(View.VISIBLE);

				progress.setVisibility(View.GONE);
				progress.stopSpinning();
				progressWheel.setVisibility(View.GONE);

				progressing.setVisibility(View.GONE);
				progressing.stopSpinning();

				runOnUiThread(new Runnable() {

					@Override public void run() {
						productAdapter.notifyDataSetChanged();

					}
				});

				// The no-item text is shown only when the product tab is still on screen.
				if (ProductsAry.size() == 0) {
					if (tabPosition == 2) {

						nullText.setText(getResources().getString(R.string.noItem));
						nullText.setVisibility(View.VISIBLE);

					}

				}
				else {
					nullText.setVisibility(View.GONE);
					// pad a short first row with blank cells
					if (ProductsAry.size() < 3) {
						HashMap<String, String> tempMap = new HashMap<String, String>();
						tempMap.put("item_url_main_150", "empty");
						ProductsAry.add(tempMap);
						ProductsAry.add(tempMap);
						productAdapter.notifyDataSetChanged();
					}
				}
				enableFields(true);

			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Loads one page of the store's trending items into TrendingAry; it mirrors getProduct except
	 * for the address and the list it fills.
	 */
	class getTrending extends AsyncTask<Integer, Void, Void> {

		@Override protected Void doInBackground(Integer... params) {

			String url = "https://api.shop.example/dev/api/store/trending";
			PostData postdata = new PostData();
			loadmore = false;

			int offset = params[0] * 20;

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

			nameValuePairs.add(new BasicNameValuePair("store_id", storeId));
			nameValuePairs.add(new BasicNameValuePair("offset", Integer.toString(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));

			final String json = postdata.getJSONFromUrl(url, nameValuePairs);

			final ItemsParsing parse = new ItemsParsing(StoreDetail.this);

			runOnUiThread(new Runnable() {

				@Override public void run() {

					TrendingAry.addAll(parse.parsing(json));

				}
			});

			return null;

		}

		@Override protected void onPreExecute() {

			loadmore = false;
			nullText.setVisibility(View.GONE);

			if (pulldown) {
				listView.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
				progressing.setVisibility(View.GONE);
			}
			else if (TrendingAry.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				progress.setVisibility(View.VISIBLE);
				progress.spin();

				progressing.setVisibility(View.GONE);
			}
			else {
				listView.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
				progressing.setVisibility(View.VISIBLE);
				progressing.spin();
			}

		}

		@Override protected void onPostExecute(Void result) {
			try {

				loadmore = true;
				pulldown = false;

				listView.setVisibility(View.VISIBLE);

				progress.setVisibility(View.GONE);
				progress.stopSpinning();
				progressWheel.setVisibility(View.GONE);

				progressing.setVisibility(View.GONE);
				progressing.stopSpinning();

				runOnUiThread(new Runnable() {

					@Override public void run() {
						trendingAdapter.notifyDataSetChanged();

					}
				});

				// The no-item text is shown only when the trending tab is still on screen.
				if (TrendingAry.size() == 0) {
					if (tabPosition == 1) {

						nullText.setText(getResources().getString(R.string.noItem));
						nullText.setVisibility(View.VISIBLE);

					}

				}
				else {
					nullText.setVisibility(View.GONE);

					// pad a short first row with blank cells
					if (TrendingAry.size() < 3) {

						HashMap<String, String> tempMap = new HashMap<String, String>();
						tempMap.put("item_url_main_150", "empty");
						TrendingAry.add(tempMap);
						TrendingAry.add(tempMap);
						trendingAdapter.notifyDataSetChanged();
					}
				}
				enableFields(true);
			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Fetches the store's details into profileMap; onCreate calls it with the parameter name
	 * "store_id" and the store id.
	 */
	private class getStoreInformation extends AsyncTask<String, Void, Void> {

		@Override protected void onPreExecute() {
			// Header and list stay hidden behind progressWheel until the details arrive.
			header.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			progressWheel.setVisibility(View.VISIBLE);

			progressWheel.spin();

		}

		@Override protected Void doInBackground(String... args) {

			String url = "https://api.shop.example/dev/api/storedetails";
			PostData postdata = new PostData();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// args[0] is the parameter name and args[1] its value.
			nameValuePairs.add(new BasicNameValuePair(args[0], args[1]));
			nameValuePairs.add(new BasicNameValuePair("user_id", userId));

			String json = postdata.getJSONFromUrl(url, nameValuePairs);

			JSONObject obj;
			try {
				obj = new JSONObject(json);

				final String response;
				// A missing or null status is read as "false", so nothing is stored and the
				// not-found view follows.
				if (obj.isNull("status")) {
					response = "false";
				}
				else {
					response = obj.getString("status");
				}

				if (response.equalsIgnoreCase("true")) {
					JSONObject result = obj.optJSONObject("result");
					if (result != null) {

						String store_id = result.isNull("store_id") ? "" : result.getString("store_id");
						// storeId takes the id the server returns, so later requests and the
						// own-store check use that value.
						storeId = result.isNull("store_id") ? "" : result.getString("store_id");
						String store_name = result.isNull("store_name") ? "" : result.getString("store_name");
						String store_description = result.isNull("store_description") ? "" : result.getString("store_description");
						String store_img = result.isNull("store_img") ? "" : result.getString("store_img");
						String store_status = result.isNull("store_status") ? "" : result.getString("store_status");
						String website = result.isNull("website") ? "" : result.getString("website");
						String store_location = result.isNull("store_location") ? "" : result.getString("store_location");
						// Counts are kept as strings; setProfileInformation parses them to pick
						// the singular or plural label.
						String follower = result.isNull("follower_count") ? "" : result.getString("follower_count");
						String product = result.isNull("product_count") ? "" : result.getString("product_count");
						String disabled = result.isNull("disabled") ? "" : result.getString("disabled");

						profileMap.put("store_id", store_id);
						profileMap.put("store_description", store_description);
						profileMap.put("store_name", store_name);
						profileMap.put("website", website);
						profileMap.put("store_img", store_img);
						profileMap.put("store_status", store_status);
						profileMap.put("location", store_location);
						profileMap.put("follower_count", follower);
						profileMap.put("product_count", product);
						profileMap.put("disabled", disabled);
					}

				}

				else if (response.equalsIgnoreCase("error")) {
					WineloApplication.disabledialog(StoreDetail.this, obj.getString("message"));
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override protected void onPostExecute(Void result) {
			header.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			progressWheel.setVisibility(View.GONE);
			progressWheel.stopSpinning();

			// An empty profileMap means no details were stored, so the not-found view replaces the
			// header.
			if (profileMap.size() == 0) {
				nullUser.setVisibility(View.VISIBLE);
				header.setVisibility(View.GONE);

				nullText.setVisibility(View.GONE);
			}
			else {
				nullUser.setVisibility(View.GONE);

				setProfileInformation();

				// Only a store whose "disabled" field is "no" loads its trending items; any other
				// value shows the disabled-store notice over an empty grid.
				if (profileMap.get("disabled").equalsIgnoreCase("no")) {
					loadTrending();
				}
				else {
					setTrendingAdapter();
					listView.setVisibility(View.VISIBLE);
					nullText.setText(getResources().getString(R.string.storedisabled));
					nullText.setVisibility(View.VISIBLE);
					enableFields(true);

				}
			}

		}
	}

	/**
	 * Asks the server to unfollow a store for the signed-in user, then updates the follow label
	 * and store_followids from the reply.
	 */
	class unfollowstore extends AsyncTask<String, Void, String> {

		/**
		 * Keeps the store id from doInBackground so onPostExecute can update the lists with it.
		 */
		String followId = "0";

		public unfollowstore() {
		}

		@Override protected String doInBackground(String... params) {
			String url = "https://api.shop.example/dev/api/unfollowstore";

			followId = params[0];

			PostData postdata = new PostData();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("user_id", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("store_id", params[0]));

			return postdata.getJSONFromUrl(url, nameValuePairs);
		}

		@Override protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result);
				String response = json.getString("status");

				// The reply's status is also kept in the static resultt.
				resultt = response;
				if (response.equalsIgnoreCase("true")) {

					statusBtn.setText("Follow");
					statusBtn.setTextColor(getResources().getColor(R.color.white));
					statusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_bg));

					store_followids.remove(followId);

					statusBtn.setOnClickListener(StoreDetail.this);
					// When opened with from set to "store", StoreActivity's own follow list and
					// adapter are updated as well, so that screen shows the change.
					if (from.equals("store")) {
						StoreActivity.followids.remove(followId);

						StoreActivity.adapter.notifyDataSetChanged();
					}
				}
				else if (response.equalsIgnoreCase("error")) {
					WineloApplication.disabledialog(StoreDetail.this, json.getString("message"));
				}
				else {

					// Any status other than "true" or "error" shows the reply's "result" text and
					// gives the label its listener back.
					WineloApplication.dialog(StoreDetail.this, "Alert", json.getString("result"));
					statusBtn.setOnClickListener(StoreDetail.this);
				}

			}
			catch (JSONException e) {
				e.printStackTrace();
				statusBtn.setOnClickListener(StoreDetail.this);
			}
			catch (NullPointerException e) {
				e.printStackTrace();
				statusBtn.setOnClickListener(StoreDetail.this);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the server to follow a store for the signed-in user; the reply handling mirrors
	 * unfollowstore with the label and list changes reversed.
	 */
	class followstore extends AsyncTask<String, Void, String> {

		String followId = "0";

		public followstore() {
		}

		@Override protected String doInBackground(String... params) {
			String url = "https://api.shop.example/dev/api/followstore";

			followId = params[0];

			PostData postdata = new PostData();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("user_id", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("store_id", params[0]));

			Log.v("unfollowurl", "" + url + nameValuePairs);
			String json = postdata.getJSONFromUrl(url, nameValuePairs);
			Log.v("json=", "" + json);
			return json;
		}

		@Override protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result);
				String response = json.getString("status");

				if (response.equalsIgnoreCase("true")) {

					statusBtn.setText("Following ");
					statusBtn.setTextColor(getResources().getColor(R.color.blue));
					statusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.blueborder));

					// The id is added only after a "true" reply, so store_followids follows the
					// server's answer rather than the tap.
					store_followids.add(followId);

					statusBtn.setOnClickListener(StoreDetail.this);
					if (from.equals("store")) {
						StoreActivity.followids.add(followId);

						StoreActivity.adapter.notifyDataSetChanged();
					}
				}
				else if (response.equalsIgnoreCase("error")) {
					WineloApplication.disabledialog(StoreDetail.this, json.getString("message"));
				}
				else {

					WineloApplication.dialog(StoreDetail.this, "Alert", json.getString("result"));
					statusBtn.setOnClickListener(StoreDetail.this);
				}

			}
			catch (JSONException e) {
				e.printStackTrace();
				statusBtn.setOnClickListener(StoreDetail.this);
			}
			catch (NullPointerException e) {
				e.printStackTrace();
				statusBtn.setOnClickListener(StoreDetail.this);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the server to unfollow a listed follower; the tap has already removed the id from
	 * followids and refreshed the label.
	 */
	class unfollow extends AsyncTask<String, Void, String> {

		String followId = "0";

		public unfollow() {
		}

		@Override protected String doInBackground(String... params) {
			String url = "https://api.shop.example/dev/api/unfollowuser";

			followId = params[0];

			PostData postdata = new PostData();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("followId", params[0]));

			Log.v("unfollowurl", "" + url + nameValuePairs);
			return postdata.getJSONFromUrl(url, nameValuePairs);
		}

		@Override protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result);
				String response = json.getString("status");
				StoreDetail.resultt = response;
				if (response.equalsIgnoreCase("true")) {
					// The tap already removed this id, so this removes nothing more unless it was
					// added again meanwhile.
					followids.remove(followId);

					runOnUiThread(new Runnable() {

						@Override public void run() {
							followerAdapter.notifyDataSetChanged();

						}
					});

					clicked = false;

				}
				else if (response.equalsIgnoreCase("error")) {
					WineloApplication.disabledialog(StoreDetail.this, json.getString("message"));
				}
				else {
					// Other statuses show the reply's "result" in the shared dialog unless it is
					// already showing; clicked stays set until that dialog's OK clears it.
					String resultt = json.getString("result");
					if (resultt != null) {
						if (!(adialog.isShowing())) {

							dialog("Alert", json.getString("result"));
						}
					}
				}

			}
			catch (JSONException e) {
				e.printStackTrace();
				// A missing or unreadable reply: the tap's change is undone and the gate cleared.
				followids.add(followId);
				followerAdapter.notifyDataSetChanged();
				clicked = false;
			}
			catch (NullPointerException e) {
				e.printStackTrace();
				followids.add(followId);
				followerAdapter.notifyDataSetChanged();
				clicked = false;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the server to follow a listed follower; the tap has already added the id to followids
	 * and refreshed the label.
	 */
	class follow extends AsyncTask<String, Void, String> {

		String followId = "0";

		public follow() {
		}

		@Override protected String doInBackground(String... params) {
			String url = "https://api.shop.example/dev/api/followuser";

			followId = params[0];

			PostData postdata = new PostData();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("followId", params[0]));

			Log.v("unfollowurl", "" + url + nameValuePairs);
			String json = postdata.getJSONFromUrl(url, nameValuePairs);
			Log.v("json=", "" + json);
			return json;
		}

		@Override protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result);
				String response = json.getString("status");
				if (response.equalsIgnoreCase("true")) {
					// The contains check keeps the tap's earlier add from leaving the id twice in
					// followids.
					if (!followids.contains(followId)) {
						followids.add(followId);
					}

					runOnUiThread(new Runnable() {

						@Override public void run() {
							followerAdapter.notifyDataSetChanged();

						}
					});
					clicked = false;

				}
				else if (response.equalsIgnoreCase("error")) {
					WineloApplication.disabledialog(StoreDetail.this, json.getString("message"));
				}
				else {
					// Other statuses show the reply's "result" in the shared dialog unless it is
					// already showing, and its OK clears clicked.
					String resultt = json.getString("result");
					if (resultt != null) {
						if (!(adialog.isShowing())) {

							dialog("Alert", json.getString("result"));
						}
					}
				}

			}
			catch (JSONException e) {
				e.printStackTrace();
				// A missing or unreadable reply: the tap's change is undone and the gate cleared.
				followids.remove(followId);
				followerAdapter.notifyDataSetChanged();
				clicked = false;
			}
			catch (NullPointerException e) {
				e.printStackTrace();
				followids.remove(followId);
				followerAdapter.notifyDataSetChanged();
				clicked = false;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the ids of the stores the signed-in user follows into store_followids, then sets up
	 * the store follow label.
	 */
	public class getStoreFollowingId extends AsyncTask<Integer, Void, Void> {

		@Override protected Void doInBackground(Integer... params) {

			try {
				String url = "https://api.shop.example/dev/api/followingstoreid";

				PostData postdata = new PostData();

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

				Log.v("userId", "userId id:" + userId);
				nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
				String jsonString = postdata.getJSONFromUrl(url, nameValuePairs);

				JSONObject json = new JSONObject(jsonString);

				String response;
				// A missing or null status is read as "false", leaving the list as it was.
				if (json.isNull("status")) {
					response = "false";
				}
				else {
					response = json.getString("status");
				}

				if (response.equalsIgnoreCase("true")) {
					JSONObject result = json.optJSONObject("result");
					if (result != null) {
						JSONArray following = result.optJSONArray("following");

						if (following != null) {
							for (int i = 0; i < following.length(); i++) {

								JSONObject temp = following.getJSONObject(i);

								// An entry without a store id adds "" to the list.
								String s = temp.isNull("store_id") ? "" : temp.getString("store_id");

								System.out.println("followid in loop :" + s);

								store_followids.add(s);
							}
							System.out.println("follow id in :" + followids);
						}
					}
				}

			}

			catch (JSONException e) {
				e.printStackTrace();
			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			try {
				// The label is hidden on the signed-in user's own store; otherwise it shows
				// "Following" or "Follow" from store_followids.
				if (GetSet.getStoreId().equals(storeId)) {
					statusBtn.setVisibility(View.GONE);
				}
				else {
					statusBtn.setVisibility(View.VISIBLE);

					if (store_followids.contains(storeId)) {
						statusBtn.setText("Following");
						statusBtn.setTextColor(getResources().getColor(R.color.blue));
						statusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.unfollowxml));
					}

					else {
						statusBtn.setText("Follow");
						statusBtn.setTextColor(getResources().getColor(R.color.white));
						statusBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.followxml));

					}
				}
			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Loads the ids of the users the signed-in user follows into followids, which the follower
	 * rows read when they are bound.
	 */
	public class getFollowingId extends AsyncTask<Integer, Void, Void> {

		@Override protected Void doInBackground(Integer... params) {

			try {
				String url = "https://api.shop.example/dev/api/followingid";

				PostData postdata = new PostData();

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

				Log.v("userId", "userId id:" + userId);
				nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
				String jsonString = postdata.getJSONFromUrl(url, nameValuePairs);

				JSONObject json = new JSONObject(jsonString);

				String response;
				if (json.isNull("status")) {
					response = "false";
				}
				else {
					response = json.getString("status");
				}

				if (response.equalsIgnoreCase("true")) {
					JSONObject result = json.optJSONObject("result");
					if (result != null) {
						JSONArray following = result.optJSONArray("following");

						if (following != null) {
							for (int i = 0; i < following.length(); i++) {

								JSONObject temp = following.getJSONObject(i);

								// An entry without a user id adds "" to the list.
								String s = temp.isNull("userId") ? "" : temp.getString("userId");

								followids.add(s);
							}
							Log.v("follow id in", "==" + followids);
						}
					}
				}

			}

			catch (JSONException e) {
				e.printStackTrace();
			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Nothing to do here, because the follower rows read followids whenever they are bound.
		 */
		@Override protected void onPostExecute(Void result) {
		}

	}

}
