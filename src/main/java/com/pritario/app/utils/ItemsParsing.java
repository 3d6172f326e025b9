/*
 * Turns a JSON web-service reply into a list of item maps, one String-to-String map per entry of
 * result.items, with each absent or JSON-null field stored as an empty string. Before checking the
 * status, it copies the top-level currency, cart_count and store_id values into shared static
 * state, but only when the parser was built with a non-empty from tag. A status of "error" shows a
 * dialog instead of parsing, and a failure while parsing ends the loop and returns the items
 * already collected.
 */
package com.pritario.app.utils;

import android.content.Context;
import android.util.Log;

import com.pritario.app.winelo.HomeFragment;
import com.pritario.app.winelo.WineloApplication;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link ItemsParsing} is used to parsing the list of response from webservice.
 */
public class ItemsParsing {

	/**
	 * Used only to show the error dialog when the reply's status is "error".
	 */
	Context context;
	/**
	 * Stays empty with the one-argument constructor, which makes parsing skip the currency, cart
	 * count and store id updates.
	 */
	String from = "";

	public ItemsParsing(Context context) {
		this.context = context;

	}

	public ItemsParsing(String from, Context context) {
		this.from = from;
		this.context = context;
	}

	/**
	 * Never returns null: for a false or missing status, a missing result or items array, or
	 * malformed JSON, the list is empty or holds only the entries read before the failure.
	 */
	public ArrayList<HashMap<String, String>> parsing(String json) {

		String status;
		JSONObject object, photoobj;
		ArrayList<HashMap<String, String>> HomePageItems = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject jobj = new JSONObject(json);
			// A missing or JSON-null status counts as "false", so no items are parsed and no
			// dialog is shown.
			status = jobj.isNull("status") ? "false" : jobj.getString("status");
     			// optString returns an empty string rather than null for an absent key, so with a
     			// non-empty from tag the shared value is set even when the reply has no currency;
     			// cart_count and store_id below behave the same way.
     			String currency=jobj.optString("currency");
     			if (currency != null) {
     				if (!from.equals("") && !from.equals(null) && from != null) {
						Log.v("currency", "" + currency);
						HomeFragment.currency = currency;
						Log.v("HomeFragment.currency", "" + HomeFragment.currency);
     				}else {
						Log.v("json from other Activity", "json from other Activity");
					}
     			}
			String cartcount=jobj.optString("cart_count");
			if (cartcount != null) {
				if (!from.equals("") && !from.equals(null) && from != null) {
					Log.v("cartcount", "" + cartcount);
					HomeFragment.cartCount=cartcount;
				}else {
					Log.v("json from other Activity", "json from other Activity");
				}
			}
			String storeid=jobj.optString("store_id");
			if (storeid != null) {
				if (!from.equals("") && !from.equals(null) && from != null) {
					GetSet.setStoreId(storeid);
				}else {
					Log.v("json from other Activity", "json from other Activity");
				}
			}
		// Compared case-insensitively, so "TRUE" also parses items; the shared-state updates above
		// have already run whatever the status is.
		if (status.equalsIgnoreCase("true")) {
			object = jobj.optJSONObject("result");
			if (object != null) {
				JSONArray temArray = object.optJSONArray("items");

				if (temArray != null) {
					for (int j = 0; j < temArray.length(); j++) {
						JSONObject temp = temArray.getJSONObject(j);
						HashMap<String, String> map = new HashMap<String, String>();
						String id = temp.isNull("id") ? "" : temp
								.getString("id");
						String item_title = temp.isNull("item_title") ? ""
								: temp.getString("item_title");
						String prourl = temp.isNull("product_url") ? ""
								: temp.getString("product_url");
						String description = temp.isNull("item_description") ? ""
								: temp.getString("item_description");
						String shippingtime = temp.isNull("shipping_time") ? ""
								: temp.getString("shipping_time");
						String price = temp.isNull("price") ? "" : temp
								.getString("price");
						String quantity = temp.isNull("quantity") ? "" : temp
								.getString("quantity");
						// Array-valued fields (size, photos, recent_comment) are kept as their
						// JSON text, or "" when absent, for callers to parse again.
						JSONArray size=temp.optJSONArray("size");
						if (size == null) {
							map.put("size", "");
						} else {
							map.put("size", size.toString());
						}
						String sellerid = temp.isNull("seller_id") ? "" : temp
								.getString("seller_id");
						String sellername = temp.isNull("seller_name") ? ""
								: temp.getString("seller_name");
						String sellerimg = temp.isNull("seller_img") ? "" : temp
								.getString("seller_img");
						String sourcename = temp.isNull("source_name") ? ""
								: temp.getString("source_name");
						String sourceid = temp.isNull("source_id") ? "" : temp
								.getString("source_id");
						String savecount = temp.isNull("save_count") ? "" : temp
								.getString("save_count");
						String buytype = temp.isNull("buy_type") ? "" : temp
								.getString("buy_type");
						String affiliatelink = temp.isNull("affiliate_link") ? ""
								: temp.getString("affiliate_link");
						String collectionid = temp.isNull("collection_id") ? ""
								: temp.getString("collection_id");
						String collection = temp.isNull("collections") ? ""
								: temp.getString("collections");
						String republishname = temp.isNull("republisher_name") ? ""
								: temp.getString("republisher_name");
						String republishid = temp.isNull("republisher_id") ? ""
								: temp.getString("republisher_id");
						String followername = temp.isNull("follower_name") ? ""
								: temp.getString("follower_name");
						String followerid = temp.isNull("follower_id") ? ""
								: temp.getString("follower_id");
						String followerimg = temp.isNull("follower_url_100") ? ""
								: temp.getString("follower_url_100");
						String savedtime = temp.isNull("saved_time") ? ""
								: temp.getString("saved_time");
						String commentcount = temp.isNull("comment_count") ? ""
								: temp.getString("comment_count");
						String approve = temp.isNull("approve") ? ""
								: temp.getString("approve");
						String republishUrl100 = temp
								.isNull("republisher_url_100") ? "" : temp
								.getString("republisher_url_100");
						// Both stay null when photos is absent or empty, and the map then holds
						// null for item_url_main_150 and item_url_main_original instead of "".
						String itemUrl150 = null;
						String itemUrlOrg = null;
						ArrayList<String> photoarray = new ArrayList<String>();
						JSONArray phjsonArray = temp.optJSONArray("photos");
						if (phjsonArray == null) {
							map.put("photos","");
						}else {
							map.put("photos", phjsonArray.toString());
							for (int k = 0; k < phjsonArray.length(); k++) {
								photoobj = phjsonArray.getJSONObject(k);
								// Only the first photo supplies the main image URLs; later photos
								// survive only inside the raw photos JSON text.
								if (k == 0) {
									itemUrl150 = photoobj.isNull("item_url_main_150") ? ""
											: photoobj.getString("item_url_main_150");
									itemUrlOrg = photoobj.isNull("item_url_main_original") ? ""
											: photoobj.getString("item_url_main_original");
								}
								photoarray.add(itemUrlOrg);
							}
						}


						JSONArray commentArray = temp.optJSONArray("recent_comment");
						if (commentArray == null) {
							map.put("comment","");
						}else {
							map.put("comment", commentArray.toString());
						}

						map.put("id", id);
						// Percent signs are removed before decoding, so only plus signs change:
						// "Red+Wine" becomes "Red Wine", while "50%25" becomes "5025".
						map.put("item_title",
								URLDecoder.decode(item_title.replace("%", ""),
										"utf-8"));
						map.put("product_url", prourl);
						map.put("item_description", description);
						map.put("shipping_time", shippingtime);
						map.put("price", price);
						map.put("quantity", quantity);
						map.put("seller_id", sellerid);
						map.put("seller_name", sellername);
						map.put("seller_img", sellerimg);
						map.put("source_name", sourcename);
						map.put("source_id", sourceid);
						map.put("save_count", savecount);
						map.put("buy_type", buytype);
						map.put("affiliate_link", affiliatelink);
						map.put("collection_id", collectionid);
						map.put("collections", collection);
						map.put("republisher_name", republishname);
						map.put("republisher_id", republishid);
						map.put("follower_name", followername);
						map.put("follower_id", followerid);
						map.put("follower_url_100", followerimg);
						map.put("saved_time", savedtime);
						map.put("comment_count", commentcount);
						map.put("approve", approve);
						map.put("republisher_url_100", republishUrl100);
						map.put("item_url_main_150", itemUrl150);
						map.put("item_url_main_original", itemUrlOrg);
						// One map per element of the items array, in the same order.
						HomePageItems.add(map);

					}
				}
			}
		} else if (status.equalsIgnoreCase("error")) {
			// The message is an empty string when the reply has none; the dialog is shown either
			// way.
			String message = jobj.optString("message");
			WineloApplication.disabledialog(context, message);
		}

	} catch (JSONException je) {
		// A JSONException, for example a non-object element in items or photos, stops the whole
		// parse, so no later items are read.
		je.printStackTrace();
	} catch (NullPointerException npe) {
		npe.printStackTrace();
	} catch (Exception e) {
		e.printStackTrace();
	}

	return HomePageItems;

}
}
