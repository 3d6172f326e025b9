/*
 * Lets the user build a story from chosen product images and a description, post it to the server,
 * and optionally share a collage of those images to Facebook or Instagram. The selected images
 * live in the shared Constants.itemImgs and itemIds lists and appear in a grid whose trailing
 * "add" tile opens ChooseProducts to pick more. Save sends the JSON from getJson through the
 * postStory task, which also downloads each image into drawables. On success, onPostExecute lays
 * the images out as collage rows via rows, makeRow and the getView methods. Once the user
 * confirms, it snapshots that layout as a bitmap for loadfb or postInstagram. Static fields keep
 * the description and the share toggles across instances of this screen.
 */
package com.pritario.app.winelo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.pritario.app.adapter.ExpandableHeightGridView;
import com.pritario.app.utils.Constants;
import com.pritario.app.utils.GetSet;
import com.pritario.app.utils.PostData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AddStory extends Activity implements View.OnClickListener {
	WineloApplication App;
	RelativeLayout detailLay, main;
	LinearLayout fblay, inslay, girdviewcustom;
	RelativeLayout topLay;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	ImageLoader imageLoader;
	ImageButton back, fbBtn, insBtn;
	ExpandableHeightGridView gridView;
	GridView tempGrid;
	EditText description;
	ProgressDialog dialog;
	TextView save;
	int imageSize;
	ItemAdapter itemAdapter;
	TempAdapter tempAdapter;
	/**
	 * Shared static flag; onStop sets it back to true whenever this screen stops.
	 */
	public static boolean startActivity = true;
	/**
	 * Holds the typed description while the user visits ChooseProducts so onCreate can put it
	 * back; cleared after a successful post.
	 */
	public static String desc = "";
	/**
	 * Grid contents: the selected image URLs followed by one "add" sentinel entry that renders as
	 * the plus tile.
	 */
	ArrayList<String> itemsAry = new ArrayList<String>();
	/**
	 * Copy of Constants.itemImgs taken when save is pressed; postStory downloads these and they
	 * become arr_string for the collage.
	 */
	ArrayList<String> temp = new ArrayList<String>();
	/**
	 * Static so the share choices survive leaving and reopening this screen; onCreate restores the
	 * button selection from them.
	 */
	public static boolean fbflag = false, insflag = false, fbstatic = false;
	/**
	 * Both are taken from the collage layout's drawing cache when the success dialog's OK is
	 * pressed.
	 */
	Bitmap bitmap, insbitmap;
	ShareDialog shareDialog;
	CallbackManager callbackManager;
	private final int width = 0;
	/**
	 * Image URLs in collage order; the position cursor walks this list as rows are inflated.
	 */
	private final List<String> arr_string = new ArrayList<String>();
	/**
	 * Keyed by image URL; a failed download stores null, which leaves that tile empty.
	 */
	private final HashMap<String, Drawable> drawables = new HashMap<String, Drawable>(); // share images, fetched in doInBackground
	/**
	 * The story_link from the post response, sent as the share text to Facebook and Instagram.
	 */
	String urlToShare = "";
	/**
	 * Next index into arr_string to place; each getView method advances it by the number of images
	 * it fills.
	 */
	int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_story);
		pref = getApplicationContext().getSharedPreferences("WineloPref", Context.MODE_PRIVATE);
		editor = pref.edit();
		imageLoader = ImageLoader.getInstance();
		// View Intialization
		girdviewcustom = (LinearLayout) findViewById(R.id.girdviewcustom);
		topLay = (RelativeLayout) findViewById(R.id.topLay);
		main = (RelativeLayout) findViewById(R.id.main);
		detailLay = (RelativeLayout) findViewById(R.id.detailLay);
		fblay = (LinearLayout) findViewById(R.id.fblay);
		inslay = (LinearLayout) findViewById(R.id.inslay);
		back = (ImageButton) findViewById(R.id.backbtn);
		fbBtn = (ImageButton) findViewById(R.id.facebookbtn);
		insBtn = (ImageButton) findViewById(R.id.insbtn);
		save = (TextView) findViewById(R.id.save);
		gridView = (ExpandableHeightGridView) findViewById(R.id.story_grid);
		description = (EditText) findViewById(R.id.description);
		tempGrid = (GridView) findViewById(R.id.tempgrid);
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
		WineloApplication.setupUI(this, main);
		gridView.setExpanded(true);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		fblay.setOnClickListener(this);
		inslay.setOnClickListener(this);
		fbBtn.setOnClickListener(this);
		insBtn.setOnClickListener(this);
		description.setText(desc);
		description.clearFocus();
		dialog = new ProgressDialog(this);
		dialog.setMessage("Please wait...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		FragmentMainActivity fca = new FragmentMainActivity();
		fca.initTabActivity(main, this);
		App = (WineloApplication) getApplicationContext();
		Display display = getWindowManager().getDefaultDisplay();
		final int width = display.getWidth();
		// Tiles are square at 29% of screen width, e.g. 1080 px wide gives 1080 * 29 / 100 = 313
		// px.
		imageSize = width * 29 / 100; // for fix adapter width
		itemsAry.addAll(Constants.itemImgs);
		// The "add" sentinel always goes last, so with no products the grid shows only the plus
		// tile.
		if (itemsAry.size() == 0) { // if not added any product
			itemsAry.add("add");
			itemAdapter = new ItemAdapter(AddStory.this, itemsAry);
			gridView.setAdapter(itemAdapter);
		} else { // click to add more product
			itemsAry.add("add");
			itemAdapter = new ItemAdapter(AddStory.this, itemsAry);
			gridView.setAdapter(itemAdapter);
		}
		// Restore the toggle appearance from the static flags, since a new instance starts
		// unselected.
		if (fbflag) {
			fblay.setSelected(true);
			fbBtn.setSelected(true);
		} else {
			fblay.setSelected(false);
			fbBtn.setSelected(false);
		}
		if (insflag) {
			inslay.setSelected(true);
			insBtn.setSelected(true);
		} else {
			inslay.setSelected(false);
			insBtn.setSelected(false);
		}
	}

	// number of images in each of the three rows of the share grid
	public static int[] rows(int imageCount) {
		// Traced: 1 gives {1,0,0}, 4 gives {2,2,0}, 5 gives {3,2,0}, 7 gives {2,3,2}, 8 gives
		// {3,2,3}, 9 gives {3,3,3}; zeros mean that row is skipped by the caller.
		int first, second, third;
		if (imageCount == 1) {
			first = 1;
		} else if (imageCount == 3 || imageCount == 5 || imageCount == 6 || imageCount == 5 || imageCount == 9 || imageCount == 8) {
			first = 3;
		} else {
			first = 2;
		}
		if (imageCount <= 3) {
			second = 0;
		} else if (imageCount == 6 || imageCount == 7 || imageCount == 9) {
			second = 3;
		} else {
			second = 2;
		}
		if (imageCount < 7) {
			third = 0;
		} else if (imageCount == 8 || imageCount == 9) {
			third = 3;
		} else {
			third = 2;
		}
		return new int[] { first, second, third };
	}

	/**
	 * Appends one collage row holding count images; the caller skips zero counts, so anything
	 * outside 1..3 throws.
	 */
	private void makeRow(int count) {
		switch (count) {
		case 1:
			girdviewcustom.addView(getViewone());
			break;
		case 2:
			girdviewcustom.addView(getViewTwo());
			break;
		case 3:
			girdviewcustom.addView(getViewThree());
			break;
		default:
			throw new IllegalArgumentException("Invalid count: " + count);
		}
	}

	/**
	 * Fills a one-image row from arr_string at the cursor and advances it by one.
	 */
	public View getViewone() {
		View myView = getLayoutInflater().inflate(R.layout.grid_layout_one, null);
		ImageView a11 = (ImageView) myView.findViewById(R.id.a11);
		Drawable drawable = drawables.get(String.valueOf(arr_string.get(position)));
		a11.setImageDrawable(drawable);
		position++;
		return myView;
	}

	/**
	 * Fills both cells unconditionally, so it needs at least two unplaced entries left in
	 * arr_string.
	 */
	public View getViewTwo() {
		View myView = getLayoutInflater().inflate(R.layout.grid_layout_two, null);
		ImageView a21 = (ImageView) myView.findViewById(R.id.a21);
		ImageView a22 = (ImageView) myView.findViewById(R.id.a22);
		Drawable drawable = drawables.get(String.valueOf(arr_string.get(position)));
		a21.setImageDrawable(drawable);
		position++;
		drawable = drawables.get(String.valueOf(arr_string.get(position)));
		a22.setImageDrawable(drawable);
		position++;
		return myView;
	}

	public View getViewThree() {
		View myView = getLayoutInflater().inflate(R.layout.grid_layout_three, null);
		ImageView a31 = (ImageView) myView.findViewById(R.id.a31);
		ImageView a32 = (ImageView) myView.findViewById(R.id.a32);
		ImageView a33 = (ImageView) myView.findViewById(R.id.a33);
		Drawable drawable = drawables.get(String.valueOf(arr_string.get(position)));
		a31.setImageDrawable(drawable);
		position++;
		// The second and third cells are filled only while entries remain, so a three-cell row can
		// end partly empty.
		if (arr_string.size() > position) {
			drawable = drawables.get(String.valueOf(arr_string.get(position)));
			a32.setImageDrawable(drawable);
			position++;
			if (arr_string.size() > position) {
				drawable = drawables.get(String.valueOf(arr_string.get(position)));
				a33.setImageDrawable(drawable);
				position++;
			}
		}
		return myView;
	}

	/**
	 * Opens the URL's content stream and decodes it into a Drawable; any failure is printed and
	 * yields null. Called from doInBackground because it does network I/O.
	 */
	private Drawable LoadImageFromWebOperations(String url) {
		try {
			URL urlX = new URL(url);
			InputStream is = (InputStream) urlX.getContent();
			return Drawable.createFromStream(is, "src name");
		} catch (Exception e) {
			System.out.println("Exc=" + e);
			return null;
		}
	}

	/**
	 * Forwards results to the Facebook callback manager so the ShareDialog's outcome is delivered.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds {"storyImages":[...]} with one entry per Constants.itemIds value. An id containing
	 * .jpg, .jpeg or .png is typed "image", anything else "item". E.g. ["42","a.png"] gives
	 * [{"id":"42","type":"item"},{"id":"a.png","type":"image"}]. Returns "" if a JSONException
	 * occurs.
	 */
	private String getJson() {
		JSONObject json = new JSONObject();
		String result = "";
		try {
			JSONArray storyimgs = new JSONArray();
			for (int i = 0; i < Constants.itemIds.size(); i++) {
				JSONObject jobj = new JSONObject();
				if (Constants.itemIds.get(i).contains(".jpg") || Constants.itemIds.get(i).contains(".jpeg") || Constants.itemIds.get(i).contains(".png")) {
					jobj.put("id", Constants.itemIds.get(i));
					jobj.put("type", "image");
				} else {
					jobj.put("id", Constants.itemIds.get(i));
					jobj.put("type", "item");
				}
				storyimgs.put(jobj);
			}
			json.put("storyImages", storyimgs);
			result = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Shares the collage to Instagram. It finds an activity whose package starts with
	 * com.instagram, then writes insbitmap as a JPEG into the public Pictures folder and attaches
	 * it as EXTRA_STREAM. If no app is found, storage isn't mounted or writing fails, it shows a
	 * toast instead.
	 */
	private void postInstagram() {
		final ProgressDialog dialog = new ProgressDialog(AddStory.this);
		dialog.setMessage("Publishing...");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Boolean AppFound = false;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpg");
		intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
		// Queries every app that can take an image send, keeping the first whose package name
		// starts with com.instagram.
		for (final ResolveInfo app : getPackageManager().queryIntentActivities(intent, 0)) {
			if (app.activityInfo.packageName.toLowerCase().startsWith("com.instagram")) {
				intent.setPackage(app.activityInfo.packageName);
				AppFound = true;
				break;
			}
		}
		if(AppFound) {
			try {
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					int dim = Math.max(insbitmap.getWidth(), insbitmap.getHeight());
					Bitmap dstBmp;
					Canvas c;
					// With exactly ten images the bitmap is used as is; otherwise it is centred on
					// a white square. E.g. 600x400 gives dim 600 and an offset of (0, 100).
					if (arr_string.size() == 10) {
						dstBmp = insbitmap;
						c = new Canvas(dstBmp);
					} else {
						dstBmp = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(dstBmp);
						canvas.drawColor(Color.WHITE);
						canvas.drawBitmap(insbitmap, (dim - insbitmap.getWidth()) / 2, (dim - insbitmap.getHeight()) / 2, null);
					}
					c = new Canvas(dstBmp);
					File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
					directory.mkdirs();
					// Random 0..9999 suffix, so repeated shares usually write distinct file names.
					Random generator = new Random();
					int n = 10000;
					n = generator.nextInt(n);
					String fotoname = "photo-" + n + ".jpg";
					File file = new File(directory, fotoname);
					FileOutputStream stream = new FileOutputStream(file);
					c.drawBitmap(dstBmp, 0, 0, null);
					dstBmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					stream.flush();
					stream.close();
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					// The progress dialog is dismissed before handing off, so it doesn't stay up
					// behind the Instagram app.
					dialog.dismiss();
					startActivity(intent);
				} else {
					dialog.dismiss();
					Toast.makeText(getBaseContext(), "Unable to save the image to share", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				dialog.dismiss();
				Toast.makeText(getBaseContext(), "Unable to save the image to share", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		} else {
			dialog.dismiss();
			Toast.makeText(getBaseContext(), "There is no instagram app to share", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shares the collage bitmap through the first app whose package starts with com.facebook, with
	 * story_link as text and desc as title. If Instagram is also selected, it runs postInstagram
	 * right after starting the Facebook share.
	 */
	private void loadfb() {
		Uri uri = getImageUri(this, bitmap);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.putExtra(Intent.EXTRA_TEXT, urlToShare);
		shareIntent.putExtra(Intent.EXTRA_TITLE, desc);
		Boolean facebookAppFound = false;
		List<ResolveInfo> matches = getPackageManager().queryIntentActivities(shareIntent, 0);
		for (ResolveInfo info : matches) {
			if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook")) {
				shareIntent.setPackage(info.activityInfo.packageName);
				facebookAppFound = true;
				break;
			}
		}
		if (facebookAppFound) {
			startActivity(shareIntent);
			// Instagram is reached from here only when Facebook was found; otherwise just the
			// toast appears.
			if (inslay.isSelected()) {
				postInstagram();
			}
		} else {
			Toast.makeText(getApplicationContext(), "There is no Facebook App to share", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Inserts the bitmap into the MediaStore image collection and returns the content path it
	 * reports, parsed as a Uri.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}

	/**
	 * Handles back, save and the two share toggles; the toggles and save are detached while a post
	 * is running.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backbtn:
// back button
				InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm1.hideSoftInputFromWindow(description.getWindowToken(), 0);
				finish();
				break;
			case R.id.description:
// description edittext
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(description, InputMethodManager.SHOW_IMPLICIT);
				break;
			case R.id.save:
// submit button
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(description.getWindowToken(), 0);
				if (WineloApplication.isNetworkAvailable(this)) { // network connection
					// Posting needs network, at least one selected item and a non-blank
					// description; otherwise a warning dialog or toast is shown.
					if (Constants.itemIds.size() != 0 && description.getText().toString().trim().length() != 0) {
						temp.clear();
						temp.addAll(Constants.itemImgs);
						tempAdapter = new TempAdapter(AddStory.this, temp);
						tempGrid.setAdapter(tempAdapter);
						// Listeners are removed so the share choices can't change and save can't
						// resubmit until onPostExecute reattaches them.
						fblay.setOnClickListener(null);
						inslay.setOnClickListener(null);
						fbBtn.setOnClickListener(null);
						insBtn.setOnClickListener(null);
						save.setOnClickListener(null);
						// The getJson string travels as the itemId form field.
						new postStory().execute(getJson());
					} else {
						WineloApplication.dialog(AddStory.this, "Warning", "Please fill all fields");
					}
				} else {
					WineloApplication.showToast(AddStory.this);
				}
				break;
			case R.id.fblay:
			case R.id.facebookbtn:
// facebook image button
				if (fbflag) {
					fbflag = false;
					fblay.setSelected(false);
					fbBtn.setSelected(false);
				} else {
					fbflag = true;
					fblay.setSelected(true);
					fbBtn.setSelected(true);
				}
				if (!fbstatic) {
				}
				break;
			case R.id.inslay:
			case R.id.insbtn:
// instagram image button
				if (insflag) {
					insflag = false;
					inslay.setSelected(false);
					insBtn.setSelected(false);
				} else {
					insflag = true;
					inslay.setSelected(true);
					insBtn.setSelected(true);
				}
				break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		startActivity = true;
	}

	// Adapter
	public class ItemAdapter extends BaseAdapter { // page adapter to display 9 tiles grid
		private Context mContext;
		ArrayList<String> Items = new ArrayList<String>();

		public ItemAdapter(Context ctx, ArrayList<String> data) {
			mContext = ctx;
			Items = data;
		}

		@Override
		public int getCount() {
			int size = 0;
			// Caps at nine tiles; with nine products plus "add" there are ten entries, so the plus
			// tile falls off the grid.
			if (Items.size() <= 9) {
				size = Items.size();
			} else {
				size = 9;
			}
			return size;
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
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.image_with_cancel, parent, false);
			} else {
				view.forceLayout();
			}
			try {
				ImageView singleImage = (ImageView) view.findViewById(R.id.image);
				ImageButton cancel = (ImageButton) view.findViewById(R.id.cancel);
				// Fresh square layout params each bind, so recycled views also get the computed
				// size.
				RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams(imageSize, imageSize);
				singleImage.setLayoutParams(lParam);
				String itemimage = Items.get(position);
				if (itemimage.equals("add")) {
					singleImage.setImageResource(R.drawable.plus_sign);
					cancel.setVisibility(View.GONE);
					singleImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// This screen is finished before ChooseProducts starts; a new AddStory
							// rebuilds from Constants.itemImgs and desc.
							finish();
							Intent i = new Intent(AddStory.this, ChooseProducts.class);
							if (ChooseProducts.selectedItems.size() == 0) {
								i.putExtra("count", ChooseProducts.selectedItems.size());
							} else {
								i.putExtra("count", ChooseProducts.selectedItems.size());
							}

							// Only non-empty text is saved, so an empty field leaves the previous
							// desc in place.
							if (description.getText().length() > 0) {
								desc = description.getText().toString();
							}
							startActivity(i);
						}
					});
				} else {
					imageLoader.displayImage(itemimage, singleImage);
					cancel.setVisibility(View.VISIBLE);
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Removes the same index from all three lists, which relies on
							// itemsAry, itemIds and itemImgs staying in step.
							Items.remove(position);
							Constants.itemIds.remove(position);
							Constants.itemImgs.remove(position);
							itemAdapter.notifyDataSetChanged();
						}
					});
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	/**
	 * Binds the saved temp list into square image tiles, also capped at nine.
	 */
	public class TempAdapter extends BaseAdapter { // page adapter to display 9 tiles grid
		private Context mContext;
		ArrayList<String> Items = new ArrayList<String>();

		public TempAdapter(Context ctx, ArrayList<String> data) {
			mContext = ctx;
			Items = data;
		}

		@Override
		public int getCount() {
			int size = 0;
			if (Items.size() <= 9) {
				size = Items.size();
			} else {
				size = 9;
			}
			return size;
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
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.single_square_imageview, parent, false);
			} else {
				view.forceLayout();
			}
			try {
				ImageView singleImage = (ImageView) view.findViewById(R.id.imageView);
				String itemimage = Items.get(position);
				imageLoader.displayImage(itemimage, singleImage);
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	/**
	 * Posts the story off the main thread and then, on the main thread, builds the collage and
	 * drives the share flow.
	 */
	class postStory extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			dialog.show();
		}

		/**
		 * Sends userId, the description and the getJson string to the post endpoint. It then
		 * fetches every temp image into drawables here, because network access isn't allowed on
		 * the main thread.
		 */
		protected String doInBackground(String... params) {
			String json = "";
			String url = "https://api.example/dev/api/poststory";
			PostData postdata = new PostData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("userId", GetSet.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("storydes", description.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("itemId", params[0]));
			json = postdata.getJSONFromUrl(url, nameValuePairs);
			for (String image : temp)
				drawables.put(image, LoadImageFromWebOperations(image));
			return json;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Listeners come back first, whatever the outcome, so the screen is usable again after
			// errors.
			fblay.setOnClickListener(AddStory.this);
			inslay.setOnClickListener(AddStory.this);
			fbBtn.setOnClickListener(AddStory.this);
			insBtn.setOnClickListener(AddStory.this);
			save.setOnClickListener(AddStory.this);
			try {
				arr_string.clear();
				arr_string.addAll(temp);
				// Row counts are worked out from the saved image list before the response is
				// parsed.
				int[] rows = rows(arr_string.size());
				JSONObject json = new JSONObject(result);
				String response = json.getString("status");
				urlToShare = json.optString("story_link");
				// A status of "true" clears all shared selection state, leaving only the "add"
				// tile, before the collage rows are built in order.
				if (response.equalsIgnoreCase("true")) {
					description.setText("");
					Constants.itemIds.clear();
					ChooseProducts.spinItems.clear();
					desc = "";
					itemsAry.clear();
					itemsAry.add("add");
					Constants.itemImgs.clear();
					// Rows are added top to bottom; each row advances the position cursor through
					// arr_string.
					for (int j : rows) {
						if (j > 0)
							makeRow(j);
					}
					tempGrid.setVisibility(View.INVISIBLE);
					detailLay.setVisibility(View.VISIBLE);
					girdviewcustom.setVisibility(View.INVISIBLE);
					// The OK handler captures the collage's drawing cache as the share bitmap.
					// Facebook takes precedence, and Instagram runs here only when Facebook isn't
					// selected.
					final AlertDialog adialog = new AlertDialog.Builder(AddStory.this).create();
					adialog.setTitle("Success");
					adialog.setMessage(json.getString("message"));
					adialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							adialog.dismiss();
							girdviewcustom.setDrawingCacheEnabled(true);
							tempGrid.setDrawingCacheEnabled(true);
							bitmap = girdviewcustom.getDrawingCache();
							insbitmap = girdviewcustom.getDrawingCache();
							itemAdapter.notifyDataSetChanged();
							if (fblay.isSelected()) {
								loadfb();
							} else if (inslay.isSelected()) {
								postInstagram();
							}
						}
					});
					// After a 500 ms delay it swaps the progress dialog for the success dialog.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							adialog.show();
						}
					}, 500);
				} else if (json.getString("status").equalsIgnoreCase("error")) {
					dialog.dismiss();
					WineloApplication.disabledialog(AddStory.this, json.getString("message"));
				} else {
					dialog.dismiss();
					WineloApplication.dialog(AddStory.this, "Alert", json.getString("message"));
				}
			} catch (JSONException e) {
				dialog.dismiss();
				e.printStackTrace();
			} catch (NullPointerException e) {
				dialog.dismiss();
				e.printStackTrace();
			} catch (Exception e) {
				dialog.dismiss();
				e.printStackTrace();
			}
		}
	}
}
