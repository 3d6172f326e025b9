/*
 * Lets a seller post a new product, then returns to the main screen with the profile's product
 * data reset. onCreate wires the fields and a blocking ProgressDialog. Tapping the image opens the
 * gallery, and onActivityResult reads the chosen file into the Base64 field photo. Save checks the
 * four fields and the photo in order and starts the addProduct task only when all pass; that task
 * posts them with the session's user id. On success it clears ProfileFragment's cached product
 * list and raises its product count, then brings FragmentMainActivity back to the front.
 */
package com.pritario.app.winelo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.PostData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a seller's product: title, description, price, quantity and one photo from the gallery.
 */
public class AddProduct extends Activity implements View.OnClickListener {
	/** FragmentMainActivity opens this screen only while true, and clears it when it does. */
	public static boolean startActivity = true;
	/**
	 * Request code that onActivityResult matches to recognise the gallery's reply.
	 */
	static final int PICK_IMAGE = 1;

	ImageButton back;
	TextView save;
	ImageView image;
	EditText title, description, price, quantity;
	ProgressDialog dialog;
	/** The picked photo in Base64, "" until one is picked. */
	String photo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_product);
		back = (ImageButton) findViewById(R.id.backbtn);
		save = (TextView) findViewById(R.id.save);
		image = (ImageView) findViewById(R.id.image);
		title = (EditText) findViewById(R.id.title);
		description = (EditText) findViewById(R.id.description);
		price = (EditText) findViewById(R.id.price);
		quantity = (EditText) findViewById(R.id.quantity);
		dialog = new ProgressDialog(this);
		dialog.setMessage("Please wait...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// Each field gets its own watcher, bound to that EditText.
		title.addTextChangedListener(new WineloApplication.MyTextWatcher(title));
		description.addTextChangedListener(new WineloApplication.MyTextWatcher(description));
		price.addTextChangedListener(new WineloApplication.MyTextWatcher(price));
		quantity.addTextChangedListener(new WineloApplication.MyTextWatcher(quantity));
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		image.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
			finish();
			break;
		case R.id.image:
			// ACTION_PICK on the external images content URI lets the user choose one picture; the
			// reply arrives in onActivityResult under PICK_IMAGE.
			Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(i, PICK_IMAGE);
			break;
		case R.id.save:
			// Values are trimmed, so input of only spaces counts as empty.
			String t = title.getText().toString().trim();
			String d = description.getText().toString().trim();
			String p = price.getText().toString().trim();
			String q = quantity.getText().toString().trim();
			// The checks run top to bottom and stop at the first failure, so only one error shows
			// per tap.
			if (t.equals("")) {
				title.setError("Please enter the product title");
			} else if (d.equals("")) {
				description.setError("Please enter the product description");
			} else if (p.equals("")) {
				price.setError("Please enter the price");
			} else if (!p.matches("[0-9]+(\\.[0-9]+)?")) {
				price.setError("Please enter a valid price");
			} else if (q.equals("")) {
				quantity.setError("Please enter the quantity");
			} else if (!q.matches("[0-9]+")) {
				quantity.setError("Please enter a valid quantity");
			} else if (photo.equals("")) {
				WineloApplication.dialog(AddProduct.this, "Alert", "Please choose a photo of the product");
			} else if (WineloApplication.isNetworkAvailable(this)) {
				// Passed in the order doInBackground reads them: title, description, price,
				// quantity.
				new addProduct().execute(t, d, p, q);
			} else {
				WineloApplication.showToast(this);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the earlier photo and preview untouched.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			try {
				InputStream in = getContentResolver().openInputStream(uri);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				// Copies the stream in 8 KB chunks until read returns no more bytes.
				for (int n; (n = in.read(buffer)) > 0;) {
					bytes.write(buffer, 0, n);
				}
				in.close();
				// The same bytes give both the Base64 text sent to the server and the preview
				// bitmap.
				photo = Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
				image.setImageBitmap(BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Lets FragmentMainActivity open this screen again once the user has left it.
		startActivity = true;
	}

	class addProduct extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// The dialog was made non-cancelable in onCreate, so input is blocked until
			// onPostExecute dismisses it.
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String url = "https://shop.example/dev/api/addproduct";
			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("item_title", params[0]));
			nameValuePairs.add(new BasicNameValuePair("item_description", params[1]));
			nameValuePairs.add(new BasicNameValuePair("price", params[2]));
			nameValuePairs.add(new BasicNameValuePair("quantity", params[3]));
			nameValuePairs.add(new BasicNameValuePair("photo", photo));
			return postdata.getJSONFromUrl(url, nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed first, so the dialog also goes away when parsing fails below.
			dialog.dismiss();
			try {
				JSONObject json = new JSONObject(result);
				String response = json.getString("status");
				// "true" is success, "error" goes to disabledialog, and any other status shows the
				// server's message in an alert.
				if (response.equalsIgnoreCase("true")) {
					Toast.makeText(AddProduct.this, json.getString("message"), Toast.LENGTH_SHORT).show();
					// The profile loads its products again and counts the new one.
					ProfileFragment.ProductsAry.clear();
					// Paging is reset with the list, so the profile loads its products again from
					// the first page.
					ProfileFragment.productPage = 0;
					ProfileFragment.productPreviousTotal = 0;
					// Only when the profile map has been filled; e.g. a product_count of "4"
					// becomes "5".
					if (ProfileFragment.profileMap.size() > 0) {
						int count = Integer.parseInt(ProfileFragment.profileMap.get("product_count")) + 1;
						ProfileFragment.profileMap.put("product_count", Integer.toString(count));
						ProfileFragment.profileMap.put("sellerHistory", "yes");
					}
					// Set before the jump for FragmentMainActivity to read; CLEAR_TOP returns to
					// an existing instance and drops the screens above it.
					FragmentMainActivity.resumeProfile = true;
					Intent i = new Intent(AddProduct.this, FragmentMainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				} else if (response.equalsIgnoreCase("error")) {
					WineloApplication.disabledialog(AddProduct.this, json.getString("message"));
				} else {
					WineloApplication.dialog(AddProduct.this, "Alert", json.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
}
