/*
 * Shows one order from the intent extras: its items in a list, a shipping address block, a
 * tracking block and order details, and a button whose label encodes the next allowed step.
 * onCreate reads the extras "from", "items" and "data" and chooses the button label and
 * visibilities from data's "status". onClick then acts on that label. A status change posts to the
 * server through changeTrackStatus, updates the local data map, clears the static order lists of
 * MySales or MyOrders and starts that list activity. ItemAdapter draws each item row and copies
 * the current orderstatus text into it.
 */
package com.pritario.app.winelo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritario.app.adapter.ExpandableHeightListView;
import com.pritario.app.utils.PostData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each view field below is bound once in onCreate; onClick and ItemAdapter read these fields, so
 * they must be bound before any click or list draw.
 */
@SuppressLint("NewApi") public class SalesDetails extends Activity implements View.OnClickListener {
	ImageButton back;
	TextView orderno,orderdate,orderstatus,orderprice,name,address1,city,state,country,phone,shipdate,track_id,couriername,shipService,sellername,
	notes,shipnull,tracknull,sellerText;
	ExpandableHeightListView listView;
	Button addtracking;
	RelativeLayout itemExpand,shippingExpand,trackingExpand;
	LinearLayout shippingLay,trackingLay,sellernameLay;
	/**
	 * Item rows from the "items" extra, one map per product, read by the keys itemname, price and
	 * itemimage.
	 */
	ArrayList<HashMap<String,String>> itemsArray;
	ItemAdapter itemAdapter;
	private ImageLoader imageLoader;
	/**
	 * Order fields from the "data" extra; onClick writes "status" back into it after a status
	 * change.
	 */
	HashMap<String, String> data;
	/**
	 * Either "mysales" (seller view) or any other value (buyer view); a missing extra makes the
	 * later from.equals calls throw.
	 */
	String from;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_details);
		imageLoader = ImageLoader.getInstance();
		orderno=(TextView) findViewById(R.id.orderid);
		orderdate=(TextView) findViewById(R.id.date);
		orderstatus=(TextView) findViewById(R.id.status);
		orderprice=(TextView) findViewById(R.id.price);
		name=(TextView) findViewById(R.id.name);
		address1=(TextView) findViewById(R.id.address1);
		city=(TextView) findViewById(R.id.city);
		state=(TextView) findViewById(R.id.state);
		country=(TextView) findViewById(R.id.country);
		phone=(TextView) findViewById(R.id.phone);
		shipdate=(TextView) findViewById(R.id.shipmentDate);
		track_id=(TextView) findViewById(R.id.trackingid);
		couriername=(TextView) findViewById(R.id.couriername);
		shipService=(TextView) findViewById(R.id.shipService);
		notes=(TextView) findViewById(R.id.additionalnote);
		back=(ImageButton)findViewById(R.id.backbtn);
		listView=(ExpandableHeightListView)findViewById(R.id.sales_list);
		listView.setExpanded(true);
		shippingLay=(LinearLayout)findViewById(R.id.shippinglay);
		trackingLay=(LinearLayout)findViewById(R.id.trackinglay);
		shipnull=(TextView)findViewById(R.id.shipnulltxt);
		tracknull=(TextView)findViewById(R.id.tracknulltxt);
		addtracking=(Button)findViewById(R.id.addtracking);
		itemExpand=(RelativeLayout)findViewById(R.id.items_expand);
		shippingExpand=(RelativeLayout)findViewById(R.id.shipping_expand);
		trackingExpand=(RelativeLayout)findViewById(R.id.tracking_expand);
		sellernameLay=(LinearLayout)findViewById(R.id.sellernamelay);
		sellername=(TextView)findViewById(R.id.sellername);	
		sellerText=(TextView)findViewById(R.id.sellerText);	
		
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);	
		addtracking.setOnClickListener(this);	
		sellername.setOnClickListener(this);
		phone.setOnClickListener(this);
		
		
		// The casts assume the sender put a String, an ArrayList of HashMaps and a HashMap; a
		// missing key yields null, and the first data.get(...).equals below would then throw.
		from=(String) getIntent().getExtras().get("from");
		itemsArray=(ArrayList<HashMap<String, String>>) getIntent().getExtras().get("items");
		data=(HashMap<String, String>) getIntent().getExtras().get("data");
		
		// The adapter keeps a reference to itemsArray rather than a copy, so notifyDataSetChanged
		// redraws from the same list.
		itemAdapter=new ItemAdapter(this, itemsArray);
		listView.setAdapter(itemAdapter);
		
		//Shipping Address
		if(data.get("name").equals("")){
			// An empty "name" means there is no address, so the placeholder text replaces the
			// whole address block.
			shippingLay.setVisibility(View.GONE);
			shipnull.setVisibility(View.VISIBLE);
		}
		else
		{
		name.setText(data.get("name"));
		address1.setText(data.get("address1"));
		city.setText(data.get("city")+"-"+data.get("zipcode"));
		state.setText(data.get("state"));
		country.setText(data.get("country"));
		phone.setText(Html.fromHtml("phone:<font color='#33a6d6'>"+data.get("phone")+"</font>"));
		}
		
		//Tracking details
		if(data.get("shippingdate").equals("")){
			// An empty "shippingdate" marks an order not shipped yet; otherwise the value must
			// parse as a long number of seconds.
			trackingLay.setVisibility(View.GONE);	
			tracknull.setVisibility(View.VISIBLE);
		}else{
		// seconds to milliseconds
		long timestamp =Long.parseLong(data.get("shippingdate"))*1000L;
		// For example, shippingdate "1500000000" becomes 1500000000000 ms before it is formatted.
		shipdate.setText("ShipmentDate: "+getDate(timestamp));
		track_id.setText("Tracking Id: "+data.get("trackingid"));
		couriername.setText("Logestic Name: "+data.get("couriername"));
		shipService.setText("Shipment Service:"+data.get("courierservice"));
		notes.setText("Note: "+data.get("notes"));
		
		}
		
		//Order Details
		long timestamp =Long.parseLong(data.get("saledate"))*1000L;
		// "saledate" has no empty check, so it must always hold a number of seconds, or parseLong
		// throws and onCreate fails.
		orderno.setText("Order Number:"+data.get("orderid"));
		orderdate.setText("Order Date:"+getDate(timestamp));
		
		// A "Paid" order is shown to the user as Delivered, in both the seller and buyer views.
		if(data.get("status").equalsIgnoreCase("Paid"))
		orderstatus.setText("Status:Delivered");
		else
			orderstatus.setText("Status:"+data.get("status"));
		orderprice.setText("Grand Total :"+data.get("pricet"));
		
		
		// Seller view: tracking is hidden and the button offers the seller's next step, Pending to
		// Processing, then Add Tracking while Processing or Shipped.
		if(from.equals("mysales")){
			
			trackingExpand.setVisibility(View.GONE);			
			trackingLay.setVisibility(View.GONE);
			tracknull.setVisibility(View.GONE);
			
			// A status matching none of these branches leaves the button at its layout default.
			if(data.get("status").equalsIgnoreCase("Delivered") || data.get("status").equalsIgnoreCase("Paid")){
				addtracking.setVisibility(View.GONE);
			}			
			else if(data.get("status").equals("")||data.get("status").equalsIgnoreCase("Pending")){
				// An empty status is treated as Pending, and the status line is rewritten to say
				// so.
				addtracking.setVisibility(View.VISIBLE);
				addtracking.setText("Mark as process");
				orderstatus.setText("Status:"+"Pending");
			}
			else if(data.get("status").equalsIgnoreCase("Processing")||data.get("status").equalsIgnoreCase("Shipped")){
				addtracking.setVisibility(View.VISIBLE);
				addtracking.setText("Add Tracking");
			}
			
			sellerText.setText("Buyer Name: ");
			sellername.setText(data.get("buyername"));

		}
		else{
			
			
			if(data.get("status").equalsIgnoreCase("Delivered") || data.get("status").equalsIgnoreCase("Paid") ){
				addtracking.setVisibility(View.GONE);
			}
			else if(data.get("status").equalsIgnoreCase("Shipped")){
				// Buyer view: only a Shipped order can be confirmed, via "Mark as received".
				addtracking.setVisibility(View.VISIBLE);
				addtracking.setText("Mark as received");
			}
			else if(data.get("status").equalsIgnoreCase("")||data.get("status").equalsIgnoreCase("Pending")){
				// Buyers cannot act on Pending or Processing orders, so the button is hidden.
				addtracking.setVisibility(View.GONE);
				orderstatus.setText("Status:"+"Pending");
			}
			else if(data.get("status").equalsIgnoreCase("Processing")){
				addtracking.setVisibility(View.GONE);
				orderstatus.setText("Status:"+"Processing");
			}
			
			sellerText.setText("Seller Name: ");
			sellername.setText(data.get("seller_name"));
		}
		
	}
	
	/**
	 * The timestamp is in milliseconds; the format uses the device's default time zone, so the
	 * same order can show a different day on another device.
	 */
	private String getDate(long timeStamp){

	    try{
	        DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
	        return sdf.format(new Date(timeStamp));
	    }
	    catch(Exception ex){
	        // Formatting failures fall back to a fixed placeholder string instead of propagating.
	        return "xx";
	    }
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addtracking:
			// The button has no separate state field; its current label decides which action runs,
			// so the labels set here must match those set in onCreate.
			String status=addtracking.getText().toString();
			if(status.equalsIgnoreCase("Mark as process")){
			// The request is started before the local updates, so the screen shows Processing even
			// if the server later rejects the change.
			new changeTrackStatus().execute("Processing");
			orderstatus.setText("Status:Processing");
			data.put("status","Processing");
			itemAdapter.notifyDataSetChanged();
			// Clearing the static lists forces the list activity to reload rather than show the
			// old status.
			if(from.equals("mysales")){
				MySales.orderAry.clear();
				MySales.ordersList.clear();
				startActivity(new Intent(SalesDetails.this, MySales.class));
			}
			else{
				MyOrders.orderAry.clear();
				MyOrders.ordersList.clear();
				startActivity(new Intent(SalesDetails.this, MyOrders.class));				
			}
			// The label changes after startActivity, so if the user comes back here the next press
			// opens TrackOrders.
			addtracking.setText("Add Tracking");
			}
			else if(status.equalsIgnoreCase("Mark as received")){
				// The buyer confirms receipt by posting "Delivered", and the button is then hidden
				// so it cannot be sent twice.
				new changeTrackStatus().execute("Delivered");
				orderstatus.setText("Status:Delivered");
				data.put("status","Delivered");
				itemAdapter.notifyDataSetChanged();
				if(from.equals("mysales")){
					MySales.orderAry.clear();
					MySales.ordersList.clear();
					startActivity(new Intent(SalesDetails.this, MySales.class));
				}
				else{
					MyOrders.orderAry.clear();
					MyOrders.ordersList.clear();
					startActivity(new Intent(SalesDetails.this, MyOrders.class));				
				}
				addtracking.setVisibility(View.GONE);
			}
			else if(status.equalsIgnoreCase("Add Tracking")){
				// Tracking details are entered on a separate screen, keyed only by the order id.
				Intent i=new Intent(SalesDetails.this,TrackOrders.class);
				i.putExtra("orderid", data.get("orderid"));
				startActivity(i);
			}
			break;
		case R.id.shipping_expand:
			// Acts as a toggle: if either the address or its placeholder is showing, both are
			// hidden; otherwise the same empty-name check as onCreate picks which one to show.
			if(shippingLay.getVisibility() == View.VISIBLE  || shipnull.getVisibility() == View.VISIBLE){
				shippingLay.setVisibility(View.GONE);
				shipnull.setVisibility(View.GONE);
			}
			else{
				if(data.get("name").equals("")){
					shippingLay.setVisibility(View.GONE);	
					shipnull.setVisibility(View.VISIBLE);
				}
				else{
				shippingLay.setVisibility(View.VISIBLE);
				shipnull.setVisibility(View.GONE);
				}
				}
			break;
		case R.id.phone:
			// ACTION_DIAL only fills in the number in the dialer; the user still has to place the
			// call.
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			 callIntent.setData(Uri.parse("tel:"+data.get("phone")));
			 startActivity(callIntent);
		break;
		case R.id.tracking_expand:
			// The same toggle logic as the shipping block, keyed on an empty "shippingdate".
			if(trackingLay.getVisibility() == View.VISIBLE  || tracknull.getVisibility() == View.VISIBLE){
				trackingLay.setVisibility(View.GONE);
				tracknull.setVisibility(View.GONE);
			}
			else{
				if(data.get("shippingdate").equals("")){
					trackingLay.setVisibility(View.GONE);	
					tracknull.setVisibility(View.VISIBLE);
				}
				else{
				trackingLay.setVisibility(View.VISIBLE);
				tracknull.setVisibility(View.GONE);
				}
				}
			break;
		case R.id.items_expand:
			// The expand cases run only for views that have this activity as their click listener;
			// onCreate attaches it to back, addtracking, sellername and phone.
			if(listView.getVisibility() == View.VISIBLE){
				listView.setVisibility(View.GONE);
			}
			else
				listView.setVisibility(View.VISIBLE);
			break;
		case R.id.backbtn:
			finish();
		break;		
		case R.id.sellername:
			// This compares against "myorders", while onCreate compares against "mysales"; any
			// other value of from opens the buyer's profile.
			if(from.equals("myorders")){
				Intent i = new Intent(SalesDetails.this,OthersProfileActivity.class);
		        i.putExtra("userName", data.get("seller_name"));
		        startActivity(i);
			}
			else{
				Intent i = new Intent(SalesDetails.this,OthersProfileActivity.class);
		        i.putExtra("userName", data.get("buyername"));
		        startActivity(i);
			}
				
			break;

		default:
			break;
		}
		
	}
	
	// Posts the new order status to the server
	 class changeTrackStatus extends AsyncTask<String, Void, String> {
			/**
			 * The dialog is tied to the activity, and this task reads the outer data map for the
			 * order id.
			 */
			private ProgressDialog dialog = new ProgressDialog(SalesDetails.this);
			String result;

			@Override
			protected String doInBackground(String... params) {
				try{
					String url="https://shop.example/dev/api/changeorderstatus";					
					PostData postdata=new PostData();	
					// The capacity of 3 is only an initial size hint; two pairs are added.
					List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>(3);
					nameValuePairs.add(new BasicNameValuePair("orderid",data.get("orderid")));
					nameValuePairs.add(new BasicNameValuePair("chstatus",params[0]));
					result = postdata.getJSONFromUrl(url, nameValuePairs);
					Log.v("url", ""+url);
					Log.v("nameValuePairs", ""+nameValuePairs);
					
				}catch(Exception e){
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog.setMessage("Please Wait...");
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The dialog is dismissed before the result is parsed, so it also closes when
				// parsing fails.
				if(dialog.isShowing()){
			        dialog.dismiss();
				}
				try{
					// A null result throws from the JSONObject constructor and is handled by the
					// catch blocks below.
					JSONObject json=new JSONObject(result);
					// A "status" of "true" shows the server's "result" text, and "error" shows its
					// "message".
					if(json.getString("status").equalsIgnoreCase("true")){
						WineloApplication.dialog(SalesDetails.this, "Success", json.getString("result"));
					}
					else if(json.getString("status").equalsIgnoreCase("error")){
						// Any other status value falls through to the generic alert.
						WineloApplication.disabledialog(SalesDetails.this, json.getString("message"));
					}
					else{
						WineloApplication.dialog(SalesDetails.this, "Alert", "Sorry cannot be change");
					}
					
				}catch(JSONException e){
					e.printStackTrace();
					WineloApplication.dialog(SalesDetails.this, "Alert", "Sorry cannot be change");
				}
				catch(NullPointerException e){
					e.printStackTrace();
					WineloApplication.dialog(SalesDetails.this, "Alert", "Sorry cannot be change");
				}
				catch(Exception e){
					// Other exceptions, such as a missing key, are only printed and no dialog is
					// shown.
					e.printStackTrace();
				}
			}
		}
	
	
	
	/**
	 * Draws one row per map in Items, reusing recycled rows through a ViewHolder stored in the
	 * row's tag.
	 */
	public class ItemAdapter extends BaseAdapter{
		private Context mContext;
		ArrayList<HashMap<String, String>> Items; 
		public  ItemAdapter(Context ctx,ArrayList<HashMap<String, String>> data) {
			mContext = ctx;
			Items=data;
		}

		@Override
		public int getCount() {
			// Items must be non-null; a missing "items" extra would make this throw when the list
			// first measures.
			return Items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null, so callers must read rows through Items by position, as getView does.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * A single holder field shared across all getView calls; each call reassigns it before
		 * use.
		 */
		ViewHolder holder = null;
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// A new row is inflated only when no recycled view is passed in; otherwise its tag
			// already holds the holder.
			if(convertView == null){
				LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.sales_detail_listitem, parent,false);
				holder=new ViewHolder();
				holder.productImage=(ImageView) convertView.findViewById(R.id.productImage);
				holder.productName=(TextView) convertView.findViewById(R.id.productName);
				holder.price=(TextView) convertView.findViewById(R.id.price);
			holder.status=(TextView) convertView.findViewById(R.id.status);
				convertView.setTag(holder);
			}
			else{
				holder=(ViewHolder) convertView.getTag();
			}
			
			try {
				HashMap<String, String> tempMap=Items.get(position);
				holder.productName.setText(tempMap.get("itemname"));
				holder.price.setText("Price : "+tempMap.get("price"));
				// every item shows the order's status
				holder.status.setText(orderstatus.getText().toString());			
				// Spaces are removed from the image URL before loading; a missing "itemimage"
				// throws here, which is caught so the row keeps its text.
				imageLoader.displayImage((tempMap.get("itemimage")).replace(" ", ""), holder.productImage);
					

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		/**
		 * Caches the four child views of a row so that findViewById runs once per inflated row.
		 */
		private class ViewHolder{
			ImageView productImage;
			TextView productName;
			TextView price;
			TextView status;

		}

	}
}
