/*
 * Lets the user pick one of their saved shipping addresses or add a new one, then returns to
 * CartDetail with the chosen address. onCreate shows a loading strip, starts a country-list thread
 * and the getShipping task, and that task's parsing() fills the shared static lists that the
 * default-address card and AdapterForHdpi rows display. Tapping a row or the default card, saving
 * a new address through addShipping, or going back all finish this screen and start CartDetail
 * again. That restart always carries merchantId and itemIds, plus a shipping id and nickname. Text
 * watchers filter the form fields, and onClick checks them before anything is sent.
 */
package com.pritario.app.winelo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pritario.app.adapter.ExpandableHeightListView;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.PostData;
import com.pritario.app.winelo.WineloApplication.MyTextWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ShippingDetails extends Activity implements OnClickListener, TextWatcher {
	/**
	 * Form inputs for a new address; country is a TextView because its value only comes from the
	 * picker dialog.
	 */
	EditText fullname, nickname, address1, address2, city, state, zipcode, phoneno;
	/**
	 * Read-only views that show the default address card filled by setdefaultvalues.
	 */
	TextView save, country, defnickname, defcountry, defcity, defstate, defaddress, defphoneno;
	ImageButton back;
	LinearLayout mainlay, chooseLayout, bottomLoading;
	AdapterForHdpi adapter;
	ExpandableHeightListView listView;
	CheckBox defaultCheck;
	/**
	 * The one-letter-suffixed copies (fname, nname, city1, ...) are trimmed snapshots of the form
	 * taken by beforeaddshipping and read later by addShipping on its worker thread; shippingId
	 * and nickName hold the values this screen was opened with, and shippingid and shippingname
	 * hold those returned after a save.
	 */
	String fname, nname, addr1, addr2, city1, state1, country1, zipcode1, phoneno1, nickName, merchantId, shippingId, shippingid,
			shippingname;
	/**
	 * Item ids received from CartDetail and handed back to it unchanged on every exit path.
	 */
	ArrayList<String> itemIds = new ArrayList<String>();
	/**
	 * Static lists rebuilt in each onCreate; a default address map ends up in both lists as the
	 * same HashMap object.
	 */
	public static ArrayList<HashMap<String, String>> Shippingdetails, defaultshippingdetail;
	ScrollView sview;
	TextView deffullname;
	private List<String> countrylist = new ArrayList<String>();
	private ArrayList<String> countryID = new ArrayList<String>();
	/**
	 * Country names shown in the picker; each index matches countryID at the same index.
	 */
	List<String> countryspin = new ArrayList<String>();
	/**
	 * Id of the country last picked in the dialog; it is only set by a pick, never from the
	 * country text.
	 */
	String mCountryid;
	String mCountryname;
	RelativeLayout main;
	/**
	 * Sent to the server as the "default" flag, "1" or "0", set by the checkbox or forced to "1"
	 * on save when no default exists.
	 */
	String defaultValue = "0";

	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipping_add);
		bottomLoading = (LinearLayout) findViewById(R.id.bottomhome);
		chooseLayout = (LinearLayout) findViewById(R.id.middle);
		main = (RelativeLayout) findViewById(R.id.main);
		listView = (ExpandableHeightListView) findViewById(R.id.listviewship);
		listView.setSmoothScrollbarEnabled(true);
		listView.setExpanded(true);
		defaultCheck = (CheckBox) findViewById(R.id.defaultCheck);
		fullname = (EditText) findViewById(R.id.fullname);
		nickname = (EditText) findViewById(R.id.nickname);
		address1 = (EditText) findViewById(R.id.address1);
		address2 = (EditText) findViewById(R.id.address2);
		city = (EditText) findViewById(R.id.city);
		state = (EditText) findViewById(R.id.state);
		country = (TextView) findViewById(R.id.country);
		zipcode = (EditText) findViewById(R.id.zipcode);
		phoneno = (EditText) findViewById(R.id.phoneno);
		back = (ImageButton) findViewById(R.id.backbtn);
		save = (TextView) findViewById(R.id.save);
		sview = (ScrollView) findViewById(R.id.sview);
		mainlay = (LinearLayout) findViewById(R.id.linearmain);
		deffullname = (TextView) findViewById(R.id.defname);
		defnickname = (TextView) findViewById(R.id.defnickname);
		defcountry = (TextView) findViewById(R.id.defcountry);
		defcity = (TextView) findViewById(R.id.defcity);
		defstate = (TextView) findViewById(R.id.defstate);
		defaddress = (TextView) findViewById(R.id.defaddress);
		defphoneno = (TextView) findViewById(R.id.defphone);

		// Extras are read without checks, so the starting Intent must carry these keys; itemId
		// must be an ArrayList<String>.
		merchantId = getIntent().getExtras().getString("merchantId");
		itemIds = (ArrayList<String>) getIntent().getExtras().get("itemId");
		shippingId = getIntent().getExtras().getString("shippingId");
		nickName = getIntent().getExtras().getString("nickName");

		// Lists are recreated before the adapter is built so the adapter holds the same instance
		// that parsing() appends to.
		Shippingdetails = new ArrayList<HashMap<String, String>>();
		defaultshippingdetail = new ArrayList<HashMap<String, String>>();
		bottomLoading.setVisibility(View.VISIBLE);
		// The content stays hidden until getShipping.onPostExecute has filled the lists and makes
		// it visible.
		main.setVisibility(View.INVISIBLE);
		WineloApplication.setupUI(this, sview);
		adapter = new AdapterForHdpi(this, Shippingdetails);
		listView.setAdapter(adapter);

		nickname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				nickname.setError(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Collapses each run of two spaces into one and, in the next line, drops every
				// character that is neither whitespace nor a word character; for "Home  #1" this
				// gives "Home #1" and "Home  1", and either change rewrites the field with the
				// cursor moved to the end.
				String result = s.toString().replaceAll("  ", " ");
				String specialChar = s.toString().replaceAll("[^\\s\\w]*", "");
				if (!s.toString().equals(result)) {
					nickname.setText(result);
					nickname.setSelection(nickname.getText().toString().length());
				}
				if (!s.toString().equals(specialChar)) {
					nickname.setText(specialChar);
					nickname.setSelection(nickname.getText().toString().length());
				}
			}
		});
		// Zip code filter: every space is removed and non-word, non-space characters are stripped,
		// so "AB 12-3" yields "AB12-3" for the first rule and "AB 123" for the second.
		zipcode.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				zipcode.setError(null);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				String result = s.toString().replaceAll(" ", "");
				String specialChar_zipcode = s.toString().replaceAll("[^\\s\\w]*", "");
				Log.v("specialChar_zipcode", "=" + specialChar_zipcode);
				if (!s.toString().equals(result)) {
					zipcode.setText(result);
					zipcode.setSelection(zipcode.getText().toString().length());
				}
				if (!s.toString().equals(specialChar_zipcode)) {
					zipcode.setText(specialChar_zipcode);
					zipcode.setSelection(zipcode.getText().toString().length());
				}

			}
		});

		defaultCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Logged before the update, so this shows the previous flag.
				Log.v("defaultValue", "defaultValue==" + defaultValue);
				if (isChecked) {
					defaultValue = "1";
				} else {
					defaultValue = "0";
				}

			}
		});

		// Both loads run off the UI thread; any exception while starting them is swallowed and the
		// screen keeps its loading state.
		try {
			getCountry();
			new getShipping().execute(0);
		} catch (Exception e1) {

		}
		save.setOnClickListener(this);
		country.setOnClickListener(this);
		back.setOnClickListener(this);

		back.setVisibility(View.VISIBLE);

		// Fields that should hold no digits use NewTextWatcher; nickname and zipcode get the
		// activity's own watcher in addition to the filters set above, and phoneno only gets the
		// activity's watcher.
		fullname.addTextChangedListener(new NewTextWatcher(fullname));
		nickname.addTextChangedListener(this);
		address1.addTextChangedListener(new MyTextWatcher(address1));
		address2.addTextChangedListener(new MyTextWatcher(address2));
		city.addTextChangedListener(new NewTextWatcher(city));
		state.addTextChangedListener(new NewTextWatcher(state));
		zipcode.addTextChangedListener(this);
		phoneno.addTextChangedListener(this);

	}

	/**
	 * Requires defaultshippingdetail to have at least one entry; only the first is shown, and
	 * getShipping calls this only when the list is non-empty.
	 */
	private void setdefaultvalues() {
		final HashMap<String, String> details = defaultshippingdetail.get(0);
		deffullname.setText(details.get("name"));
		defnickname.setText(details.get("nickname"));
		defcity.setText(details.get("city") + "-" + details.get("zipcode"));
		defstate.setText(details.get("state"));
		defaddress.setText(details.get("address1") + "," + details.get("address2"));
		defcountry.setText(details.get("country"));
		defphoneno.setText(details.get("phone"));
		defphoneno.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				String phone = defphoneno.getText().toString();
				// ACTION_DIAL opens the dialer with the number filled in and places no call by
				// itself.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + phone));
				startActivity(callIntent);
			}
		});

		mainlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(ShippingDetails.this, CartDetail.class);
				i.putExtra("merchantId", merchantId);
				i.putExtra("shippingId", details.get("shippingid"));
				i.putExtra("nickName", details.get("nickname"));
				i.putExtra("itemId", itemIds);
				// ChosenAddress is joined with no separators except the "-" before the zip, e.g.
				// "AnnMain StFlat 2Leeds-LS1".
				i.putExtra("ChosenAddress", details.get("name") + details.get("address1") + details.get("address2")
						+ details.get("city") + "-" + details.get("zipcode"));
				Log.v("ChosenAddress", details.get("name") + details.get("address1") + details.get("address2")
						+ details.get("city") + "-" + details.get("zipcode"));

				// This screen is finished first so it is not left on the back stack under the new
				// CartDetail.
				finish();
				startActivity(i);

			}
		});

	}

	/**
	 * Runs on the getShipping worker thread: posts the user id, turns each result object into a
	 * string map and feeds the two shared lists.
	 */
	private void parsing() {
		String url = "https://shop.example/dev/api/getshipping";

		PostData postdata = new PostData();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));

		String jobj = postdata.getJSONFromUrl(url, nameValuePairs);
		JSONObject json;
		try {
			json = new JSONObject(jobj);
			String response;

			// A missing or null status counts as "false", so nothing is added.
			if (json.isNull("status")) {
				response = "false";
			} else {
				response = json.getString("status");
			}
			if (response.equalsIgnoreCase("true")) {
				JSONArray result = json.optJSONArray("result");
				if (result != null) {
					for (int i = 0; i < result.length(); i++) {
						final HashMap<String, String> map = new HashMap<String, String>();
						JSONObject temp = result.getJSONObject(i);
						String shippingid, nickname, name, country, state, address1, address2, city, zipcode, phone,
								countrycode, defaults;
						// Every field missing or null in the response is stored as an empty
						// string, so the rows never show the text "null".
						if (temp.isNull("shippingid")) {
							shippingid = "";
						} else {
							shippingid = temp.getString("shippingid");
						}
						if (temp.isNull("nickname")) {
							nickname = "";
						} else {
							nickname = temp.getString("nickname");
						}
						if (temp.isNull("name")) {
							name = "";
						} else {
							name = temp.getString("name");
						}
						if (temp.isNull("country")) {
							country = "";
						} else {
							country = temp.getString("country");
						}
						if (temp.isNull("state")) {
							state = "";
						} else {
							state = temp.getString("state");
						}
						if (temp.isNull("address1")) {
							address1 = "";
						} else {
							address1 = temp.getString("address1");
						}
						if (temp.isNull("address2")) {
							address2 = "";
						} else {
							address2 = temp.getString("address2");
						}
						if (temp.isNull("city")) {
							city = "";
						} else {
							city = temp.getString("city");
						}
						if (temp.isNull("zipcode")) {
							zipcode = "";
						} else {
							zipcode = temp.getString("zipcode");
						}
						if (temp.isNull("phone")) {
							phone = "";
						} else {
							phone = temp.getString("phone");
						}
						if (temp.isNull("countrycode")) {
							countrycode = "";
						} else {
							countrycode = temp.getString("countrycode");
						}
						if (temp.isNull("default")) {
							defaults = "";
						} else {
							defaults = temp.getString("default");
						}
						map.put("shippingid", shippingid);
						map.put("nickname", nickname);
						map.put("name", name);
						map.put("country", country);
						map.put("state", state);
						map.put("address1", address1);
						map.put("address2", address2);
						map.put("city", city);
						map.put("zipcode", zipcode);
						map.put("phone", phone);
						map.put("countrycode", countrycode);
						// The server key "default" is stored under "defaults" in the map.
						map.put("defaults", defaults);

						// the adapter reads this list on the UI thread
						runOnUiThread(new Runnable() {
							public void run() {
								Shippingdetails.add(map);
							}
						});
						// Addresses flagged "1" go straight into defaultshippingdetail from this
						// worker thread; this is the same map object that was queued for
						// Shippingdetails above.
						if (defaults.equals("1")) {
							map.put("shippingid", shippingid);
							map.put("nickname", nickname);
							map.put("name", name);
							map.put("country", country);
							map.put("state", state);
							map.put("address1", address1);
							map.put("address2", address2);
							map.put("city", city);
							map.put("zipcode", zipcode);
							map.put("phone", phone);
							map.put("countrycode", countrycode);
							map.put("defaults", defaults);

							defaultshippingdetail.add(map);
						}
					}
				}
			} else if (response.equalsIgnoreCase("error")) {
				WineloApplication.disabledialog(ShippingDetails.this, json.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run before the save checks and before addShipping starts, because both read these
	 * snapshot fields rather than the views.
	 */
	private void beforeaddshipping() {
		try {
			fname = fullname.getText().toString().trim();
			nname = nickname.getText().toString().trim();
			addr1 = address1.getText().toString().trim();
			addr2 = address2.getText().toString().trim();
			city1 = city.getText().toString().trim();
			state1 = state.getText().toString().trim();
			country1 = country.getText().toString().trim();
			zipcode1 = zipcode.getText().toString().trim();
			phoneno1 = phoneno.getText().toString().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Loads the country ids and names for the country picker on a background thread
	private void getCountry() {
		Thread th = new Thread(new Runnable() {
			public void run() {
				String url = "https://shop.example/dev/api/productbeforeadd";

				PostData postdata = new PostData();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
				String jsonString = postdata.getJSONFromUrl(url, nameValuePairs);
				JSONArray country;
				try {
					JSONObject json = new JSONObject(jsonString);
					// Each element of result.Country is taken as a string and parsed a second time
					// below as its own JSON object with id and CountryName.
					String stats = json.getString("status");
					if (stats.equalsIgnoreCase("true")) {

						JSONObject res = json.getJSONObject("result");
						country = res.getJSONArray("Country");
						for (int y = 0; y < country.length(); y++) {
							countrylist.add(country.getString(y));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after the first parse even if it failed, in which case countrylist is empty
				// and no countries are added.
				for (int i = 0; i < countrylist.size(); i++) {
					JSONObject countryJson;
					try {
						countryJson = new JSONObject(countrylist.get(i));
						String countryid = countryJson.getString("id");
						// The id is added before the name is read, which keeps countryID and
						// countryspin index-aligned only while every entry has both keys.
						countryID.add(countryid);
						String countryname = countryJson.getString("CountryName");
						countryspin.add(countryname);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});
		th.start();
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Shared watcher for nickname, zipcode and phoneno: on any change it clears the error on every
	 * listed field that is non-empty, not just the field that changed.
	 */
	public void afterTextChanged(Editable s) {
		if (fullname.getText().length() > 0) {
			fullname.setError(null);
		}
		if (nickname.getText().length() > 0) {
			nickname.setError(null);
		}
		if (address1.getText().length() > 0) {
			address1.setError(null);
		}
		if (address2.getText().length() > 0) {
			address2.setError(null);
		}
		if (city.getText().length() > 0) {
			city.setError(null);
		}
		if (state.getText().length() > 0) {
			state.setError(null);
		}
		if (zipcode.getText().length() > 0) {
			zipcode.setError(null);
		}
		if (phoneno.getText().length() > 0) {
			phoneno.setError(null);
		}
	}

	/**
	 * Filter for fields that must not contain digits: it collapses double spaces, strips non-word,
	 * non-space characters and then removes digits, and it clears the field's error on each
	 * keystroke.
	 */
	private class NewTextWatcher implements TextWatcher {

		private EditText view;

		private NewTextWatcher(EditText view) {
			this.view = view;
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			view.setError(null);
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void afterTextChanged(Editable s) {
			String result = s.toString().replaceAll("  ", " ");
			// For "St. John 2" this gives "St John "; underscores survive because \w includes
			// them.
			String specialChar = s.toString().replaceAll("[^\\s\\w]*", "").replaceAll("[0-9]", "");

			Log.v("special char", "=" + specialChar);
			if (!s.toString().equals(result)) {
				view.setText(result);
				view.setSelection(view.getText().toString().length());
			}
			if (!s.toString().equals(specialChar)) {

				view.setText(specialChar);
				view.setSelection(view.getText().toString().length());
			}

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent i = new Intent(this, CartDetail.class);
		i.putExtra("merchantId", merchantId);
		i.putExtra("shippingId", shippingId);
		i.putExtra("nickName", nickName);
		i.putExtra("itemId", itemIds);
		finish();
		startActivity(i);
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.save:

			beforeaddshipping();
			// address2 is the only field allowed to be empty; the country text is non-empty only
			// once a country has been picked.
			if (!fname.equals("") && !nname.equals("") && !addr1.equals("") && !city1.equals("") && !state1.equals("")
					&& !country1.equals("") && !zipcode1.equals("") && !phoneno1.equals("")) {
				// Checks run in this order and only the first failure is reported, e.g. a
				// two-letter full name "Al" gives the full-name alert even if the city is also too
				// short.
				if (fname.length() >= 3 && fname.length() <= 30) {
					if (nname.length() >= 3 && nname.length() <= 30) {
						if (city1.length() >= 2 && city1.length() <= 30) {
							// With no existing default, the first saved address is always sent as
							// the default regardless of the checkbox.
							if (defaultshippingdetail.size() == 0) {
								defaultValue = "1";

							}
							new addShipping().execute();
						} else {
							WineloApplication.dialog(this, "Alert",
									"Please verify your city, it should be within 2 to 30 characters!");
						}
					} else {
						WineloApplication.dialog(this, "Alert",
								"Please verify your nickname, it should be within 3 to 30 characters!");
					}
				} else {
					WineloApplication.dialog(this, "Alert",
							"Please verify your fullname, it should be within 3 to 30 characters!");
				}

			} else {
				WineloApplication.dialog(this, "Alert", "Please fill all details");
			}
			break;
		case R.id.country:
			// The dialog lists countryspin as it is at this moment; if the country thread has not
			// finished, the list may be empty or partial.
			final ArrayAdapter<String> countryadapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, countryspin);
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.cart_count_list);
			final ListView lv = (ListView) dialog.findViewById(R.id.listview);
			lv.setAdapter(countryadapter);
			dialog.setCancelable(true);
			dialog.setTitle("Select Country");
			dialog.show();
			lv.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped position selects both the id and the name, which relies on the
					// two lists sharing indexes.
					mCountryid = countryID.get(position);
					mCountryname = countryspin.get(position);
					country.setText(mCountryname);
					dialog.dismiss();
				}
			});
			break;
		case R.id.backbtn:
			Intent i = new Intent(ShippingDetails.this, CartDetail.class);
			i.putExtra("merchantId", merchantId);
			i.putExtra("shippingId", shippingId);
			i.putExtra("nickName", nickName);
			i.putExtra("itemId", itemIds);
			finish();
			startActivity(i);
			break;
		default:
			break;
		}

	}

	/**
	 * Posts the form snapshot as a new address and, on success, returns to CartDetail with the
	 * server's id and nickname for it.
	 */
	class addShipping extends AsyncTask<Void, Void, String> {
		JSONObject json;
		ProgressDialog dialog = new ProgressDialog(ShippingDetails.this);
		String result;

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				String url = "https://shop.example/dev/api/addshipping";

				PostData postdata = new PostData();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(13);

				nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
				nameValuePairs.add(new BasicNameValuePair("fullName", fname));
				nameValuePairs.add(new BasicNameValuePair("nickName", nname));
				nameValuePairs.add(new BasicNameValuePair("countryId", mCountryid));
				nameValuePairs.add(new BasicNameValuePair("countryName", country1));
				nameValuePairs.add(new BasicNameValuePair("state", state1));
				nameValuePairs.add(new BasicNameValuePair("address1", addr1));
				nameValuePairs.add(new BasicNameValuePair("address2", addr2));
				nameValuePairs.add(new BasicNameValuePair("city", city1));
				nameValuePairs.add(new BasicNameValuePair("zipCode", zipcode1));
				nameValuePairs.add(new BasicNameValuePair("phoneNo", phoneno1));
				nameValuePairs.add(new BasicNameValuePair("default", defaultValue));
				// The shipping id is sent as "0" for a new address.
				nameValuePairs.add(new BasicNameValuePair("shippingId", "0"));
				result = postdata.getJSONFromUrl(url, nameValuePairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Stays null if the request threw, and onPostExecute then only closes the progress
			// dialog.
			return result;
		}

		protected void onPreExecute() {
			dialog.setMessage("Please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					// Every non-"true" status is reported as a duplicate nickname; the server
					// message is not shown.
					if (json.getString("status").equalsIgnoreCase("true")) {
						JSONObject res = json.getJSONObject("result");
						shippingname = res.getString("nickname");
						shippingid = res.getString("shippingid");
						Log.v("shippingid", "" + shippingid);
						Intent i = new Intent(ShippingDetails.this, CartDetail.class);
						i.putExtra("merchantId", merchantId);
						i.putExtra("shippingId", shippingid);
						i.putExtra("nickName", shippingname);
						i.putExtra("itemId", itemIds);
						finish();
						startActivity(i);
					} else {
						WineloApplication.dialog(ShippingDetails.this, "Alert",
								"Already a Shipping Address with this NickName Exist");
					}
				} catch (JSONException e) {
					Intent i = new Intent(ShippingDetails.this, CartDetail.class);
					i.putExtra("merchantId", merchantId);
					i.putExtra("shippingId", "");
					i.putExtra("nickName", shippingname);
					i.putExtra("itemId", itemIds);
					finish();
					startActivity(i);
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Shows one row per map in the list it was given, which is the live Shippingdetails list;
	 * notifyDataSetChanged must be called after it changes.
	 */
	public class AdapterForHdpi extends BaseAdapter {
		private Activity activity;
		private ArrayList<HashMap<String, String>> data;
		private LayoutInflater inflater = null;

		public AdapterForHdpi(Activity a, ArrayList<HashMap<String, String>> d) {
			activity = a;
			data = d;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			// Recycled rows keep their inflated layout; all text and both listeners are set again
			// below so a reused row always reflects its current position.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.shipping_listitem, null);
			}
			LinearLayout mainlay = (LinearLayout) vi.findViewById(R.id.main);
			TextView shname = (TextView) vi.findViewById(R.id.shname), shaddress = (TextView) vi
					.findViewById(R.id.shaddress), shcountry = (TextView) vi.findViewById(R.id.shcountry), shnickname = (TextView) vi
					.findViewById(R.id.shnickname), shstate = (TextView) vi.findViewById(R.id.shstate), shcity = (TextView) vi
					.findViewById(R.id.shcity);
			final TextView shphone = (TextView) vi.findViewById(R.id.shphone);

			// position indexes straight into the shared list, so getCount and this lookup stay
			// consistent only while the list is changed on the UI thread.
			final HashMap<String, String> details = data.get(position);
			shname.setText(details.get("name"));
			shnickname.setText(details.get("nickname"));
			shcity.setText(details.get("city") + "-" + details.get("zipcode"));
			shstate.setText(details.get("state"));
			shaddress.setText((details.get("address1") + "," + details.get("address2")));
			shcountry.setText(details.get("country"));
			shphone.setText(details.get("phone"));
			shphone.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					String phone = shphone.getText().toString();
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse("tel:" + phone));
					startActivity(callIntent);
				}
			});
			final String s = details.get("shippingid");
			final String s1 = details.get("nickname");
			mainlay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(ShippingDetails.this, CartDetail.class);
					i.putExtra("merchantId", merchantId);
					i.putExtra("shippingId", details.get("shippingid"));
					i.putExtra("nickName", details.get("nickname"));
					i.putExtra("itemId", itemIds);
					i.putExtra("ChosenAddress", details.get("name") + details.get("address1") + details.get("address2")
							+ details.get("city") + "-" + details.get("zipcode"));
					Log.v("ChosenAddress", "=" + details.get("name") + details.get("address1") + details.get("address2")
							+ details.get("city") + "-" + details.get("zipcode"));

					finish();
					startActivity(i);

				}
			});

			return vi;
		}

	}

	/**
	 * Loads the saved addresses in the background through parsing() and then reveals the screen.
	 */
	class getShipping extends AsyncTask<Integer, Void, Void> {
		ProgressDialog dialog = new ProgressDialog(ShippingDetails.this);

		@Override
		protected Void doInBackground(Integer... arg0) {
			try {
				parsing();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			bottomLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Void unused) {
			dialog.dismiss();

			// With no default address the default card and the chooser layout are hidden and only
			// the list remains.
			if (defaultshippingdetail.size() > 0) {
				setdefaultvalues();
			} else {
				chooseLayout.setVisibility(View.GONE);
				mainlay.setVisibility(View.GONE);
			}
			runOnUiThread(new Runnable() {
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
			bottomLoading.setVisibility(View.INVISIBLE);
			main.setVisibility(View.VISIBLE);
		}
	}
}
