/*
 * Lets the user tick up to nine products from their collections and writes the ticks back into the
 * story's parallel lists Constants.itemIds and itemImgs. onCreate trims the static tick list to
 * the story's ids and starts getCollections. Its reply fills the parallel name and id lists behind
 * the spinner, and each spinner selection runs getItems, which refills spinItems and records each
 * product's photo. Grid clicks toggle ids in selectedItems and redraw the ticks. Done reconciles
 * the story lists with the ticks, back only trims the ticks, and both reopen AddStory.
 */
package com.pritario.app.winelo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritario.app.utils.Constants;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.ItemsParsing;
import com.pritario.app.utils.PostData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks the products of a story from the user's collections (extra "count") and fills
 * Constants.itemIds and itemImgs.
 */
public class ChooseProducts extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
	/** The ids of the ticked products, kept between visits. */
	public static ArrayList<String> selectedItems = new ArrayList<String>();
	/** The products of the collection chosen in the spinner. */
	public static ArrayList<HashMap<String, String>> spinItems = new ArrayList<HashMap<String, String>>();
	/**
	 * Parallel to collectionId: index i of both lists is the same collection, and the spinner
	 * position picks which one.
	 */
	public static ArrayList<String> collectionName = new ArrayList<String>();
	public static ArrayList<String> collectionId = new ArrayList<String>();

	ImageButton back;
	TextView done, nullText;
	Spinner spinner;
	GridView gridView;
	ProgressDialog dialog;
	ImageLoader imageLoader;
	ItemAdapter itemAdapter;
	ArrayAdapter<String> spinAdapter;
	/** The first photo of each product shown here, by id. */
	HashMap<String, String> photos = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_products);
		imageLoader = ImageLoader.getInstance();
		back = (ImageButton) findViewById(R.id.backbtn);
		done = (TextView) findViewById(R.id.done);
		nullText = (TextView) findViewById(R.id.nulltext);
		spinner = (Spinner) findViewById(R.id.spinner);
		gridView = (GridView) findViewById(R.id.gridView);
		dialog = new ProgressDialog(this);
		dialog.setMessage("Please wait...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// AddStory's "count" is the size of selectedItems; the tiles it removed since, or the
		// story it posted, are no longer ticked.
		selectedItems.retainAll(Constants.itemIds);
		// These lists are static, so they are emptied here; otherwise a second visit would append
		// the same collections again and show the previous visit's products before the reply
		// arrives.
		collectionName.clear();
		collectionId.clear();
		spinItems.clear();
		// The adapter wraps collectionName itself, so getCollections only has to add to that list
		// and call notifyDataSetChanged.
		spinAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, collectionName);
		spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinAdapter);
		// ItemAdapter keeps a reference to spinItems rather than a copy, so getItems refills the
		// list in place and the grid follows it.
		itemAdapter = new ItemAdapter(this, spinItems);
		gridView.setAdapter(itemAdapter);
		back.setOnClickListener(this);
		done.setOnClickListener(this);
		spinner.setOnItemSelectedListener(this);
		gridView.setOnItemClickListener(this);
		// Without a network only a toast shows, and the spinner and grid stay empty.
		if (WineloApplication.isNetworkAvailable(this)) {
			new getCollections().execute();
		} else {
			WineloApplication.showToast(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
			onBackPressed();
			break;
		case R.id.done:
			// The story holds the ticked products: new ones are added, unticked ones dropped.
			for (int i = Constants.itemIds.size() - 1; i >= 0; i--) {
				if (!selectedItems.contains(Constants.itemIds.get(i))) {
					Constants.itemIds.remove(i);
					Constants.itemImgs.remove(i);
				}
			}
			// Any ticked id missing from itemIds was ticked during this visit, because onCreate
			// trimmed the ticks to itemIds. Its photo was therefore recorded when its collection
			// loaded.
			for (String id : selectedItems) {
				if (!Constants.itemIds.contains(id)) {
					Constants.itemIds.add(id);
					Constants.itemImgs.add(photos.get(id));
				}
			}
			backToStory();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The story lists are left untouched; ticks of products the story does not hold are
		// dropped, so they do not show as ticked next time.
		selectedItems.retainAll(Constants.itemIds);
		backToStory();
	}

	/** AddStory finished itself when it opened this screen. */
	private void backToStory() {
		Intent i = new Intent(ChooseProducts.this, AddStory.class);
		startActivity(i);
		finish();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// position indexes collectionId, which lines up with the names the spinner shows; each
		// selection fetches that collection's products.
		new getItems().execute(collectionId.get(position));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes spinItems, the list the grid is drawn from.
		String itemId = spinItems.get(position).get("id");
		// A second click on a ticked product unticks it; remove takes the String, so it removes by
		// value, not by index.
		if (selectedItems.contains(itemId)) {
			selectedItems.remove(itemId);
		} else if (selectedItems.size() < 9) { // AddStory shows up to 9 tiles
			selectedItems.add(itemId);
		} else {
			WineloApplication.dialog(ChooseProducts.this, "Alert", "You can choose up to 9 products");
		}
		// Redraws the grid so each tile's tick follows selectedItems.
		itemAdapter.notifyDataSetChanged();
	}

	/**
	 * Fetches the user's collections by posting userId; onPostExecute runs on the main thread, so
	 * it may change the lists behind the spinner.
	 */
	class getCollections extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "https://shop.example/dev/api/collectionlist";
			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
			return postdata.getJSONFromUrl(url, nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			try {
				JSONObject json = new JSONObject(result);
				String response = json.getString("status");
				// Status "true" appends each collection's id and name at the same index, "error"
				// shows disabledialog with the server's message, and any other status shows an
				// alert. A reply that does not parse is only printed, and the spinner stays empty.
				if (response.equalsIgnoreCase("true")) {
					JSONArray collections = json.getJSONArray("result");
					for (int i = 0; i < collections.length(); i++) {
						JSONObject temp = collections.getJSONObject(i);
						collectionId.add(temp.getString("collection_id"));
						collectionName.add(temp.getString("collection_name"));
					}
					spinAdapter.notifyDataSetChanged();
				} else if (response.equalsIgnoreCase("error")) {
					WineloApplication.disabledialog(ChooseProducts.this, json.getString("message"));
				} else {
					WineloApplication.dialog(ChooseProducts.this, "Alert", json.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches one collection's products; params[0] is the collection id passed by onItemSelected.
	 */
	class getItems extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// The empty-collection text is hidden while loading and shown again only when the
			// reply holds no products.
			nullText.setVisibility(View.GONE);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String url = "https://shop.example/dev/api/collectiondetails";
			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("collectionId", params[0]));
			return postdata.getJSONFromUrl(url, nameValuePairs);
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			ArrayList<HashMap<String, String>> items = new ItemsParsing(ChooseProducts.this).parsing(result);
			for (HashMap<String, String> item : items) {
				// Photos are recorded before spinItems is replaced, and they stay in the map after
				// another collection is chosen. This lets Done find the image of a product ticked
				// in an earlier collection.
				photos.put(item.get("id"), item.get("item_url_main_150"));
			}
			// Clearing and refilling in place keeps the adapter's reference to this list valid.
			spinItems.clear();
			spinItems.addAll(items);
			itemAdapter.notifyDataSetChanged();
			if (spinItems.size() == 0) {
				nullText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Draws spinItems as image tiles, each with a tick that is selected when its id is in
	 * selectedItems.
	 */
	public class ItemAdapter extends BaseAdapter {
		private Context mContext;
		ArrayList<HashMap<String, String>> Items;

		public ItemAdapter(Context ctx, ArrayList<HashMap<String, String>> data) {
			mContext = ctx;
			Items = data;
		}

		@Override
		public int getCount() {
			return Items.size();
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
			View view = convertView;
			// A recycled tile is reused as is; the image and tick are set again below, so the tile
			// never keeps the previous product's state.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.choose_item, parent, false);
			}
			ImageView image = (ImageView) view.findViewById(R.id.image);
			ImageView tick = (ImageView) view.findViewById(R.id.tick);
			HashMap<String, String> item = Items.get(position);
			imageLoader.displayImage(item.get("item_url_main_150"), image);
			tick.setSelected(selectedItems.contains(item.get("id")));
			return view;
		}
	}
}
