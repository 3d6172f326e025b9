/*
 * Edits the user's full name, website, location and about text. onCreate starts getProfile, which
 * posts the user id and fills the four fields from the reply. Save requires a non-blank full name
 * and runs saveProfile with the four trimmed values. A successful save updates the name in GetSet
 * and the preferences, patches ProfileFragment.profileMap when it already holds data, sets
 * FragmentMainActivity.resumeProfile and returns to the main screen.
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
 * The user's settings: the profile details that the profile header shows (full name, website,
 * location, about), loaded from userdetails and saved through editprofile.
 */
public class SettingsActivity extends Activity implements View.OnClickListener {
	ImageButton back;
	TextView save;
	EditText fullName, website, location, about;
	ProgressDialog dialog;
	SharedPreferences pref;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		// Shares the "WineloPref" file with the login screen, which stores the name under the same
		// "fullname" key.
		pref = getApplicationContext().getSharedPreferences("WineloPref", Context.MODE_PRIVATE);
		editor = pref.edit();
		back = (ImageButton) findViewById(R.id.backbtn);
		save = (TextView) findViewById(R.id.save);
		fullName = (EditText) findViewById(R.id.fullname);
		website = (EditText) findViewById(R.id.website);
		location = (EditText) findViewById(R.id.location);
		about = (EditText) findViewById(R.id.about);
		dialog = new ProgressDialog(this);
		dialog.setMessage("Please wait...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// Only the full name gets MyTextWatcher; the other fields are posted as typed, apart from
		// trimming.
		fullName.addTextChangedListener(new WineloApplication.MyTextWatcher(fullName));
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		if (WineloApplication.isNetworkAvailable(this)) {
			new getProfile().execute();
		} else {
			WineloApplication.showToast(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
			finish();
			break;
		case R.id.save:
			// Only the full name is required; website, location and about may be empty and are
			// then posted as empty strings.
			String name = fullName.getText().toString().trim();
			if (name.equals("")) {
				fullName.setError("Please enter your full name");
			} else if (WineloApplication.isNetworkAvailable(this)) {
				new saveProfile().execute(name, website.getText().toString().trim(),
						location.getText().toString().trim(), about.getText().toString().trim());
			} else {
				WineloApplication.showToast(this);
			}
			break;
		}
	}

	class getProfile extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "https://shop.example/dev/api/userdetails";
			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			// This request sends the user id under "Userid", while the other requests in this file
			// send "userId".
			nameValuePairs.add(new BasicNameValuePair("Userid", GetSet.getUserId()));
			return postdata.getJSONFromUrl(url, nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			try {
				JSONObject json = new JSONObject(result);
				String response = json.getString("status");
				if (response.equalsIgnoreCase("true")) {
					JSONObject user = json.getJSONObject("result");
					// optString gives an empty string for a missing key, so a profile without a
					// website or location leaves those fields blank instead of throwing.
					fullName.setText(user.optString("full_name"));
					website.setText(user.optString("website"));
					location.setText(user.optString("location"));
					about.setText(user.optString("user_information"));
				} else if (response.equalsIgnoreCase("error")) {
					WineloApplication.disabledialog(SettingsActivity.this, json.getString("message"));
				} else {
					WineloApplication.dialog(SettingsActivity.this, "Alert", json.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	class saveProfile extends AsyncTask<String, Void, String> {
		/**
		 * Holds the posted values for onPostExecute. doInBackground sets them, and AsyncTask runs
		 * onPostExecute only after doInBackground returns, so they are present when read.
		 */
		String[] values;

		@Override
		protected void onPreExecute() {
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			values = params;
			String url = "https://shop.example/dev/api/editprofile";
			PostData postdata = new PostData();
			// The parameter order is fixed by onClick: name, website, location, about.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("full_name", params[0]));
			nameValuePairs.add(new BasicNameValuePair("website", params[1]));
			nameValuePairs.add(new BasicNameValuePair("location", params[2]));
			nameValuePairs.add(new BasicNameValuePair("user_information", params[3]));
			return postdata.getJSONFromUrl(url, nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			try {
				JSONObject json = new JSONObject(result);
				String response = json.getString("status");
				if (response.equalsIgnoreCase("true")) {
					Toast.makeText(SettingsActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
					// Only the full name goes into GetSet and the preferences; the other three
					// fields are kept only on the server and in profileMap.
					GetSet.setFullName(values[0]);
					editor.putString("fullname", values[0]);
					editor.commit();
					// The profile header shows these when the profile opens again.
					if (ProfileFragment.profileMap.size() > 0) {
						// An empty map is left as it is, so a map holding only these four keys is
						// never created.
						ProfileFragment.profileMap.put("full_name", values[0]);
						ProfileFragment.profileMap.put("website", values[1]);
						ProfileFragment.profileMap.put("location", values[2]);
						ProfileFragment.profileMap.put("user_information", values[3]);
					}
					// resumeProfile is set before the main screen comes back; with CLEAR_TOP, an
					// existing FragmentMainActivity in the task has the screens above it, this one
					// included, closed.
					FragmentMainActivity.resumeProfile = true;
					Intent i = new Intent(SettingsActivity.this, FragmentMainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				} else if (response.equalsIgnoreCase("error")) {
					WineloApplication.disabledialog(SettingsActivity.this, json.getString("message"));
				} else {
					WineloApplication.dialog(SettingsActivity.this, "Alert", json.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
}
