/*
 * Shows the signed-in user's sales orders, fetched from a server 20 at a time, with each order row
 * holding a nested list of its items. A getOrders task posts userId, offset and limit; parsing
 * turns the reply into one map per order plus a list of item maps, and appends both on the UI
 * thread to the shared ordersList and orderAry, which stay index-aligned. OrderAdapter reads both
 * lists by the same position and builds an ItemAdapter for each row. Scrolling to the end,
 * pull-to-refresh and the recent/older buttons all start fetches. The loader flag is false while a
 * fetch runs and true after it finishes, and scroll paging and refresh act only when it is true.
 */
package com.pritario.app.winelo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritario.app.adapter.ExpandableHeightListView;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.PostData;
import com.pritario.app.utils.ProgressWheel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MySales extends Activity implements OnClickListener,
		OnScrollListener, OnRefreshListener {

	/**
	 * Replaced by a temporary adapter during pull-to-refresh, then rebuilt over the shared lists
	 * when that refresh finishes.
	 */
	OrderAdapter orderAdapter;
	/**
	 * One map per order; entry i here belongs with entry i of orderAry, so both must always be
	 * appended and cleared together.
	 */
	static ArrayList<HashMap<String, String>> ordersList = null;
	/**
	 * Entry i holds the item maps of order i in ordersList.
	 */
	static ArrayList<ArrayList<HashMap<String, String>>> orderAry = null;
	/**
	 * loadmore turns true after the first finished fetch so later fetches show the bottom wheel,
	 * and the filter buttons reset it to false; loading guards onScroll paging; pulldown marks a
	 * fetch started by pull-to-refresh.
	 */
	boolean loadmore = false, loading = true, pulldown = false;
	/**
	 * Set false in onPreExecute and true at the end of onPostExecute, so onScroll and onRefresh
	 * start nothing while a fetch is running.
	 */
	boolean loader = false;
	int screenWidth;
	ListView listView;
	Button recent, older;
	RelativeLayout main;
	TextView title, nullText;
	ImageButton back;
	Drawable greyborder;
	LinearLayout filterlay;
	ImageLoader imageLoader;
	/**
	 * First visible position seen on the previous onScroll call, used to tell upward from downward
	 * scrolling.
	 */
	int myLastVisiblePos;
	/**
	 * previousTotal is the list size when the last page arrived; currentPage is the page index,
	 * turned into offset = page * 20.
	 */
	int previousTotal = 0, currentPage = 0;
	/**
	 * With 0, the next page is requested only once the last row is on screen.
	 */
	int visibleThreshold = 0;
	ProgressWheel progress, bottom;
	SwipeRefreshLayout swipeLayout;
	/**
	 * 1 after recent is selected, 2 after older; onScroll reads it when requesting later pages.
	 */
	int tabposition = 1;
	/**
	 * Rebuilt for each order inside parsing, so it only ever holds the order being parsed.
	 */
	ArrayList<HashMap<String, String>> OrderItems = null;
	/**
	 * Snapshot shown during pull-to-refresh, so old rows stay visible while the shared lists are
	 * cleared and refilled.
	 */
	ArrayList<HashMap<String, String>> tempList = new ArrayList<HashMap<String, String>>();
	ArrayList<ArrayList<HashMap<String, String>>> tempAry = new ArrayList<ArrayList<HashMap<String, String>>>();

	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorders);
		imageLoader = ImageLoader.getInstance();
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
		listView = (ListView) findViewById(R.id.listView);
		myLastVisiblePos = listView.getFirstVisiblePosition();
		bottom = (ProgressWheel) findViewById(R.id.progress);
		progress = (ProgressWheel) findViewById(R.id.progressWheel);
		nullText = (TextView) findViewById(R.id.nulltext);
		back = (ImageButton) findViewById(R.id.backbtn);
		main = (RelativeLayout) findViewById(R.id.main);
		filterlay = (LinearLayout) findViewById(R.id.filterlay);
		title = (TextView) findViewById(R.id.title);

		recent = (Button) findViewById(R.id.recent);
		older = (Button) findViewById(R.id.older);

		// New empty lists replace any left from an earlier instance of this screen, so the isEmpty
		// check below always passes and page 0 is always requested.
		ordersList = new ArrayList<HashMap<String, String>>();
		orderAry = new ArrayList<ArrayList<HashMap<String, String>>>();
		FragmentMainActivity fca = new FragmentMainActivity();
		fca.initTabActivity(main, this);
		swipeLayout.setColorScheme(R.color.swipeColor);
		greyborder = getResources().getDrawable(R.drawable.rounded_edittext);
		back.setVisibility(View.VISIBLE);
		// Both wheels and the older button start hidden; onPreExecute decides which wheel shows.
		bottom.setVisibility(View.GONE);
		progress.setVisibility(View.INVISIBLE);
		filterlay.setVisibility(View.GONE);
		older.setVisibility(View.GONE);

		listView.setOnScrollListener(this);
		back.setOnClickListener(this);
		recent.setOnClickListener(this);
		older.setOnClickListener(this);
		swipeLayout.setOnRefreshListener(this);

		title.setText(getString(R.string.mysales));

		// Recent starts in the selected style, matching tabposition 1.
		recent.setBackgroundColor(Color.parseColor("#ffffff"));
		recent.setTextColor(Color.parseColor("#00baf2"));

		tabposition = 1;
		if (ordersList.isEmpty()) {
			new getOrders().execute(0, 1);
		}

		// onPostExecute is posted to the main thread and runs after onCreate returns, so this
		// adapter exists before it calls notifyDataSetChanged; it holds the same lists parsing
		// fills.
		orderAdapter = new OrderAdapter(MySales.this, ordersList, orderAry);
		listView.setAdapter(orderAdapter);
	}

	/**
	 * Runs on the background thread. A "true" status appends orders, "error" shows the server
	 * message, and anything else adds nothing. A thrown exception stops the loop, but orders
	 * already queued for the UI thread still get added.
	 */
	private void parsing(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			String response;
			// A missing or null status counts as "false", so no rows are added.
			if (json.isNull("status")) {
				response = "false";
			} else {
				response = json.getString("status");
			}
			if (response.equalsIgnoreCase("true")) {
				JSONArray result = json.optJSONArray("result");
				if (result != null) {
					for (int i = 0; i < result.length(); i++) {
						final HashMap<String, String> hmap = new HashMap<String, String>();
						String cursymbol = null;
						JSONObject temp = result.getJSONObject(i);
						// Missing or null order fields become "", so every order map has these
						// keys.
						String id = temp.isNull("orderid") ? "" : temp
								.getString("orderid");
						String sellername = temp.isNull("sellername") ? ""
								: temp.getString("sellername");
						String price = temp.isNull("price") ? "" : temp
								.getString("price");
						String saledate = temp.isNull("saledate") ? "" : temp
								.getString("saledate");
						String status = temp.isNull("status") ? "" : temp
								.getString("status");
						String buyername = temp.isNull("buyername") ? "" : temp
								.getString("buyername");
						// Without an address object, all eight keys are set blank. With one, every
						// key must be present, or getString throws and the rest of the page is
						// dropped.
						if (temp.optJSONObject("shippingaddress") == null) {
							hmap.put("name", "");
							hmap.put("address1", "");
							hmap.put("country", "");
							hmap.put("state", "");
							hmap.put("zipcode", "");
							hmap.put("phone", "");
							hmap.put("countrycode", "");
							hmap.put("city", "");
						} else {
							JSONObject shipaddress = temp
									.getJSONObject("shippingaddress");
							String name = shipaddress.getString("name");
							String country = shipaddress.getString("country");
							String state = shipaddress.getString("state");
							String address1 = shipaddress.getString("address1");
							String city = shipaddress.getString("city");
							String zipcode = shipaddress.getString("zipcode");
							String phone = shipaddress.getString("phone");
							String countrycode = shipaddress
									.getString("countrycode");
							hmap.put("name", name);
							hmap.put("address1", address1);
							hmap.put("country", country);
							hmap.put("state", state);
							hmap.put("zipcode", zipcode);
							hmap.put("phone", phone);
							hmap.put("countrycode", countrycode);
							hmap.put("city", city);
						}

						// Same rule for the five tracking keys.
						if (temp.optJSONObject("trackingdetails") == null) {
							hmap.put("shippingdate", "");
							hmap.put("couriername", "");
							hmap.put("courierservice", "");
							hmap.put("trackingid", "");
							hmap.put("notes", "");
						} else {
							JSONObject trackingdetail = temp
									.getJSONObject("trackingdetails");
							String shipdate = trackingdetail
									.getString("shippingdate");
							String couriername = trackingdetail
									.getString("couriername");
							String courierservice = trackingdetail
									.getString("courierservice");
							String trackingid = trackingdetail
									.getString("trackingid");
							String notes = trackingdetail.getString("notes");
							hmap.put("shippingdate", shipdate);
							hmap.put("couriername", couriername);
							hmap.put("courierservice", courierservice);
							hmap.put("trackingid", trackingid);
							hmap.put("notes", notes);
						}

						// order details
						JSONArray orderitems = temp.optJSONArray("orderitems");
						OrderItems = new ArrayList<HashMap<String, String>>();
						// An order without an orderitems array ends up with an empty item list, so
						// its nested list shows no rows.
						if (orderitems == null) {
							HashMap<String, String> omap = new HashMap<String, String>();
							omap.put("itemimage", "");
							omap.put("itemname", "");
							omap.put("quantity", "");
							omap.put("price", "");
							omap.put("status", status);
						} else {
							// Every key read here must exist. The price shown is the currency
							// symbol plus the price, e.g. "$" and "12.50" give "$12.50"; cursymbol
							// keeps the last item's symbol for the order total below.
							for (int j = 0; j < orderitems.length(); j++) {
								HashMap<String, String> omap = new HashMap<String, String>();
								JSONObject values = orderitems.getJSONObject(j);
								String itemimg = values.getString("itemimage");
								String itemname = values.getString("itemname");
								String qty = values.getString("quantity");
								String odprice = values.getString("price");
								String unitprice = values
										.getString("unitprice");
								String size = values.getString("size");
								cursymbol = values.getString("cSymbol");
								String currency = cursymbol + odprice;
								omap.put("itemimage", itemimg);
								omap.put("itemname", itemname);
								omap.put("quantity", qty);
								omap.put("price", cursymbol + odprice);
								omap.put("status", status);
								OrderItems.add(omap);
							}
						}
						hmap.put("buyername", buyername);
						hmap.put("orderid", id);
						hmap.put("seller_name", sellername);
						// Uses the symbol of the order's last item, e.g. "$" and total "30" give
						// "$30".
						hmap.put("pricet", cursymbol + price);
						hmap.put("saledate", saledate);
						hmap.put("status", status);

						// keep this order's items; the field is replaced on the next iteration
						final ArrayList<HashMap<String, String>> items = OrderItems;
						// Both appends run in one runnable on the main thread, so the adapter's
						// lists change only there and the two lists grow together.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								orderAry.add(items);
								ordersList.add(hmap);
							}
						});
					}

				}
			} else if (response.equalsIgnoreCase("error")) {
				WineloApplication.disabledialog(MySales.this,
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

	/**
	 * Expects milliseconds and formats with the default locale's date-time style; returns "xx" if
	 * formatting throws.
	 */
	private String getDate(long timeStamp) {

		String s = "xx";
		try {
			DateFormat sdf = DateFormat.getDateTimeInstance();
			s = sdf.format(new Date(timeStamp));

		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Required by OnScrollListener; paging is handled in onScroll.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		final int currentFirstVisPos = view.getFirstVisiblePosition();
		if (currentFirstVisPos > myLastVisiblePos) {
			// scroll down
		}
		// Scrolling upward hides the bottom wheel.
		if (currentFirstVisPos < myLastVisiblePos) {
			bottom.setVisibility(View.GONE);
		}
		myLastVisiblePos = currentFirstVisPos;
		// load the next page once the end of the list is reached
		if (loader) {
			if (loading) {
				// Example: the first page brings 20 rows, so 20 > 0 sets previousTotal to 20 and
				// currentPage to 1. A page that adds no rows leaves loading true, so no further
				// request is made.
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
			}
			// With threshold 0, this passes once the last row is visible, e.g. total 20, visible
			// 8, first 12. The request then uses offset currentPage * 20.
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
				if (currentPage != 0) {
					if (tabposition == 1) {
						new getOrders().execute(currentPage, 1);
					} else {
						new getOrders().execute(currentPage, 0);
					}
				}
				loading = true;
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
			finish();
			break;
		case R.id.recent:
			recent.setBackgroundColor(Color.parseColor("#ffffff"));
			recent.setTextColor(Color.parseColor("#00baf2"));
			older.setBackground(greyborder);
			older.setTextColor(Color.BLACK);
			tabposition = 1;
			// Cleared so onPreExecute shows the full-screen wheel, not the bottom one.
			loadmore = false;

			// Each tap toggles the other button's visibility; older starts hidden, so the first
			// tap on recent shows it.
			if (older.getVisibility() == View.VISIBLE) {
				older.setVisibility(View.GONE);
			} else {
				older.setVisibility(View.VISIBLE);
			}
			// Page 0 is fetched again, so the rows and paging counters start over.
			currentPage = 0;
			previousTotal = 0;
			ordersList.clear();
			orderAry.clear();
			new getOrders().execute(0, 1);
			break;
		case R.id.older:
			older.setBackgroundColor(Color.parseColor("#ffffff"));
			older.setTextColor(Color.parseColor("#00baf2"));
			recent.setBackground(greyborder);
			recent.setTextColor(Color.BLACK);
			tabposition = 2;
			loadmore = false;

			if (recent.getVisibility() == View.VISIBLE) {
				recent.setVisibility(View.GONE);
			} else {
				recent.setVisibility(View.VISIBLE);
			}
			currentPage = 0;
			previousTotal = 0;
			ordersList.clear();
			orderAry.clear();
			new getOrders().execute(0, 0);

			break;

		default:
			break;
		}
	}

	/**
	 * Runs only when no fetch is in progress. It shows a copy of the current rows with a temporary
	 * adapter, clears the shared lists and reloads from page 0; pulldown tells onPostExecute to
	 * switch back to the shared lists.
	 */
	@Override
	public void onRefresh() {
		if (loader) {
			tempList.clear();
			tempAry.clear();
			tempList.addAll(ordersList);
			tempAry.addAll(orderAry);
			orderAdapter = new OrderAdapter(MySales.this, tempList, tempAry);
			listView.setAdapter(orderAdapter);
			ordersList.clear();
			orderAry.clear();
			loader = false;
			pulldown = true;
			currentPage = 0;
			previousTotal = 0;
			new getOrders().execute(0, 1);
		} else {
			// A fetch is already running, so the swipe spinner is simply stopped.
			swipeLayout.setRefreshing(false);
		}
	}

	/**
	 * Binds one row per order, reading Items and orderAry at the same position; getItem returns
	 * null, so callers read the lists directly.
	 */
	public class OrderAdapter extends BaseAdapter {

		private class ViewHolder {
			TextView orderDate, orderId, status, viewOrder;
			ExpandableHeightListView list;
		}

		private Context mContext;
		ArrayList<HashMap<String, String>> Items;
		ArrayList<ArrayList<HashMap<String, String>>> orderAry;
		/**
		 * Reassigned on every getView call to the holder of the view being bound.
		 */
		ViewHolder holder = null;

		public OrderAdapter(Context ctx,
				ArrayList<HashMap<String, String>> data,
				ArrayList<ArrayList<HashMap<String, String>>> orderArray) {
			mContext = ctx;
			Items = data;
			orderAry = orderArray;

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows reuse the holder stored as the view's tag rather than searching the
			// layout again.
			if (convertView == null) {
				convertView = ((LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.mysales_list, parent, false);
				holder = new ViewHolder();
				holder.orderDate = (TextView) convertView
						.findViewById(R.id.orderdate);
				holder.orderId = (TextView) convertView
						.findViewById(R.id.orderid);
				holder.list = (ExpandableHeightListView) convertView
						.findViewById(R.id.list);
				holder.list.setExpanded(true);
				holder.status = (TextView) convertView
						.findViewById(R.id.status);
				holder.viewOrder = (TextView) convertView
						.findViewById(R.id.vieworder);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			try {
				final HashMap<String, String> tempMap = Items.get(position);
				// saledate is seconds, e.g. "1500000000" becomes 1500000000000 ms. An empty value
				// makes parseLong throw, and the rest of this row's setup is skipped by the catch
				// below.
				long timestamp = Long.parseLong(tempMap.get("saledate")) * 1000L;

				holder.orderDate.setText("Date: " + getDate(timestamp));
				holder.orderId.setText("Order Id: " + tempMap.get("orderid"));
				// An empty status shows "Pending", "Paid" in any case shows "Delivered", and any
				// other value is shown as is.
				if (tempMap.get("status").equals("")) {
					holder.status.setText("Pending");
				} else if (tempMap.get("status").equalsIgnoreCase("Paid")) {
					holder.status.setText("Delivered");
				} else {
					holder.status.setText(tempMap.get("status"));
				}
				// A fresh item adapter on each bind, since a recycled row may have shown a
				// different order.
				final ItemAdapter itemAdapter = new ItemAdapter(MySales.this,
						orderAry.get(position));
				holder.list.setAdapter(itemAdapter);
				// Tapping an item, the status or the view-order label opens SalesDetails with the
				// same three extras; position is captured final for these listeners.
				holder.list
						.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(
									android.widget.AdapterView<?> parent,
									View view, int positionn, long id) {
								Log.v("orderAry", "=" + orderAry.get(position));
								Intent i = new Intent(MySales.this,
										SalesDetails.class);

								// The order map and item list are passed as Serializable extras,
								// with "from" naming this screen.
								i.putExtra("data", Items.get(position));
								i.putExtra("items", orderAry.get(position));
								i.putExtra("from", "mysales");
								startActivity(i);

							}
						});

				holder.status.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(MySales.this, SalesDetails.class);

						i.putExtra("data", Items.get(position));
						i.putExtra("items", orderAry.get(position));
						i.putExtra("from", "mysales");
						startActivity(i);
					}
				});
				holder.viewOrder.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(MySales.this, SalesDetails.class);

						i.putExtra("data", Items.get(position));
						i.putExtra("items", orderAry.get(position));
						i.putExtra("from", "mysales");
						startActivity(i);
					}
				});
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;

		}
	}

	/**
	 * Binds one nested row per item of a single order, using the list OrderAdapter passes in.
	 */
	public class ItemAdapter extends BaseAdapter {

		private class ViewHolder {
			ImageView productImage;
			TextView productName, price, quantity;
		}

		private Context mContext;
		ArrayList<HashMap<String, String>> Items;
		ViewHolder holder = null;

		public ItemAdapter(Context ctx, ArrayList<HashMap<String, String>> data) {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = ((LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.mysales_listitem, parent, false);
				holder = new ViewHolder();
				holder.productImage = (ImageView) convertView
						.findViewById(R.id.productImage);
				holder.productName = (TextView) convertView
						.findViewById(R.id.productName);
				holder.price = (TextView) convertView
						.findViewById(R.id.productPrice);
				holder.quantity = (TextView) convertView
						.findViewById(R.id.count);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			try {
				final HashMap<String, String> tempMap = Items.get(position);

				holder.productName.setText(tempMap.get("itemname"));
				holder.price.setText("Price: " + tempMap.get("price"));
				holder.quantity.setText("Quantity: " + tempMap.get("quantity"));
				// Spaces are stripped from the image address first, e.g. "a b.jpg" becomes
				// "ab.jpg". A missing itemimage throws and is caught below.
				imageLoader.displayImage(
						tempMap.get("itemimage").replace(" ", ""),
						holder.productImage);

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;

		}
	}

	/**
	 * params[0] is the page index; each run fetches one page and parses it on the background
	 * thread.
	 */
	class getOrders extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... params) {

			final String url = "https://shop.example/dev/api/mysales";
			PostData postdata = new PostData();
			// pages hold 20 orders each
			int offset = params[0] * 20;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet
					.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("offset", Integer
					.toString(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));
			String json = postdata.getJSONFromUrl(url, nameValuePairs);
			Log.v("url", "=" + url);
			Log.v("nameValuePairs", "=" + nameValuePairs);
			parsing(json);

			return null;
		}

		/**
		 * Picks one of three displays: pull-to-refresh keeps the list and hides both wheels, since
		 * the swipe spinner shows; paging shows the bottom wheel; a first load or filter switch
		 * hides the list behind the centre wheel.
		 */
		@Override
		protected void onPreExecute() {
			loader = false;
			// The filter buttons stay off while any fetch runs, so a late page cannot land after a switch.
			recent.setEnabled(false);
			older.setEnabled(false);
			if (pulldown) {
				listView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.GONE);
				progress.setVisibility(View.INVISIBLE);
			} else if (loadmore) {
				listView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.VISIBLE);
				bottom.spin();
				progress.setVisibility(View.INVISIBLE);

			} else {
				listView.setVisibility(View.INVISIBLE);
				bottom.setVisibility(View.INVISIBLE);
				progress.setVisibility(View.VISIBLE);
				progress.spin();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// The row-adding runnables from parsing were posted to the main thread before this
			// result, so the lists hold the whole page by the time these checks run.
			try {
				// Ends a pull-to-refresh: puts the adapter back over the shared lists,
				// re-registers the scroll listener and stops the swipe spinner.
				if (pulldown) {
					pulldown = false;
					orderAdapter = new OrderAdapter(MySales.this, ordersList,
							orderAry);
					listView.setAdapter(orderAdapter);
					listView.setOnScrollListener(MySales.this);
					swipeLayout.setRefreshing(false);
				}
				// From now on, fetches started by scrolling show the bottom wheel.
				loadmore = true;
				listView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				bottom.stopSpinning();
				progress.stopSpinning();
				// Already on the main thread, so the posted runnable runs right away and refreshes
				// the rows.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						orderAdapter.notifyDataSetChanged();

					}
				});
				if (ordersList.size() == 0) {
					nullText.setText("No Sales Found");
					nullText.setVisibility(View.VISIBLE);
				} else {
					nullText.setVisibility(View.GONE);
				}
				recent.setEnabled(true);
				older.setEnabled(true);
				// Set last, so paging and refresh resume only after the display is settled.
				loader = true;
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
