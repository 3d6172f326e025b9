/*
 * Shows one product's detail screen, built from a string map passed in the launching intent: a
 * swipeable photo pager, price, seller, buy, save and share controls, and a three-column grid of
 * similar items. The photos and item info sit in a header view added to a ListView, so they scroll
 * with the grid below them. onCreate fills the header and starts three background requests: the
 * first page of similar items, the user's collections and this item's report state. Further
 * AsyncTasks post to server endpoints to report, save, create collections and add to cart. Their
 * onPostExecute callbacks update fields of this activity and static lists or badges on other
 * screens. Scrolling near the list's end requests the next page of similar items.
 */
package com.pritario.app.winelo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pritario.app.utils.DefensiveClass;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.ItemsParsing;
import com.pritario.app.utils.PostData;
import com.pritario.app.utils.ProgressWheel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.plattysoft.ui.GridItemClickListener;
import com.plattysoft.ui.ListAsGridBaseAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DetailActivity extends Activity implements OnClickListener,
		OnScrollListener, GridItemClickListener {
	/**
	 * Side in pixels of each square cell in the similar-items grid. onCreate sets it to 32% of the
	 * display width (1080 gives 1080 * 32 / 100 = 345), and MoreAdapter reads it when sizing each
	 * image.
	 */
	static int imageSize;
	ImageView republishImg, saleImg;
	TextView savesCount, addcomment, sourceName, itemName, itemDes;
	TextView price, send;
	/**
	 * Holds "true" or "false" once a report task has answered; shareImage reads it to choose
	 * between the report entry and the undo entry.
	 */
	public String reponseStaus;
	TextView savebtn;
	TextView buybtn;
	/**
	 * Item fields as strings, keyed by server field names, taken from the "data" intent extra;
	 * almost every handler reads from this map.
	 */
	HashMap<String, String> itemMap = null;
	ArrayList<HashMap<String, String>> commentsArray = null;

	ImageButton sharebtn, back;
	/**
	 * Parallel to collectionIds: the name at index i belongs to the id at index i. getCollection
	 * can append the default gift collection name without an id, so this list may hold one entry
	 * more than the id list.
	 */
	ArrayList<String> collectionList = new ArrayList<String>();
	public String selectedcollection;
	/**
	 * sizelist, qtylist and pricelist are filled together from the size JSON in onCreate, so one
	 * index refers to the same size in all three.
	 */
	private List<String> sizelist = new ArrayList<String>();
	private List<String> qtylist = new ArrayList<String>();
	/**
	 * For items without sizes, holds "1" up to the item quantity, or a single "0" when sold out.
	 */
	private List<String> quantitylist = new ArrayList<String>();
	private List<String> pricelist = new ArrayList<String>();
	/**
	 * Distinct main-image URLs from the item's photo JSON, in order; this list backs the photo
	 * pager.
	 */
	private ArrayList<String> photosAry = new ArrayList<String>();
	/**
	 * Quantity and size last chosen in the add-to-cart dialog and sent by addToCart; an empty size
	 * means the item has no size.
	 */
	String mqty, msize;
	ArrayList<String> collectionIds = new ArrayList<String>();
	ArrayAdapter<String> collectionAdapter;
	Dialog saveDialog, collectionDialog;
	ListView list;
	String shareimg, prourl, itemID;
	RelativeLayout saveLayout, main, bottomLoading;
	Display display;
	ScrollView sview;
	/**
	 * Index of this item in the list it was opened from; itemSave uses it with Homeflag to update
	 * that list's save count.
	 */
	int postion = -1;
	ViewPager viewPager;
	MoreAdapter moreAdapter;
	/**
	 * loadmore stays false until the first similar-items page has arrived, so onScroll does no
	 * paging before then. loading blocks a new page request until the list has grown past
	 * previousTotal.
	 */
	boolean loadmore = false;
	boolean loading = true;
	View header;
	/**
	 * previousTotal is the row count when the last page took effect, and currentPage is the next
	 * page to ask for. A visibleThreshold of 0 means a request is made only once the last row is
	 * visible. height1 and height2 are 55% and 65% of the screen height (1920 gives 1056 and
	 * 1248).
	 */
	int previousTotal = 0, currentPage = 0,
			visibleThreshold = 0, height1, height2;
	/**
	 * Index into collectionList picked in the save dialog. A value at or past collectionIds.size()
	 * means the picked name has no server id yet.
	 */
	int collectionIdPos = 0;
	/**
	 * Tag of the source list from the "home" extra; itemSave compares it to pick which shared list
	 * gets the new save count.
	 */
	String Homeflag = "";
	boolean dialogShown = false;
	static ImageLoader detailImageLoader;
	ArrayList<HashMap<String, String>> MoreItems;
	ProgressWheel bottom;
	ListView listView;
	CirclePageIndicator indicator;
	/**
	 * Price of the size last picked in the add-to-cart dialog.
	 */
	static String mqprice;
	LinearLayout buylay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.item_detail_page);
			detailImageLoader = ImageLoader.getInstance();
			// The header is inflated on its own and added to the ListView below, so the photos and
			// item details scroll together with the grid.
			header = View.inflate(this, R.layout.detail_header, null);
			republishImg = (ImageView) header.findViewById(R.id.userimg);
			savesCount = (TextView) header.findViewById(R.id.savesCount);
			savebtn = (TextView) header.findViewById(R.id.savebtn);
			buybtn = (TextView) header.findViewById(R.id.buybtn);
			saleImg = (ImageView) header.findViewById(R.id.buyimg);
			price = (TextView) header.findViewById(R.id.price);
			itemName = (TextView) header.findViewById(R.id.itemname);
			itemDes = (TextView) header.findViewById(R.id.itemdes);
			sourceName = (TextView) header.findViewById(R.id.sellername);
			addcomment = (TextView) header.findViewById(R.id.addcomment);
			buylay = (LinearLayout) header.findViewById(R.id.buylay);
			viewPager = (ViewPager) header.findViewById(R.id.detail_view_pager);
			indicator = (CirclePageIndicator) header
					.findViewById(R.id.indicator);
			saveLayout = (RelativeLayout) header.findViewById(R.id.savelay);
			sview = (ScrollView) findViewById(R.id.sview);
			main = (RelativeLayout) findViewById(R.id.main);
			bottomLoading = (RelativeLayout) findViewById(R.id.bottomhome);
			sharebtn = (ImageButton) findViewById(R.id.sharebtn);
			bottom = (ProgressWheel) findViewById(R.id.homeLoadingProgress);
			listView = (ListView) findViewById(R.id.listView);
			// The header is added before loadMoreData sets the adapter, because on older platform
			// versions a ListView only accepts headers before its adapter is set.
			listView.addHeaderView(header);
			back = (ImageButton) findViewById(R.id.backbtn);
			sharebtn.setVisibility(View.VISIBLE);
			bottomLoading.setVisibility(View.GONE);
			bottom.setVisibility(View.GONE);
			back.setVisibility(View.VISIBLE);
			// The intent must carry the "data" map. Missing extras throw a NullPointerException
			// here, which the outer catch turns into the generic alert.
			itemMap = (HashMap<String, String>) getIntent().getExtras().get(
					"data");
			postion = getIntent().getExtras().getInt("position");
			Homeflag = getIntent().getExtras().getString("home");

			MoreItems = new ArrayList<HashMap<String, String>>();
			commentsArray = new ArrayList<HashMap<String, String>>();
			FragmentMainActivity fca = new FragmentMainActivity();
			fca.initTabActivity(main, this);
			display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int screenheight = display.getHeight();
			// Worked example for a 1080 x 1920 display: height1 = 1056, height2 = 1248 and
			// imageSize = 345.
			height1 = screenheight * 55 / 100;
			height2 = screenheight * 65 / 100;
			imageSize = width * 32 / 100;
			// Requests page 0 of similar items and installs the grid adapter; neither happens
			// without a network connection.
			loadMoreData(); // for similar items

			try {
				// Each photo object's "item_url_main_original" is added once, and repeats are
				// skipped. A parse failure keeps whatever URLs were added before it.
				JSONArray photos = new JSONArray(itemMap.get("photos"));
				for (int i = 0; i < photos.length(); i++) {
					JSONObject jobj = photos.getJSONObject(i);
					if (!photosAry.contains(jobj
							.getString("item_url_main_original")))
						photosAry.add(jobj.getString("item_url_main_original"));
				}
				Log.v("photosAry", "" + photosAry);
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (NullPointerException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// With no photos, a single bare-scheme entry is added so the pager still has one page,
			// and that page keeps showing its stub image.
			if (!photosAry.isEmpty()) {
				ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(this,
						photosAry);
				viewPager.setAdapter(pagerAdapter);
			} else {
				photosAry.add("http://");
				ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(this,
						photosAry);
				viewPager.setAdapter(pagerAdapter);
			}
			// The dot indicator is only attached when there is more than one page to swipe
			// between.
			if (photosAry.size() > 1)
				indicator.setViewPager(viewPager, viewPager.getCurrentItem());
			else
				indicator.setVisibility(View.GONE);
			savesCount.setText(itemMap.get("save_count") + " Saves");
			price.setText(HomeFragment.currency + " " + itemMap.get("price"));
			itemName.setText(itemMap.get("item_title"));
			sourceName.setText(itemMap.get("seller_name"));
			// The description is trimmed, then its HTML is turned to plain text. A null
			// description throws here and ends in the generic alert.
			itemDes.setText(stripHtml(itemMap.get("item_description").trim()));
			// Spaces are removed from the seller image URL before it is loaded.
			detailImageLoader.displayImage(itemMap.get("seller_img").replace(
					" ", ""), republishImg);
			shareimg = itemMap.get("item_url_main_original");
			prourl = itemMap.get("product_url");
			itemID = itemMap.get("id");
			AlertsFragment.flag = 0;
			// There are three buy states. Affiliate items show "BUY" without the sale icon, the
			// user's own item hides the whole buy row, and any other item shows "ADD TO CART" with
			// the icon.
			if (itemMap.get("buy_type").equalsIgnoreCase("Affiliate")) {
				buybtn.setText("BUY");
				saleImg.setVisibility(View.GONE);
			} else if (itemMap.get("seller_id").equals(GetSet.getUserId())) {
				buylay.setVisibility(View.GONE);
				saleImg.setVisibility(View.GONE);
			} else {
				buybtn.setText("ADD TO CART");
				saleImg.setVisibility(View.VISIBLE);
			}

			Log.v("quantity size:", "" + itemMap.get("quantity"));
			// An empty size string means the item has no sizes. It gets one "No size" entry with a
			// blank price. For a non-affiliate item the quantity decides the rest: an empty value,
			// "0" or anything below 1 marks it SOLD OUT in red. Otherwise "3" gives the choices
			// "1", "2", "3". A non-numeric quantity throws NumberFormatException, which reaches
			// the outer catch.
			if (itemMap.get("size").equals("")) {
				sizelist.add("No size");
				pricelist.add("");
				if (!itemMap.get("buy_type").equalsIgnoreCase("Affiliate")) {
					Log.v("quantity size:", "" + itemMap.get("quantity"));

					if (itemMap.get("quantity").equals("")
							|| itemMap.get("quantity").equals(null)
							|| itemMap.get("quantity").equals("0")
							|| Integer.parseInt(itemMap.get("quantity")) < 1) {
						quantitylist.add("0");
						buybtn.setText("SOLD OUT");
						saleImg.setVisibility(View.GONE);
						buylay.setBackgroundColor(getResources().getColor(
								R.color.red));
					} else {
						int count = Integer.parseInt(itemMap.get("quantity"));
						for (int i = 1; i <= count; i++)
							quantitylist.add(Integer.toString(i));
					}
				}
			} else {
				// The size JSON is an array of objects with name, qty and price. Each object adds
				// one entry at the same index in the three lists.
				try {
					JSONArray size = new JSONArray(itemMap.get("size"));
					for (int i = 0; i < size.length(); i++) {
						JSONObject jobj = size.getJSONObject(i);
						String name = jobj.getString("name");
						String qty = jobj.getString("qty");

						String price = jobj.getString("price");
						sizelist.add(name);
						qtylist.add(qty);
						pricelist.add(price);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (NullPointerException e1) {
					e1.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			back.setOnClickListener(this);
			sharebtn.setOnClickListener(this);
			// Share stays disabled until a report task re-enables it in onPostExecute, so
			// shareImage does not run before reponseStaus has been set.
			sharebtn.setEnabled(false);
			listView.setOnScrollListener(this);
			saveLayout.setOnClickListener(this);
			savebtn.setOnClickListener(this);
			saleImg.setOnClickListener(this);
			buylay.setOnClickListener(this);
			buybtn.setOnClickListener(this);
			republishImg.setOnClickListener(this);
			addcomment.setOnClickListener(this);
			sourceName.setOnClickListener(this);

			// Both requests run in the background. getCollection fills the names for the save
			// dialog, and Reportstatus fills reponseStaus and enables sharing.
			new getCollection().execute(0);
			new Reportstatus().execute(itemID);

			viewPager.setOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					// The first argument is the leftmost visible page. The load runs only when
					// that page is the current item, and it repeats on every scroll callback for
					// that page.
					if (arg0 == viewPager.getCurrentItem()) {
						indicator.setViewPager(viewPager,
								viewPager.getCurrentItem());
						int index = viewPager.getCurrentItem();
						// The lookup depends on instantiateItem tagging each page "pos" plus its
						// index. Without a matching tag, itemView is null and the next line throws
						// inside the listener.
						final View itemView = viewPager.findViewWithTag("pos"
								+ index);
						Log.v("itemView", "" + itemView);
						final ImageView image = (ImageView) itemView
								.findViewById(R.id.imageView);
						final ImageButton stubimage = (ImageButton) itemView
								.findViewById(R.id.stubimage);

						String imageloadingurl = photosAry.get(index);
						Log.v("position", "" + index);
						detailImageLoader.displayImage(imageloadingurl, image,
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(
											String imageUri, View view) {

										stubimage.setVisibility(View.VISIBLE);
									}

									@Override
									public void onLoadingFailed(
											String imageUri, View view,
											FailReason failReason) {

										stubimage.setVisibility(View.VISIBLE);
									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap bitmap) {
										stubimage.setVisibility(View.GONE);
										Log.v("bitmap ht", "height"
												+ bitmap.getHeight());
										Log.v("bitmap wd", "width"
												+ bitmap.getWidth());
										// The page is stretched to the display width, with height
										// scaled in proportion: a 540 x 720 bitmap on a 1080-wide
										// display gives scale 2.0 and a height of 1440.
										float ht = bitmap.getHeight();
										float scale = (float) display
												.getWidth()
												/ (float) bitmap.getWidth();
										int newHeight = Math.round(ht * scale);
										viewPager.getLayoutParams().height = newHeight;
										viewPager.getLayoutParams().width = display
												.getWidth();
										image.getLayoutParams().height = newHeight;
										image.getLayoutParams().width = display
												.getWidth();
										image.setImageBitmap(bitmap);
										image.setAdjustViewBounds(true);
									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view) {

										stubimage.setVisibility(View.VISIBLE);
									}
								});
					}

				}

				@Override
				public void onPageSelected(int arg0) {
				}
			});

		} catch (NullPointerException e1) {
			e1.printStackTrace();
			WineloApplication.dialog(DetailActivity.this, "Alert",
					"Problem occured while getting data's");
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
			WineloApplication.dialog(DetailActivity.this, "Alert",
					"Problem occured while getting data's");
		} catch (Exception e1) {
			e1.printStackTrace();
			WineloApplication.dialog(DetailActivity.this, "Alert",
					"Problem occured while getting data's");
		}
	}

	/**
	 * With no network, no similar items are requested and no adapter is set, so the list shows
	 * only the header.
	 */
	private void loadMoreData() {
		if (WineloApplication.isNetworkAvailable(DetailActivity.this)) {
			try {
				new moreItems().execute(0);
			} catch (Exception e) {
				Log.d("doInBackground", e.toString());
			}
			setAdapter();
		}
	}

	/**
	 * The adapter keeps the MoreItems list object itself, so later addAll calls followed by
	 * notifyDataSetChanged show new items without making a new adapter.
	 */
	private void setAdapter() {
		moreAdapter = new MoreAdapter(DetailActivity.this, MoreItems);
		moreAdapter.setNumColumns(3);
		listView.setAdapter(moreAdapter);
	}

	/**
	 * Parses the text as HTML and returns its plain text, so tags are dropped and entities
	 * decoded.
	 */
	public String stripHtml(String html) {
		return Html.fromHtml(html).toString();
	}

	/**
	 * Builds the share menu. The seller sees four entries; anyone else gets a fifth, which is
	 * "Report as Inappropriate" when reponseStaus is "false" and "Undo Report" otherwise. Tapping
	 * the dialog's root layout or its cancel text closes it.
	 */
	@SuppressLint("DefaultLocale")
	public void shareImage() {
		String[] values;
		if (GetSet.getUserId().equals(itemMap.get("seller_id")))
			values = new String[] { "Twitter", "Facebook", "Email", "Copy" };
		else if (reponseStaus.equals("false"))
			values = new String[] { "Twitter", "Facebook", "Email", "Copy",
					"Report as Inappropriate" };
		else
			values = new String[] { "Twitter", "Facebook", "Email", "Copy",
					"Undo Report" };
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.single_text, R.id.textView, values);
		final Dialog dialog = new Dialog(DetailActivity.this,
				R.style.PostDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_list);
		final ListView lv = (ListView) dialog.findViewById(R.id.listView);
		final TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
		final RelativeLayout main = (RelativeLayout) dialog
				.findViewById(R.id.main);
		lv.setAdapter(adapter);
		dialog.setCancelable(true);
		dialog.show();
		main.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		lv.setOnItemClickListener(new OnItemClickListener() {
			@SuppressLint("DefaultLocale")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String itemValue = (String) lv.getItemAtPosition(position);
				// Each branch checks both the position and the label, so an entry only acts at its
				// expected index.
				if (position == 0
						&& itemValue.equals("Twitter")) {
					Boolean twitterAppFound = false;
					final String urlOfImageToDownload = shareimg;
					String urlToShare = prourl;

					final Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/png");
					intent.putExtra(Intent.EXTRA_TEXT, urlToShare);

					// Finds activities that accept the send intent and pins the intent to the
					// first one whose lower-cased package name starts with the service prefix;
					// with no match, only a toast is shown.
					List<ResolveInfo> matches = getPackageManager()
							.queryIntentActivities(intent, 0);
					for (ResolveInfo info : matches) {
						if (info.activityInfo.packageName.toLowerCase()
								.startsWith("com.twitter")) {
							intent.setPackage(info.activityInfo.packageName);
							twitterAppFound = true;
							break;
						}
					}

					if (twitterAppFound) {
						// The download and file write run on a new thread. The thread fetches the
						// main image, decodes it and writes it as a PNG with a fixed name into the
						// public Pictures folder, replacing the last one. It then attaches the
						// file URI and starts the share from that thread. If the URL is null or
						// storage isn't mounted, nothing is started, and errors are only printed.
						Thread th = new Thread(new Runnable() {
							public void run() {
								try {
									if (urlOfImageToDownload != null) {
										// download the file
										if ((Environment.MEDIA_MOUNTED)
												.equals(Environment
														.getExternalStorageState())) {
											URL iconUrl = new URL(
													urlOfImageToDownload);
											HttpURLConnection connection = (HttpURLConnection) iconUrl
													.openConnection();
											connection.setDoInput(true);
											connection.connect();
											InputStream input = connection
													.getInputStream();
											Bitmap immutableBpm = BitmapFactory
													.decodeStream(input);
											File directory = Environment
													.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
											directory.mkdirs();

											File destinationFile = new File(
													directory,
													"AnImageFromTheWeb.png");

											// create a FileOutputStream for
											// the file
											FileOutputStream out = new FileOutputStream(
													destinationFile);

											// PNG is lossless, so the quality value 90 has no
											// effect on the output.
											immutableBpm
													.compress(
															android.graphics.Bitmap.CompressFormat.PNG,
															90, out);

											// close the stream so the file
											// gets
											// finalized
											out.flush();
											out.close();

											Uri mediaStoreImageUri = Uri
													.fromFile(destinationFile);

											intent.putExtra(
													Intent.EXTRA_STREAM,
													mediaStoreImageUri);
											startActivity(intent);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						th.start();

					} else {
						Toast.makeText(getApplicationContext(),
								"There is no Twitter App to share",
								Toast.LENGTH_SHORT).show();
					}
				}
				// Shares the product URL as plain text with a fixed subject, pinned to an
				// installed app whose package name has the service prefix.
				if (position == 1
						&& itemValue.equals("Facebook")) {
					Boolean facebookAppFound = false;
					String urlToShare = prourl;
					Log.v("prourl", "" + prourl);
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
					intent.putExtra(Intent.EXTRA_SUBJECT, "shop.example");

					List<ResolveInfo> matches = getPackageManager()
							.queryIntentActivities(intent, 0);
					for (ResolveInfo info : matches) {
						if (info.activityInfo.packageName.toLowerCase()
								.startsWith("com.facebook")) {
							intent.setPackage(info.activityInfo.packageName);
							facebookAppFound = true;
							break;
						}
					}
					if (facebookAppFound) {
						startActivity(intent);
					} else {
						Toast.makeText(getApplicationContext(),
								"There is no Facebook App to share",
								Toast.LENGTH_SHORT).show();
					}
					dialog.dismiss();
				}
				// The mail carries a subject with the app name and a body with fixed text, a tab
				// and the product URL. The image is downloaded and attached the same way as in the
				// first branch, and the user picks the mail app from a chooser.
				if (position == 2
						&& itemValue.equals("Email")) {
					final Intent emailIntent = new Intent(Intent.ACTION_SEND);
					final String urlOfImageToDownload = shareimg;

					String subject = "Your friend shared a product from '"
							+ getResources().getString(R.string.app_name)
							+ "' with you.!";
					String content = "Your friend thinks this product may impress you. Click the link to see  more details.";
					emailIntent
							.putExtra(
									Intent.EXTRA_TEXT,
									content
											+ "\t"
											+ Html.fromHtml(prourl));
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
					emailIntent.setType("application/image");
					Thread th = new Thread(new Runnable() {
						public void run() {
							try {
								if (urlOfImageToDownload != null) {
									// download the file

									if ((Environment.MEDIA_MOUNTED).equals(Environment
											.getExternalStorageState())) {
										URL iconUrl = new URL(
												urlOfImageToDownload);
										HttpURLConnection connection = (HttpURLConnection) iconUrl
												.openConnection();
										connection.setDoInput(true);
										connection.connect();
										InputStream input = connection
												.getInputStream();
										Bitmap immutableBpm = BitmapFactory
												.decodeStream(input);
										File directory = Environment
												.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
										directory.mkdirs();

										File destinationFile = new File(
												directory,
												"AnImageFromTheWeb.png");

										// create a FileOutputStream for the
										// file
										FileOutputStream out = new FileOutputStream(
												destinationFile);

										immutableBpm
												.compress(
														android.graphics.Bitmap.CompressFormat.PNG,
														90, out);

										// close the stream so the file gets
										// finalized
										out.flush();
										out.close();

										Uri mediaStoreImageUri = Uri
												.fromFile(destinationFile);

										emailIntent.putExtra(
												Intent.EXTRA_STREAM,
												mediaStoreImageUri);
										startActivity(Intent.createChooser(
												emailIntent, "Send mail..."));
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					th.start();
					dialog.dismiss();
				}
				if (position == 3
						&& itemValue.equals("Copy")) {
					copy();
					dialog.dismiss();
				}
				// Both report entries sit at index 4. The task that runs updates reponseStaus from
				// the server reply, so the next menu offers the opposite entry.
				if (position == 4
						&& itemValue.equals("Report as Inappropriate")) {
					new ReportItem().execute(itemID);
					dialog.dismiss();
				}
				if (position == 4
						&& itemValue.equals("Undo Report")) {
					new UndoReportItem().execute(itemID);
					dialog.dismiss();
				}
				// Any tap closes the menu, including taps on the first entry whose download thread
				// is still running.
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@SuppressLint("NewApi")
	public void copy() {
		// Puts the item's main image URL on the clipboard as a raw URI clip, then confirms with a
		// toast.
		ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData myClip = ClipData.newRawUri("uri",
				Uri.parse(itemMap.get("item_url_main_original")));
		myClipboard.setPrimaryClip(myClip);
		Toast.makeText(getApplicationContext(), "Copied", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Opens the save dialog with the given collection name preselected. The dialog has two panels
	 * in one layout: the save form and a collection chooser that slides in from the bottom, with
	 * the title switched to match.
	 */
	private void saveDialog(String name) {
		saveDialog = new Dialog(DetailActivity.this, R.style.ThemeDialogspinner);
		saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		saveDialog.setContentView(R.layout.save_dialog);
		// The dialog takes 90% of the display width and 55% of its height, so 1080 x 1920 gives
		// 972 x 1056.
		saveDialog.getWindow().setLayout(display.getWidth() * 90 / 100,
				display.getHeight() * 55 / 100);
		saveDialog.setCanceledOnTouchOutside(false);
		final TextView collection = (TextView) saveDialog
				.findViewById(R.id.collection);
		final EditText description = (EditText) saveDialog
				.findViewById(R.id.description);
		final TextView save = (TextView) saveDialog.findViewById(R.id.save);
		TextView cancel = (TextView) saveDialog.findViewById(R.id.cancel);
		final RelativeLayout saveDetail = (RelativeLayout) saveDialog
				.findViewById(R.id.savedetail);
		final RelativeLayout collectionDetail = (RelativeLayout) saveDialog
				.findViewById(R.id.collectiondetail);
		list = (ListView) saveDialog.findViewById(R.id.listView);
		send = (TextView) saveDialog.findViewById(R.id.send);
		ImageView spin_dropdown = (ImageView) saveDialog
				.findViewById(R.id.spin_dropdown);
		final EditText collectionEdit = (EditText) saveDialog
				.findViewById(R.id.collection_edit);
		final TextView title = (TextView) saveDialog
				.findViewById(R.id.savingtxt);
		RelativeLayout layout = (RelativeLayout) saveDialog
				.findViewById(R.id.main);
		collection.setText(name);
		// Resetting to 0 makes the saved index match the preselected first name each time the
		// dialog opens.
		collectionIdPos = 0;
		saveDetail.setVisibility(View.VISIBLE);
		collectionDetail.setVisibility(View.GONE);
		title.setText("Save To");
		// Both fields collapse double spaces and drop anything in angle brackets as the user
		// types.
		collectionEdit.addTextChangedListener(new NewTextWatcher(
				collectionEdit));
		description.addTextChangedListener(new NewTextWatcher(description));
		// The description starts as the item title, with the cursor placed at its end.
		description.setText(itemMap.get("item_title"));
		description.setSelection(description.getText().length());
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(description.getWindowToken(), 0);
				// An index at or past the id count means the picked name has no id yet. That name
				// is sent to createCollection with the description, and the item is saved once the
				// id comes back. Otherwise the description must not be blank, and itemSave posts
				// with the id at that index.
				if (collectionIdPos >= collectionIds.size()) {
					if (!collectionList.isEmpty()) {
						new createCollection().execute(collectionList.get(collectionIdPos),
								description.getText().toString());
						saveDialog.dismiss();
					}
				} else {
					if (description.getText().toString().trim().length() == 0)
						description
								.setError("Description should not be empty");
					else {
						new itemSave().execute(description.getText().toString());
						saveDialog.dismiss();
					}
				}
			}
		});

		spin_dropdown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				collection.performClick();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(description.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(collectionEdit.getWindowToken(), 0);
				saveDialog.dismiss();
			}
		});
		// Opening the chooser rebuilds the adapter over collectionList each time, so names added
		// by background tasks appear.
		collection.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(collectionEdit.getWindowToken(), 0);
				collectionDetail.setVisibility(View.VISIBLE);
				Animation lin = AnimationUtils.loadAnimation(
						DetailActivity.this, R.anim.abc_slide_in_bottom);
				collectionDetail.startAnimation(lin);
				saveDetail.setVisibility(View.GONE);
				collectionAdapter = new ArrayAdapter<String>(
						DetailActivity.this, R.layout.simple_text,
						R.id.textView, collectionList);
				list.setAdapter(collectionAdapter);
				title.setText("Choose Collection");
			}
		});
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Records the picked index and name, then slides the chooser away and shows the
				// save form again.
				if (!collectionList.isEmpty()) {
					selectedcollection = collectionList.get(arg2);
					collectionIdPos = arg2;
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(description.getWindowToken(),
							0);
					imm.hideSoftInputFromWindow(
							collectionEdit.getWindowToken(), 0);
					collection.setText(selectedcollection);
					title.setText("Save To");
					Animation lin = AnimationUtils.loadAnimation(
							DetailActivity.this, R.anim.abc_slide_out_bottom);
					collectionDetail.startAnimation(lin);
					saveDetail.setVisibility(View.VISIBLE);
					collectionDetail.setVisibility(View.GONE);
				}
			}
		});

		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(collectionEdit.getWindowToken(), 0);
				// For a blank name, the error is set 300 ms after the keyboard is asked to hide.
				if (collectionEdit.getText().toString().trim().equals("")) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							collectionEdit.setError("Please enter collection name");
							collectionEdit.setText("");
						}
					}, 300);
				} else if (collectionList.contains(collectionEdit.getText()
						.toString()))
					collectionEdit.setError(getResources().getString(
							R.string.collectionexists));
				else {
					// Send stays disabled until createCollection finishes, so a second tap can't
					// post the same name again while the request is pending.
					send.setEnabled(false);
					new createCollection().execute(collectionEdit.getText()
							.toString());
					collectionEdit.setText("");
				}
			}
		});

		description.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(description, InputMethodManager.SHOW_IMPLICIT);
			}
		});

		collectionEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(collectionEdit, InputMethodManager.SHOW_IMPLICIT);
				collectionEdit.setError(null);
			}
		});

		saveDialog.show();
	}

	@Override
	public void onBackPressed() {
		// Back runs the default handling and then finish, whose override below removes the closing
		// transition animation.
		super.onBackPressed();
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
			finish();
			break;
		case R.id.sharebtn:
			shareImage();
			break;
		case R.id.userimg:
		case R.id.sellername:
			Intent i = new Intent(DetailActivity.this,
					OthersProfileActivity.class);
			i.putExtra("userId", itemMap.get("seller_id"));
			startActivity(i);
			break;
		case R.id.savelay:
		case R.id.savebtn:
			// The save dialog only opens once collections have loaded, with the first name
			// preselected.
			if (collectionList.size() != 0)
				saveDialog(collectionList.get(0));
			break;
		case R.id.buylay:
		case R.id.buyimg:
		case R.id.buybtn:
			Log.v("Affilate link", "" + itemMap.get("affiliate_link"));
			if (itemMap.get("buy_type").equalsIgnoreCase("Affiliate")) {
				if (itemMap.get("affiliate_link").matches("(?i)[a-z][a-z0-9+.-]*://.*")) {
					Intent browserIntent1 = new Intent(Intent.ACTION_VIEW,
							Uri.parse(itemMap.get("affiliate_link")));
					startActivity(browserIntent1);
				} else {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://"
									+ itemMap.get("affiliate_link")));
					startActivity(browserIntent);
				}
			} else {
				// Non-affiliate items are checked for stock first. The add-to-cart dialog only
				// opens for a quantity above 0 on an item whose "approve" field is "true".
				if (itemMap.get("quantity").equals("0")
						|| itemMap.get("quantity").equals("")
						|| itemMap.get("quantity").equals(null)
						|| Integer.parseInt(itemMap.get("quantity")) < 1) {
					WineloApplication.dialog(DetailActivity.this, "Alert",
							"Item sold out");
				} else {
					if (itemMap.get("approve").equalsIgnoreCase("true")
							|| itemMap.get("buy_type").equalsIgnoreCase(
									"Affiliate")) {
						addCartDialog();
					} else
						WineloApplication.dialog(DetailActivity.this,
								"Alert!", "Item is not approved by Admin yet");
				}
			}
			break;
		case R.id.addcomment:
			Intent j = new Intent(DetailActivity.this, CommentsActivity.class);
			j.putExtra("itemId", itemMap.get("id"));
			startActivity(j);
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Paging starts only after the first page has arrived. When the total row count grows past
	 * previousTotal, loading clears and currentPage advances. The next page is then requested once
	 * the last row is visible: with 8 rows, 5 visible and the first visible at 3, 8 - 5 = 3 <= 0 +
	 * 3, so page currentPage is fetched and loading is set again.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (loadmore) {
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
			}
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (visibleThreshold + firstVisibleItem)) {
				new moreItems().execute(currentPage);
				loading = true;
			}
		}
	}

	/**
	 * Opens another detail screen for the tapped similar item, passing its map and index but no
	 * "home" extra.
	 */
	@Override
	public void onGridItemClicked(View v, int position, long id) {
		try {
			if (MoreItems.size() > 0) {
				Intent i = new Intent(DetailActivity.this, DetailActivity.class);
				i.putExtra("position", position);
				i.putExtra("data", MoreItems.get(position));
				i.putExtra("position", position);
				startActivity(i);
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the size JSON into maps with name, qty and price, leaving out sizes whose qty reads
	 * "0". Parse failures are only printed, and the entries built before the failure are returned,
	 * so invalid JSON gives an empty list.
	 */
	public static ArrayList<HashMap<String, String>> getSize(
			String json) {
		ArrayList<HashMap<String, String>> sizelist = new ArrayList<HashMap<String, String>>();
		try {
			JSONArray size = new JSONArray(json);
			for (int x = 0; x < size.length(); x++) {
				JSONObject sizeTemp = size.getJSONObject(x);
				HashMap<String, String> tmpMap4 = new HashMap<String, String>();
				String qty = DefensiveClass.optInt(sizeTemp, "qty"); 
				if(!qty.equals("0")){
					String name = DefensiveClass.optString(sizeTemp, "name");
					String pricee = DefensiveClass.optInt(sizeTemp, "price");
					tmpMap4.put("name", name);
					tmpMap4.put("qty", qty);
					tmpMap4.put("price", pricee);
					sizelist.add(tmpMap4);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sizelist;
	}

	/**
	 * Builds the add-to-cart dialog. The dropdown icons and the size row open their spinners by
	 * clicking them in code.
	 */
	private void addCartDialog() {
		final Dialog addcartDialog = new Dialog(DetailActivity.this);
		addcartDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		addcartDialog.setContentView(R.layout.add_cart_dialog);
		addcartDialog.getWindow().setLayout(display.getWidth() * 90 / 100,
				display.getHeight() * 55 / 100);
		addcartDialog.setCanceledOnTouchOutside(true);

		TextView itemName = (TextView) addcartDialog
				.findViewById(R.id.itemName);
		final TextView itemPrice = (TextView) addcartDialog
				.findViewById(R.id.itemPrice);
		final Spinner quantity = (Spinner) addcartDialog
				.findViewById(R.id.quantity);
		final ImageView dropdown = (ImageView) addcartDialog
				.findViewById(R.id.dropdown);
		final ImageView q_dropdown = (ImageView) addcartDialog
				.findViewById(R.id.q_dropdown);
		final Spinner size = (Spinner) addcartDialog.findViewById(R.id.size);
		final TextView addCart = (TextView) addcartDialog
				.findViewById(R.id.addCart);
		final LinearLayout sizelay = (LinearLayout) addcartDialog
				.findViewById(R.id.sizelay);

		itemName.setText(itemMap.get("item_title"));
		itemPrice.setText(HomeFragment.currency + itemMap.get("price"));

		dropdown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				size.performClick();
			}
		});

		q_dropdown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				quantity.performClick();
			}
		});

		sizelay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				size.performClick();
			}
		});

		// Sizes come from getSize, so sizes with no stock are never offered.
		final ArrayList<HashMap<String, String>> sizeTemp = new ArrayList<HashMap<String, String>>();
		if (!itemMap.get("size").equals("")) {
			sizeTemp.addAll(getSize(itemMap.get("size")));
		}
		// The item quantity must be numeric; it is parsed here before the dialog is shown.
		int quan = Integer.parseInt(itemMap.get("quantity"));
		Log.v("qtyy", "qtyy " + quan);
		final List<String> quantityspin = new ArrayList<String>();
		final List<String> sizespin = new ArrayList<String>();
		// Without sizes, the size row is hidden and the quantity choices run from 1 to the item
		// quantity. With sizes, only names are listed here, and the quantity choices are filled by
		// the size listener when a size is selected.
		if (sizeTemp == null || sizeTemp.size() == 0) {
			sizelay.setVisibility(View.GONE);
			msize = "";

			for (int i = 1; i <= quan; i++)
				quantityspin.add(Integer.toString(i));
		} else {
			for (int i = 0; i < sizeTemp.size(); i++) {
				HashMap<String, String> smap = sizeTemp.get(i);
				String mname = smap.get("name");
				sizespin.add(mname);
			}
		}
		String s1 = itemMap.get("quantity");
		String s2 = itemMap.get("buy_type");
		String s3 = itemMap.get("affiliate_link");

		// The quantity adapter is final so the size listener can refill its list and notify it.
		final ArrayAdapter quantityadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, quantityspin);
		quantityadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		quantity.setAdapter(quantityadapter);

		ArrayAdapter sizeadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, sizespin);
		sizeadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		size.setAdapter(sizeadapter);

		addCart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// With nothing selected, getSelectedItem returns null and the quantity falls
					// back to "0".
					mqty = quantity.getSelectedItem().toString();
				} catch (NullPointerException e) {
					mqty = "0";
					e.printStackTrace();
				}
				try {

					msize = size.getSelectedItem().toString();
					// A size labelled "No Size" is sent as an empty size.
					if (msize.equals("No Size"))
						msize = "";
				} catch (NullPointerException e) {
					msize = "";
					e.printStackTrace();
				}
				addcartDialog.dismiss();
				// Stock and approval are checked again before the cart request is posted.
				if (addCart.getText().toString().equals("SOLD OUT")
						|| Integer.parseInt(itemMap.get("quantity")) < 1) {
					WineloApplication.dialog(DetailActivity.this, "Alert",
							"Item sold out");
				} else {
					if (itemMap.get("approve").equalsIgnoreCase("true")
							|| itemMap.get("buy_type").equalsIgnoreCase(
									"Affiliate")) {
						new addToCart().execute(mqty, msize);
					} else
						WineloApplication.dialog(DetailActivity.this,
								"Alert!", "Item is not approved by Admin yet");
				}
			}
		});

		quantity.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				try {
					mqty = quantityspin.get(position);
					Log.v("mqty", "mqty" + mqty);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		size.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				try {
					if (sizeTemp == null || sizeTemp.size() == 0) {
						msize = "";
					} else {
						// Selecting a size rebuilds the quantity choices from that size's qty,
						// shows its price and selects the first quantity. A qty of 3 gives "1",
						// "2", "3", and a qty of 0 gives a single "0".
						quantityspin.clear();
						msize = sizespin.get(position);
						HashMap<String, String> smap = sizeTemp.get(position);
						Log.v("smap", "" + smap);
						int mqqty = Integer.parseInt(smap.get("qty"));
						mqprice = smap.get("price");
						itemPrice.setText(mqprice);
						Log.v("mqqty", "" + mqqty);
						Log.v("mqprice", "" + mqprice);
						if (mqqty == 0) {
							quantityspin.add(Integer.toString(0));
						} else {
							for (int i = 1; i <= mqqty; i++)
								quantityspin.add(Integer.toString(i));
							quantity.setSelection(0);
						}
						quantityadapter.notifyDataSetChanged();
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		addcartDialog.show();
	}

	/**
	 * Watches one EditText and rewrites its text after each change. Double spaces become single
	 * spaces and anything in angle brackets is removed, with the cursor moved to the end. Each
	 * setText fires this watcher again, so rewriting repeats until the text stops changing: "a
	 * b" becomes "a  b" and then "a b".
	 */
	private class NewTextWatcher implements TextWatcher {
		private EditText view;

		private NewTextWatcher(EditText e) {
			view = e;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String result = s.toString().replaceAll("  ", " ");
			if (!s.toString().equals(result)) {
				view.setText(result);
				view.setSelection(view.getText().toString().length());
			}
			String result1 = s.toString().replaceAll("<[^>]*>", "");
			if (!s.toString().equals(result1)) {
				view.setText(result1);
				view.setSelection(view.getText().toString().length());
			}
		}
	}

	/**
	 * Posts the user and item ids to report the item. A "true" status marks it reported and
	 * confirms, "error" shows the server message through disabledialog, and any other status shows
	 * it as an alert. Sharing is re-enabled whenever the reply parses.
	 */
	class ReportItem extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String url = "https://shop.example/dev/api/reportitem";
			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("userid", GetSet
					.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("itemid", arg0[0]));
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
					reponseStaus = "true";
					WineloApplication
							.dialog(DetailActivity.this, "Success",
									"This product has been reported as Inappropriate item");
				} else if (response.equalsIgnoreCase("error")) {
					WineloApplication.disabledialog(DetailActivity.this,
							json.getString("message"));
				} else {
					WineloApplication.dialog(DetailActivity.this, "Alert",
							json.getString("message"));
				}
				sharebtn.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches whether the user has already reported this item. Only a "true" or other non-error
	 * status sets reponseStaus, and the share button is enabled once the reply parses.
	 */
	class Reportstatus extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String url = "https://shop.example/dev/api/reportitemstatus";
			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("userid", GetSet
					.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("itemid", arg0[0]));
			Log.v("name Value pairs", "" + nameValuePairs);
			return postdata.getJSONFromUrl(url, nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				Log.v("result", "result" + result);
				JSONObject json = new JSONObject(result);
				String response = json.getString("status");
				if (response.equalsIgnoreCase("true")) {
					reponseStaus = "true";
				} else if (response.equalsIgnoreCase("error")) {
					WineloApplication.disabledialog(DetailActivity.this,
							json.getString("message"));
				} else {
					reponseStaus = "false";
				}
				sharebtn.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts the user and item ids to withdraw a report. On success the item is marked unreported,
	 * so the next share menu offers reporting again.
	 */
	class UndoReportItem extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String url = "https://shop.example/dev/api/undoreportitem";
			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("userid", GetSet
					.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("itemid", arg0[0]));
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
					reponseStaus = "false";
					WineloApplication.dialog(DetailActivity.this, "Success",
							"This product is Unreported");
				} else if (response.equalsIgnoreCase("error")) {
					WineloApplication.disabledialog(DetailActivity.this,
							json.getString("message"));
				} else {
					WineloApplication.dialog(DetailActivity.this, "Alert",
							json.getString("message"));
				}
				sharebtn.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Saves the item to the collection whose id sits at collectionIdPos, using the description as
	 * the comment; that index must be below collectionIds.size().
	 */
	class itemSave extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String url = "https://shop.example/dev/api/item_like";
			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet
					.getUserId()));
			nameValuePairs
					.add(new BasicNameValuePair("itemId", itemMap.get("id")));
			nameValuePairs.add(new BasicNameValuePair("collectionId",
					collectionIds.get(collectionIdPos)));
			nameValuePairs.add(new BasicNameValuePair("comment", arg0[0]));
			Log.v("name Value pairs", "=" + nameValuePairs);
			return postdata.getJSONFromUrl(url, nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result);
				String response = json.getString("status");
				if (response.equalsIgnoreCase("true")) {
					WineloApplication.dialog(DetailActivity.this, "Success",
							json.getString("message"));
					// Clears the profile's cached collection lists so they load again, and moves
					// the profile to tab 1.
					ProfileFragment.collections.clear();
					ProfileFragment.CollectionsAry.clear();
					ProfileFragment.CollectionsPhotos.clear();
					ProfileFragment.tabPosition = 1;

					// The new count comes from the map's original value, so "12" shows "13 Saves".
					String savecount = itemMap.get("save_count");
					int msavecount = Integer.parseInt(savecount) + 1;
					savesCount.setText(msavecount + " Saves");

					// The source tag picks which shared list holds this item at postion, and that
					// map gets the new count. Tags not listed leave every list untouched.
					if (Homeflag.equals("myfeed")) {
						HashMap<String, String> map = HomeFragment.MyfeedItems
								.get(postion);
						map.put("save_count", String.valueOf(msavecount));
					} else if (Homeflag.equals("trending")) {
						HashMap<String, String> map = HomeFragment.TrendingItems
								.get(postion);
						map.put("save_count", String.valueOf(msavecount));
					} else if (Homeflag.equals("onsale")) {
						HashMap<String, String> map = HomeFragment.MagicItems
								.get(postion);
						map.put("save_count", String.valueOf(msavecount));
					} else if (Homeflag.equals("category")) {
						HashMap<String, String> map = CategoryActivity.Items
								.get(postion);
						map.put("save_count", String.valueOf(msavecount));
					} else if (Homeflag.equals("products")) {
						HashMap<String, String> map = ProfileFragment.ProductsAry
								.get(postion);
						map.put("save_count", String.valueOf(msavecount));
					} else if (Homeflag.equals("buyonwinelo")) {
						HashMap<String, String> map = OnsaleActivity.Items
								.get(postion);
						map.put("save_count", String.valueOf(msavecount));
					}
				} else if (response.equalsIgnoreCase("error")) {
					WineloApplication.disabledialog(DetailActivity.this,
							json.getString("message"));
				} else {
					WineloApplication.dialog(DetailActivity.this, "Alert",
							json.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates a collection from the first argument; an optional second argument is the description
	 * used if the item is saved straight away.
	 */
	class createCollection extends AsyncTask<String, Void, String> {
		String description = "", collectionName = "", collectionId = "";

		@Override
		protected String doInBackground(String... arg0) {
			collectionName = arg0[0];
			if (arg0.length > 1)
				description = arg0[1];
			String url = "https://shop.example/dev/api/createcollection";
			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet
					.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("collection_title",
					arg0[0]));
			Log.v("URL" + url, "nameValue" + nameValuePairs);
			String json = postdata.getJSONFromUrl(url, nameValuePairs);
			Log.v("json", "" + json);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result);
				String response = json.getString("status");
				if (response.equalsIgnoreCase("true")) {
					Log.v("collectionIds", "=" + collectionIds);
					Log.v("collectionList", "=" + collectionList);

					ProfileFragment.collections.clear();
					ProfileFragment.CollectionsAry.clear();
					ProfileFragment.CollectionsPhotos.clear();
					ProfileFragment.tabPosition = 1;

					// Raises the profile's collection count by one, but only when some collection
					// ids are known and the profile map has loaded.
					if (!collectionIds.isEmpty()
							&& ProfileFragment.profileMap.size() > 0) {
						String count = ProfileFragment.profileMap
								.get("collection_count");
						try {
							int icount = Integer.parseInt(count) + 1;
							count = Integer.toString(icount);
							ProfileFragment.profileMap.put("collection_count",
									count);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}

					collectionId = json.getJSONObject("result").getString("id");
					// The default gift name is appended by getCollection at the end of the names
					// without an id, so its index equals the id count. For example, with names [A,
					// B, gift] and ids [a, b], the gift name is at index 2 and the id count is 2.
					// In that case the new id is appended to line up with the name, the item is
					// saved there and the list is reloaded. Any other new name goes to the front
					// of both lists, keeping them aligned.
					if (collectionList.indexOf(collectionName) == collectionIds.size()
							&& collectionName.equals(getResources().getString(
									R.string.thingsasgift))) {
						collectionIds.add(collectionId);
						new itemSave().execute(description);
						new getCollection().execute(0);
					} else {
						collectionList.add(0, collectionName);
						collectionIds.add(0, collectionId);
						collectionAdapter.notifyDataSetChanged();
					}
				} else if (response.equalsIgnoreCase("error")) {
					WineloApplication.disabledialog(DetailActivity.this,
							json.getString("message"));
				} else {
					WineloApplication.dialog(DetailActivity.this, "Alert",
							json.getString("message"));
				}
				// Re-enables the dialog's send button once the reply has parsed, whatever its
				// status.
				send.setEnabled(true);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads one page of the user's collections. names and ids are filled on the background thread
	 * and merged into the shared lists on the UI thread.
	 */
	class getCollection extends AsyncTask<Integer, Void, Void> {
		ArrayList<String> names = new ArrayList<String>(), ids = new ArrayList<String>();

		@Override
		protected Void doInBackground(Integer... arg0) {
			String url = "https://shop.example/dev/api/collectionlist";
			PostData postdata = new PostData();
			int offset = arg0[0];
			int limit = 20;
			// Page index times the limit gives the offset: page 0 starts at 0 and page 2 at 40.
			offset = offset * limit;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet
					.getUserId()));
			nameValuePairs
					.add(new BasicNameValuePair("offset", Integer.toString(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));
			Log.v("nameValuePairs", "=" + url + "," + nameValuePairs);
			String jsonStr = postdata.getJSONFromUrl(url, nameValuePairs);
			try {
				JSONObject json = new JSONObject(jsonStr);
				String response = json.getString("status");
				if (response.equalsIgnoreCase("true")) {
					JSONArray result = json.getJSONArray("result");
					for (int i = 0; i < result.length(); i++) {
						JSONObject temp = result.getJSONObject(i);
						String collectionId = temp.getString("collection_id");
						String collectionName = temp
								.getString("collection_name");
						names.add(collectionName);
						ids.add(collectionId);
					}
				} else if (response.equalsIgnoreCase("error")) {
					WineloApplication.disabledialog(DetailActivity.this,
							json.getString("message"));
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
			super.onPostExecute(result);
			try {
				// A name not yet in collectionList is appended together with the id at the same
				// index, so names and ids stay aligned; a repeated name is skipped along with its
				// id.
				for (int i = 0; i < names.size(); i++)
					if (!collectionList.contains(names.get(i))) {
						collectionList.add(names.get(i));
						collectionIds.add(ids.get(i));
					}
				// The default gift name is appended last when missing, without an id; the save
				// flow creates it on the server when it is picked.
				if (!collectionList.contains(getResources().getString(
						R.string.thingsasgift)))
					collectionList
							.add((getResources().getString(R.string.thingsasgift)));
				if (collectionAdapter != null)
					collectionAdapter.notifyDataSetChanged();
				if (send != null)
					send.setEnabled(true);
			} catch (NullPointerException e) {
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts the chosen quantity and size for this item to the cart.
	 */
	class addToCart extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String url = "https://shop.example/dev/api/addtocart";
			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet
					.getUserId()));
			nameValuePairs
					.add(new BasicNameValuePair("itemId", itemMap.get("id")));
			nameValuePairs.add(new BasicNameValuePair("quantity", arg0[0]));
			nameValuePairs.add(new BasicNameValuePair("size", arg0[1]));
			Log.v("URL in", "put:" + url);
			return postdata.getJSONFromUrl(url, nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result);
				String response = json.getString("status");
				if (response.equalsIgnoreCase("true")) {
					WineloApplication.dialog(DetailActivity.this, "Success",
							json.getString("message"));
					try {
						// The cart badge caps at "99+": "98" becomes "99", "99" becomes "100" and
						// then "99+", and "99+" stays as it is.
						if (HomeFragment.cartCount.equals("99+"))
							HomeFragment.cartCount = "99+";
						else {
							int count = Integer
									.parseInt(HomeFragment.cartCount);
							HomeFragment.cartCount = Integer
									.toString(count + 1);
							try {
								if (Integer.parseInt(HomeFragment.cartCount) > 99)
									HomeFragment.cartCount = "99+";
							} catch (NumberFormatException e) {
								e.printStackTrace();
								HomeFragment.cartCount = "0";
							}
						}
						// Each screen's badge is updated only if that screen has created one.
						if (HomeFragment.cartBadge != null)
							HomeFragment.cartBadge
									.setText(HomeFragment.cartCount);
						if (SearchFragment.cartBadge != null)
							SearchFragment.cartBadge
									.setText(HomeFragment.cartCount);
						if (AlertsFragment.cartBadge != null)
							AlertsFragment.cartBadge
									.setText(HomeFragment.cartCount);

					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (response.equalsIgnoreCase("error")) {
					WineloApplication.disabledialog(DetailActivity.this,
							json.getString("message"));
				} else {
					WineloApplication.dialog(DetailActivity.this, "Alert",
							json.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Serves one page per photo URL. Each page is an empty image layout tagged with its index, and
	 * its photo is loaded later from onPageScrolled.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		LayoutInflater inflater;
		ArrayList<HashMap<String, String>> viewPagerItems = null;
		ArrayList<String> temp;
		Context context;

		public ViewPagerAdapter(Context act, ArrayList<String> newary) {
			temp = newary;
			context = act;
		}

		@Override
		public int getCount() {
			return temp.size();
		}

		@Override
		public Object instantiateItem(ViewGroup collection, final int position) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.image_view, collection,
					false);
			// onPageScrolled finds a page through this tag, so the tag format must match the one
			// used there.
			itemView.setTag("pos" + position);
			Log.v("itemView", "" + itemView);
			((ViewPager) collection).addView(itemView, 0);

			return itemView;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}

		/**
		 * Returning null keeps no pager state to save and restore.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

	}

	/**
	 * Feeds the similar-items list in rows of square thumbnails. It counts straight from the
	 * shared item list, and getItem returns null.
	 */
	public class MoreAdapter extends ListAsGridBaseAdapter {
		ViewHolder holder = null;
		private Context mContext;
		ArrayList<HashMap<String, String>> HomePageItems;

		public MoreAdapter(Context ctx) {
			super(ctx);
			mContext = ctx;
		}

		public MoreAdapter(
				Context ctx, ArrayList<HashMap<String, String>> data) {
			super(ctx);
			this.mContext = ctx;
			this.HomePageItems = data;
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
		@SuppressLint("NewApi")
		protected View getItemView(final int position, View convertView,
				ViewGroup parent) {
			// A new cell is inflated with its holder only when no view is recycled; otherwise the
			// holder stored in the tag is reused.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(
						R.layout.single_square_imageview, parent, false);
				holder = new ViewHolder();
				holder.singleImage = (ImageView) convertView
						.findViewById(R.id.imageView);
				holder.imageLay = (LinearLayout) convertView
						.findViewById(R.id.imagelay);
				holder.imageLay.setPadding(4, 4, 4, 4);
				// Each thumbnail is a square of imageSize pixels with 4 pixels of padding, cropped
				// to fill.
				holder.singleImage.setLayoutParams(new LinearLayout.LayoutParams(
						DetailActivity.imageSize, DetailActivity.imageSize));
				holder.singleImage.setScaleType(ScaleType.CENTER_CROP);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				HashMap<String, String> tempMap = HomePageItems.get(position);
				Log.v("tempMap",
						"=="
								+ tempMap.get("item_url_main_150"));
				detailImageLoader.displayImage(
						tempMap.get("item_url_main_150"),
						holder.singleImage);
				// The click listener is set on every bind, so a recycled cell opens the item now
				// shown in it.
				holder.singleImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(DetailActivity.this,
								DetailActivity.class);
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
			LinearLayout imageLay;
			ImageView singleImage;
		}
	}

	/**
	 * Fetches one page of similar items for this item and parses the reply into maps on the
	 * background thread.
	 */
	class moreItems extends AsyncTask<Integer, Void, Void> {
		ArrayList<HashMap<String, String>> items;

		@Override
		protected Void doInBackground(Integer... arg0) {
			String url = "https://shop.example/dev/api/home/similar";
			PostData postdata = new PostData();
			int offset = arg0[0];
			int limit = 20;
			// The page index times 20 gives the offset, so page 1 starts at item 20.
			offset = offset * limit;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs
					.add(new BasicNameValuePair("item_id", itemMap.get("id")));
			nameValuePairs.add(new BasicNameValuePair("offset", Integer
					.toString(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));
			Log.v("url", "=" + url + "==" + nameValuePairs);
			String json = postdata.getJSONFromUrl(url, nameValuePairs);
			ItemsParsing parse = new ItemsParsing(DetailActivity.this);
			items = parse.parsing(json);

			return null;
		}

		@Override
		protected void onPreExecute() {
			// The bottom spinner only shows for follow-up pages, because loadmore is still false
			// during the first request.
			if (loadmore) {
				bottomLoading.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.VISIBLE);
				bottom.spin();
			} else {
				bottomLoading.setVisibility(View.GONE);
				bottom.setVisibility(View.GONE);
				bottom.stopSpinning();
			}
		}

		@Override
		protected void onPostExecute(Void unused) {
			try {
				// New items are appended to the list the adapter holds. If the parse gave no list,
				// addAll throws first, so loadmore stays false and no paging starts. Otherwise
				// loadmore turns on paging, and the grid click listener is set before the adapter
				// is notified.
				MoreItems.addAll(items);
				loadmore = true;
				bottomLoading.setVisibility(View.GONE);
				bottom.setVisibility(View.GONE);
				bottom.stopSpinning();
				moreAdapter.setOnGridClickListener(DetailActivity.this);
				runOnUiThread(new Runnable() {
					public void run() {
						moreAdapter.notifyDataSetChanged();
					}
				});
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
