/*
 * Shows the signed-in user's orders in two tabs, recent and older, fetched 20 at a time from a web
 * endpoint. A getOrders task posts the page and offset, and parsing turns the JSON reply into one
 * map per order plus a parallel list of item maps. Both are added to the static lists ordersList
 * and orderAry on the UI thread. OrderAdapter renders each order from the two lists by the same
 * position and nests an ItemAdapter per order, and taps open SalesDetails. Scrolling near the end,
 * swipe refresh and tab clicks reset or advance the page counters and start another fetch, and the
 * loader flag stops scroll and refresh from starting one while a fetch runs.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class MyOrders extends Activity implements OnClickListener,
		OnScrollListener, OnRefreshListener {

	int screenWidth;
	/**
	 * Static and shared by every adapter built here: entry i of ordersList is an order's summary
	 * map and entry i of orderAry is that order's list of item maps, so both must grow and shrink
	 * together.
	 */
	static ArrayList<HashMap<String, String>> ordersList = null;
	static ArrayList<ArrayList<HashMap<String, String>>> orderAry = null;
	ImageLoader imageLoader;
	Drawable greyborder;
	ProgressWheel progress, bottom;
	/**
	 * loadmore picks the bottom spinner for the next fetch and is set after every finished fetch;
	 * loading and loader gate paging in onScroll; pulldown marks a fetch started by swipe refresh.
	 */
	boolean loadmore = false, loading = true, pulldown = false, loader = false;
	OrderAdapter orderAdapter;
	TextView title, nullText;
	ListView listView;
	/**
	 * currentPage is the zero-based page of 20 orders; previousTotal is the row count seen when
	 * the last page arrived; tabposition is 1 for the recent tab and 2 for older. With
	 * visibleThreshold 0, the next page is asked for only once the last row is on screen.
	 */
	int myLastVisiblePos, previousTotal = 0, currentPage = 0,
			visibleThreshold = 0, tabposition = 1;
	ImageButton back;
	RelativeLayout main;
	SwipeRefreshLayout swipeLayout;
	Button recent, older;
	/**
	 * tempList and tempAry hold a snapshot of the rows shown during a swipe refresh, while the
	 * shared lists are cleared and refilled.
	 */
	ArrayList<HashMap<String, String>> OrderItems, tempList = new ArrayList<HashMap<String, String>>();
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
		recent = (Button) findViewById(R.id.recent);
		older = (Button)findViewById(R.id.older);
		// Fresh lists each time the activity is created, since the static ones outlive it.
		ordersList = new ArrayList<HashMap<String, String>>();
		orderAry = new ArrayList<ArrayList<HashMap<String, String>>>();
		FragmentMainActivity fca = new FragmentMainActivity();
		fca.initTabActivity(main, this);
		swipeLayout.setColorScheme(R.color.swipeColor);
		greyborder = getResources().getDrawable(R.drawable.rounded_edittext);
		back.setVisibility(View.VISIBLE);
		bottom.setVisibility(View.GONE);
		progress.setVisibility(View.INVISIBLE);
		back.setOnClickListener(this);
		listView.setOnScrollListener(this);
		recent.setOnClickListener(this);
		older.setOnClickListener(this);
		recent.setSelected(true);
		older.setSelected(false);
		recent.setTextColor(Color.WHITE);
		older.setTextColor(getResources().getColor(R.color.blue));
		swipeLayout.setOnRefreshListener(this);
		// Start on the recent tab at page 0; the second argument 1 asks for recent orders.
		tabposition=1;
		currentPage=0;
		if (ordersList.isEmpty()) {
			new getOrders().execute(currentPage, 1);
		}
		// The adapter holds the same list objects that parsing fills, so new rows appear on
		// notifyDataSetChanged without rebinding.
		orderAdapter = new OrderAdapter(MyOrders.this, ordersList, orderAry);
		listView.setAdapter(orderAdapter);
	}

	/**
	 * Runs on the getOrders background thread. Only a status of "true" (any case) builds rows, and
	 * "error" shows the server message in a dialog; a missing status counts as "false" and adds
	 * nothing. Order keys are filled with "" for absent parts, so the adapters and SalesDetails
	 * get strings rather than null. Any exception stops the loop, but orders already queued to the
	 * UI thread are kept.
	 */
	private void parsing(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			String response=json.isNull("status") ? "false" : json.getString("status");
			if (response.equalsIgnoreCase("true")) {
				JSONArray result = json.optJSONArray("result");
				if(result!=null){
					for (int i = 0; i < result.length(); i++) {
						final HashMap<String, String> hmap = new HashMap<String, String>();
						// currency symbol of the last order item, used for the order total
						String symbol = null;
						JSONObject temp = result.getJSONObject(i);
						String orderid=temp.isNull("orderid") ? "" : temp.getString("orderid");
						String sellername=temp.isNull("sellername") ? "" : temp.getString("sellername");
						String price=temp.isNull("price") ? "" : temp.getString("price");
						String saledate=temp.isNull("saledate") ? "" : temp.getString("saledate");
						String status=temp.isNull("status") ? "" : temp.getString("status");
						hmap.put("orderid", orderid);
						hmap.put("seller_name", sellername);
						// Without a shipping address object the address keys are set to "", so
						// lookups never return null; with one, each key must exist or getString
						// throws and parsing stops.
						if(temp.optJSONObject("shippingaddress")==null){
							hmap.put("name", "");
							hmap.put("address1","");
							hmap.put("country","");
							hmap.put("state","");
							hmap.put("zipcode","");
							hmap.put("phone","");
							hmap.put("countrycode","");
							hmap.put("city","");
						}else{
							JSONObject shipaddress = temp.getJSONObject("shippingaddress");
							String name=shipaddress.getString("name");
							String country=shipaddress.getString("country");
							String state=shipaddress.getString("state");
							String address1=shipaddress.getString("address1");
							String city=shipaddress.getString("city");
							String zipcode=shipaddress.getString("zipcode");
							String phone=shipaddress.getString("phone");
							String countrycode=shipaddress.getString("countrycode");
							hmap.put("name", name);
							hmap.put("address1",address1);
							hmap.put("country",country);
							hmap.put("state",state);
							hmap.put("zipcode",zipcode);
							hmap.put("phone",phone);
							hmap.put("countrycode",countrycode);
							hmap.put("city",city);
						}
						if(temp.optJSONObject("trackingdetails")==null){
							hmap.put("shippingdate", "");
							hmap.put("couriername","");
							hmap.put("courierservice","");
							hmap.put("trackingid","");
							hmap.put("notes","");
						}else{
							JSONObject trackingdetail = temp.getJSONObject("trackingdetails");
							String shipdate=trackingdetail.getString("shippingdate");
							String couriername=trackingdetail.getString("couriername");
							String courierservice=trackingdetail.getString("courierservice");
							String trackingid=trackingdetail.getString("trackingid");
							String notes=trackingdetail.getString("notes");
							hmap.put("shippingdate", shipdate);
							hmap.put("couriername",couriername);
							hmap.put("courierservice",courierservice);
							hmap.put("trackingid",trackingid);
							hmap.put("notes",notes);
						}
						// Each item's price gets its currency symbol as a prefix, e.g. "$" and
						// "12.50" give "$12.50", and each item also carries the order's status.
						JSONArray orderitems = temp.optJSONArray("orderitems");
						OrderItems = new ArrayList<HashMap<String, String>>();							
						if(orderitems==null){
							HashMap<String,String> omap=new HashMap<String,String>();
							omap.put("itemimage","");
							omap.put("itemname","");
							omap.put("quantity","");
							omap.put("price","");
							omap.put("status", status);
						}else{
							for(int j=0;j<orderitems.length();j++){
								HashMap<String,String> omap=new HashMap<String,String>();
								JSONObject values = orderitems.getJSONObject(j);
								String itemimg=values.getString("itemimage");
								String itemname=values.getString("itemname");
								String qty=values.getString("quantity");
								String odprice=values.getString("price");
								values.getString("unitprice");
								values.getString("size");
								symbol=values.getString("cSymbol");
								omap.put("itemimage",itemimg);
								omap.put("itemname",itemname);
								omap.put("quantity",qty);
								omap.put("price",symbol+odprice);
								omap.put("status",status);
								OrderItems.add(omap);
							}
						}
						// The order total is stored under "pricet" with the same prefix, e.g. "$"
						// and "40.00" give "$40.00".
						hmap.put("pricet", symbol+price);
						hmap.put("saledate", saledate);
						hmap.put("status", status);
						// The lists change only on the UI thread, where the adapter reads them.
						// The final copies let the runnable capture this order's map and items,
						// and adding both in one runnable keeps the two lists the same length.
						final ArrayList<HashMap<String, String>> items = OrderItems;
						runOnUiThread(new Runnable() {
							public void run() {									
								orderAry.add(items);
								ordersList.add(hmap);
							}
						});
					}
				}
	    	} else if (response.equalsIgnoreCase("error")) {
				WineloApplication.disabledialog(MyOrders.this,json.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
		    e.printStackTrace();
	    }catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns epoch milliseconds into the default locale's date-and-time text; if formatting throws,
	 * "xx" is returned.
	 */
	private String getDate(long timeStamp) {
		String s = "xx";
		try {
			DateFormat sdf = DateFormat.getDateTimeInstance();
			s = sdf.format(new Date(timeStamp));
		} catch (Exception ex) {

		}
		return s;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Scrolling back up hides the bottom load-more spinner.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int currentFirstVisPos = view.getFirstVisiblePosition();
		if (currentFirstVisPos > myLastVisiblePos) {

		}

		if (currentFirstVisPos < myLastVisiblePos) {
			bottom.setVisibility(View.GONE);
		}
		myLastVisiblePos = currentFirstVisPos;

		// Paging runs only while no fetch is active. When the row count has grown past
		// previousTotal, a page has arrived and currentPage advances, and once the last row is
		// visible the next page is fetched. Example: after the first 20 rows arrive, currentPage
		// becomes 1. With 5 rows visible and the first at 15, 20 - 5 <= 15 + 0, so page 1 (offset
		// 20) is requested.
		if (loader) {
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
			}

			if (!loading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
				// Tab 1 asks with recent=1 and the older tab with recent=0. Page 0 is never
				// requested here, since create, tab and refresh fetch it.
				if (tabposition == 1) {
					if (currentPage != 0) {
						new getOrders().execute(currentPage, 1);
					}
				} else {
					if (currentPage != 0) {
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
		// Switching tab clears the lists and counters and fetches page 0 of that tab, and
		// loadmore=false makes onPreExecute show the centre spinner. The chosen tab's own listener
		// is removed, so tapping it again does nothing.
		case R.id.recent:
			recent.setSelected(true);
			older.setSelected(false);
			recent.setTextColor(Color.WHITE);
			older.setTextColor(getResources().getColor(R.color.blue));
			recent.setOnClickListener(null);
			older.setOnClickListener(this);
			older.setEnabled(false);
			tabposition=1;
			currentPage=0;
			previousTotal = 0;
			loadmore=false;
			ordersList.clear();
			orderAry.clear();
			new getOrders().execute(0,1);
			break;
		case R.id.older:
			older.setSelected(true);
			recent.setSelected(false);
			recent.setTextColor(getResources().getColor(R.color.blue));
			older.setTextColor(Color.WHITE);
			older.setOnClickListener(null);
			recent.setOnClickListener(this);
			recent.setEnabled(false);
			tabposition=2;
			currentPage=0;
			previousTotal = 0;
			loadmore=false;
			ordersList.clear();
			orderAry.clear();
			new getOrders().execute(0,0);
			break;
		}
	}

	@SuppressLint("NewApi")
	class getOrders extends AsyncTask<Integer, Void, Void> {
		/**
		 * params[0] is the page and params[1] the recent flag. The offset is 20 per page, e.g.
		 * page 2 gives offset 40 with limit 20. Parsing happens here, off the UI thread, before
		 * onPostExecute runs.
		 */
		protected Void doInBackground(Integer... params) {
			String url = "https://shop.example/dev/api/myorders";
			PostData postdata = new PostData();
			int offset=20*params[0];
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("offset", Integer.toString(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));
			nameValuePairs.add(new BasicNameValuePair("recent", Integer.toString(params[1])));
			String json = postdata.getJSONFromUrl(url, nameValuePairs);
			Log.v("url", "=" + url);
			Log.v("nameValuePairs", "=" + nameValuePairs);
			parsing(json);
			return null;
		}

		/**
		 * loader=false stops onScroll and onRefresh from starting another fetch. The spinner
		 * follows the cause: swipe refresh uses the swipe layout's own indicator, a later page
		 * shows the bottom wheel under the list, and a first or tab load hides the list behind the
		 * centre wheel.
		 */
		@Override
		protected void onPreExecute() {
			nullText.setVisibility(View.GONE);
			loader = false;
			// The tabs stay off while any fetch runs, so a late page cannot land in the other tab.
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

		/**
		 * After a swipe refresh the adapter is pointed back at the shared lists instead of the
		 * snapshot. loadmore is set so later fetches show the bottom wheel. The tabs and loader
		 * are re-enabled last, which allows the next page or refresh.
		 */
		@Override
		protected void onPostExecute(Void result) {
			try {
				if (pulldown) {
					pulldown = false;
					orderAdapter = new OrderAdapter(MyOrders.this,
							ordersList, orderAry);
					listView.setAdapter(orderAdapter);
					swipeLayout.setRefreshing(false);
				}
				loadmore = true;
				listView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				progress.stopSpinning();
				bottom.stopSpinning();
				runOnUiThread(new Runnable() {
					public void run() {
						orderAdapter.notifyDataSetChanged();
					}
				});
				// An empty result, e.g. a tab with no orders, shows the "No Orders Found" text.
				if (ordersList.size() == 0) {
					nullText.setText("No Orders Found");
					nullText.setVisibility(View.VISIBLE);
				} else {
					nullText.setVisibility(View.GONE);
				}
				recent.setEnabled(true);
				older.setEnabled(true);
				loader = true;
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Renders one row per order from Items. The items of the order at the same position of
	 * orderAry go into a nested ExpandableHeightListView, so row i needs entry i in both lists.
	 */
	public class OrderAdapter extends BaseAdapter {
		private Context mContext;
		ViewHolder holder = null;
		ArrayList<HashMap<String, String>> Items;
		ArrayList<ArrayList<HashMap<String, String>>> orderAry;

		public OrderAdapter(Context c, ArrayList<HashMap<String, String>> data,
				ArrayList<ArrayList<HashMap<String, String>>> orderArray) {
			mContext = c;
			Items = data;
			orderAry = orderArray;
		}

		public int getCount() {
			return Items.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.myorders_list, parent,false);
				holder = new ViewHolder();
				holder.orderDate = (TextView) convertView.findViewById(R.id.orderdate);
				holder.orderId = (TextView) convertView.findViewById(R.id.orderid);
				holder.list = (ExpandableHeightListView) convertView.findViewById(R.id.list);
				holder.list.setExpanded(true);
				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.viewOrder = (TextView) convertView.findViewById(R.id.vieworder);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				HashMap<String, String> tempMap = Items.get(position);
				// saledate is in seconds and getDate wants milliseconds, e.g. "1500000000" becomes
				// 1500000000000. A non-numeric value throws, and the catch leaves the rest of the
				// row unbound.
				long timestamp = Long.parseLong(tempMap.get("saledate")) * 1000;
				holder.orderDate.setText("Date: " + getDate(timestamp));
				holder.orderId.setText("Order Id: " + tempMap.get("orderid"));
				// An empty status reads "Pending", "Paid" in any case reads "Delivered", and
				// anything else is shown as sent.
				if (tempMap.get("status").equals("")) {
					holder.status.setText("Pending");
				} else if (tempMap.get("status").equalsIgnoreCase("Paid")) {
					holder.status.setText("Delivered");
				} else {
					holder.status.setText(tempMap.get("status"));
				}
				// A new ItemAdapter on each bind, because a recycled row may have shown another
				// order.
				ItemAdapter itemAdapter = new ItemAdapter(MyOrders.this,
						orderAry.get(position));
				holder.list.setAdapter(itemAdapter);				
				// The item list, the view-order text and the status text each open SalesDetails
				// with the order map, its item list and "myorders" as the source. HashMap and
				// ArrayList are Serializable, so they fit in the intent. The listeners use the
				// position captured at bind time.
				holder.list.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int itemPosition, long id) {
						Log.v("OnCLick", "OnCLick");
						Intent i = new Intent(MyOrders.this, SalesDetails.class);
						i.putExtra("data", Items.get(position));
						i.putExtra("items", orderAry.get(position));
						i.putExtra("from", "myorders");
						startActivity(i);
					}
				});
				holder.viewOrder.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(MyOrders.this, SalesDetails.class);
						i.putExtra("data", Items.get(position));
						i.putExtra("items", orderAry.get(position));
						i.putExtra("from", "myorders");
						startActivity(i);					
					}
				});
				holder.status.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(MyOrders.this, SalesDetails.class);
						i.putExtra("data", Items.get(position));
						i.putExtra("items", orderAry.get(position));
						i.putExtra("from", "myorders");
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

		private class ViewHolder {
			TextView orderDate;
			TextView orderId;
			ExpandableHeightListView list;
			TextView status;
			TextView viewOrder;
		}

	}

	/**
	 * Lists the items of one order: name, symbol-prefixed price, quantity and image.
	 */
	public class ItemAdapter extends BaseAdapter {
		private Context mContext;
		ViewHolder holder = null;
		ArrayList<HashMap<String, String>> Items;

		public ItemAdapter(Context c, ArrayList<HashMap<String, String>> data) {
			mContext = c;
			Items = data;
		}

		public int getCount() {
			return Items.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.myorders_list_item,parent, false);
				holder = new ViewHolder();
				holder.productImage = (ImageView) convertView.findViewById(R.id.productImage);
				holder.productName = (TextView) convertView.findViewById(R.id.productName);
				holder.price = (TextView) convertView.findViewById(R.id.productPrice);
				holder.quantity = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				HashMap<String, String> tempMap = Items.get(position);
				holder.productName.setText(tempMap.get("itemname").toString());
				holder.price.setText("Price: " + tempMap.get("price"));
				holder.quantity.setText("Quantity: " + tempMap.get("quantity"));
				// Spaces are stripped from the image address before ImageLoader loads it into the
				// row.
				imageLoader.displayImage(tempMap.get("itemimage").replace(" ", ""), holder.productImage);
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView productImage;
			TextView productName;
			TextView price;
			TextView quantity;
		}
	}

	/**
	 * Acts only when no fetch is running. The current rows are copied to tempList and tempAry and
	 * shown through a new adapter, so the screen keeps them while the shared lists are cleared and
	 * page 0 of the current tab is fetched; onPostExecute swaps back. While a fetch runs, the
	 * swipe spinner is just stopped.
	 */
	@Override
	public void onRefresh() {
		if(loader){
			tempList.clear();
			tempAry.clear();
			tempList.addAll(ordersList);
			tempAry.addAll(orderAry);
			orderAdapter = new OrderAdapter(MyOrders.this,tempList, tempAry);
			listView.setAdapter(orderAdapter);
			ordersList.clear();
			orderAry.clear();
			pulldown = true;
			currentPage = 0;
			previousTotal = 0;
			loader=false;
			recent.setEnabled(false);
			older.setEnabled(false);
			if(tabposition==1){
				new getOrders().execute(0,1);
			}else{
				new getOrders().execute(0,0);
			}
		}else{
			swipeLayout.setRefreshing(false);
		}
	}
}
