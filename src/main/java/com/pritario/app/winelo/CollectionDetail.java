/*
 * Shows one collection: a header with its name, follower count and description, and a grid of item
 * thumbnails loaded page by page from the collection-details request. onCreate reads the
 * collection id, owner image and caller tag from the intent extras, sizes the grid cells from the
 * screen width and starts page 0. getItems posts the request off the UI thread; parsing fills the
 * shared data map with collection fields and returns item maps, which are appended to the static
 * Items list behind ItemsAdapter. onScroll asks for further pages of 20 as the grid nears its end,
 * using loading, previousTotal and currentPage. When the screen is opened from the profile for a
 * non-default collection, edit and delete buttons appear; their tasks post to the server and then
 * update the profile screen's static lists at the intent's position extra.
 */
package com.pritario.app.winelo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

/**
 * The activity is its own click and scroll listener, so onClick switches on the view id and
 * onScroll drives paging; the popup from moreOptions routes its views back through the same
 * onClick.
 */
@SuppressLint("NewApi")
public class CollectionDetail extends Activity implements OnClickListener, OnScrollListener {

	/**
	 * edit and delete start hidden and are shown only by getItems.onPostExecute, once the
	 * collection's default flag is known.
	 */
	ImageButton backbtn, morebtn, edit, delete;
	TextView collectionName, followerCount, description, share, nullText;
	ImageLoader imageLoader;
	RelativeLayout bottomLoading, main;
	LinearLayout detaillay, centerLoading;
	Button similar;
	GridView gridView;
	ImageView userImage;
	/**
	 * Static and recreated in every onCreate; ItemsAdapter holds this same list object, so
	 * appending to it and then notifying the adapter is how new pages reach the grid.
	 */
	public static ArrayList<HashMap<String, String>> Items;
	/**
	 * Collection-level fields written by parsing; onClick reads "default" and "product_url" from
	 * it, and onPostExecute fills the header from it.
	 */
	HashMap<String, String> data;
	/**
	 * from is compared with "profile" to decide whether edit and delete are offered.
	 */
	String userImg, collectionId, descriptiontext, from;
	ItemsAdapter itemsAdapter;
	boolean loadmore = false;

	/**
	 * loading starts true so that the first growth of the grid's item count is counted as page 0
	 * arriving rather than as a reason to request another page.
	 */
	boolean loading = true;
	int previousTotal = 0;
	int currentPage = 0;
	/**
	 * A threshold of 0 means the next page is requested only once the last item is on screen.
	 */
	int visibleThreshold = 0;
	Display display;
	int imageSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_detail);

		imageLoader = ImageLoader.getInstance();

		userImage = (ImageView) findViewById(R.id.userImg);
		collectionName = (TextView) findViewById(R.id.collectionName);
		followerCount = (TextView) findViewById(R.id.followerCount);
		description = (TextView) findViewById(R.id.collectionDes);
		similar = (Button) findViewById(R.id.similar);
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		morebtn = (ImageButton) findViewById(R.id.morebtn);
		share = (TextView) findViewById(R.id.share);
		gridView = (GridView) findViewById(R.id.gridView);
		bottomLoading = (RelativeLayout) findViewById(R.id.bottomhome);
		centerLoading = (LinearLayout) findViewById(R.id.centerhome);
		nullText = (TextView) findViewById(R.id.nulltext);
		main = (RelativeLayout) findViewById(R.id.main);
		detaillay = (LinearLayout) findViewById(R.id.detaillay);
		edit = (ImageButton) findViewById(R.id.edit);
		delete = (ImageButton) findViewById(R.id.delete);

		Items = new ArrayList<HashMap<String, String>>();
		data = new HashMap<String, String>();

		FragmentMainActivity fca = new FragmentMainActivity();
		fca.initTabActivity(main, CollectionDetail.this);

		// The launching intent must carry extras; id is sent as collectionId in every request,
		// userImg is shown in the header and from controls edit and delete.
		collectionId = (String) getIntent().getExtras().get("id");
		userImg = (String) getIntent().getExtras().get("userImg");
		from = getIntent().getExtras().getString("from");

		// All three controls stay hidden until the first load decides what this viewer may do.
		morebtn.setVisibility(View.INVISIBLE);
		edit.setVisibility(View.GONE);
		delete.setVisibility(View.GONE);

		backbtn.setVisibility(View.VISIBLE);

		similar.setOnClickListener(this);
		backbtn.setOnClickListener(this);
		morebtn.setOnClickListener(this);
		share.setOnClickListener(this);
		gridView.setOnScrollListener(CollectionDetail.this);
		edit.setOnClickListener(this);
		delete.setOnClickListener(this);
		display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// Square cell edge as 31 percent of the screen width, using integer maths; a
		// 1080-pixel-wide screen gives 1080 * 31 / 100 = 334 pixels.
		imageSize = width * 31 / 100; // calculate width for grid image
		loadData();
	}

	/**
	 * Without a network nothing is requested and no adapter is set, so the grid stays blank.
	 */
	private void loadData() {
		if (WineloApplication.isNetworkAvailable(CollectionDetail.this)) {
			try {
				// Page index 0 becomes offset 0 in the request.
				new getItems().execute(0);
			} catch (Exception e) {
				Log.d("doInBackground", e.toString());
				e.printStackTrace();
			}
			// The adapter wraps Items by reference, so it can be attached right after the task
			// starts and still show the rows the task appends later.
			itemsAdapter = new ItemsAdapter(CollectionDetail.this, Items);
			gridView.setAdapter(itemsAdapter);
		}
	}

	/**
	 * Fetches one page; the integer parameter is a page index, not an offset.
	 */
	class getItems extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... params) {

			String url = "https://api.shopdemo.example/dev/api/collectiondetails";
			PostData postdata = new PostData();
			// Page size is fixed at 20, so page 3 asks for offset 60 with limit 20.
			int offset = params[0] * 20;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("collectionId",
					collectionId));
			nameValuePairs.add(new BasicNameValuePair("offset", Integer
					.toString(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));

			final String json = postdata.getJSONFromUrl(url, nameValuePairs);
			Log.v("json", "" + json);
			// The parse and the append are posted to the UI thread because Items backs the grid
			// adapter and parsing can open an error dialog.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Items.addAll(parsing(json));
				}
			});
			Log.v("Items", "" + Items);
			return null;
		}

		@Override
		protected void onPreExecute() {
			// With rows already shown this is a load-more, so the grid stays visible with the
			// bottom spinner; on a first load only the centre spinner shows, plus the header once
			// data is filled.
			if (CollectionDetail.Items.size() > 0) {
				gridView.setVisibility(View.VISIBLE);
				bottomLoading.setVisibility(View.VISIBLE);
				centerLoading.setVisibility(View.INVISIBLE);
			} else {
				if (data.size() != 0)
					detaillay.setVisibility(View.VISIBLE);
				else
					detaillay.setVisibility(View.INVISIBLE);

				gridView.setVisibility(View.INVISIBLE);
				bottomLoading.setVisibility(View.INVISIBLE);
				centerLoading.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Void unused) {
			try {
				loadmore = true;
				bottomLoading.setVisibility(View.GONE);
				centerLoading.setVisibility(View.INVISIBLE);
				Log.v("items in collection", "" + Items);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						itemsAdapter.notifyDataSetChanged();
					}
				});
				imageLoader.displayImage(userImg, userImage);
				collectionName.setText(data.get("collection_name"));
				followerCount.setText(data.get("follower_count") + " followers");
				description.setText(data.get("collection_description"));

				if (Items.size() == 0) {
					detaillay.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE);
					nullText.setVisibility(View.VISIBLE);
				} else {
					detaillay.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.VISIBLE);
					nullText.setVisibility(View.INVISIBLE);
				}
				// Edit and delete appear only when the caller passed "profile" and the
				// collection's default flag is not "1"; morebtn stays invisible in every branch.
				if (from.equals("profile")) {
					if (data.get("default").equals("1")) {
						morebtn.setVisibility(View.INVISIBLE);
						edit.setVisibility(View.GONE);
						delete.setVisibility(View.GONE);
					} else {
						morebtn.setVisibility(View.INVISIBLE);
						edit.setVisibility(View.VISIBLE);
						delete.setVisibility(View.VISIBLE);
					}
				} else {
					morebtn.setVisibility(View.INVISIBLE);
					edit.setVisibility(View.GONE);
					delete.setVisibility(View.GONE);
				}
			}

			catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Retrive entire data

	public ArrayList<HashMap<String, String>> parsing(String jsonString) {
		ArrayList<HashMap<String, String>> HomePageItems = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map;
		try {
			JSONObject json = new JSONObject(jsonString);
			String response;

			// A missing or null status counts as "false", so nothing is parsed and no dialog is
			// shown.
			if (json.isNull("status")) {
				response = "false";
			} else {
				response = json.getString("status"); // getting response status
			}
			if (response.equalsIgnoreCase("true")) {

				JSONObject result = json.optJSONObject("result");
				if (result != null) {

					String collectionId, collectionName, collectionDes, producturl, defaults, followerCount, productCount;

					if (result.isNull("collection_id")) {
						collectionId = "";
					} else {
						collectionId = result.getString("collection_id");
					}
					if (result.isNull("collection_name")) {
						collectionName = "";
					} else {
						collectionName = result.getString("collection_name");
					}
					if (result.isNull("collection_description")) {
						collectionDes = "";
					} else {
						collectionDes = result
								.getString("collection_description");
					}
					if (result.isNull("product_url")) {
						producturl = "";
					} else {
						producturl = result.getString("product_url");
					}
					if (result.isNull("default")) {
						defaults = "";
					} else {
						defaults = result.getString("default");
					}
					if (result.isNull("follower_count")) {
						followerCount = "";
					} else {
						followerCount = result.getString("follower_count");
					}
					if (result.isNull("product_count")) {
						productCount = "";
					} else {
						productCount = result.getString("product_count");
					}

					// Rewritten on every page, so data always holds the values from the latest
					// response.
					data.put("collection_id", collectionId);
					data.put("collection_name", collectionName);
					data.put("collection_description", collectionDes);
					data.put("product_url", producturl);
					data.put("default", defaults);
					data.put("follower_count", followerCount);
					data.put("product_count", productCount);

					Log.v("data", "" + data);

					JSONArray items = result.optJSONArray("items");
					if (items != null) {
						for (int i = 0; i < items.length(); i++) {
							map = new HashMap<String, String>();

							JSONObject temp = items.getJSONObject(i);

							String id, item_title, item_description, shippingtime, price, quantity, sellerid, sellername, sellerimg, sourcename, sourceid, buytype, affiliatelink, collectionid, collection, republishname, savecount, republishid, followername, followerid, followerimg, savedtime, commentcount, approve, republishUrl100, prourl;

							if (temp.isNull("id")) {
								id = "";
							} else {
								id = temp.getString("id");
							}
							if (temp.isNull("item_title")) {
								item_title = "";
							} else {
								item_title = temp.getString("item_title");
							}

							if (temp.isNull("product_url")) {
								prourl = "";
							} else {
								prourl = temp.getString("product_url");
							}

							if (temp.isNull("item_description")) {
								item_description = "";
							} else {
								item_description = temp
										.getString("item_description");
							}

							if (temp.isNull("shipping_time")) {
								shippingtime = "";
							} else {
								shippingtime = temp.getString("shipping_time");
							}
							if (temp.isNull("price")) {
								price = "";
							} else {
								price = temp.getString("price");
							}

							if (temp.isNull("quantity")) {
								quantity = "";
							} else {
								quantity = temp.getString("quantity");
							}

							// The size, photos and recent_comment arrays are kept as their JSON
							// text, or "" when absent, so each item stays a flat string map.
							JSONArray size = temp.optJSONArray("size");
							if (size == null) {
								map.put("size", "");
							} else {
								String sizelist = size.toString();
								map.put("size", sizelist);
							}
							if (temp.isNull("seller_id")) {
								sellerid = "";
							} else {
								sellerid = temp.getString("seller_id");
							}
							if (temp.isNull("seller_name")) {
								sellername = "";
							} else {
								sellername = temp.getString("seller_name");
							}
							if (temp.isNull("seller_img")) {
								sellerimg = "";
							} else {
								sellerimg = temp.getString("seller_img");
							}

							if (temp.isNull("source_name")) {
								sourcename = "";
							} else {
								sourcename = temp.getString("source_name");
							}
							if (temp.isNull("source_id")) {
								sourceid = "";
							} else {
								sourceid = temp.getString("source_id");
							}
							if (temp.isNull("save_count")) {
								savecount = "";
							} else {
								savecount = temp.getString("save_count");
							}
							if (temp.isNull("buy_type")) {
								buytype = "";
							} else {
								buytype = temp.getString("buy_type");
							}
							if (temp.isNull("affiliate_link")) {
								affiliatelink = "";
							} else {
								affiliatelink = temp.getString("affiliate_link");
							}
							if (temp.isNull("collection_id")) {
								collectionid = "";
							} else {
								collectionid = temp.getString("collection_id");
							}
							if (temp.isNull("collections")) {
								collection = "";
							} else {
								collection = temp.getString("collections");
							}
							if (temp.isNull("republisher_name")) {
								republishname = "";
							} else {
								republishname = temp
										.getString("republisher_name");
							}
							if (temp.isNull("republisher_id")) {
								republishid = "";
							} else {
								republishid = temp.getString("republisher_id");
							}
							if (temp.isNull("follower_name")) {
								followername = "";
							} else {
								followername = temp.getString("follower_name");
							}
							if (temp.isNull("follower_id")) {
								followerid = "";
							} else {
								followerid = temp.getString("follower_id");
							}
							if (temp.isNull("follower_url_100")) {
								followerimg = "";
							} else {
								followerimg = temp.getString("follower_url_100");
							}
							if (temp.isNull("saved_time")) {
								savedtime = "";
							} else {
								savedtime = temp.getString("saved_time");
							}
							if (temp.isNull("comment_count")) {
								commentcount = "";
							} else {
								commentcount = temp.getString("comment_count");
							}
							if (temp.isNull("approve")) {
								approve = "";
							} else {
								approve = temp.getString("approve");
							}
							if (temp.isNull("republisher_url_100")) {
								republishUrl100 = "";
							} else {
								republishUrl100 = temp
										.getString("republisher_url_100");
							}
							String itemUrl150 = "", itemUrlOrg = null;
							ArrayList<String> photoarray = new ArrayList<String>();

							JSONArray photos = temp.optJSONArray("photos");
							if (photos == null) {
								map.put("photos", "");
							} else {
								String photoslist = photos.toString();
								map.put("photos", photoslist);

								// Only the first photo supplies item_url_main_150 and
								// item_url_main_original; without a photos array, itemUrl150 stays
								// "" and itemUrlOrg stays null.
								for (int j = 0; j < photos.length(); j++) {
									JSONObject phtemp = photos.getJSONObject(j);
									if (j == 0) {
										if (phtemp.isNull("item_url_main_150")) {
											itemUrl150 = "";
										} else {
											itemUrl150 = phtemp
													.getString("item_url_main_150");
										}
										if (phtemp
												.isNull("item_url_main_original")) {
											itemUrlOrg = "";
										} else {
											itemUrlOrg = phtemp
													.getString("item_url_main_original");
										}
									}
									photoarray.add(itemUrlOrg);
								}
							}

							JSONArray comments = temp
									.optJSONArray("recent_comment");
							if (comments == null) {
								map.put("comment", "");
							} else {
								String commentlist = comments.toString();
								map.put("comment", commentlist);
							}

							map.put("id", id);
							map.put("item_title", item_title);
							map.put("product_url", prourl);
							map.put("item_description", item_description);
							map.put("shipping_time", shippingtime);
							map.put("price", price);
							map.put("quantity", quantity);
							map.put("seller_id", sellerid);
							map.put("seller_name", sellername);
							map.put("seller_img", sellerimg);
							map.put("source_name", sourcename);
							map.put("source_id", sourceid);
							map.put("save_count", savecount);
							map.put("buy_type", buytype);
							map.put("affiliate_link", affiliatelink);
							map.put("collection_id", collectionid);
							map.put("collections", collection);
							map.put("republisher_name", republishname);
							map.put("republisher_id", republishid);
							map.put("follower_name", followername);
							map.put("follower_id", followerid);
							map.put("follower_url_100", followerimg);
							map.put("saved_time", savedtime);
							map.put("comment_count", commentcount);
							map.put("approve", approve);
							map.put("republisher_url_100", republishUrl100);

							map.put("item_url_main_150", itemUrl150);
							map.put("item_url_main_original", itemUrlOrg);
							Log.v("map", "" + map);
							HomePageItems.add(map);
						}
					}
				}
			}

			else if (response.equalsIgnoreCase("error")) {
				// An "error" status shows the server's message in a dialog, which is one reason
				// parsing runs on the UI thread.
				String error_msg = json.getString("message");
				// Show alert message if any error occur
				WineloApplication.disabledialog(CollectionDetail.this, error_msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		catch (NullPointerException e) {
			e.printStackTrace();
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		return HomePageItems;
	}

	/**
	 * The popup's edit and delete views reuse this activity as listener, so their ids land on the
	 * same onClick cases as the header buttons.
	 */
	private void moreOptions(View v) {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.collection_popup, null);
		PopupWindow popup = new PopupWindow(CollectionDetail.this);
		popup.setContentView(layout);
		popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);

		TextView edit = (TextView) layout.findViewById(R.id.edit);
		TextView delete = (TextView) layout.findViewById(R.id.delete);

		edit.setVisibility(View.VISIBLE);
		edit.setOnClickListener(this);
		delete.setOnClickListener(this);

		// Displaying the popup below the anchor view.
		popup.showAsDropDown(v);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.backbtn:
			finish();
			break;
		case R.id.morebtn:
			moreOptions(morebtn);
			break;

		case R.id.delete:
			// A collection whose default flag is "1" cannot be deleted; only an alert is shown.
			if (data.get("default").equals("1")) {
				WineloApplication.dialog(CollectionDetail.this, "Alert",
						"Default collection should not be delete");
			} else {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE: {
							// Removing the listener blocks a second delete while the request is
							// running; deleteCollection puts it back on every outcome, success or
							// failure.
							delete.setOnClickListener(null);
							new deleteCollection().execute();
							break;
						}
						case DialogInterface.BUTTON_NEGATIVE:
							// No button clicked
							break;
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(
						CollectionDetail.this);
				builder.setMessage(
						getResources().getString(R.string.removecollection))
						.setPositiveButton("Yes", dialogClickListener)
						.setNegativeButton("No", dialogClickListener).show();
			}

			break;

		case R.id.edit:
			// A default collection cannot be edited; otherwise the edit dialog opens with the
			// current header text.
			if (data.get("default").equals("1")) {
				WineloApplication.dialog(CollectionDetail.this, "Alert",
						"Default collection should not be edit");
			} else {
				if (!loading)
					new getItems().execute(currentPage);
				loading = true;
				collectionDialog();
			}
			break;

		case R.id.share:
			// When the collection has no product_url, only an alert is shown.
			if (TextUtils.isEmpty(data.get("product_url"))) {
				WineloApplication.dialog(CollectionDetail.this, "Alert",
						"Share option is not available for this collection");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Paging trace: after page 0 the count grows from 0 to 20, so loading clears, previousTotal
	 * becomes 20 and currentPage 1. With 9 visible starting at item 11, 20 - 9 <= 0 + 11 holds, so
	 * page 1 (offset 20) is requested and loading is set. If a page adds nothing, the count never
	 * grows, loading stays true and no more requests go out.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (loading && totalItemCount > previousTotal) {
			loading = false;
			previousTotal = totalItemCount;
			currentPage++;
		}
		if (!loading
				&& (totalItemCount - visibleItemCount) <= (visibleThreshold + firstVisibleItem)) {
			new getItems().execute(currentPage);
			loading = true;
		}
	}

	/**
	 * A grid adapter over the shared Items list; getItem returns null, so rows are read from the
	 * list by position instead.
	 */
	public class ItemsAdapter extends BaseAdapter {
		ViewHolder holder = null;

		private Context mContext;
		ArrayList<HashMap<String, String>> HomePageItems;

		public ItemsAdapter(Context ctx,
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// New cells are inflated once and sized to imageSize squares; recycled cells reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.single_image, parent,
						false);
				holder = new ViewHolder();
				holder.singleImage = (ImageView) convertView
						.findViewById(R.id.imageView);
				holder.singleImage.setLayoutParams(new GridView.LayoutParams(
						imageSize, imageSize));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				final HashMap<String, String> tempMap = HomePageItems
						.get(position);
				// Spaces are removed from the thumbnail URL before it is loaded.
				imageLoader.displayImage(tempMap.get("item_url_main_150")
						.replace(" ", ""), holder.singleImage);

				holder.singleImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						// Only items whose approve value is "true", in any case, open
						// DetailActivity with that item's map and position; all others show an
						// alert.
						if (tempMap.get("approve").equalsIgnoreCase("true")) {
							Intent i = new Intent(CollectionDetail.this,
									DetailActivity.class);
							i.putExtra("data", HomePageItems.get(position));
							i.putExtra("position", position);
							startActivity(i);

						} else {
							WineloApplication.dialog(CollectionDetail.this,
									"Alert!", "Item is not approved by Admin yet!");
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

		private class ViewHolder {
			ImageView singleImage;
		}
	}

	private void collectionDialog() {

		// Dialog sized to 90 percent of the screen width and 50 percent of its height; a 1080x1920
		// screen gives 972x960.
		final Dialog collectionDialog = new Dialog(CollectionDetail.this);
		collectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		collectionDialog.setContentView(R.layout.collectiondetail_edit);
		collectionDialog.getWindow().setLayout(display.getWidth() * 90 / 100, // Width
				display.getHeight() * 50 / 100); // Height
		Button cancel = (Button) collectionDialog.findViewById(R.id.cancel);
		Button save = (Button) collectionDialog.findViewById(R.id.save);
		final EditText collectionEdit = (EditText) collectionDialog
				.findViewById(R.id.collectionName);
		final EditText aboutEditText = (EditText) collectionDialog
				.findViewById(R.id.aboutedittext);

		Log.v("data", "" + data);

		collectionEdit.setVisibility(View.VISIBLE);
		// Prefilled from the header views, not from data, so it matches whatever the last edit
		// displayed; the cursor is then placed at the end of each field.
		collectionEdit.setText(collectionName.getText());
		aboutEditText.setText(description.getText());
		// Only the name field gets the watcher that collapses spaces and strips tags.
		collectionEdit.addTextChangedListener(new NewTextWatcher(collectionEdit));
		int length = collectionEdit.getText().length();
		collectionEdit.setSelection(length);

		int deslength = aboutEditText.getText().length();
		aboutEditText.setSelection(deslength);

		descriptiontext = aboutEditText.getText().toString();

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				collectionDialog.dismiss();
			}
		});

		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank name shows its alert after a 300 ms delay and clears the field; a blank
				// description alerts at once. Only when both are filled does the edit task run and
				// the dialog close.
				if (collectionEdit.getText().toString().trim().equals("")) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							WineloApplication.dialog(CollectionDetail.this, "Alert",
									"Please type your collection name");
							collectionEdit.setText("");
							collectionEdit.setFocusable(true);
						}
					}, 300);
				} else if (aboutEditText.getText().toString().trim().length() == 0)
					WineloApplication.dialog(CollectionDetail.this, "Alert",
							"Description should not be empty");
				else {
					new editCollection()
							.execute(collectionEdit.getText().toString(),
									aboutEditText.getText().toString());
					collectionDialog.dismiss();
				}
			}
		});
		collectionDialog.show();
	}

	// Edit Collection
	class editCollection extends AsyncTask<String, Void, String> {

		String actualText = "";
		String actualDes = "";

		@Override
		protected String doInBackground(String... params) {
			String url = "https://api.shopdemo.example/dev/api/editcollection";
			actualText = params[0];
			actualDes = params[1];
			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet
					.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("collection_id",
					collectionId));
			nameValuePairs.add(new BasicNameValuePair("collection_title",
					params[0]));
			nameValuePairs.add(new BasicNameValuePair("collection_desc",
					params[1]));
			Log.v("nameValuePairs", "=" + nameValuePairs);

			return postdata.getJSONFromUrl(url, nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result);
				// On success it updates the header and the matching profile row, found by the
				// intent's position extra (0 when absent), then refreshes the profile adapter. Any
				// other status shows the server's message.
				if (json.getString("status").equalsIgnoreCase("true")) {
					// Show success message
					WineloApplication.dialog(CollectionDetail.this, "Success",
							json.getString("message"));
					Log.v("descriptiontextpost", "" + descriptiontext);

					collectionName.setText(actualText);
					description.setText(actualDes);

					int position = getIntent().getExtras().getInt("position");
					ProfileFragment.CollectionsAry.get(position).put(
							"collection_name", actualText);
					ProfileFragment.CollectionsAry.get(position).put(
							"collection_description", actualDes);
					ProfileFragment.collectionAdapter.notifyDataSetChanged();
				} else {
					// Show alert message if any error in data
					WineloApplication.dialog(CollectionDetail.this, "Alert",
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

	// Delete Collection
	class deleteCollection extends AsyncTask<Integer, Void, String> {

		@Override
		protected String doInBackground(Integer... params) {
			String url = "https://api.shopdemo.example/dev/api/deletecollection";

			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet
					.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("collectionId",
					collectionId));

			return postdata.getJSONFromUrl(url, nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result);
				if (json.getString("status").equalsIgnoreCase("true")) {

					// Removes the profile row at the intent's position and lowers collection_count
					// by one, so "5" becomes "4"; a null, "null" or empty count is left as it is.
					int position = getIntent().getExtras().getInt("position");
					ProfileFragment.CollectionsAry.remove(position);
					ProfileFragment.collectionAdapter.notifyDataSetChanged();
					String lastCount = ProfileFragment.profileMap
							.get("collection_count");

					if (lastCount != null && !lastCount.equals("null")
							&& !lastCount.equals("")) {
						int newCount = Integer.parseInt(lastCount) - 1;
						ProfileFragment.profileMap.put("collection_count",
								Integer.toString(newCount));
					}
					// Closes this screen, sets resumeProfile, clears the profile's cached
					// collection lists, and starts the main activity again.
					CollectionDetail.this.finish();
					FragmentMainActivity.resumeProfile = true;

					ProfileFragment.collections.clear();
					ProfileFragment.CollectionsAry.clear();
					ProfileFragment.CollectionsPhotos.clear();

					Intent j = new Intent(CollectionDetail.this,
							FragmentMainActivity.class);
					startActivity(j);

				} else {// Show alert message if any error in data
					WineloApplication.dialog(CollectionDetail.this, "Alert",
							json.getString("message"));
				}
				// Re-enables delete after a non-success status, which pairs with the listener
				// removed in the confirm handler.
				delete.setOnClickListener(CollectionDetail.this);
			} catch (JSONException e) {
				delete.setOnClickListener(CollectionDetail.this);
				e.printStackTrace();
			} catch (NullPointerException e) {
				delete.setOnClickListener(CollectionDetail.this);
				e.printStackTrace();
			} catch (Exception e) {
				delete.setOnClickListener(CollectionDetail.this);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Cleans the collection-name field as the user types; each setText inside afterTextChanged
	 * fires the watcher again, so cleaning repeats until the text stops changing.
	 */
	private class NewTextWatcher implements TextWatcher {
		private EditText view;

		private NewTextWatcher(EditText view) {
			this.view = view;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// nothing to do here
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// nothing to do here
		}

		/**
		 * "a" followed by three spaces and "b" becomes "a  b" on the first pass, since the replace
		 * matches pairs without overlap, and "a b" on the re-entered pass. Then anything between
		 * angle brackets is removed, so "<b>x</b>" becomes "x", and the cursor moves to the end
		 * after each change.
		 */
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
}
