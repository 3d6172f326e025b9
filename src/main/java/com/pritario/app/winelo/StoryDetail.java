/*
 * Shows one story in detail: its author's image, name, description, date and a grid of attached
 * items or pictures, all read from the launching Intent. Grid cells open either an item detail
 * screen or a full-screen image dialog. When opened from a profile, a delete button asks for
 * confirmation and then posts a delete request in the background. On success it updates the static
 * story list, adapter and story count held by ProfileFragment, then returns to
 * FragmentMainActivity with the profile flagged for refresh.
 */
package com.pritario.app.winelo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritario.app.adapter.ExpandableHeightGridView;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.PostData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the back and delete buttons; morebtn is registered
 * too but hidden and has no case in onClick.
 */
public class StoryDetail extends Activity implements View.OnClickListener{

	ImageButton back,delete,morebtn;
	ImageLoader imageLoader;
	ImageView image;
	TextView name,post,description,date;
	HashMap<String, String> data;
	ExpandableHeightGridView gridView;
	/**
	 * Replaced in onCreate by the list passed as the "items" extra, which then backs the grid
	 * adapter.
	 */
	ArrayList<HashMap<String, String>> itemsArray = new ArrayList<HashMap<String, String>>();
	StoryGridAdapter gridAdapter;
	/**
	 * Side length in pixels of each square grid cell, computed once in onCreate before the adapter
	 * is built.
	 */
	int storyWidth;
	RelativeLayout main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.story_detail);
		imageLoader = ImageLoader.getInstance();
		image = (ImageView)findViewById(R.id.userimg);
		name = (TextView)findViewById(R.id.username);
		post = (TextView)findViewById(R.id.poststory);
		post.setSingleLine(true);
		description = (TextView)findViewById(R.id.description);
		delete = (ImageButton)findViewById(R.id.delete);
		date = (TextView)findViewById(R.id.date);
		gridView = (ExpandableHeightGridView)findViewById(R.id.story_grid);
		gridView.setExpanded(true);
		back = (ImageButton)findViewById(R.id.backbtn);
		morebtn = (ImageButton)findViewById(R.id.morebtn);
		main = (RelativeLayout)findViewById(R.id.main);
		morebtn.setVisibility(View.INVISIBLE);
		FragmentMainActivity fragmentMain = new FragmentMainActivity();
		fragmentMain.initTabActivity(main, StoryDetail.this);
		
		back.setOnClickListener(this);
		morebtn.setOnClickListener(this);
		delete.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		
		// The "data" extra is a serializable map of story fields; user_img, user_name, story_des,
		// story_time and story_id are read from it here and in deleteStory.
		data = (HashMap<String, String>) getIntent().getExtras().get("data");
		itemsArray = (ArrayList<HashMap<String, String>>) getIntent().getExtras().get("items");
		Log.v("data", ""+data);
		// Spaces are removed from the image URL before loading.
		imageLoader.displayImage((data.get("user_img")).replace(" ", ""), image);
		name.setText(data.get("user_name"));
		description.setText(data.get("story_des"));
		date.setText(WineloApplication.getDate(data.get("story_time")));
		
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		// Each cell takes 29% of the screen width; the product is taken before dividing, so a 1080
		// px wide display gives 1080 * 29 / 100 = 313 px.
		storyWidth = width * 29 / 100;
		
		// Only a launch whose "from" extra equals "profile" shows the delete button; in all other
		// cases it stays invisible but keeps its layout space.
		if(getIntent().getExtras().getString("from").equals("profile")){
			delete.setVisibility(View.VISIBLE);
		}else{
			delete.setVisibility(View.INVISIBLE);
		}
		gridAdapter = new StoryGridAdapter(StoryDetail.this, itemsArray);
		gridView.setAdapter(gridAdapter);

	}
	/**
	 * Opens a borderless dialog showing one image by URL; the dialog's pager is hidden so only the
	 * single ImageView is used, and both the cancel container and its text dismiss it.
	 */
	private void imageDialog(String image){
		final Dialog dialog = new Dialog(StoryDetail.this,R.style.ImageDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.image_dialog);
		ViewPager pager = (ViewPager)dialog.findViewById(R.id.view_pager);
		LinearLayout cancel = (LinearLayout)dialog.findViewById(R.id.cancel);
		TextView canceltxt = (TextView)dialog.findViewById(R.id.canceltxt);
		ImageView imageView = (ImageView)dialog.findViewById(R.id.imageView);

		pager.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);

		imageLoader.displayImage(image , imageView);
		
		canceltxt.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Delete asks for confirmation first; only the positive button starts deleteStory, and the
		// negative button just closes the dialog.
		case R.id.delete:
			
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            switch (which){
		            case DialogInterface.BUTTON_POSITIVE:
		                //Yes button clicked
		            	new deleteStory().execute(0);
		                break;

		            case DialogInterface.BUTTON_NEGATIVE:
		                //No button clicked
		                break;
		            }
		        }
		    };

		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage(getResources().getString(R.string.removestory)).setPositiveButton("Yes", dialogClickListener)
		        .setNegativeButton("No", dialogClickListener).show();
		    
			break;
		case R.id.backbtn:
			finish();
			break;
			
		default:
			break;
		}
		
	}
	
	/**
	 * Posts the current user id and the story id, then applies the result to the profile screen's
	 * shared static state on the UI thread.
	 */
	class deleteStory extends AsyncTask<Integer, Void, String>{

		@Override
		protected String doInBackground(Integer... param) {
			String result = "",url = "https://shop.example/dev/api/deletestory";
			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("storyId", data.get("story_id")));
			result = postdata.getJSONFromUrl(url, nameValuePairs);

			return result;

		}
		/**
		 * A "status" of "true" (any case) counts as success; any other status shows the server's
		 * message, and an unparsable or null response shows a toast.
		 */
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result);
				if(json.getString("status").equalsIgnoreCase("true")){
					// The "position" extra must match the story's index in
					// ProfileFragment.StoryAry, since that index is removed directly.
					int position = getIntent().getExtras().getInt("position");
					ProfileFragment.StoryAry.remove(position);
					ProfileFragment.storyAdapter.notifyDataSetChanged();
					String lastCount = ProfileFragment.profileMap.get("stories_count");
					// The count is decremented only when it holds a number; for example "5"
					// becomes "4", while null, "null" or an empty string leave it untouched.
					if(lastCount != null && !lastCount.equals("null") && !lastCount.equals("")){
						int newCount = Integer.parseInt(lastCount) - 1;
						ProfileFragment.profileMap.put("stories_count",Integer.toString(newCount));
					}
					finish();
					// The flag is set before starting FragmentMainActivity so the profile is
					// refreshed when that activity shows it.
					FragmentMainActivity.resumeProfile = true ;
					Intent i = new Intent(StoryDetail.this,FragmentMainActivity.class);	
					startActivity(i);
				}
				else{
					WineloApplication.dialog(StoryDetail.this,"Alert", json.getString("message"));
				}
			} catch (JSONException e) {
				WineloApplication.showToast(StoryDetail.this);
				e.printStackTrace();
			} catch (NullPointerException e) {
				WineloApplication.showToast(StoryDetail.this);
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
/**
 * Inner adapter so it can read storyWidth, imageLoader and imageDialog from the enclosing
 * activity; it shows one square image per map in the list.
 */
public class StoryGridAdapter extends BaseAdapter {
		
		private Context mContext;
		ViewHolder holder = null;
		ArrayList<HashMap<String, String>> HomePageItems;
		

		public StoryGridAdapter(Context ctx,ArrayList<HashMap<String, String>> data) {
			mContext = ctx;
			HomePageItems = data;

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
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {

				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.single_image, parent, false);
				holder = new ViewHolder();
				holder.singleImage = (ImageView) convertView.findViewById(R.id.imageView);
				// Cell size is fixed when a view is first inflated; recycled views keep it.
				holder.singleImage.setLayoutParams(new AbsListView.LayoutParams(storyWidth, storyWidth));
				convertView.setTag(holder);

			}else{
				// Recycled views carry their holder as a tag, so no new lookup is needed.
				holder = (ViewHolder)convertView.getTag();	
			}
			try{
				final HashMap<String, String>tempMap = HomePageItems.get(position);
				Log.v("tempMap", ""+tempMap);
				// "item" entries load the 150-size item image with spaces removed and open
				// DetailActivity; any other type loads the "details" URL and opens the image
				// dialog.
				final String type = tempMap.get("type");
				if(type.equals("item")){
						imageLoader.displayImage(tempMap.get("item_url_main_150").replace(" ", ""), holder.singleImage);
				}else{
					imageLoader.displayImage(tempMap.get("details"), holder.singleImage);
				}
				holder.singleImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(type.equals("item")){
							Intent i = new Intent(StoryDetail.this,DetailActivity.class);
							i.putExtra("data", HomePageItems.get(position));
							i.putExtra("position", position);
							startActivity(i);
						}else{
							imageDialog(tempMap.get("details"));
						}
						
					}
				});

			}catch (NullPointerException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
		private class ViewHolder {
			ImageView singleImage;
		}
	}
}
