/*
 * Logs the user in. onClick checks that the email and password are not empty, hides the keyboard
 * and runs loginUser, which posts them and reads the reply on the main thread. A successful reply
 * is copied twice: into the "WineloPref" preferences, so SplashActivity can skip this screen on
 * the next launch, and into the static GetSet fields the rest of the app reads. Push registration
 * then starts and FragmentMainActivity opens in place of this screen.
 */
package com.pritario.app.winelo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.pritario.app.utils.Constants;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.PostData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with email and password (extra "fromGCM" opens the Alerts tab afterwards).
 */
public class SocialLoginActivity extends Activity implements View.OnClickListener {

	LinearLayout main;

	EditText email, password;

	TextView login;

	SharedPreferences pref;

	SharedPreferences.Editor editor;

	/**
	 * Set in onClick before the task starts and read by loginUser on its worker thread.
	 */
	String mail, pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_login);

		pref = getApplicationContext().getSharedPreferences("WineloPref",
				Context.MODE_PRIVATE);
		editor = pref.edit();

		main = (LinearLayout) findViewById(R.id.main);
		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		login = (TextView) findViewById(R.id.login);

		WineloApplication.setupUI(this, main);
		// The password gets no MyTextWatcher: it would fold double spaces in the password.
		email.addTextChangedListener(new WineloApplication.MyTextWatcher(email));
		login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			mail = email.getText().toString().trim();
			// Only the email is trimmed; the password is sent and stored exactly as typed.
			pass = password.getText().toString();
			if (mail.equals("")) {
				email.setError(getString(R.string.enteremail));
			} else if (pass.equals("")) {
				password.setError(getString(R.string.enterpassword));
			} else if (WineloApplication.isNetworkAvailable(SocialLoginActivity.this)) {
				WineloApplication.hideSoftKeyboard(SocialLoginActivity.this);
				new loginUser().execute();
			} else {
				WineloApplication.showToast(SocialLoginActivity.this);
			}
			break;
		default:
			break;
		}
	}

	class loginUser extends AsyncTask<Void, Void, String> {
		/**
		 * Each task creates its own progress dialog, bound to this activity.
		 */
		ProgressDialog dialog = new ProgressDialog(SocialLoginActivity.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String url = "https://shop.example/dev/api/login";
			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("email", mail));
			nameValuePairs.add(new BasicNameValuePair("password", pass));
			String result = postdata.getJSONFromUrl(url, nameValuePairs);
			Log.v("result", "" + result);
			return result;
		}

		/**
		 * Status "true" stores the session and opens the main screen; any other status ("error"
		 * for a disabled account) shows the server's message and stays.
		 */
		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			try {
				JSONObject json = new JSONObject(result);
				if (json.getString("status").equalsIgnoreCase("true")) {
					JSONObject res = json.getJSONObject("result");
					String userId = res.getString("user_id");
					String userName = res.getString("user_name");
					String fullName = res.getString("full_name");
					String userImg = res.getString("user_img");
					// The seller field is a string, and only "yes", in any letter case, makes the
					// user a seller.
					boolean seller = res.getString("seller").equalsIgnoreCase("yes");

					editor.putBoolean("isLogged", true);
					editor.putString("userId", userId);
					editor.putString("userName", userName);
					// The stored email is the one the reply returns, not the text that was typed.
					editor.putString("Email", res.getString("email"));
					editor.putString("Password", pass);
					editor.putString("fullname", fullName);
					editor.putString("photo", userImg);
					editor.putBoolean("isSeller", seller);
					// Stores the push id as it stands before the registration below runs.
					editor.putString("registerId", Constants.Register_Id);
					editor.commit();

					GetSet.setLogged(true);
					GetSet.setUserId(userId);
					GetSet.setUserName(userName);
					GetSet.setEmail(res.getString("email"));
					GetSet.setPassword(pass);
					GetSet.setFullName(fullName);
					GetSet.setImageUrl(userImg);
					GetSet.setSeller(seller);

					// The push service answers GCMIntentService.onRegistered, which posts adddeviceid.
					GCMRegistrar.register(SocialLoginActivity.this, "YOUR_GCM_SENDER_ID");

					// Only the presence of the extra matters, not its value.
					if (getIntent().hasExtra("fromGCM")) {
						FragmentMainActivity.resumeAlert = true;
					}
					Intent i = new Intent(SocialLoginActivity.this, FragmentMainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					finish();
					startActivity(i);
				} else {
					WineloApplication.dialog(SocialLoginActivity.this, "Alert",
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
}
