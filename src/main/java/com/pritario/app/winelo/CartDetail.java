/*
 * Shows one merchant's chosen cart items, their total, the chosen shipping address and the seller
 * note, and places the order once payment succeeds. onCreate reads the extras and starts
 * getDetails, which fetches the cart and the saved addresses in the background and fills
 * cartItems, amount, addressCount and chosenAddress; its onPostExecute then swaps the spinner for
 * the content. The address and note rows close this screen and open ShippingDetails or SellerNotes
 * with the same extras. Pay needs a matching address and a true checkout before placeOrder posts
 * the order and moves on to MyOrders.
 */
package com.pritario.app.winelo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritario.app.adapter.ExpandableHeightListView;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.PostData;
import com.pritario.app.utils.ProgressWheel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One merchant's part of the cart: items, total, shipping address, note to the seller and
 * payment. CartActivity, ShippingDetails and SellerNotes start it with merchantId, itemId
 * (ArrayList<String>), shippingId and nickName; the address shown is the saved one with that
 * shippingId, and the note is the "sellernote" extra, else the one kept in "WineloPref".
 */
public class CartDetail extends Activity implements View.OnClickListener {
	ImageButton back;
	TextView merchantName, total, address, note, pay;
	ExpandableHeightListView listView;
	ScrollView sview;
	ProgressWheel progress;
	SharedPreferences pref;
	ImageLoader imageLoader;
	/**
	 * merchant starts as "", so the header stays blank when no cart group matches merchantId.
	 */
	String merchantId, shippingId, nickName, sellernote, merchant = "";
	/**
	 * Ids of the lines to show and order; cart items whose id is not in this list are skipped.
	 */
	ArrayList<String> itemIds = new ArrayList<String>();
	ArrayList<HashMap<String, String>> cartItems = new ArrayList<HashMap<String, String>>();
	/**
	 * Stays null when no saved address has shippingId, which blocks payment.
	 */
	HashMap<String, String> chosenAddress;
	/**
	 * How many saved addresses getshipping returned; zero means the user has none yet.
	 */
	int addressCount = 0;
	/**
	 * Sum of the kept lines' price fields, added up in getDetails.
	 */
	double amount = 0;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cartdetail);
		imageLoader = ImageLoader.getInstance();
		pref = getApplicationContext().getSharedPreferences("WineloPref", Context.MODE_PRIVATE);
		back = (ImageButton) findViewById(R.id.backbtn);
		merchantName = (TextView) findViewById(R.id.merchantName);
		total = (TextView) findViewById(R.id.total);
		address = (TextView) findViewById(R.id.address);
		note = (TextView) findViewById(R.id.note);
		pay = (TextView) findViewById(R.id.pay);
		listView = (ExpandableHeightListView) findViewById(R.id.listView);
		// Expanded so the list takes the height of all its rows inside the ScrollView.
		listView.setExpanded(true);
		sview = (ScrollView) findViewById(R.id.sview);
		progress = (ProgressWheel) findViewById(R.id.progressWheel);

		merchantId = getIntent().getExtras().getString("merchantId");
		// The unchecked cast relies on every caller putting an ArrayList<String> under "itemId".
		itemIds = (ArrayList<String>) getIntent().getExtras().get("itemId");
		shippingId = getIntent().getExtras().getString("shippingId");
		nickName = getIntent().getExtras().getString("nickName");
		// The extra wins when present; otherwise the note saved in preferences, else "".
		sellernote = getIntent().getExtras().getString("sellernote", pref.getString("sellernote", ""));

		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		address.setOnClickListener(this);
		note.setOnClickListener(this);
		pay.setOnClickListener(this);
		// The spinner runs until getDetails ends; only then is sview shown.
		progress.spin();
		new getDetails().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
			finish();
			break;
		case R.id.address:
			startWithExtras(ShippingDetails.class);
			break;
		case R.id.note:
			startWithExtras(SellerNotes.class);
			break;
		case R.id.pay:
			// Checked in order: no saved address at all, then none matching shippingId, then the
			// payment.
			if (addressCount == 0) {
				WineloApplication.dialog(this, getString(R.string.alert), getString(R.string.addaddress));
			} else if (chosenAddress == null) {
				WineloApplication.dialog(this, getString(R.string.alert), getString(R.string.chooseaddress));
			} else if (WineloApplication.pp.checkout(String.format(Locale.US, "%.2f", amount))) {
				new placeOrder().execute();
			} else {
				WineloApplication.dialog(this, getString(R.string.alert), getString(R.string.paymentnotcompleted));
			}
			break;
		default:
			break;
		}
	}

	/** ShippingDetails and SellerNotes start this screen again with these extras when they end. */
	private void startWithExtras(Class<?> screen) {
		// sellernote is not forwarded, so when this screen is rebuilt the note comes from the
		// extra it is given or from preferences.
		Intent i = new Intent(CartDetail.this, screen);
		i.putExtra("merchantId", merchantId);
		i.putExtra("shippingId", shippingId);
		i.putExtra("nickName", nickName);
		i.putExtra("itemId", itemIds);
		// This screen is finished rather than kept below, so coming back creates a fresh one that
		// loads its data again.
		finish();
		startActivity(i);
	}

	/** Loads this merchant's listed cart lines (cart) and the saved addresses (getshipping). */
	class getDetails extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				PostData postdata = new PostData();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
				nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
				// Asks for the first page of the cart: offset 0, limit 20.
				nameValuePairs.add(new BasicNameValuePair("offset", "0"));
				nameValuePairs.add(new BasicNameValuePair("limit", "20"));
				JSONObject json = new JSONObject(postdata.getJSONFromUrl("https://shop.example/dev/api/cart", nameValuePairs));
				// An "error" status ends the task here, so addresses are not loaded and
				// addressCount stays 0.
				if (json.getString("status").equalsIgnoreCase("error")) {
					WineloApplication.disabledialog(CartDetail.this, json.getString("message"));
					return null;
				}
				JSONArray data = json.getJSONObject("result").getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					JSONObject tempd = data.getJSONObject(i);
					// Other merchants' groups are skipped; the name of the last matching group
					// becomes merchant.
					if (!tempd.getString("merchant_id").equals(merchantId))
						continue;
					merchant = tempd.getString("merchant_name");
					JSONArray items = tempd.getJSONArray("items");
					for (int j = 0; j < items.length(); j++) {
						JSONObject temp = items.getJSONObject(j);
						// Only the ids passed in are kept, so the screen can show part of this
						// merchant's cart.
						if (!itemIds.contains(temp.getString("id")))
							continue;
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("item_title", temp.getString("item_title"));
						map.put("item_url_main_150", temp.getString("item_url_main_150"));
						map.put("item_size", temp.getString("item_size"));
						map.put("quantity", temp.getString("quantity"));
						map.put("price", temp.getString("price"));
						// Each line's price field is added as given; e.g. "10.00" and "9.50" give
						// 19.5.
						amount += Double.parseDouble(temp.getString("price"));
						cartItems.add(map);
					}
				}

				nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
				json = new JSONObject(postdata.getJSONFromUrl("https://shop.example/dev/api/getshipping", nameValuePairs));
				JSONArray result = json.getJSONArray("result");
				// Counts every saved address, not only the one matching shippingId.
				addressCount = result.length();
				for (int i = 0; i < result.length(); i++) {
					JSONObject temp = result.getJSONObject(i);
					// The nine address fields of a match are copied; if several match, the last
					// wins.
					if (temp.getString("shippingid").equals(shippingId)) {
						chosenAddress = new HashMap<String, String>();
						for (String key : new String[] { "nickname", "name", "address1", "address2", "city", "zipcode",
								"state", "country", "phone" })
							chosenAddress.put(key, temp.getString(key));
					}
				}
			} catch (Exception e) {
				// Any failure (network, JSON, number) ends loading with whatever was filled so
				// far, and onPostExecute still shows it.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progress.stopSpinning();
			progress.setVisibility(View.GONE);
			sview.setVisibility(View.VISIBLE);
			merchantName.setText(merchant);
			listView.setAdapter(new ItemAdapter(CartDetail.this, cartItems));
			// Uses HomeFragment's currency and the same two-decimal Locale.US format that checkout
			// gets.
			total.setText(getString(R.string.carttotal, HomeFragment.currency, String.format(Locale.US, "%.2f", amount)));
			if (chosenAddress == null) {
				address.setText(getString(R.string.noaddress));
			} else {
				String street = chosenAddress.get("address1");
				// address2 is added only when non-empty: "12 Main St" alone, or "12 Main St, Flat
				// 4".
				if (!chosenAddress.get("address2").equals(""))
					street = street + ", " + chosenAddress.get("address2");
				address.setText(chosenAddress.get("nickname") + "\n" + chosenAddress.get("name") + "\n" + street + "\n"
						+ chosenAddress.get("city") + "-" + chosenAddress.get("zipcode") + "\n" + chosenAddress.get("state")
						+ ", " + chosenAddress.get("country") + "\n" + chosenAddress.get("phone"));
			}
			// An empty note shows the add-note prompt instead.
			note.setText(sellernote.equals("") ? getString(R.string.addnote) : sellernote);
		}
	}

	/** After a paid checkout: the listed items become one order, and the buyer goes to MyOrders. */
	class placeOrder extends AsyncTask<Void, Void, String> {
		ProgressDialog dialog = new ProgressDialog(CartDetail.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Please wait...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("merchantId", merchantId));
			// Item ids go as one comma-joined string, e.g. ["5","9"] becomes "5,9".
			nameValuePairs.add(new BasicNameValuePair("itemId", TextUtils.join(",", itemIds)));
			nameValuePairs.add(new BasicNameValuePair("shippingId", shippingId));
			nameValuePairs.add(new BasicNameValuePair("sellernote", sellernote));
			return new PostData().getJSONFromUrl("https://shop.example/dev/api/placeorder", nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			try {
				JSONObject json = new JSONObject(result);
				if (json.getString("status").equalsIgnoreCase("true")) {
					// The saved note is removed only after a successful order, so after a failure
					// it is still there.
					pref.edit().remove("sellernote").commit();
					Toast.makeText(CartDetail.this, json.getString("message"), Toast.LENGTH_LONG).show();
					// Finished before MyOrders starts, so Back does not return to the paid cart.
					finish();
					startActivity(new Intent(CartDetail.this, MyOrders.class));
				} else if (json.getString("status").equalsIgnoreCase("error")) {
					WineloApplication.disabledialog(CartDetail.this, json.getString("message"));
				} else {
					WineloApplication.dialog(CartDetail.this, getString(R.string.alert), json.getString("message"));
				}
			} catch (Exception e) {
				// Parse failures are only logged; the dialog has already been dismissed.
				e.printStackTrace();
			}
		}
	}

	public class ItemAdapter extends BaseAdapter {
		private Context mContext;
		ArrayList<HashMap<String, String>> Items;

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
			// Rows are reused, and every field is rewritten below, so no old values stay on a
			// recycled row.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.cartdetail_item, parent, false);
			}
			HashMap<String, String> tempMap = Items.get(position);
			// An empty size is shown as "N/A".
			String size = tempMap.get("item_size");
			((TextView) convertView.findViewById(R.id.productName)).setText(tempMap.get("item_title"));
			((TextView) convertView.findViewById(R.id.size)).setText(getString(R.string.itemsize, size.equals("") ? "N/A" : size));
			((TextView) convertView.findViewById(R.id.price)).setText(getString(R.string.itemprice, tempMap.get("quantity"),
					HomeFragment.currency, tempMap.get("price")));
			// Spaces are stripped from the image URL before loading, e.g. "a b.jpg" becomes
			// "ab.jpg".
			imageLoader.displayImage(tempMap.get("item_url_main_150").replace(" ", ""),
					(ImageView) convertView.findViewById(R.id.productImage));
			return convertView;
		}
	}
}
