/*
 * Hosts the app's main screen as one fragment container, putting Home, Search, Alerts and Profile
 * fragments into R.id.content_frame through switchContent, which names each back-stack entry after
 * the fragment class. Other screens and the notification service steer it through public static
 * flags: they set a flag and start this activity with CLEAR_TOP, and onResume reads the flag,
 * clears it and shows the matching fragment. onCreate copies the saved login from the "WineloPref"
 * preferences into GetSet and builds a connectivity receiver that onResume registers and onPause
 * unregisters. The add-product dialog asks the server whether the user is a seller before it picks
 * the next screen.
 */
package com.pritario.app.winelo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.pritario.app.utils.Constants;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.PostData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class FragmentMainActivity extends FragmentActivity {

	TabHost tHost;
	/**
	 * Screen size in pixels, read from the default display in onCreate and kept static for other
	 * classes.
	 */
	public static int screenWidth, screenHeight;
	/**
	 * One-shot requests that are set before this activity starts or resumes. onResume checks home,
	 * search, alert and profile with else-if, so it acts on only the first one that is true. It
	 * then handles openSplash and resumeActivity separately and resets every flag it acts on to
	 * false.
	 */
	public static boolean resumeHome = false, resumeSearch = false,
			resumeAlert = false, resumeProfile = false,
			resumeActivity = false, openSplash = false;

	/**
	 * Built by internetCheck in onCreate, so it exists before onResume registers it and onPause
	 * unregisters it.
	 */
	private BroadcastReceiver networkStateReceiver;
	ImageLoader imageLoader;

	/**
	 * The fragment last passed to switchContent, or the one found after a pop. It is saved in the
	 * instance state and shown again by onResume when resumeActivity is set.
	 */
	private Fragment mContent;

	SharedPreferences pref;
	SharedPreferences.Editor editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.content_frame);

		imageLoader = ImageLoader.getInstance();

		pref = getApplicationContext().getSharedPreferences("WineloPref", Context.MODE_PRIVATE);
		editor = pref.edit();
		
		Display display = getWindowManager().getDefaultDisplay();
		// Screen dimensions
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// Must run before onResume, which registers the receiver that this call creates.
		internetCheck();

		// Restores the stored session into GetSet so fragments can read it. The seller flag is
		// only ever set to true here, so a stored false leaves whatever value GetSet already
		// holds.
		if (pref.getBoolean("isLogged", false)) {

			GetSet.setLogged(true);
			GetSet.setUserId(pref.getString("userId", null));
			GetSet.setUserName(pref.getString("userName", null));
			GetSet.setEmail(pref.getString("Email", null));
			GetSet.setPassword(pref.getString("Password", null));
			GetSet.setFullName(pref.getString("fullname", null));
			GetSet.setImageUrl(pref.getString("photo", null));
			if (pref.getBoolean("isSeller", false)) {
				GetSet.setSeller(true);
			

			}
			Constants.Register_Id = pref.getString("registerId", null);
		}

		// After the activity is recreated, the fragment saved under "mContent" in
		// onSaveInstanceState is looked up again.
		if (savedInstanceState != null)
			mContent = this.getSupportFragmentManager()
					.getFragment(savedInstanceState, "mContent");
		if (mContent == null) {		
			// When resumeHome is set, onResume adds HomeFragment itself, so skipping it here
			// avoids committing Home twice.
			if (!resumeHome) {
				switchContent(new HomeFragment());
			}

		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putFragment throws IllegalStateException when mContent is not currently in this fragment
		// manager. That case is logged, and the state is saved without the fragment.
		try{
			getSupportFragmentManager().putFragment(outState, "mContent", mContent);
		}catch(IllegalStateException e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		Log.v("hi", "hi");
		// A recreated activity marks itself so that onResume shows mContent again, or opens the
		// splash screen if no fragment was restored.
		if(savedInstanceState!=null)
			resumeActivity = true;
	}

	/**
	 * Worked example: with the stack [Home, Search, Profile], calling switchContent(new
	 * SearchFragment()) pops Profile and keeps the existing Search instance. The new instance is
	 * dropped, and an extra "SearchFragment" entry is added, leaving [Home, Search, Search].
	 */
	public void switchContent(Fragment fragment) {
		
		try{	
		mContent = fragment;	
		String backStateName = fragment.getClass().getName();
		FragmentManager manager = getSupportFragmentManager();
		// Back-stack entries are named after the fragment class. If an entry with this name
		// exists, everything above it is popped, no replace is done and mContent is the fragment
		// shown again. Either way a new entry is then recorded under the same name.
		boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
		if (fragmentPopped) mContent = manager.findFragmentById(R.id.content_frame);
		FragmentTransaction ft = manager.beginTransaction();
		if (!fragmentPopped) { 
		ft.replace(R.id.content_frame, fragment);
		}
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(backStateName);
		ft.commit();
		
		}catch(IllegalStateException e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The receiver is registered on every resume and unregistered on every pause, so the
		// offline toast appears only while this activity is in the foreground.
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkStateReceiver, filter);
		if (resumeHome) {
			resumeHome = false;
			switchContent(new HomeFragment());
		} else if (resumeSearch) {
			resumeSearch = false;
			switchContent(new SearchFragment());
		} else if (resumeAlert) {
			resumeAlert = false;
			// An alert opened while the user is logged out goes to the login screen, tagged
			// "fromGCM", instead of to the alerts list.
			if (!GetSet.isLogged()) {
				Intent p = new Intent(FragmentMainActivity.this,
						SocialLoginActivity.class);
				p.putExtra("fromGCM", "fromGCM");
				startActivity(p);
			} else
				switchContent(new AlertsFragment());
		} else if (resumeProfile) {
			resumeProfile = false;
			switchContent(new ProfileFragment());

		}
		if (openSplash) {
			openSplash = false;
			Intent i = new Intent(FragmentMainActivity.this, SplashActivity.class);
			startActivity(i);
		}
		// Set by onRestoreInstanceState and onBackPressed. With no current fragment the splash
		// screen starts. Otherwise the current fragment is switched to again, which pops back to
		// its own named entry.
		if(resumeActivity){
			resumeActivity = false;
			if(mContent == null){
				Intent i = new Intent(FragmentMainActivity.this, SplashActivity.class);
				startActivity(i);
			}else
				switchContent(mContent);
		}
	}

	/**
	 * Wires the bottom tab bar in this activity's own layout for the screen named by fname
	 * ("home", "search", "new", "alert" or "profile"). The matching icon is shown as selected.
	 * Each of the other tabs switches fragments directly, except "new", which opens the
	 * add-product dialog. The row and its image button get the same action, so tapping either one
	 * works. An fname outside these five leaves every icon unchanged and every tab active.
	 */
	public void initTabFragment(final Context context, final String fname) {

		LinearLayout homelay = (LinearLayout) findViewById(R.id.homelay);
		LinearLayout searchlay = (LinearLayout) findViewById(R.id.searchlay);
		LinearLayout newlay = (LinearLayout) findViewById(R.id.newlay);
		LinearLayout alertlay = (LinearLayout) findViewById(R.id.alertlay);
		LinearLayout profilelay = (LinearLayout) findViewById(R.id.profilelay);
		ImageButton homebtn = (ImageButton) findViewById(R.id.homebtn);
		ImageButton searchbtn = (ImageButton) findViewById(R.id.searchbtn);
		ImageButton newbtn = (ImageButton) findViewById(R.id.newbtn);
		ImageButton alertbtn = (ImageButton) findViewById(R.id.alertbtn);
		ImageButton profilebtn = (ImageButton) findViewById(R.id.profilebtn);
		TextView hometxt = (TextView) findViewById(R.id.hometxt);
		TextView searchtxt = (TextView) findViewById(R.id.searchtxt);
		TextView newtxt = (TextView) findViewById(R.id.newtxt);
		TextView alerttxt = (TextView) findViewById(R.id.alerttxt);
		TextView profiletxt = (TextView) findViewById(R.id.profiletxt);

		
		switch (fname) {

		case "home":
			homebtn.setImageResource(R.drawable.home_selected);
			 break;
		case "search":
			searchbtn.setImageResource(R.drawable.search_selected);
			 break;
		// The "new" tab has no selected image, so its icon stays as it is.
		case "new":
			 break;
		case "alert":
			alertbtn.setImageResource(R.drawable.alerts_selected);
			 break;
		case "profile":
			profilebtn.setImageResource(R.drawable.profile_selected);
			 break;
		 
		}

		homelay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.v("homeee", "homeeeclick");
				if (!fname.equals("home")) {
					switchContent(new HomeFragment());
				}

			}
		});
		searchlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.v("searchh", "searchhclick");
				if (!fname.equals("search")) {
					switchContent(new SearchFragment());
				}
			}
		});
		newlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.v("neww", "newwclick");
				if (!fname.equals("new")) {
					addProductDialog(context);
				}
			}
		});
		alertlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.v("alert", "alertclick");
				if (!fname.equals("alert")) {
					switchContent(new AlertsFragment());
				}
			}
		});
		profilelay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.v("profile", "profileclick");
				if (!fname.equals("profile")) {
					switchContent(new ProfileFragment());
				}
			}
		});

		homebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.v("homeee", "homeeeclick");
				if (!fname.equals("home")) {
					switchContent(new HomeFragment());

				}

			}
		});
		searchbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.v("searchh", "searchhclick");
				if (!fname.equals("search")) {
					switchContent(new SearchFragment());
				}
			}
		});
		newbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.v("neww", "newwclick");
				if (!fname.equals("new")) {
					addProductDialog(context);
				}
			}
		});
		alertbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.v("alert", "alertclick");
				if (!fname.equals("alert")) {
					switchContent(new AlertsFragment());
				}
			}
		});
		profilebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.v("profile", "profileclick");
				if (!fname.equals("profile")) {
					switchContent(new ProfileFragment());
				}
			}
		});
	}

	/**
	 * Wires the same tab bar inside a view v that belongs to another screen. Instead of swapping
	 * fragments, each tab sets its static resume flag and starts FragmentMainActivity with
	 * CLEAR_TOP, which clears the activities above it. Its onResume then shows the requested
	 * fragment. The context must be able to start activities and show a dialog for the "new" tab.
	 */
	public void initTabActivity(View v, final Context context) {
		Log.v("context", "" + context);
		LinearLayout homelay = (LinearLayout) v.findViewById(R.id.homelay);
		LinearLayout searchlay = (LinearLayout) v.findViewById(R.id.searchlay);
		LinearLayout newlay = (LinearLayout) v.findViewById(R.id.newlay);
		LinearLayout alertlay = (LinearLayout) v.findViewById(R.id.alertlay);
		LinearLayout profilelay = (LinearLayout) v
				.findViewById(R.id.profilelay);
		ImageButton homebtn = (ImageButton) v.findViewById(R.id.homebtn);
		ImageButton searchbtn = (ImageButton) v.findViewById(R.id.searchbtn);
		ImageButton newbtn = (ImageButton) v.findViewById(R.id.newbtn);
		ImageButton alertbtn = (ImageButton) v.findViewById(R.id.alertbtn);
		ImageButton profilebtn = (ImageButton) v.findViewById(R.id.profilebtn);
		TextView hometxt = (TextView) v.findViewById(R.id.hometxt);
		TextView searchtxt = (TextView) v.findViewById(R.id.searchtxt);
		TextView newtxt = (TextView) v.findViewById(R.id.newtxt);
		TextView alerttxt = (TextView) v.findViewById(R.id.alerttxt);
		TextView profiletxt = (TextView) v.findViewById(R.id.profiletxt);

		homelay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.v("homeee", "homeeeclick");
				resumeHome = true;
				Intent i = new Intent(context, FragmentMainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}
		});
		searchlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.v("searchh", "searchhclick");
				resumeSearch = true;
				Intent i = new Intent(context, FragmentMainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}
		});
		newlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addProductDialog(context);
			}
		});
		alertlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				resumeAlert = true;
				Intent i = new Intent(context, FragmentMainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}
		});
		profilelay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				resumeProfile = true;
				Intent i = new Intent(context, FragmentMainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}
		});

		homebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.v("homeee", "homeeeclick");
				resumeHome = true;
				Intent i = new Intent(context, FragmentMainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}
		});
		searchbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.v("searchh", "searchhclick");
				resumeSearch = true;
				Intent i = new Intent(context, FragmentMainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}
		});
		newbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addProductDialog(context);
			}
		});
		alertbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				resumeAlert = true;
				Intent i = new Intent(context, FragmentMainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}
		});
		profilebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				resumeProfile = true;
				Intent i = new Intent(context, FragmentMainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}
		});
	}

	/**
	 * Broadcast receiver to get the notification
	 * */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			// Reads the "price" extra only to log it. It then takes a full wake lock and releases
			// it at once, which wakes the screen, and ON_AFTER_RELEASE keeps the screen lit a
			// little longer afterwards.
			String newMessage = intent.getExtras().getString("price");
			// Waking up mobile if it is sleeping
			Log.v("newmessage", "" + newMessage);
			acquireWakeLock(getApplicationContext());
			releaseWakeLock();
		}
	};

	/**
	 * Only creates the receiver; registration is left to onResume.
	 */
	public void internetCheck() {
		networkStateReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				NetworkInfo networkInfo = (NetworkInfo) intent.getExtras()
						.get(ConnectivityManager.EXTRA_NETWORK_INFO);
				// A missing EXTRA_NETWORK_INFO, or any state other than CONNECTED, counts as
				// offline and shows the toast.
				if (networkInfo != null
						&& networkInfo.getState() == NetworkInfo.State.CONNECTED) {
					Log.v("we are connected", "we are connected");

				} else {
					showToast();
				}
			}
		};
	}

	private void showToast() {
		View layout = getLayoutInflater().inflate(R.layout.network, null);
		Toast toast = new Toast(FragmentMainActivity.this);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		// Pins the custom network layout to the top across the full width, offset 100 px on x and
		// 60 px on y.
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 100, 60);
		toast.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(networkStateReceiver);
	}

	/**
	 * Shows a full-screen dialog with a transparent background offering post product, post story
	 * or cancel. Tapping the top area or cancel dismisses it. The context passed in is used both
	 * to build the dialog and to start the chosen activity.
	 */
	public void addProductDialog(final Context context) {
		final Dialog dialog;
		dialog = new Dialog(context, R.style.PostDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.addproduct_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		RelativeLayout top = (RelativeLayout) dialog.findViewById(R.id.toplay);
		TextView postProduct = (TextView) dialog
				.findViewById(R.id.postProduct);
		TextView postStory = (TextView) dialog.findViewById(R.id.postStory);
		TextView cancel = (TextView) dialog.findViewById(R.id.cancel);

		top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		postProduct.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The seller check runs in the background and updates GetSet when the server
				// replies. The runnable below reads GetSet.isSeller() a fixed 1000 ms after the
				// request starts, and whatever value is held at that moment decides the screen.
				new checkingSeller().execute();

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.v("post Product", "post product");
						dialog.dismiss();
						Log.v("is Steller", "" + GetSet.isSeller());
						if (GetSet.isSeller()) {
							// A screen is launched only while its static startActivity flag is
							// true. The flag is set false here, so repeated taps cannot start a
							// second copy until it is set back.
							if (AddProduct.startActivity) {
								AddProduct.startActivity = false;
								Intent i = new Intent(context,
										AddProduct.class);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(i);
							}
						} else {

							if (SellerSignup.startActivity) {
								SellerSignup.startActivity = false;
								Intent i = new Intent(context,
										SellerSignup.class);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(i);
							}
						}
					}
				}, 1000);

			}

		});

		postStory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("post Story", "post Story");
				dialog.dismiss();
				// Follows the same one-launch rule as above, using the flag on AddStory.
				if (AddStory.startActivity) {
					AddStory.startActivity = false;
					Intent i = new Intent(context, AddStory.class);
					context.startActivity(i);
				}
			}

		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});

		dialog.setCancelable(true);
		dialog.show();

	}

	@SuppressLint("Wakelock")
	public void acquireWakeLock(Context context) {
		// Releases any lock still held first, so this activity never holds more than one.
		if (wakeLock != null)
			wakeLock.release();

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE),
				"WakeLock");

		wakeLock.acquire();
	}

	/**
	 * When no lock is held, this only clears the field.
	 */
	public void releaseWakeLock() {
		if (wakeLock != null)
			wakeLock.release();
		wakeLock = null;
	}

	private PowerManager.WakeLock wakeLock;

	/**
	 * With 0 back-stack entries, back closes the task through finishAffinity on API 16 and later,
	 * or opens the launcher home screen on older versions. With 1 entry, it opens the home screen
	 * instead of popping to an empty container. Otherwise one entry is popped. resumeActivity is
	 * set first so that the next onResume shows mContent again.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onBackPressed() {
		resumeActivity = true;
		  if(getSupportFragmentManager().getBackStackEntryCount() == 0){
			  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				  finishAffinity();
			  else{
				  Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(startMain);
			  }
		  }else if(getSupportFragmentManager().getBackStackEntryCount() == 1){
			  
			  Intent startMain = new Intent(Intent.ACTION_MAIN);
			    startMain.addCategory(Intent.CATEGORY_HOME);
			    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			    startActivity(startMain);
		  
		  
		  }else {
		   super.onBackPressed();
		  }
		 
	}
	
	@SuppressLint("NewApi")
	class checkingSeller extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			String result = "";

			String url = "https://api.example/dev/api/userrseller";
			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					1);
			nameValuePairs
					.add(new BasicNameValuePair("userId", GetSet.getUserId()));

			result = postdata.getJSONFromUrl(url, nameValuePairs);
			Log.v("url" + url, "name value pairs" + nameValuePairs);
			Log.v("result", "" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A failed or malformed response ends in one of the catches, which log the error and
			// leave the seller flag unchanged.
			try {
				JSONObject json = new JSONObject(result);
				if (json.getString("status").equalsIgnoreCase("true")) {
					if (json.getString("message").equals("Seller")) {
						GetSet.setSeller(true);
					} else {
						GetSet.setSeller(false);
					}
				} else {
					WineloApplication
							.dialog(FragmentMainActivity.this, "Alert",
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
