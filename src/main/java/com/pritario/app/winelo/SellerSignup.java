/*
 * Turns the signed-in user into a seller. Save checks that the store name and description are not
 * blank, then sellerSignup posts them with the user id. On status "true" the seller flag and store
 * id go into GetSet, the flag goes into the "WineloPref" preferences, and AddProduct replaces this
 * screen. Other statuses show the server's message and leave the form as it is.
 */
package com.pritario.app.winelo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.PostData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the user a seller: the store's name and description are posted to sellersignup, and
 * AddProduct opens.
 */
public class SellerSignup extends Activity implements View.OnClickListener {
	/** FragmentMainActivity opens this screen only while true, and clears it when it does. */
	public static boolean startActivity = true;

	ImageButton back;
	TextView save;
	EditText storeName, storeDescription;
	ProgressDialog dialog;
	SharedPreferences pref;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seller_signup);
		// This is the same preferences file the login screen writes, so the seller flag saved here
		// survives a restart.
		pref = getApplicationContext().getSharedPreferences("WineloPref", Context.MODE_PRIVATE);
		editor = pref.edit();
		back = (ImageButton) findViewById(R.id.backbtn);
		save = (TextView) findViewById(R.id.save);
		storeName = (EditText) findViewById(R.id.storename);
		storeDescription = (EditText) findViewById(R.id.storedescription);
		dialog = new ProgressDialog(this);
		dialog.setMessage("Please wait...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		storeName.addTextChangedListener(new WineloApplication.MyTextWatcher(storeName));
		storeDescription.addTextChangedListener(new WineloApplication.MyTextWatcher(storeDescription));
		back.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
			finish();
			break;
		case R.id.save:
			// Both values are trimmed, so a field holding only spaces counts as empty; the first
			// empty field gets the error and nothing is posted.
			String name = storeName.getText().toString().trim();
			String description = storeDescription.getText().toString().trim();
			if (name.equals("")) {
				storeName.setError("Please enter your store name");
			} else if (description.equals("")) {
				storeDescription.setError("Please enter your store description");
			} else if (WineloApplication.isNetworkAvailable(this)) {
				new sellerSignup().execute(name, description);
			} else {
				WineloApplication.showToast(this);
			}
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Set back on every stop, whether the screen is finishing or only hidden behind another
		// one.
		startActivity = true;
	}

	/**
	 * params[0] is the store name and params[1] the description, in the order onClick passes them.
	 */
	class sellerSignup extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String url = "https://shop.example/dev/api/sellersignup";
			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("store_name", params[0]));
			nameValuePairs.add(new BasicNameValuePair("store_description", params[1]));
			return postdata.getJSONFromUrl(url, nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			try {
				JSONObject json = new JSONObject(result);
				String response = json.getString("status");
				if (response.equalsIgnoreCase("true")) {
					// GetSet holds the seller flag and store id for this run, while the
					// preferences keep only the flag for later launches.
					GetSet.setSeller(true);
					GetSet.setStoreId(json.getJSONObject("result").getString("store_id"));
					editor.putBoolean("isSeller", true);
					editor.commit();
					Toast.makeText(SellerSignup.this, json.getString("message"), Toast.LENGTH_SHORT).show();
					Intent i = new Intent(SellerSignup.this, AddProduct.class);
					startActivity(i);
					// Calling finish after startActivity removes this screen, so back from
					// AddProduct does not return to the form.
					finish();
				} else if (response.equalsIgnoreCase("error")) {
					WineloApplication.disabledialog(SellerSignup.this, json.getString("message"));
				} else {
					WineloApplication.dialog(SellerSignup.this, "Alert", json.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
}
