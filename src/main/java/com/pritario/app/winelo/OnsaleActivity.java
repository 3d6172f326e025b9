/*
 * Shows a two-column grid of on-sale items that it fetches from a remote endpoint twenty at a
 * time. onCreate builds the views and calls loadData, which starts the first getCategory task for
 * page 0. After that, onScroll starts the next page's task when the grid nears its end. Each task
 * posts form parameters, parses the JSON reply into string maps and appends them to the shared
 * Items list, which CategoryAdapter reads directly. Tapping a cell opens the item's details, and
 * tapping the seller image opens that seller's profile.
 */
package com.pritario.app.winelo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class OnsaleActivity extends Activity implements OnClickListener, AbsListView.OnScrollListener, OnItemClickListener {
    GridView gridView;
    /**
     * Static list used by the adapter, the tasks and onItemClick. Grid positions index straight
     * into it because the adapter holds this same list object. Each onCreate replaces it with a
     * new empty list.
     */
    public static ArrayList<HashMap<String, String>> Items;
    CategoryAdapter categoryAdapter;
    ImageLoader imageLoader;
    private static final String PACKAGE = "com.pritario.app.winelo";
    ProgressWheel bottom;
    ProgressWheel progress;
    int imageSize;
    TextView nullText;
    ImageButton back;
    RelativeLayout main;
    ImageView applogo;
    /**
     * False until the first page finishes. While false, a load hides the grid behind the centre
     * wheel; once true, later loads show the bottom wheel under a visible grid.
     */
    boolean loadmore = false;
    /**
     * True while a page is being fetched. It starts true because onCreate requests page 0 itself.
     */
    boolean loading = true;
    /**
     * Paging state read by onScroll. previousTotal is the item count seen when the last page
     * arrived, currentPage is the next page index to request, visibleThreshold is how many items
     * before the end trigger a load, and myLastVisiblePos is the previous first visible position.
     */
    int previousTotal = 0, currentPage = 0, visibleThreshold = 0, myLastVisiblePos;
    TextView title;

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

        // Each cell image is 49% of the screen width, so two columns fit with a little room to
        // spare; for example, a 1080-pixel-wide display gives 1080 * 49 / 100 = 529 pixels.
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        imageSize = (width * 49 / 100);

        title = (TextView) findViewById(R.id.titleText);
        // The starting intent must carry extras, or getExtras returns null here.
        String text = getIntent().getExtras().getString("title");
        title.setText(text);

        loadData();

    }

    private void loadData() {
        // With no network, no request is made and the grid gets no adapter.
        if (WineloApplication.isNetworkAvailable(OnsaleActivity.this)) {
            try {
                // execute returns at once, so the adapter below is set in this same UI-thread
                // turn, before onPostExecute can call notifyDataSetChanged on it.
                new getCategory().execute(0);
            } catch (Exception e) {
                Log.d("doInBackground", e.toString());
            }
            categoryAdapter = new CategoryAdapter(OnsaleActivity.this, Items);
            gridView.setAdapter(categoryAdapter);
            gridView.setNumColumns(2);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backbtn: {
            finish();
            break;
        }
        default:
            break;
        }
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        final int currentFirstVisPos = view.getFirstVisiblePosition();
        if (currentFirstVisPos < myLastVisiblePos) {
            // Scrolling up!
            bottom.setVisibility(View.GONE);
        }
        myLastVisiblePos = currentFirstVisPos;

        // A pending page counts as loaded once the grid's total grows past the last seen total.
        // For example, after page 0 brings 20 items, 20 > 0, so loading clears, previousTotal
        // becomes 20 and currentPage becomes 1. A page that adds nothing leaves loading set, so no
        // further pages are requested.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
                currentPage++;
            }
        }
        // With a threshold of 0 this fires once the last item is visible: total 20, visible 8 and
        // first 12 gives 12 <= 12, which requests page 1 at offset 20.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            // Near the end of the list: load the next page in the background.
            new getCategory().execute(currentPage);
            loading = true;
        }
    }

    /**
     * Wraps the list object passed in rather than a copy, so items appended to Items appear after
     * notifyDataSetChanged.
     */
    public class CategoryAdapter extends BaseAdapter {

        private Context mContext;
        ArrayList<HashMap<String, String>> HomePageItems;
        @SuppressWarnings("unused")
        ViewHolder holder = null;

        public CategoryAdapter(Context ctx, ArrayList<java.util.HashMap<String, String>> data) {
            mContext = ctx;
            HomePageItems = data;
        }

        @Override
        public int getCount() {
            return HomePageItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({ "ViewHolder", "InflateParams" })
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Child views are looked up only for a newly inflated row. A recycled row reuses the
            // ViewHolder stored in its tag.
            if (convertView == null) {
                convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.home_grid_items, parent, false);
                holder = new ViewHolder();
                holder.singleImage = (ImageView) convertView.findViewById(R.id.imageView);
                // Square image sized from imageSize, set once per inflated row and kept when the
                // row is recycled.
                holder.singleImage.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
                holder.userImage = (ImageView) convertView.findViewById(R.id.uimage);
                holder.itemName = (TextView) convertView.findViewById(R.id.itemname);
                holder.itemPrice = (TextView) convertView.findViewById(R.id.itemprice);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                final HashMap<String, String> tempMap = HomePageItems.get(position);
                imageLoader.displayImage(tempMap.get("item_url_main_150"), holder.singleImage);
                imageLoader.displayImage(tempMap.get("seller_img"), holder.userImage);
                holder.itemName.setText(tempMap.get("item_title"));
                // The price is shown with HomeFragment's currency string placed directly in front
                // of it.
                holder.itemPrice.setText(HomeFragment.currency + tempMap.get("price"));
                // The listener is set again on every bind because a recycled row's image may now
                // belong to a different seller. Each listener captures the current row's map.
                holder.userImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(OnsaleActivity.this, OthersProfileActivity.class);
                        i.putExtra("userId", tempMap.get("seller_id"));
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
            ImageView singleImage;
            ImageView userImage;
            TextView itemName;
            TextView itemPrice;
        }
    }

    /**
     * Fetches one page of items. The Integer argument is the page index.
     */
    class getCategory extends AsyncTask<Integer, Void, Void> {
        // The list of the activity that started the task: a task still running when the activity
        // is recreated fills its own list, not the new instance's.
        final ArrayList<HashMap<String, String>> list = Items;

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
        protected Void doInBackground(Integer... params) {
            final String url = "https://shopapi.example/dev/api/home/onsale";
            PostData postdata = new PostData();
            int offset;
            // Page index times page size gives the offset; for example, page 2 requests 20 items
            // starting at offset 40.
            offset = params[0] * 20;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("userid", GetSet.getUserId()));
            nameValuePairs.add(new BasicNameValuePair("offset", Integer.toString(offset)));
            nameValuePairs.add(new BasicNameValuePair("limit", "20"));
            Log.v("nameValuePairs", "" + nameValuePairs);
            final String json = postdata.getJSONFromUrl(url, nameValuePairs);
            final ItemsParsing parse = new ItemsParsing(OnsaleActivity.this);
            // The list is the one the adapter displays, so it is only changed on the UI thread. This
            // runnable is queued before onPostExecute, so the size check there sees the new items.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    list.addAll(parse.parsing(json));
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // From here on, onPreExecute shows the bottom wheel and keeps the grid visible.
                loadmore = true;
                gridView.setVisibility(View.VISIBLE);
                bottom.setVisibility(View.GONE);
                progress.setVisibility(View.INVISIBLE);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        categoryAdapter.notifyDataSetChanged();
                    }
                });
                // The empty text shows only while no items have loaded at all. A later empty page
                // keeps the existing items and hides the text.
                if (Items.size() == 0) {
                    nullText.setVisibility(View.VISIBLE);
                } else {
                    nullText.setVisibility(View.INVISIBLE);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(OnsaleActivity.this, DetailActivity.class);
        // The row's map goes to DetailActivity as a Serializable extra, together with its position
        // and a fixed source tag.
        i.putExtra("data", Items.get(position));
        i.putExtra("position", position);
        i.putExtra("home", "buyonwinelo");
        startActivity(i);
    }
}
