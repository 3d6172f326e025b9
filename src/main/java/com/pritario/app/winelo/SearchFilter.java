/*
 * Runs a search screen that sends the text in the search box to the server and shows either
 * matching items or matching users in one GridView. The product tab (tabPosition 1) shows a
 * three-column grid of item images. The people tab (tabPosition 2) turns the same grid into one
 * column of user rows, each with its own grid of item thumbnails and a follow button. Each tab
 * fetches 20 results per page through an AsyncTask, and onScroll asks for the next page near the
 * end of the grid. The tasks, adapters and click handlers share the result lists, page counters,
 * the loadmore and loading flags and the clicked flag.
 */
package com.pritario.app.winelo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritario.app.adapter.ExpandableHeightGridView;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.ItemsParsing;
import com.pritario.app.utils.PeopleParsing;
import com.pritario.app.utils.PostData;
import com.pritario.app.utils.ProgressWheel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SearchFilter extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * productItems holds one map per item, appended page by page by getProduct and read by the
	 * product grid. A tab switch replaces it with a new list, so code must read the field rather
	 * than keep an old reference.
	 */
	public ArrayList<HashMap<String, String>> productItems,peopleItems,itemsArray; /* For Product Functionality */
	public static PeopleAdapter peopleAdapter;
	ProductAdapter productAdapter;
	/**
	 * Each entry maps "people" to a list whose first map holds the user's fields, and "items" to
	 * that user's item maps. PeopleAdapter rows and the follow and unfollow tasks find a user by
	 * row index in this list. Being static, it outlives one instance of the screen, which is why
	 * onCreate resets it.
	 */
	static public ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> peoplesAry = new ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>(); /* store people details */
	GridView gridView;
	ProgressWheel progress, bottom;
	EditText searchEdit;
	ImageButton cancelBtn, back;
	InputMethodManager imm;
	TextView producttxt, peopletxt, nullText,productCount,peopleCount;
	LinearLayout product, people;

	AlertDialog adialog;
	RelativeLayout main;
    HashMap<String, ArrayList<HashMap<String, String>>> hashmap;

	ImageLoader imageLoader;
	/**
	 * loadmore stays false until the first page of either tab has finished, so onScroll cannot
	 * request more before any results exist. loading is true while the code waits for the grid's
	 * item count to grow. It turns false once the count passes the last recorded total, and true
	 * again when the next page is requested.
	 */
	boolean loadmore = false, loading = true;
	/**
	 * previousTotal and peopleTotal keep the item count at the last page advance for each tab.
	 * productPage and peoplePage are the page indexes that the tasks turn into offsets. With
	 * visibleThreshold at 0, the next page is asked for only once the last row is on screen.
	 * imageSize and peopleWidth are pixel sizes set from the screen width in onCreate.
	 */
	int previousTotal = 0,	/* For Product Functionality */
	        imageSize,		/* For Product Functionality */
			productPage = 0,	/* For Product Functionality */
			peoplePage = 0,		/* For People Functionality */
			myLastVisiblePos,	/* For Product Functionality */
			visibleThreshold = 0,/* For Product Functionality */
			tabPosition = 1,	/* For Product Functionality */
			peopleTotal = 0,	/* For People Functionality */
			peopleWidth,		/* For People Functionality */
			peopleThreshold = 0,/* For People Functionality */
	        greycolor;
	boolean clicked = false;
	/**
	 * Each task's onPreExecute copies the search box into this field on the UI thread, and
	 * doInBackground reads it. A page therefore uses the box's text at the moment that page's task
	 * started.
	 */
	String searchkey; /* For Product Functionality */

	@Override
	protected void onCreate(Bundle arg) {
		super.onCreate(arg);
		setContentView(R.layout.search_filter);

		imageLoader = ImageLoader.getInstance(); /* For Product Functionality */
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); /* For Product Functionality */
		gridView = (GridView) findViewById(R.id.gridView); /* For Product Functionality */
		myLastVisiblePos = gridView.getFirstVisiblePosition(); /* For Product Functionality */
		bottom = (ProgressWheel) findViewById(R.id.progress); /* For Product Functionality */
		progress = (ProgressWheel) findViewById(R.id.progressWheel); /* For Product Functionality */
		nullText = (TextView) findViewById(R.id.nulltext); /* For Product Functionality */
		searchEdit = (EditText) findViewById(R.id.search_edit);    /* For Product Functionality */
		cancelBtn = (ImageButton) findViewById(R.id.cancelbtn);    /* For Product Functionality */
		back = (ImageButton) findViewById(R.id.backbtn); /* For Product Functionality */
		product = (LinearLayout) findViewById(R.id.productlay); /* For Product Functionality */
		people = (LinearLayout) findViewById(R.id.peoplelay); /* For People Functionality */
		productCount = (TextView) findViewById(R.id.productCount);
		producttxt = (TextView) findViewById(R.id.producttxt);
		peopleCount = (TextView) findViewById(R.id.peopleCount);
		peopletxt = (TextView) findViewById(R.id.peopletxt); /* For People Functionality */
		main = (RelativeLayout) findViewById(R.id.main); /* For Product Functionality */

        // A single dialog object is created once and reused by dialog(), which lets the follow
        // tasks check isShowing before showing another message.
        adialog = new AlertDialog.Builder(this,R.style.ThemeDialogCustom).create();

		// The text passed in the "data" extra fills the box. The first product load at the end of
		// onCreate searches for it, because getProduct reads the box in onPreExecute.
		searchEdit.setText(getIntent().getExtras().getString("data"));

		bottom.setVisibility(View.GONE);
		progress.setVisibility(View.INVISIBLE);

		productItems = new ArrayList<HashMap<String, String>>();
		peopleItems = new ArrayList<HashMap<String, String>>();/* For People Functionality */
		// The old static list is emptied before a new one is assigned, so anything still holding
		// that old list object, such as an adapter built earlier, sees no rows.
		peoplesAry.clear();
		peoplesAry = new ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>();
		cancelBtn.setOnClickListener(this);
		back.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);
		product.setOnClickListener(this);
		people.setOnClickListener(this);
		product.setSelected(true);
		people.setSelected(false);
		// The cancel button is visible only while the search box has focus.
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.v("hasFOcus", "" + hasFocus);
				if (hasFocus) {
					cancelBtn.setVisibility(View.VISIBLE);
				} else
					cancelBtn.setVisibility(View.GONE);
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView exampleView,
												  int actionId, KeyEvent event) {

						// The keyboard's search action hides the keyboard and restarts the current
						// tab from page 0. It resets that tab's list and counters before the load,
						// so onScroll's count comparison starts from zero again.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							Log.i("TAG", "Enter pressed");
							imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
							if (tabPosition == 1) {
								productItems.clear();
								productPage = 0;
								previousTotal = 0;
								loadProductData();
							} else {
								peopleItems.clear();
								peoplesAry.clear();
								peoplePage = 0;
								peopleTotal = 0;
                                loadPeopleData();
							}
						}
						// Returning false leaves the action unconsumed, so the editor's default
						// handling still runs after the search starts.
						return false;
					}
				});
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// Tile sizes are percentages of the screen width in pixels. On a 1080-pixel-wide screen,
		// imageSize is 1080 * 32 / 100 = 345 (integer division drops the .6) and peopleWidth is
		// 1080 * 23 / 100 = 248.
		imageSize = (width * 32) / 100; /* For Product Functionality */
		peopleWidth = (width * 23) / 100; /* For People Functionality */
		FragmentMainActivity fca = new FragmentMainActivity();
		fca.initTabActivity(main, this);
		greycolor = getResources().getColor(R.color.midgray);

		// The screen opens on the product tab, matching product.setSelected(true) above.
		loadProductData();
	}

	/* Method Definition to display the Product List from server to grid View */
	private void loadProductData() {
		// execute runs onPreExecute at once on this thread, and the adapter is created afterwards.
		// onPostExecute also runs on this thread, but only after this method returns, so
		// productAdapter is set by the time it calls notifyDataSetChanged.
		if (WineloApplication.isNetworkAvailable(this)) {
			try {
				new getProduct().execute(0);
			} catch (Exception e) {
				Log.d("doInBackground", e.toString());
			}
			// A new adapter is built on every load over the current productItems object, so the
			// list created by a tab switch is the one the grid shows.
			productAdapter = new ProductAdapter(this, productItems);
			gridView.setAdapter(productAdapter);
			gridView.setHorizontalSpacing(5);
			gridView.setVerticalSpacing(5);
			// Three columns with 5-pixel gaps. The people tab sets one column and no gaps, so each
			// load sets the layout again.
			gridView.setNumColumns(3);
		} else {
			// no load starts offline, so nothing else enables the people tab again
			people.setEnabled(true);
		}
	}

	/* Method Definition to display the People List from server to grid View */
	private void loadPeopleData() {
		if (WineloApplication.isNetworkAvailable(this)) {
            try {
                new getPeople().execute(0);
            } catch (Exception e) {
                Log.d("doInBackground", e.toString());
            }
            // The people adapter wraps peoplesAry and is stored in a static field that the follow
            // tasks and row handlers use to redraw the list.
            peopleAdapter = new PeopleAdapter(this, peoplesAry);
            gridView.setAdapter(peopleAdapter);
            gridView.setHorizontalSpacing(0);
            gridView.setVerticalSpacing(0);
            gridView.setNumColumns(1);
            gridView.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            // no load starts offline, so nothing else enables the product tab again
            product.setEnabled(true);
        }
    }


    /**
     * Shows the shared dialog with the given title and message. Back and outside touches cannot
     * dismiss it, so only OK closes it. OK also clears clicked, so the follow button works again
     * after a failed request.
     */
    public void dialog(String title, String data){
        adialog.setCancelable(false);
        adialog.setCanceledOnTouchOutside(false);
        adialog.setTitle(title);
        adialog.setMessage(data);
        adialog.setButton("OK",new DialogInterface.OnClickListener () {
            public void onClick(DialogInterface arg0, int arg1) {
				clicked = false;
                adialog.dismiss();
            }
        });
        adialog.show();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
			finish();
			break;
		case R.id.cancelbtn:
			// Clearing the box does not reload or empty the results; only a search action or a tab
			// tap does that.
			searchEdit.setText("");
			searchEdit.clearFocus();
			cancelBtn.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			break;
		// The selected tab stops listening for clicks so a second tap does not reload it. The
		// other tab is disabled until getProduct's onPostExecute enables it again, or at once when
		// offline. The page counters reset so the new search starts at offset 0.
		case R.id.productlay:
			product.setSelected(true);
			people.setSelected(false);
			nullText.setVisibility(View.GONE);
			producttxt.setTextColor(Color.WHITE);
			peopletxt.setTextColor(getResources().getColor(R.color.blue));
			tabPosition = 1;
			people.setOnClickListener(this);
			product.setOnClickListener(null);
			people.setEnabled(false);
			// Clearing the old list before replacing it also empties the grid's current adapter,
			// which still holds that old list, until loadProductData sets a new one.
			productItems.clear();
            productItems = new ArrayList<HashMap<String, String>>();
			productPage = 0;
			previousTotal = 0;
			loadProductData();
			break;
		// This mirrors the product tab. The product tab is enabled again by getPeople's
		// onPostExecute, or by loadPeopleData when offline.
		case R.id.peoplelay:
			product.setSelected(false);
			people.setSelected(true);
			nullText.setVisibility(View.GONE);
			producttxt.setTextColor(getResources().getColor(R.color.blue));
			peopletxt.setTextColor(Color.WHITE);
			tabPosition = 2;
			product.setOnClickListener(this);
			people.setOnClickListener(null);
			product.setEnabled(false);
            peopleItems = new ArrayList<HashMap<String, String>>();
            peoplesAry = new ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>();
			peoplePage = 0;
			peopleTotal = 0;
			loadPeopleData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int parentPos,
			long id) {
		// An item opens only if its "approve" value is "true" or its "buy_type" is "Affiliate",
		// ignoring case; otherwise an alert is shown. The detail screen gets the item's map and
		// its position in productItems.
		if (!productItems.get(parentPos).get("approve").equalsIgnoreCase("true")
				&& !productItems.get(parentPos).get("buy_type").equalsIgnoreCase("Affiliate")) {
			WineloApplication.dialog(this, "Alert!",
					"Item is not approved by Admin yet");
		} else {
			Intent i = new Intent(SearchFilter.this, DetailActivity.class);
			i.putExtra("data", productItems.get(parentPos));
			i.putExtra("position",parentPos);
			startActivity(i);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example on the product tab: after the first page, loadmore is true and loading is true.
		// The grid reports 20 items, which is more than previousTotal 0, so previousTotal becomes
		// 20, productPage becomes 1 and loading turns false. A count that does not grow leaves the
		// page unchanged.
		if (loadmore) {
			if (loading) {
				if (tabPosition == 1) {
					if (totalItemCount > previousTotal) {
						loading = false;
						previousTotal = totalItemCount;
						productPage++;
					}
				} else if (tabPosition == 2) {
					if (totalItemCount > peopleTotal) {
						loading = false;
						peopleTotal = totalItemCount;
						peoplePage++;
					}
				}
			}
			// The request fires once the rows below the first visible one fit on screen. With 20
			// items, 9 visible and the first visible at 11, 20 - 9 = 11 is not more than 0 + 11,
			// so page 1 is fetched at offset 20. With the first visible at 5, the condition fails
			// and nothing is fetched.
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (visibleThreshold + firstVisibleItem)) {
				if (tabPosition == 1) {
					// Page 0 is never fetched here, because loadProductData or the search action
					// already fetched it.
					if (productPage != 0) {
						new getProduct().execute(productPage);
					}
				} else if (tabPosition == 2) {
					if (peoplePage != 0) {
						new getPeople().execute(peoplePage);
					}
				}
				// Setting loading again blocks further requests until the grid's total grows past
				// the recorded one, which needs the new page's rows to arrive.
				loading = true;
			}
		}
	}


	/**
	 * Fetches one page of item results for searchkey and appends them to productItems. The Integer
	 * argument is the page index.
	 */
	class getProduct extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(final Integer... params) {
			String url = "https://api.example/dev/api/searchitem";
			PostData postdata = new PostData();
			// Pages hold 20 results each, so page 0 asks for offset 0 and page 2 for offset 40,
			// both with limit 20.
			int offset = params[0] * 20;
			List<NameValuePair> nameValuePairs;
			nameValuePairs = new ArrayList<NameValuePair>(4);
			nameValuePairs.add(new BasicNameValuePair("userid", GetSet
					.getUserId()));
			nameValuePairs
					.add(new BasicNameValuePair("offset", Integer.toString(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));
			nameValuePairs.add(new BasicNameValuePair("search_key", searchkey));
			Log.v("URL catched:" + url, "name value pairs:" + nameValuePairs);
			final String json = postdata.getJSONFromUrl(url, nameValuePairs);
			final ItemsParsing parse = new ItemsParsing(SearchFilter.this);
			// The parsed maps are appended on the UI thread, where the grid's adapter reads
			// productItems. This runnable is posted before doInBackground returns, so it is queued
			// on that thread ahead of onPostExecute.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					productItems.addAll(parse.parsing(json));
				}
			});
			return null;
		}

		@Override
		protected void onPreExecute() {
			// The query text is read here on the UI thread, before doInBackground needs it.
			searchkey = searchEdit.getText().toString();
			nullText.setVisibility(View.GONE);
			// If results are already shown, this is a next-page load, so the grid stays visible
			// and the bottom spinner runs. With no results, it is a fresh search, so the grid
			// hides behind the central spinner.
			if (productItems.size() > 0) {
				gridView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.VISIBLE);
				bottom.spin();
				progress.setVisibility(View.INVISIBLE);
			} else {
				gridView.setVisibility(View.INVISIBLE);
				bottom.setVisibility(View.INVISIBLE);
				progress.setVisibility(View.VISIBLE);
				progress.spin();
			}
		}

		protected void onPostExecute(final Void unused) {
			try {
				// Paging turns on only after a first page has finished, whatever that page
				// returned.
				loadmore = true;
				gridView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.GONE);
				progress.setVisibility(View.INVISIBLE);
				progress.stopSpinning();
				bottom.stopSpinning();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						productAdapter.notifyDataSetChanged();
					}
				});
				// The no-items message appears only if the product tab is still selected, so a
				// late result does not cover the people tab.
				if (productItems.size() == 0) {
					if (tabPosition == 1) {
						nullText.setVisibility(View.VISIBLE);
						nullText.setText(getString(R.string.noItemProduct));
					}
				} else {
					nullText.setVisibility(View.GONE);
				}
				// This re-enables the people tab that the product tab tap disabled.
				people.setEnabled(true);
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Grid adapter for item results, with one square image per item sized by imageSize. getItem
	 * always returns null, so callers read productItems directly.
	 */
	public class ProductAdapter extends BaseAdapter {
		/**
		 * Each getView call overwrites this holder field and uses it only within that call.
		 */
		ViewHolder holder = null;
		private Context mContext;
		ArrayList<HashMap<String, String>> HomePageItems;

		public ProductAdapter(Context ctx,
                              ArrayList<HashMap<String, String>> data) {
			this.mContext = ctx;
			this.HomePageItems = data;
		}

		public int getCount() {
			return HomePageItems.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled. A new view is inflated and tagged with its holder only when
		 * convertView is null; otherwise the holder is read back from the tag and the image is set
		 * again for the new position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {

				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(R.layout.single_image, parent,
						false);
				holder = new ViewHolder();
				holder.singleImage = (ImageView) convertView
						.findViewById(R.id.imageView);
                holder.singleImage.setLayoutParams(new GridView.LayoutParams(
                        imageSize, imageSize));
                convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				HashMap<String, String> tempMap = HomePageItems.get(position);
				// Spaces are removed from the "item_url_main_150" value before loading. If that
				// value is absent, the catch blocks ask the loader for "@drawable/appicon"
				// instead.
				imageLoader.displayImage(
						tempMap.get("item_url_main_150").replace(" ", ""),
						holder.singleImage);
			} catch (NullPointerException e) {
				imageLoader.displayImage("@drawable/appicon", holder.singleImage);
				e.printStackTrace();
			} catch (Exception e) {
				imageLoader.displayImage("@drawable/appicon", holder.singleImage);
				e.printStackTrace();
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView singleImage;
		}
	}

	/**
	 * Fetches one page of user results for searchkey and appends them to peoplesAry, which
	 * PeopleAdapter shows. The argument is again the page index, with 20 users per page.
	 */
	class getPeople extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(final Integer... params) {
			String url = "https://api.example/dev/api/searchuser";
			PostData postdata = new PostData();
			int offset = params[0] * 20;
			List<NameValuePair> nameValuePairs;
			nameValuePairs = new ArrayList<NameValuePair>(4);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("offset",Integer.toString(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));
			nameValuePairs.add(new BasicNameValuePair("search_key", searchkey));
			Log.v("URL catched:" + url, "name value pairs:" + nameValuePairs);
			final String json = postdata.getJSONFromUrl(url, nameValuePairs);
			final PeopleParsing parse = new PeopleParsing(SearchFilter.this);
			runOnUiThread(new Runnable() {
				public void run() {
					// As in getProduct, the append runs on the UI thread and is queued before
					// onPostExecute.
					peoplesAry.addAll(parse.parsing(json));
				}
			});
			return null;
		}

		@Override
		protected void onPreExecute() {
			searchkey = searchEdit.getText().toString();
			nullText.setVisibility(View.GONE);
			// Same spinner choice as in getProduct, based on whether peoplesAry already has rows.
			if (peoplesAry.size() > 0) {
				gridView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.VISIBLE);
				bottom.spin();
				progress.setVisibility(View.INVISIBLE);
			} else {
				gridView.setVisibility(View.INVISIBLE);
				bottom.setVisibility(View.INVISIBLE);
				progress.setVisibility(View.VISIBLE);
				progress.spin();
			}
		}

		protected void onPostExecute(final Void unused) {
			try {
				loadmore = true;
				gridView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				progress.stopSpinning();
				bottom.stopSpinning();
				runOnUiThread(new Runnable() {
					public void run() {
						peopleAdapter.notifyDataSetChanged();
					}
				});
				// The no-people message appears only if the people tab is still selected.
				if (peoplesAry.size() == 0) {
					if (tabPosition == 2) {
						nullText.setVisibility(View.VISIBLE);
						nullText.setText(getString(R.string.noPeople));
					}
				} else {
					nullText.setVisibility(View.GONE);
				}
				// This re-enables the product tab that the people tab tap disabled.
				product.setEnabled(true);
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Builds one row per entry in peoplesAry. The user's image, name and follow button come from
     * the first map under "people", and a nested grid shows that user's maps under "items".
     */
    public class PeopleAdapter extends BaseAdapter {
        ViewHolder holder = null;
        ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> Items;
        private Context mContext;

        public PeopleAdapter(Context ctx, ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> data) {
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

        /**
         * The nested adapter and all click listeners are set again on each bind, so a recycled
         * view takes the current user's data and handlers.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.people_items, parent,
                        false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.userimg);
                holder.name = (TextView) convertView.findViewById(R.id.username);
                holder.userstatus = (ImageButton) convertView.findViewById(R.id.userstatus);
                holder.gridView = (ExpandableHeightGridView) convertView.findViewById(R.id.people_grid);
                holder.gridView.setExpanded(true);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
				final HashMap<String, ArrayList<HashMap<String, String>>> temp = Items.get(position);
				// Only the first map under "people" is used as the user for this row.
				final HashMap<String, String> tempMap = temp.get("people").get(0);
				ArrayList<HashMap<String, String>> itemsArray = new ArrayList<HashMap<String, String>>();
				itemsArray = temp.get("items");
				GridAdapter gridAdapter = new GridAdapter(SearchFilter.this, itemsArray);
				holder.gridView.setAdapter(gridAdapter);
				// A user with no items has the nested grid hidden, so the row shows only the user.
				if (itemsArray.size() == 0) {
					holder.gridView.setVisibility(View.GONE);
				} else {
					holder.gridView.setVisibility(View.VISIBLE);
				}
				imageLoader.displayImage(tempMap.get("user_img"), holder.image);
				holder.name.setText(tempMap.get("userName"));

				// A status of "follow" shows the follow image; any other value shows the unfollow
				// image.
				if (tempMap.get("status").equalsIgnoreCase("follow")) {
					holder.userstatus.setImageResource(R.drawable.follow);
				} else {
					holder.userstatus.setImageResource(R.drawable.unfollow);
				}
				// The button is hidden on the row whose user id equals the signed-in user's id.
				if (GetSet.getUserId().equals(
						tempMap.get("userId"))) {
					holder.userstatus.setVisibility(View.GONE);
				} else {
					holder.userstatus.setVisibility(View.VISIBLE);
				}
                holder.userstatus
                        .setOnClickListener(new View.OnClickListener() {
                            // The status string is flipped just before the request is sent so the
                            // icon changes at once. A status of "follow" means the user is not
                            // followed yet, so it becomes "unfollow" and the follow task is sent.
                            // The lookup goes through peoplesAry by row position, so the row and
                            // the list must still match when the tap happens.
                            public void onClick(View v) {
                                if (tempMap.get("status")
                                        .equalsIgnoreCase("follow")) {
                                    // The clicked flag lets only one follow or unfollow request
                                    // run at a time. It is cleared by a response or by the OK
                                    // button of the error dialog.
                                    if (clicked == false) {
                                        clicked = true;
                                        ArrayList<HashMap<String, String>> griditems = peoplesAry
                                                .get(position).get("people");
                                        // The status change is written into peoplesAry and the
                                        // adapter is told to redraw, so the icon shows the new
                                        // status before any reply arrives.
                                        griditems.get(0)
                                                .put("status", "unfollow");
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                peopleAdapter.notifyDataSetChanged();
                                            }
                                        });
                                        // The user id and the row position go to the task as
                                        // strings. The position is parsed back in onPostExecute to
                                        // find the row again.
                                        new follow()
                                                .execute(tempMap.get("userId"), Integer.toString(position));
                                    }
                                } else {
                                    if (clicked == false) {
                                        clicked = true;
                                        ArrayList<HashMap<String, String>> griditems = peoplesAry
                                                .get(position).get("people");
                                        griditems.get(0)
                                                .put("status", "follow");
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                peopleAdapter.notifyDataSetChanged();
                                            }
                                        });
                                        new unfollow()
                                                .execute(tempMap.get("userId"), Integer.toString(position));
                                    }
                                }
                            }
                        });
                // Tapping the name or the picture opens that user's profile, passing the id,
                // "search" as the source and the row position.
                holder.name.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent i = new Intent(SearchFilter.this,
                                OthersProfileActivity.class);
                        i.putExtra("userId", tempMap.get("userId"));
						i.putExtra("from","search");
                        i.putExtra("position",position);
                        startActivity(i);
                    }
                });
                holder.image.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent i = new Intent(SearchFilter.this,
                                OthersProfileActivity.class);
                        i.putExtra("userId", tempMap.get("userId"));
						i.putExtra("from","search");
						i.putExtra("position",position);
                        startActivity(i);
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView image;
            TextView name;
            ImageButton userstatus;
            ExpandableHeightGridView gridView;
        }
    }

    /**
     * Adapter for a user's nested grid of item thumbnails, each a square of peopleWidth pixels,
     * recycled with a holder as in ProductAdapter.
     */
    public class GridAdapter extends BaseAdapter {
        ViewHolder holder = null;
        ArrayList<HashMap<String, String>> HomePageItems;
        private Context mContext;

        public GridAdapter(Context ctx,
                           ArrayList<HashMap<String, String>> data) {
            this.mContext = ctx;
            this.HomePageItems = data;
        }

        public int getCount() {
            return HomePageItems.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.single_image, parent,
                        false);
                holder = new ViewHolder();
                holder.singleImage = (ImageView) convertView
                        .findViewById(R.id.imageView);
                holder.singleImage.setLayoutParams(new GridView.LayoutParams(
                        peopleWidth, peopleWidth));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
				HashMap<String, String> tempMap = HomePageItems.get(position);
				imageLoader.displayImage(tempMap.get("item_url_main_150").replace(" ", ""), holder.singleImage);
				// Each thumbnail gets its own click listener with the same approval rule as
				// onItemClick. It reads the item from this user's list and passes its position
				// within that list.
				holder.singleImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Log.v("homepage Items:", ""
                                + HomePageItems.get(position));
                        if (!HomePageItems.get(position).get("approve").equalsIgnoreCase("true")
                                && !HomePageItems.get(position).get("buy_type").equalsIgnoreCase("Affiliate")) {
                            WineloApplication.dialog(SearchFilter.this, "Alert!",
                                    "Item is not approved by Admin yet");
                        } else {
                            Intent i = new Intent(SearchFilter.this,
                                    DetailActivity.class);
                            i.putExtra("data", HomePageItems.get(position));
                            i.putExtra("position", position);
                            startActivity(i);
                        }
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView singleImage;
        }
    }

    /**
     * Sends a follow request with params[0], the other user's id, and params[1], the row position.
     * onPostExecute confirms or rolls back the status that the click handler already changed.
     */
    class follow extends AsyncTask<String, Void, String> {
		String position = "0";

		@Override
        protected String doInBackground(String... params) {
			String url = "https://api.example/dev/api/followuser";
			// The position is kept in a field because onPostExecute receives only the response
			// text.
			position = params[1];
			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs;
			nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("followId", params[0]));
			Log.v("name Value pairs", "" + nameValuePairs);
			return postdata.getJSONFromUrl(url, nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
                // A "status" of "true" counts as success. The row keeps "unfollow", meaning the
                // user is now followed, and is redrawn.
                JSONObject json = new JSONObject(result);
                if (json.getString("status").equalsIgnoreCase("true")) {
                    peoplesAry.get(Integer.parseInt(position)).get("people")
                            .get(0).put("status", "unfollow");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            peopleAdapter.notifyDataSetChanged();
                        }
                    });
                    // The cached following count goes up by one when the profile map holds a
                    // numeric value; for example, "5" becomes "6". An empty map, or a value that
                    // is null, "null" or "", leaves it alone.
                    if(ProfileFragment.profileMap.size()>0)
                    {
                        String lastCount = ProfileFragment.profileMap.get("following_count");
                        if(lastCount != null && !lastCount.equals("null") && !lastCount.equals(""))
                        {
                            int newCount = Integer.parseInt(lastCount)+1;
                            ProfileFragment.profileMap.put("following_count", Integer.toString(newCount));
                        }
                    }
					clicked = false;
                } else {
                    // A failed request puts the row back as it was before the tap and shows the
                    // server's result text unless the dialog is already showing. clicked stays set
                    // until that dialog's OK is pressed.
                    if (json.getString("result") != null) {
						if (!adialog.isShowing()) {
                            dialog("Alert", json.getString("result"));
                        }
                    }
                    // Setting "follow" again restores the icon shown before the tap.
                    peoplesAry.get(Integer.parseInt(position)).get("people")
                            .get(0).put("status", "follow");
                    peopleAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                // If the response is not valid JSON or lacks a key read above, clicked is cleared
                // at once and "follow" is restored on the row if that row still exists.
                e.printStackTrace();
                clicked = false;
                // a new search since the tap may have emptied the list
                if (Integer.parseInt(position) < peoplesAry.size())
                    peoplesAry.get(Integer.parseInt(position)).get("people")
                            .get(0).put("status", "follow");
                peopleAdapter.notifyDataSetChanged();
            } catch (NullPointerException e) {
                e.printStackTrace();
                clicked = false;
                if (Integer.parseInt(position) < peoplesAry.size())
                    peoplesAry.get(Integer.parseInt(position)).get("people")
                            .get(0).put("status", "follow");
                peopleAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Mirrors follow for unfollowing. Success keeps "follow" on the row and lowers the cached
	 * following count; failure puts "unfollow" back and shows the server's text.
	 */
	class unfollow extends AsyncTask<String, Void, String> {
		String position = "0";

		@Override
        protected String doInBackground(String... params) {
			String url = "https://api.example/dev/api/unfollowuser";
			position = params[1];
			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs;
			nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("followId", params[0]));
			Log.v("name Value pairs", "=" + nameValuePairs);
			return postdata.getJSONFromUrl(url, nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
                JSONObject json = new JSONObject(result);
                if (json.getString("status").equalsIgnoreCase("true")) {
                    peoplesAry.get(Integer.parseInt(position)).get("people")
                            .get(0).put("status", "follow");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            peopleAdapter.notifyDataSetChanged();
                        }
                    });
					if(ProfileFragment.profileMap.size()>0)
					{
						String lastCount = ProfileFragment.profileMap.get("following_count");
						if(lastCount != null && !lastCount.equals("null") && !lastCount.equals(""))
						{
							// For example, a cached "5" becomes "4". The same checks as in follow
							// skip the update for an empty map or a value of null, "null" or "".
							int newCount = Integer.parseInt(lastCount)-1;
							ProfileFragment.profileMap.put("following_count", Integer.toString(newCount));
						}
					}
					clicked = false;
                } else {
					if (json.getString("result") != null) {
						if (!adialog.isShowing()) {
							dialog("Alert", json.getString("result"));
						}
					}
					// Setting "unfollow" again restores the icon shown before the tap.
					peoplesAry.get(Integer.parseInt(position)).get("people")
							.get(0).put("status", "unfollow");
					peopleAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				clicked = false;
				// a new search since the tap may have emptied the list
				if (Integer.parseInt(position) < peoplesAry.size())
					peoplesAry.get(Integer.parseInt(position)).get("people")
							.get(0).put("status", "unfollow");
				peopleAdapter.notifyDataSetChanged();
			} catch (NullPointerException e) {
				e.printStackTrace();
				clicked = false;
				if (Integer.parseInt(position) < peoplesAry.size())
					peoplesAry.get(Integer.parseInt(position)).get("people")
							.get(0).put("status", "unfollow");
				peopleAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
