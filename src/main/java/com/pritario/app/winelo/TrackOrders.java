/*
 * Lets a seller enter shipping details for one order: shipping date, courier name, service,
 * tracking id and notes. On start, getTrack fetches any saved details for the "orderid" extra and
 * fills the form; the form is hidden behind a loading bar until that call finishes. Saving copies
 * the fields into static strings, and addTrack posts them together with the id from getTrack and
 * the date's epoch seconds in shdate. On success, MySales' static order lists are cleared and
 * MySales is started. Both requests go through PostData and expect a JSON object with a "status"
 * field.
 */
package com.pritario.app.winelo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritario.app.utils.PostData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class TrackOrders extends Activity{

	TextView shipdate;
	EditText couriername,shipservice,trackingid,addnotes;
	LinearLayout main,bottomLoading;
	ImageButton back;
	//Date Purpose
	DatePicker datePicker;
	Button save;
	String currentDate,formatteddate;
	String orderid,id;
	/**
	 * Shared between the save handler, the date listener, getTrack and addTrack; shdate holds the
	 * shipping date as epoch seconds in string form.
	 */
	static String coname,shservice,trackid,anotes,shdate;
	static final int DATE_DIALOG_ID = 1;
	/**
	 * Picker state: shipdate's click sets these to today with a 0-based month, and onDateSet
	 * overwrites them with the chosen date and a 1-based month.
	 */
	int yr,month,day;

	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
		@SuppressLint("SimpleDateFormat")
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {

			yr = year;
			month = monthOfYear + 1;
			day = dayOfMonth;

			try{
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat sdf1 = new SimpleDateFormat("HH");
				SimpleDateFormat sdf2 = new SimpleDateFormat("mm");
				SimpleDateFormat sdf3 = new SimpleDateFormat("ss");
				String hh = sdf1.format(cal.getTime()); 
				String mm = sdf2.format(cal.getTime()); 
				String ss = sdf3.format(cal.getTime()); 

				// Only the leading month-day-year part matches the pattern, and DateFormat.parse
				// ignores the trailing time text, so the result is local midnight of the chosen
				// day.
				String str_date= month +"-"+ day  +"-"+ yr+"-"+hh+"-"+mm+"-"+ss;
				DateFormat formatter ; 
				formatter = new SimpleDateFormat("MM-dd-yyyy");
				Date date = formatter.parse(str_date);
				// Stored in seconds for the server and converted back to milliseconds only for
				// display; for example 1000000000000 ms becomes "1000000000".
				String str = Long.toString(date.getTime()/1000L);
				long timestamp = Long.parseLong(str) * 1000;
				shdate = str;
				shipdate.setText(getDate(timestamp));

			}catch (Exception e) {
			}

			datePicker.setVisibility(View.INVISIBLE);


		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_details);

		bottomLoading = (LinearLayout)findViewById(R.id.bottomhome);
		bottomLoading.setVisibility(View.VISIBLE);
		main = (LinearLayout)findViewById(R.id.main);
		main.setVisibility(View.INVISIBLE);

		shipdate = (TextView)findViewById(R.id.shipdate);
		couriername = (EditText)findViewById(R.id.entercourier);
		shipservice = (EditText)findViewById(R.id.shipservice);
		trackingid = (EditText)findViewById(R.id.trackingid);
		addnotes = (EditText)findViewById(R.id.additionalnotes);
		datePicker = (DatePicker)findViewById(R.id.datePicker);
		save = (Button)findViewById(R.id.savedetails);
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
		currentDate = sdf.format(new Date());

		couriername.addTextChangedListener(new WineloApplication.MyTextWatcher(couriername));
		shipservice.addTextChangedListener(new WineloApplication.MyTextWatcher(shipservice));
		trackingid.addTextChangedListener(new NewTextWatcher(trackingid));
		addnotes.addTextChangedListener(new WineloApplication.MyTextWatcher(addnotes));
		// The order id extra is required before getTrack runs, since it is the only value that
		// request sends.
		orderid = (String) getIntent().getExtras().get("orderid");

		new getTrack().execute();

		back = (ImageButton)findViewById(R.id.backbtn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shipping date, courier name and tracking id are required; service and notes may
				// be empty.
				if(!shipdate.getText().toString().equals("") && !couriername.getText().toString().equals("") && !trackingid.getText().toString().equals("")){
					try{
						coname = couriername.getText().toString();
						shservice = shipservice.getText().toString();
						trackid =  trackingid.getText().toString();
						anotes = addnotes.getText().toString();	
						new addTrack().execute();

					}catch (Exception e) {
					}
				}else{			
					final AlertDialog adialog = new AlertDialog.Builder(TrackOrders.this).create();
					adialog.setTitle("Alert");
					adialog.setMessage("Please fill all details");
					Handler handler = new Handler();
					// The alert dismisses itself after 2000 ms.
					handler.postDelayed(new Runnable() {
						public void run() {
							adialog.dismiss();
						}
					}, 2000);
					adialog.show();
				}
			}
		});
		shipdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				datePicker.setVisibility(View.INVISIBLE);
				// Today's date becomes the lower limit that onDateChanged enforces in the dialog.
				Calendar today = Calendar.getInstance();
				yr = today.get(Calendar.YEAR);
				month = today.get(Calendar.MONTH);
				day = today.get(Calendar.DATE);
				showDialog(DATE_DIALOG_ID);
			}
		});
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog datePickerDialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			// The picker opens at yr, month and day, and its onDateChanged pushes any earlier date
			// back to that day, one check each for year, month and day.
			datePickerDialog=new  DatePickerDialog(TrackOrders.this, R.style.CustoDialog,
					mDateSetListener, yr, month, day) {
				@Override
				public void onDateChanged(DatePicker view,
						int year, int monthOfYear, int dayOfMonth) {
					if (year < yr)
						view.updateDate(yr, month, day);
					if (monthOfYear < month && year == yr)
						view.updateDate(yr, month, day);
					if (dayOfMonth < day && year == yr
							&& monthOfYear == month)
						view.updateDate(yr, month, day);
				}
			};
		}
		return datePickerDialog;
	}
	@SuppressLint("SimpleDateFormat") 
	private String getDate(long timeStamp){
		String s = "xx";
		try{
			DateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
			Date netDate = (new Date(timeStamp));
			formatteddate = sdf.format(netDate);
			s = sdf.format(netDate);
		}catch (Exception e) {
		}
		return s;
	}
	/**
	 * Used for the tracking id: it turns double spaces into single spaces and removes every
	 * character that is neither a word character nor whitespace, for example "AB-12#3" becomes
	 * "AB123".
	 */
	private class NewTextWatcher implements TextWatcher {
		private EditText view;
		private NewTextWatcher(EditText view) {
			this.view = view;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// One pass replaces each non-overlapping pair of spaces, so three spaces become two;
			// setText re-triggers this watcher, which keeps going until the text no longer
			// changes.
			String result = s.toString().replaceAll("  ", " "); // for Blank space
			String specialChar = s.toString().replaceAll("[^\\s\\w]*", "");// strip special characters
			if (!s.toString().equals(result)) {
				view.setText(result);
				// The cursor goes to the end after each rewrite.
				view.setSelection(view.getText().toString().length());
			}
			if (!s.toString().equals(specialChar)) {
				view.setText(specialChar);
				view.setSelection(view.getText().toString().length());

			}

		}
	}
	//To get track details
	class getTrack extends AsyncTask<Void, Void, String>{

		private ProgressDialog dialog = new ProgressDialog(TrackOrders.this);

		@Override
		protected String doInBackground(Void... params) {

			String url = "https://shop.example/dev/api/gettrackdetails";

			PostData postdata = new PostData();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("orderid",orderid));
			return postdata.getJSONFromUrl(url, nameValuePairs);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			bottomLoading.setVisibility(View.VISIBLE);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			JSONObject json;
			try {
				json = new JSONObject(result);

				// On success the fields are filled and id is taken from the server; for any other
				// status id becomes "0", which addTrack then sends.
				if (json.getString("status").equalsIgnoreCase("true")) {
					Log.v("true","true");
					JSONObject rest = json.getJSONObject("result");
					id = rest.getString("id"); 
					Log.v("id", "="+id);

					String shipdat = rest.getString("shippingdate"); 
					// shippingdate comes in seconds and is multiplied by 1000 for getDate; the raw
					// seconds string is kept in shdate so an unchanged date is sent back as is.
					long timestamp = Long.parseLong(shipdat) * 1000;
					Log.v("shipdate", "="+shipdat);
					shdate = shipdat;
					shipdate.setText(getDate(timestamp));

					String couriernam  = rest.getString("couriername"); 
					Log.v("couriername", "="+couriernam);
					couriername.setText(couriernam);

					String service  = rest.getString("courierservice");
					Log.v("service", "="+service);
					shipservice.setText(service); 

					String trackid = rest.getString("trackingid");
					Log.v("trackingid", "="+trackid);
					trackingid.setText(trackid);

					String notes = rest.getString("notes");
					addnotes.setText(notes);
					Log.v("notes", "="+notes);
				} else {
					id = Integer.toString(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after success and after every caught failure, so the form always appears and
			// may be empty.
			bottomLoading.setVisibility(View.INVISIBLE);
			main.setVisibility(View.VISIBLE);

		}
	}
	//To add tracking details
	class addTrack extends AsyncTask<Void, Void, String>{

		String result;
		private ProgressDialog dialog = new ProgressDialog(TrackOrders.this);

		@Override
		protected String doInBackground(Void... params) {

			try{
				String url = "https://shop.example/dev/api/changeorderstatus";

				PostData postdata = new PostData();

				// Sends the fields copied in the save handler, with chstatus fixed to "Track".
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);
				nameValuePairs.add(new BasicNameValuePair("orderid",orderid));
				nameValuePairs.add(new BasicNameValuePair("chstatus","Track"));
				nameValuePairs.add(new BasicNameValuePair("id",id));
				nameValuePairs.add(new BasicNameValuePair("couriername",coname));
				nameValuePairs.add(new BasicNameValuePair("courierservice",shservice));
				nameValuePairs.add(new BasicNameValuePair("trackid",trackid));
				nameValuePairs.add(new BasicNameValuePair("notes",anotes));
				nameValuePairs.add(new BasicNameValuePair("shippingdate",shdate));
				Log.v("url:" + url, "name Value pairs:" + nameValuePairs);
				result = postdata.getJSONFromUrl(url, nameValuePairs);

			}catch (Exception e) {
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
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			JSONObject json;
			try {
				json = new JSONObject(result);

				// Three outcomes: "true" clears MySales' cached orders and opens MySales; "error"
				// shows the message in the disable dialog; anything else shows the "result" text
				// in an alert. A response that fails to parse shows a generic alert.
				if (json.getString("status").equalsIgnoreCase("true")) {

					json.getString("result"); 
					MySales.orderAry.clear();
					MySales.ordersList.clear();
					Intent i = new Intent(TrackOrders.this,MySales.class);
					startActivity(i);

				} else if(json.getString("status").equalsIgnoreCase("error")){
					WineloApplication.disabledialog(TrackOrders.this, json.getString("message"));
				}else{
					WineloApplication.dialog(TrackOrders.this, "Alert", ""+json.getString("result"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				WineloApplication.dialog(TrackOrders.this, "Alert", "Sorry cannot be change");

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
