/*
 * Application entry point that sets up shared services once per process and offers static helpers
 * that screens call. onCreate starts crash reporting and the Facebook SDK, restores a saved login
 * from the "WineloPref" preferences into GetSet and Constants, configures the shared ImageLoader,
 * and starts LoadLib to set up PayPal off the main thread. The static pref and editor set in
 * onCreate are later used by disabledialog, so that helper depends on onCreate having run first.
 * Other helpers cover network checks, keyboard hiding, relative dates, dialogs, a cart badge, size
 * parsing and push-device registration against the backend.
 */
package com.pritario.app.winelo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.android.gcm.GCMRegistrar;
import com.pritario.app.adapter.BadgeView;
import com.pritario.app.utils.Constants;
import com.pritario.app.utils.DefensiveClass;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.PostData;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.paypal.android.MEP.PayPal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**Application page
 */
 
@ReportsCrashes(formKey="", mailTo ="crash-reports@mail.example")
public class WineloApplication extends Application {
	/**
	 * Shared by the static helpers; assigned in onCreate and null before it.
	 */
	static SharedPreferences pref;
	static SharedPreferences.Editor editor;
	/**
	 * Holds the latest dialog built by either dialog overload; each call replaces it.
	 */
	public static AlertDialog adialog;
	ImageLoader imageLoader;
	ImageLoaderConfiguration config;
	DisplayImageOptions defaultOptions;

	/**
	 * Set by initLibrary; null until LoadLib's background work has finished.
	 */
	public static PayPal pp;
	// Facebook app id
	private static String APP_ID = "YOUR_FACEBOOK_APP_ID";
	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
		FacebookSdk.sdkInitialize(getApplicationContext());
		FacebookSdk.setApplicationId(APP_ID);

		pref = getApplicationContext().getSharedPreferences("WineloPref", Context.MODE_PRIVATE);

		editor = pref.edit();

		// Session fields are restored only when "isLogged" is true; otherwise GetSet keeps its
		// defaults and Constants.Register_Id is not touched.
		if(pref.getBoolean("isLogged", false)){
			GetSet.setLogged(true);
			GetSet.setUserId(pref.getString("userId", null));
			GetSet.setUserName(pref.getString("userName", null));
			GetSet.setEmail(pref.getString("Email", null));
			GetSet.setPassword(pref.getString("Password", null));
			GetSet.setFullName(pref.getString("fullname", null));
			GetSet.setImageUrl(pref.getString("photo", null));
			// Seller status is only ever set to true here, never cleared.
			if(pref.getBoolean("isSeller", false)) {
				GetSet.setSeller(true);
			}
			Constants.Register_Id = pref.getString("registerId", null);
		}
		
		// Universal Image Loader
		imageLoader = ImageLoader.getInstance();
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "Winelo");

		// RGB_565 stores two bytes per pixel with no alpha; EXACTLY scales images to the target
		// view size, and an empty URI shows the app icon.
		defaultOptions = new DisplayImageOptions.Builder()
		.cacheOnDisc(true).cacheInMemory(true)
		.resetViewBeforeLoading(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.showImageForEmptyUri(R.drawable.appicon)
		.build();

		// The memory cache is capped at 2097152 bytes (2 MB), the disk cache in the "Winelo"
		// directory has no size limit, and at most three images load at once.
		config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
		.defaultDisplayImageOptions(defaultOptions)
		.memoryCache(new WeakMemoryCache())
		.memoryCacheSize(2097152)
		.diskCache(new UnlimitedDiscCache(cacheDir)).threadPoolSize(3)
		.build();

		imageLoader.init(config);

		// Constants
		Constants.android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

		// PayPal setup runs on a background thread so onCreate can return without waiting for it.
		LoadLib myAsyncTask = new LoadLib();
		myAsyncTask.execute();
	}

	@SuppressLint("NewApi")
	class LoadLib extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			initLibrary(getApplicationContext());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.v("Finished", "FInished");
		}
	}
	
	/**check network connection*/
	public static boolean isNetworkAvailable(Context context) {
		// Returns true as soon as any listed network reports CONNECTED, and false when the service
		// or its network list is unavailable.
		ConnectivityManager connectivity = (ConnectivityManager) context .getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					Log.i("Class", info[i].getState().toString());
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Creates the PayPal instance only when none exists, so repeated calls reuse the same
	 * configured object.
	 */
	public static void initLibrary(Context ctx) {
		// Initialize the PayPal library.
		pp = PayPal.getInstance();
		if (pp == null) {
			pp = PayPal.initWithAppID(ctx, "YOUR_PAYPAL_APP_ID", 0);
			pp.setLanguage("en_US");
			pp.setFeesPayer(0);
			pp.setShippingEnabled(true);
			pp.setDynamicAmountCalculationEnabled(false);
		}
	}

	/**
	 * Walks the view tree recursively and attaches a touch listener to every view that is not an
	 * EditText, so tapping outside a text field hides the keyboard. The context must be an
	 * Activity, or the cast throws ClassCastException.
	 */
	public static void setupUI(final Context con, View view) {
		final Activity act = (Activity) con;
		// Set up touch listener for non-text box views to hide keyboard.
		if(!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(act);
					// Returning false leaves the touch unconsumed, so normal clicks and scrolling
					// still happen.
					return false;
				}
			});
		}

		//If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(act, innerView);
			}
		}
	}

	@SuppressLint("NewApi")
	public static void hideSoftKeyboard(final Activity context) {
		try{
			InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// getCurrentFocus() returns null when nothing is focused; the resulting
			// NullPointerException is caught, making the call a no-op.
			inputMethodManager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
		} catch(NullPointerException e) {
		} catch (Exception e) {
		}
	}

	/**
	 * Reads a whole asset file into a buffer sized from available() and decodes it as UTF-8;
	 * returns null if the asset cannot be opened or read.
	 */
	public static String loadJSONFromAsset(Context ctx, String JSONFileName) {
		String json = null;
		try {
			InputStream is = ctx.getResources().getAssets().open(JSONFileName);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}
	
	/**TEXT WATCHER */
	public static class MyTextWatcher implements TextWatcher {
		private EditText view;
		
		MyTextWatcher(EditText view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			view.setError(null);
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each pass replaces pairs of spaces, so four spaces become two; setText then fires
			// afterTextChanged again and they become one. The loop stops once the text no longer
			// changes.
			String result = s.toString().replaceAll("  "," ");
			if(!s.toString().equals(result))
			{
				view.setText(result);
				// setText moves the cursor to the start, so it is placed back at the end of the
				// text.
				view.setSelection(view.getText().toString().length());
			}
		}
	}

	// Convert timestamp to relative time text
	public static String getDate(String timestamp) {
		String date = null;
		Log.v("timestamp", timestamp);
		Calendar cal = Calendar.getInstance();
		// Empty input or the literal "null" returns an empty string; any other non-numeric text
		// makes parseLong throw.
		if(!timestamp.equals("") && !timestamp.equals(null) && !timestamp.equals("null")) {
			long timestampLong = Long.parseLong(timestamp)*1000;
			Date d = new Date(timestampLong);
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			// The absolute difference is used, so future timestamps are also reported as "ago".
			long subs=Math.abs(cal.getTimeInMillis()-c.getTimeInMillis());
			long day=subs/(1000 * 60 * 60 * 24);
			long min=subs/(1000 * 60);
			long hour=subs/(1000 * 60 * 60);
			long sec=(subs/1000);
			if(day<365) {
				if(day<30) {
					if(day<7) {
						if(hour<=24) {
							if(min<=60) {
								if(sec<=60) {
									date = "just now";
								} else {
									date = Long.toString(sec/60)+" "+"minutes ago";
								}

							} else {
								date = Long.toString(min/60)+" "+"hours ago";
							}
						} else {
							date = Long.toString(hour/24)+" "+"days ago";
						}
					} else {
						date = Long.toString(day/7)+" "+"weeks ago";
					}

				} else {
					date = Long.toString(day/30)+" "+"months ago";
				}
			} else {
				date = Long.toString(day/365)+" "+"years ago";
			}
		} else {
			date = "";
		}
		return date;
	}

	
	
	/** GCM register deviceId **/
	void register(final Context con) {
		// Sends this user's id, push token (Constants.Register_Id), device type "1" and ANDROID_ID
		// to the backend on a new thread.
		for (int i = 1; i <= 5; i++) {
			Log.v("Push-Notification", "Attempt #" + i + " to register");
			Thread th = new Thread(new Runnable() {

				@Override
				public void run() {
					String url = "https://shop-backend.example/dev/api/adddeviceid";
					PostData postdata = new PostData();
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
					nameValuePairs.add(new BasicNameValuePair("user_id", GetSet.getUserId()));
					nameValuePairs.add(new BasicNameValuePair("device_token", Constants.Register_Id));
					nameValuePairs.add(new BasicNameValuePair("device_type", "1"));
					nameValuePairs.add(new BasicNameValuePair("deviceId", Constants.android_id));
					String json = postdata.getJSONFromUrl(url, nameValuePairs);
					Log.v("json",""+json);
				}
			});
			th.start();
			// Marks the device as registered right after the thread starts, without waiting for
			// the server reply.
			GCMRegistrar.setRegisteredOnServer(con, true);
			break;
		}
	}

	/** GCM Unregister DeviceId **/

	static void unregister(final Context con) {
		// The request carries only the ANDROID_ID; the stored push token is blanked after the
		// response arrives, on the background thread.
		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				String url ="https://shop-backend.example/dev/api/pushsignout";
				PostData postdata = new PostData();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("deviceId", Constants.android_id));
				Log.v("name Value Pairs:", "list" + nameValuePairs);
				String json = postdata.getJSONFromUrl(url, nameValuePairs);
				Log.v("json",""+json);
				Constants.Register_Id = "";
			}
		});
		th.start();
		// Runs on the calling thread, so it takes effect before the sign-out request completes.
		GCMRegistrar.setRegisteredOnServer(con, false);
	}

	/**ToastMessage*/
	public static void showToast(final Context ctx) {
		// Shows the "network" layout as a long custom toast; the context must be an Activity for
		// the inflater.
		Activity act = (Activity) ctx;
		View toastLayout = act.getLayoutInflater().inflate(R.layout.network, null);
		Toast toast = new Toast(ctx);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(toastLayout);
		toast.show();
	}

	/**custom alert dialog*/
	public static void dialog(final Context ctx, String title, String content) {
		// Neither back nor an outside tap closes this dialog, so only OK can dismiss it.
		adialog = new AlertDialog.Builder(ctx,R.style.ThemeDialogCustom).create();
		adialog.setCancelable(false);
		adialog.setCanceledOnTouchOutside(false);
		adialog.setTitle(title);
		adialog.setMessage(content);
		adialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.v("alert","alert");
				adialog.dismiss();
			}
		});
		adialog.show();
	}

	/**custom alert dialog*/
	public static void dialog(final Context ctx, final String title, final String content, final Class toactivity) {
		adialog = new AlertDialog.Builder(ctx,R.style.ThemeDialogCustom).create();
		adialog.setCancelable(false);
		adialog.setCanceledOnTouchOutside(false);
		adialog.setTitle(title);
		adialog.setMessage(content);
		adialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.v("alert","alert");
				ctx.startActivity(new Intent(ctx, toactivity));
			}
		});
		adialog.show();
	}

	/**setting badge count for cart*/
	@SuppressLint("NewApi")
	public static void setCartBadge(Context context, View view, String cartCount) {
		// Counts above 9 show "9+" (so "12" gives "9+"), and a null or non-numeric count shows "0"
		// because parseInt throws NumberFormatException for both.
		String count = null;
		try {
			count = cartCount;
			if(Integer.parseInt(count) > 9) {
				count = "9+";
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			count = "0";
		}

		// A new BadgeView is built on each call, attached at the top-right of the given view.
		BadgeView cartBadge = new BadgeView(context, view);
		cartBadge.setText(count);
		cartBadge.setBackground(context.getResources().getDrawable(R.drawable.cartbadge));
		cartBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		cartBadge.setBadgeMargin(5);
		cartBadge.setTextSize(12);
		cartBadge.setGravity(Gravity.CENTER);
		cartBadge.show();
	}


	/**show an alert, then clear the session and return to login*/
	public static void disabledialog(final Context ctx, final String msg){
		Activity act = (Activity) ctx;
		act.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog adialog = new AlertDialog.Builder(ctx).create();
				adialog.setCancelable(false);
				adialog.setCanceledOnTouchOutside(false);
				adialog.setTitle("Alert");
				adialog.setMessage(msg);
				adialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The push token is read before the preferences are cleared, so
							// Constants keeps it after logout.
							Constants.Register_Id = pref.getString("registerId", null);
							// Clearing all data from Shared Preferences
							editor.clear();
							editor.commit();
							GetSet.reset();
							ProfileFragment.tabPosition = 1;
							ProfileFragment.firstLoad = true;

							ProfileFragment.profileMap.clear();
							ProfileFragment.CollectionsAry.clear();
							ProfileFragment.CollectionsPhotos.clear();
							ProfileFragment.ProductsAry.clear();
							ProfileFragment.StoryAry.clear();
							AlertsFragment.AlertItems.clear();
							AlertsFragment.NewsItems.clear();
							HomeFragment.MyfeedItems.clear();
							HomeFragment.TrendingItems.clear();
							HomeFragment.MagicItems.clear();
							HomeFragment.cartCount  = "0";
							ChooseProducts.selectedItems.clear();
							ChooseProducts.spinItems.clear();
							ChooseProducts.collectionName.clear();
							ChooseProducts.collectionId.clear();
							AddStory.desc = "";
							Constants.itemImgs.clear();
							Constants.itemIds.clear();
						}
						catch (NullPointerException e) {
							e.printStackTrace();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						// Called outside the try, so the server sign-out and the move to the login
						// screen still happen if clearing any cached list throws.
						unregister(ctx);
						Intent p=new Intent(ctx,SocialLoginActivity.class);
						ctx.startActivity(p);
					}
				});
				adialog.show();
			}
		});
	}

	/** Getting size quantity */
	public static ArrayList<HashMap<String, String>> getSize(String json) {
		ArrayList<HashMap<String, String>> sizelist = new ArrayList<HashMap<String,String>>();
		try {
			JSONArray size = new JSONArray(json);
			for (int x = 0; x < size.length(); x++) {
				JSONObject sizeTemp = size.getJSONObject(x);
				HashMap<String, String> sizeMap = new HashMap<String, String>();
				String qty = DefensiveClass.optInt(sizeTemp, "qty");
				if(!qty.equals("0")) {
					String name = DefensiveClass.optString(sizeTemp, "name");
					String pricee = DefensiveClass.optInt(sizeTemp, "price");
					sizeMap.put("name", name);
					sizeMap.put("qty", qty);
					sizeMap.put("price", pricee);
					sizelist.add(sizeMap);
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// On a parse error the list holds whatever entries were added before it, and is empty when
		// the input is not a JSON array.
		return sizelist;
	}
}
