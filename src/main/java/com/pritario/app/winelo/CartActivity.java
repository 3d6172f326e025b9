/*
 * Shows the signed-in user's cart grouped by merchant. onCreate starts two background tasks.
 * getShipping stores the user's default shipping id and nickname in fields. getCart fills
 * cartItems with one list per merchant, then wraps it in CartAdapter for the sticky-header list.
 * Each merchant row shows its items through a nested ItemAdapter. The header pay button, the row's
 * proceed text and taps on any item each open CartDetail with the merchant id, the stored shipping
 * values and that merchant's item ids, and close this activity.
 */
package com.pritario.app.winelo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritario.app.adapter.ExpandableHeightListView;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.PostData;
import com.pritario.app.utils.ProgressWheel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@SuppressLint("NewApi")
public class CartActivity extends Activity implements View.OnClickListener {
	StickyListHeadersListView listView;
	/**
	 * loadmore decides which spinner getCart's onPreExecute shows. While false (first load) the
	 * list is hidden and the central wheel shown. onPostExecute sets it true, so later loads keep
	 * the list visible and show the bottom wheel instead.
	 */
	boolean loadmore = false, loading = true;
	ProgressWheel progress, bottom;
	TextView nullText, title;
	int previousTotal = 0, currentPage = 0, visibleThreshold = 0;
	CartAdapter cartAdapter;
	/**
	 * The outer list holds one group per merchant, in response order, and each inner list holds
	 * that merchant's item maps. getCart only adds a group when it has at least one item, so every
	 * inner list is non-empty; CartAdapter relies on this when it reads items.get(0).
	 */
	ArrayList<ArrayList<HashMap<String, String>>> cartItems = new ArrayList<ArrayList<HashMap<String, String>>>();
	ImageButton back;
	/**
	 * Both stay empty unless getShipping finds an entry flagged as default. They are written on
	 * the task's background thread and read later by the click handlers that build the CartDetail
	 * intent.
	 */
	String shippingId = "", nickName = "";
	ImageLoader imageLoader;
	RelativeLayout main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart_layout);
		imageLoader = ImageLoader.getInstance();
		listView = (StickyListHeadersListView) findViewById(R.id.listView);
		progress = (ProgressWheel) findViewById(R.id.progressWheel);
		bottom = (ProgressWheel) findViewById(R.id.progress);
		nullText = (TextView) findViewById(R.id.nulltext);
		back = (ImageButton) findViewById(R.id.backbtn);
		main = (RelativeLayout) findViewById(R.id.main);
		title = (TextView) findViewById(R.id.title);
		FragmentMainActivity fca = new FragmentMainActivity();
		fca.initTabActivity(main, CartActivity.this);

		back.setVisibility(View.VISIBLE);
		// Both wheels start hidden; getCart's onPreExecute chooses which one to show.
		bottom.setVisibility(View.GONE);
		progress.setVisibility(View.INVISIBLE);

		back.setOnClickListener(this);

		title.setText(getResources().getString(R.string.cart));
		// The two tasks are started one after the other without waiting, so either may finish
		// first.
		new getShipping().execute();
		new getCart().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the user id and scans the returned entries for the default shipping address. The
	 * result is kept only in shippingId and nickName; nothing on screen changes.
	 */
	class getShipping extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			String url = "https://shop.example/dev/api/getshipping";
			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
			String jobj = postdata.getJSONFromUrl(url, nameValuePairs);
			try {
				JSONObject json = new JSONObject(jobj);
				String response = json.getString("status");
				// The status is compared case-insensitively with "true"; any other status leaves
				// both fields unchanged.
				if (response.equalsIgnoreCase("true")) {
					JSONArray result = json.getJSONArray("result");
					for (int i = 0; i < result.length(); i++) {

						JSONObject temp = result.getJSONObject(i);

						// The loop keeps running after a match. If entries 0 and 2 are both
						// flagged "1", entry 2's id and nickname are the ones kept.
						if (temp.getString("default").equals("1")) {

							shippingId = temp.getString("shippingid");
							nickName = temp.getString("nickname");
							Log.v("shipId&name", "shippingid=" + shippingId + "//nicknmae=" + nickName);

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

	/**
	 * Fetches the cart in the background and converts each merchant entry into a list of flat
	 * string maps. The UI steps run on the main thread before and after the fetch.
	 */
	class getCart extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			String url = "https://shop.example/dev/api/cart";
			PostData postdata = new PostData();
			// The offset is always 0 and the limit 20, so every run requests the same first page.
			int offset = 0;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("offset", Integer.toString(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));
			String jsonStr = postdata.getJSONFromUrl(url, nameValuePairs);
			try {
				JSONObject json = new JSONObject(jsonStr);
				String response;
				// A missing or JSON-null status counts as "false", so neither the success branch
				// nor the error branch runs.
				if (json.isNull("status"))
					response = "false";
				else
					response = json.getString("status");

				if (response.equalsIgnoreCase("true")) {
					JSONObject result = json.optJSONObject("result");
					if (result != null) {
						JSONArray data = result.optJSONArray("data");
						if (data != null) {
							for (int i = 0; i < data.length(); i++) {
								JSONObject tempd = data.getJSONObject(i);
								String merchantName ;
								// isNull is true both for a missing key and for JSON null. Either
								// way the field becomes an empty string, so these map values are
								// never null.
								if(tempd.isNull("merchant_name")){
									merchantName="";
								}else{
									merchantName = tempd.getString("merchant_name");
								}
								String merchantId; 
								if(tempd.isNull("merchant_id")){
									merchantId="";
								}else{
									merchantId =tempd.getString("merchant_id");									
								}
								ArrayList<HashMap<String, String>> itemsAry = new ArrayList<HashMap<String, String>>();
								JSONArray items = tempd.optJSONArray("items");
								// A merchant whose items array is missing or empty gets no group
								// and never appears in the list.
								if (items != null && items.length() > 0) {
									for (int j = 0; j < items.length(); j++) {
										HashMap<String, String> map = new HashMap<String, String>();
										JSONObject temp = items.getJSONObject(j);
										String id;
										if(temp.isNull("id")){
											id="";
										}else{
											id=temp.getString("id");
										}
										String item_title;
										if(temp.isNull("item_title")){
											item_title="";
										}else{
											
											item_title=temp.getString("item_title");
										}
										String itemUrl150;
										if(temp.isNull("item_url_main_150")){
											itemUrl150="";
										}else{
											itemUrl150=temp.getString("item_url_main_150");
										}
										String size; 
										if(temp.isNull("item_size")){
											size="";
										}else{
											size=temp.getString("item_size");
										}
										String sellerId;
										if(temp.isNull("seller_id")){
											sellerId="";
										}else{
											sellerId=temp.getString("seller_id");
										}
										String sellerName;
										if(temp.isNull("seller_name")){
											sellerName="";
										}else{
											sellerName=temp.getString("seller_name");
										}
										String shippingTime;
										if(temp.isNull("shipping_time")){
											shippingTime="";
										}else{
											shippingTime=temp.getString("shipping_time");
										}
										// The merchant fields are copied into every item map, so
										// the adapters can read header data from any single item,
										// such as index 0.
										map.put("merchant_name", merchantName);
										map.put("merchant_id", merchantId);
										map.put("id", id);
										map.put("item_title", item_title);
										map.put("item_url_main_150", itemUrl150);
										map.put("item_size", size);
										map.put("seller_id", sellerId);
										map.put("seller_name", sellerName);
										map.put("shipping_time", shippingTime);
										// This stores the item count of the whole group in each
										// map. For three items every map holds "3", which matches
										// itemsAry.size() once the loop ends. The click handlers
										// use it as their loop bound.
										map.put("itemsLength", Integer.toString(items.length()));
										itemsAry.add(map);
									}
									// The group is appended to the shared cartItems list, which
									// onPostExecute later hands to the adapter.
									cartItems.add(itemsAry);
								}
							}
						}
					}
				} else if (response.equalsIgnoreCase("error")) {
					// The server's message for an "error" status is passed to
					// WineloApplication.disabledialog together with this activity.
					WineloApplication.disabledialog(CartActivity.this, json.getString("message"));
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

		/**
		 * The back button is disabled for the duration of the request and re-enabled in
		 * onPostExecute.
		 */
		protected void onPreExecute() {
			back.setEnabled(false);
			if (loadmore) {
				listView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.VISIBLE);
				progress.setVisibility(View.INVISIBLE);
			} else {
				listView.setVisibility(View.INVISIBLE);
				bottom.setVisibility(View.INVISIBLE);
				progress.setVisibility(View.VISIBLE);
			}
			super.onPreExecute();
		};

		protected void onPostExecute(Void result) {
			back.setEnabled(true);
			loadmore = true;
			listView.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			// A new adapter is built over the same cartItems list on every completion.
			cartAdapter = new CartAdapter(CartActivity.this, cartItems);
			listView.setAdapter(cartAdapter);
			// With zero merchant groups, the empty-cart text replaces the list content.
			if (cartItems.size() == 0) {
				nullText.setText(getResources().getText(R.string.cartempty));
				nullText.setVisibility(View.VISIBLE);
			} else {
				nullText.setVisibility(View.INVISIBLE);
			}
			try {
				int count = 0;
				// A cartCount of "99+" is left as it is. Any other value is parsed as an integer;
				// a non-numeric value throws a NumberFormatException, which is caught below.
				if(HomeFragment.cartCount.equals("99+")){
					HomeFragment.cartCount="99+";
				}else {
					for(int i = 0;i<cartItems.size();i++){
						// The loop sums the group sizes, so groups of 2 and 3 items give a count
						// of 5.
						count = count+cartItems.get(i).size();
					}
					if (Integer.parseInt(HomeFragment.cartCount) > count) {

					} else if (Integer.parseInt(HomeFragment.cartCount) <= count) {

					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		};
	}

	/**
	 * Supplies one list row and one sticky header per merchant group. Both are keyed by the same
	 * position, so the header and row at index i describe the same merchant.
	 */
	public class CartAdapter extends BaseAdapter implements StickyListHeadersAdapter {

		private Context mContext;
		ArrayList<ArrayList<HashMap<String, String>>> homePageItems;
		ViewHolder holder = null;

		public CartAdapter(Context ctx, ArrayList<ArrayList<HashMap<String, String>>> data) {
			mContext = ctx;
			homePageItems = data;
		}

		public int getCount() {
			return homePageItems.size();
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
				convertView = inflater.inflate(R.layout.cart_list_item, parent, false);
				holder = new ViewHolder();
				holder.merchantLay = (LinearLayout) convertView.findViewById(R.id.merchantlay);
				holder.merchantName = (TextView) convertView.findViewById(R.id.merchantName);
				holder.pay = (ImageButton) convertView.findViewById(R.id.pay);
				holder.proceed = (TextView) convertView.findViewById(R.id.proceed);
				// Each row shows only the nested item list and the proceed text. merchantLay is
				// hidden on every bind, and the merchant name and pay button appear in the header
				// instead.
				holder.proceed.setVisibility(View.VISIBLE);
				holder.list = (ExpandableHeightListView) convertView.findViewById(R.id.list_item);
				holder.list.setExpanded(true);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ArrayList<HashMap<String, String>> items = homePageItems.get(position);
			// This read is safe because getCart never adds an empty group.
			final HashMap<String, String> tempMap = items.get(0);

			holder.merchantLay.setVisibility(View.GONE);
			// The nested list gets a fresh ItemAdapter on each bind, since a recycled row may have
			// shown a different merchant before.
			ItemAdapter itemAdapter = new ItemAdapter(CartActivity.this, items);
			holder.list.setAdapter(itemAdapter);
			holder.merchantName.setText(tempMap.get("merchant_name"));
			
			holder.proceed.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ArrayList<String> itemIds;
					itemIds = new ArrayList<String>();
					// The loop bound comes from the stored itemsLength, which equals items.size().
					// For "3" it collects the ids of items 0 to 2.
					int count = Integer.parseInt(tempMap.get("itemsLength"));
					Log.v("coiunt", "" + count);
					for (int i = 0; i < count; i++) {
						itemIds.add(items.get(i).get("id"));
					}
					Log.v("itemsids", "" + itemIds);
					Intent i = new Intent(CartActivity.this, CartDetail.class);
					i.putExtra("merchantId", tempMap.get("merchant_id"));
					i.putExtra("shippingId", shippingId);
					i.putExtra("nickName", nickName);
					i.putExtra("itemId", itemIds);
					// This activity is finished before CartDetail starts, so CartDetail takes its
					// place.
					finish();
					startActivity(i);
				}
			});
			
			
			// Tapping any item sends the whole group's ids and ignores the tapped position, the
			// same as the proceed handler.
			holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					ArrayList<String> itemIds;
					itemIds = new ArrayList<String>();
					int count = Integer.parseInt(tempMap.get("itemsLength"));
					Log.v("coiunt", "" + count);
					for (int i = 0; i < count; i++) {
						itemIds.add(items.get(i).get("id"));
					}
					Log.v("itemsids", "" + itemIds);
					Intent i = new Intent(CartActivity.this, CartDetail.class);
					i.putExtra("merchantId", tempMap.get("merchant_id"));
					i.putExtra("shippingId", shippingId);
					i.putExtra("nickName", nickName);
					i.putExtra("itemId", itemIds);
					finish();
					startActivity(i);

				}

			});

			return convertView;
		}

		private class ViewHolder {
			TextView merchantName,proceed;
			ExpandableHeightListView list;
			LinearLayout merchantLay; 
			ImageButton pay;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			final HeaderViewHolder holder;
			if (convertView == null) {
				holder = new HeaderViewHolder();
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.cart_list_item, parent, false);
				holder.merchantName = (TextView) convertView.findViewById(R.id.merchantName);
				holder.pay = (ImageButton) convertView.findViewById(R.id.pay);
				holder.list = (ExpandableHeightListView) convertView.findViewById(R.id.list_item);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}

			final ArrayList<HashMap<String, String>> items = homePageItems.get(position);
			// As in getView, index 0 is safe because groups are never empty.
			final HashMap<String, String> tempMap = items.get(0);
			holder.list.setVisibility(View.GONE);

			holder.merchantName.setText(tempMap.get("merchant_name"));
			holder.pay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The ids are joined with commas and split again below. Ids "7" and "9" become
					// "7,9" and then the list ["7","9"], the same list the row handlers build as
					// long as no id contains a comma.
					String itemIds = "";
					int count = Integer.parseInt(tempMap.get("itemsLength"));
					Log.v("coiunt", "" + count);
					for (int i = 0; i < count; i++) {
						if (i == 0)
							itemIds = items.get(i).get("id");
						else
							itemIds = itemIds + "," + items.get(i).get("id");
					}
					Log.v("itemsids", "" + itemIds);
					Intent i = new Intent(CartActivity.this, CartDetail.class);
					i.putExtra("merchantId", tempMap.get("merchant_id"));
					i.putExtra("shippingId", shippingId);
					i.putExtra("nickName", nickName);
					i.putExtra("itemId", new ArrayList<String>(Arrays.asList(itemIds.split(","))));
					finish();
					startActivity(i);

				}

			});

			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// Returning the position gives every merchant group its own header rather than sharing
			// one between rows.
			return position;
		}

		private class HeaderViewHolder {
			TextView merchantName;
			ExpandableHeightListView list;
			ImageButton pay;
		}
	}

	/**
	 * Binds one merchant's item maps to rows showing the title, size, seller and thumbnail. The
	 * thumbnail is loaded through the activity's shared imageLoader.
	 */
	public class ItemAdapter extends BaseAdapter {

		private Context mContext;
		ArrayList<HashMap<String, String>> Items;
		ViewHolder holder = null;

		public ItemAdapter(Context ctx, ArrayList<HashMap<String, String>> data) {
			mContext = ctx;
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
				convertView = inflater.inflate(R.layout.cart_item_detail, parent, false);
				holder = new ViewHolder();
				holder.productImage = (ImageView) convertView.findViewById(R.id.productImage);
				holder.productName = (TextView) convertView.findViewById(R.id.productName);
				holder.size = (TextView) convertView.findViewById(R.id.size);
				holder.sellerName = (TextView) convertView.findViewById(R.id.sellerName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			HashMap<String, String> tempMap = Items.get(position);
			holder.productName.setText(tempMap.get("item_title"));
			String sz=tempMap.get("item_size");
			// A size that is empty or the literal text "null" is shown as "Size: N/A". getCart
			// turns JSON null into "", so both cases are covered; a size of "M" shows "Size: M".
			if(!sz.equals("null") && !sz.equals(null) && !sz.equals("")){
				holder.size.setText("Size: "+tempMap.get("item_size"));	
			}else{
				holder.size.setText("Size: N/A");
			}
			
			holder.sellerName.setText("Seller: "+tempMap.get("seller_name"));
			
			// Spaces are removed from the image URL before it is passed to the loader.
			imageLoader.displayImage(tempMap.get("item_url_main_150").replace(" ", ""), holder.productImage);
			return convertView;
		}

		private class ViewHolder {

			TextView productName, sellerName,size;
			ImageView productImage;
		}
	}

}
