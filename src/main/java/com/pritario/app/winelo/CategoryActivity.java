/*
 * Shows a three-column grid of image thumbnails for one category, named by the "id" and "title"
 * extras, fetched from a server 20 items per page. onCreate wires the views and starts the first
 * getCategory task. Each task posts the user id, category id, offset and limit, parses the JSON
 * reply and appends the item maps to the static Items list that CategoryAdapter draws. onScroll
 * counts pages: once the grid's item count grows it clears the loading flag, and the next user
 * scroll that reaches the last row requests the next page. Tapping a cell opens DetailActivity
 * with that item's map.
 */
package com.pritario.app.winelo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.ItemsParsing;
import com.pritario.app.utils.PostData;
import com.pritario.app.utils.ProgressWheel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("NewApi")
public class CategoryActivity extends Activity implements
		View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	/**
	 * Shared by the adapter, the tasks and item clicks; onCreate replaces it with a new empty
	 * list, so positions in onItemClick index this grid's contents.
	 */
	public static ArrayList<HashMap<String, String>> Items;

	GridView gridView;
	ImageView applogo;
	ImageLoader imageLoader;
	CategoryAdapter categoryAdapter;
	ProgressWheel bottom, progress;
	TextView title, nullText;
	RelativeLayout main;
	/**
	 * Stays false until the first task finishes, so only the first load hides the grid behind the
	 * central progress wheel.
	 */
	boolean loadmore = false;
	/**
	 * Starts true so that the arrival of page 0 is what allows the first scroll-triggered request.
	 */
	boolean loading = true;
	boolean userScroll = false;

	/**
	 * currentPage is the page number passed to the next task; with visibleThreshold 0 a load
	 * starts only once the last item is on screen.
	 */
	int previousTotal = 0, currentPage = 0, visibleThreshold = 0;
	int myLastVisiblePos;
	String categoryid;
	ImageButton back;
	int imageSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_layout);

		imageLoader = ImageLoader.getInstance();
		gridView = (GridView) findViewById(R.id.gridView);
		bottom = (ProgressWheel) findViewById(R.id.progress);
		progress = (ProgressWheel) findViewById(R.id.progressWheel);
		nullText = (TextView) findViewById(R.id.nulltext);
		back = (ImageButton) findViewById(R.id.backbtn);
		main = (RelativeLayout) findViewById(R.id.main);
		applogo = (ImageView) findViewById(R.id.applogo);
		applogo.setVisibility(View.VISIBLE);

		back.setVisibility(View.VISIBLE);

		bottom.setVisibility(View.GONE);
		progress.setVisibility(View.INVISIBLE);

		back.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);

		Items = new ArrayList<HashMap<String, String>>();

		FragmentMainActivity fragmentMain = new FragmentMainActivity();
		fragmentMain.initTabActivity(main, this);

		// each grid cell takes 31% of the screen width
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// Integer arithmetic truncates: a 1080-pixel-wide display gives 1080 * 31 / 100 = 334
		// pixels per cell.
		imageSize = width * 31 / 100;

		// The starting intent must carry extras with "id" and "title"; getExtras() returns null
		// when there are none, which would throw here.
		categoryid = getIntent().getExtras().getString("id");
		title = (TextView) findViewById(R.id.titleText);

		String text = getIntent().getExtras().getString("title");
		title.setText(text);

		loadData();
	}

	/**
	 * Without a network nothing is requested and the grid gets no adapter, so it stays empty and
	 * nullText is not shown.
	 */
	private void loadData() {
		if (WineloApplication.isNetworkAvailable(this)) {
			try {
				new getCategory().execute(0);
			} catch (Exception e) {
				Log.d("doInBackground", e.toString());
			}
			// The adapter holds the same list object the task fills, so appended rows appear once
			// notifyDataSetChanged runs.
			categoryAdapter=new CategoryAdapter(this, Items);
			gridView.setAdapter(categoryAdapter);
					gridView.setNumColumns(3);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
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

	public class CategoryAdapter extends BaseAdapter {
		ViewHolder holder = null;
		private Context mContext;
		ArrayList<HashMap<String, String>> HomePageItems;


		public CategoryAdapter(Context ctx, ArrayList<HashMap<String, String>> data) {
			mContext = ctx;
			HomePageItems = data;

		}

		@Override
		public int getCount() {
			return  HomePageItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater li = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = li.inflate(R.layout.single_image, parent, false);
				holder = new ViewHolder();

				holder.singleImage = (ImageView) convertView
						.findViewById(R.id.imageView);

				// Width and height are both imageSize, so each thumbnail is a square sized for the
				// three columns set in loadData.
				holder.singleImage.setLayoutParams(new GridView.LayoutParams(
						imageSize, imageSize));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				HashMap<String, String> tempMap = HomePageItems
						.get(position);


				imageLoader.displayImage(
						tempMap.get("item_url_main_150"), holder.singleImage);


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

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// State 1 is SCROLL_STATE_TOUCH_SCROLL and 2 SCROLL_STATE_FLING, so a slow drag starts the
		// next page load as a fling does; layout passes alone (state 0, idle) never do.
		if (scrollState != SCROLL_STATE_IDLE) {
			userScroll = true;
		} else {
			userScroll = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Moving back up the grid hides the bottom wheel so it does not stay over earlier rows.
		int currentFirstVisPos = view.getFirstVisiblePosition();
		if (currentFirstVisPos < myLastVisiblePos) {
			bottom.setVisibility(View.GONE);
		}
		myLastVisiblePos = currentFirstVisPos;

		if (loading) {
			// A page that adds no items leaves totalItemCount unchanged, so loading stays true and
			// no further page is requested.
			if (totalItemCount > previousTotal) {
				loading = false;
				previousTotal = totalItemCount;
				// Example: after page 0 brings 20 items, previousTotal becomes 20 and currentPage
				// 1, so the next request uses offset 20.
				currentPage++;
			}
		}
		if (userScroll) {
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
				new getCategory().execute(currentPage);
				// Set at once so scroll callbacks that come before the new items arrive do not
				// start duplicate requests.
				loading = true;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(this, DetailActivity.class);
		// The whole item map goes to DetailActivity as a Serializable HashMap, with its grid
		// position and "category" as the origin.
		i.putExtra("data", Items.get(position));
		i.putExtra("position", position);
		i.putExtra("home", "category");
		startActivity(i);
	}

	class getCategory extends AsyncTask<Integer, Void, Void> {
		// The list of the activity that started the task: a task still running when the activity
		// is recreated fills its own list, not the new instance's.
		final ArrayList<HashMap<String, String>> list = Items;

		@Override
		protected Void doInBackground(Integer... params) {
			final String url = "https://shop-api.example/dev/api/home/category";
			PostData postdata = new PostData();

			// Pages are 20 items, matching the "limit" sent: page 2 asks for items from offset 40.
			int offset = params[0] * 20;
			List<NameValuePair> nameValuePairs;
			nameValuePairs = new ArrayList<NameValuePair>(4);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet
					.getUserId()));
			nameValuePairs
					.add(new BasicNameValuePair("categoryid", categoryid));
			nameValuePairs.add(new BasicNameValuePair("offset", Integer
					.toString(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));

			Log.v("nameValuePairs", nameValuePairs + "");

			final String json = postdata.getJSONFromUrl(url, nameValuePairs);
			
			
			// Parsing and appending are posted to the UI thread so the adapter's list is changed
			// on the thread that draws it, not on this worker thread.
			runOnUiThread(new Runnable() {
				public void run() {
					ItemsParsing parser = new ItemsParsing(CategoryActivity.this);
					list.addAll((parser.parsing(json)));
				}
			});
			

			return null;
		}

		@Override
		protected void onPreExecute() {
			if (loadmore) {
				gridView.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.VISIBLE);
				progress.setVisibility(View.INVISIBLE);

			} else {
				gridView.setVisibility(View.INVISIBLE);
				bottom.setVisibility(View.INVISIBLE);
				progress.setVisibility(View.VISIBLE);

			}
		}

		@Override
		protected void onPostExecute(Void feed) {

			// From here on, later pages show only the bottom wheel while the grid stays visible.
			loadmore = true;
			gridView.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.GONE);
			progress.setVisibility(View.INVISIBLE);

			runOnUiThread(new Runnable() {
				public void run() {
					categoryAdapter.notifyDataSetChanged();
				}
			});
			// The empty text shows only when no page has produced any item.
			if (Items.size() == 0) {
				nullText.setVisibility(View.VISIBLE);
			} else {
				nullText.setVisibility(View.INVISIBLE);
			}
		}

	}

}
