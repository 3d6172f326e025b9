/*
 * Turns a JSON reply listing people into one entry per element of result.people, each entry a map
 * with two keys: "people", a one-element list holding that person's userId, userName, user_img,
 * status and disabled values, and "items", that person's item maps. Item maps use the same field
 * keys as the home item parser, with absent or JSON-null values stored as "". A status of "error"
 * shows a dialog with the reply's message, and a failure while parsing stops and returns the
 * people already collected.
 */
package com.pritario.app.utils;

import android.content.Context;

import com.pritario.app.winelo.WineloApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link PeopleParsing} is used to parsing the list of response from webservice.
 */
public class PeopleParsing {

	/**
	 * Used only to show the error dialog when the reply's status is "error".
	 */
	Context context;

	public PeopleParsing(Context context) {
		this.context = context;
	}

	/**
	 * Never returns null: a false or missing status, a missing result or people array, or
	 * malformed JSON yields an empty list or only the people read before the failure.
	 */
	public ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> parsing(
			String result) {

		String status;
		ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> peoplesAry = new ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>();
		ArrayList<HashMap<String, String>> peoples;
		try {
			JSONObject jobj = new JSONObject(result);
			// A missing or JSON-null status counts as "false", so nothing is parsed and no dialog
			// is shown.
			status = jobj.isNull("status") ? "false" : jobj.getString("status");
			if (status.equalsIgnoreCase("true")) {
				JSONObject object = jobj.optJSONObject("result");
				if (object != null) {
					JSONArray array = object.optJSONArray("people");
					if (array != null) {
						// Each element of people becomes exactly one entry in the returned list,
						// in the same order.
						for (int l = 0; l < array.length(); l++) {

							// A fresh list and map per person, so entries never share state.
							peoples = new ArrayList<HashMap<String, String>>();
							HashMap<String, ArrayList<HashMap<String, String>>> hashmap = new HashMap<String, ArrayList<HashMap<String, String>>>();
							JSONObject value = array.getJSONObject(l);
							HashMap<String, String> smap = new HashMap<String, String>();
							String userId = value.isNull("userId") ? ""
									: value.getString("userId");
							String userName = value.isNull("userName") ? ""
									: value.getString("userName");
							String userImg = value.isNull("user_img") ? ""
									: value.getString("user_img");
							// The person's own status, separate from the reply-level status above;
							// it ends up under "status" in the user map.
							String status1 = value.isNull("status") ? ""
									: value.getString("status");
							String disabled = value.isNull("disabled") ? ""
									: value.getString("disabled");

							// A missing items array leaves the person with an empty item list
							// rather than skipping the person.
							JSONArray temp = value.optJSONArray("items");
							ArrayList<HashMap<String, String>> HomePageItems = new ArrayList<HashMap<String, String>>();
							if (temp != null) {
								for (int j = 0; j < temp.length(); j++) {
									JSONObject temp1 = temp.getJSONObject(j);
									HashMap<String, String> map = new HashMap<String, String>();
									String id = temp1.isNull("id") ? ""
											: temp1.getString("id");
									String item_title = temp1
											.isNull("item_title") ? "" : temp1
											.getString("item_title");
									String prourl = temp1
											.isNull("product_url") ? ""
											: temp1.getString("product_url");
									String description = temp1
											.isNull("item_description") ? ""
											: temp1.getString("item_description");
									String shippingtime = temp1
											.isNull("shipping_time") ? ""
											: temp1.getString("shipping_time");
									String price = temp1.isNull("price") ? ""
											: temp1.getString("price");
									String quantity = temp1.isNull("quantity") ? ""
											: temp1.getString("quantity");
									// Array-valued fields (size, photos, recent_comment) are kept
									// as their JSON text, or "" when absent.
									JSONArray size=temp1.optJSONArray("size");
									if (size == null) {
										map.put("size", "");
									} else {
										map.put("size", size.toString());
									}
									String sellerid = temp1
											.isNull("seller_id") ? "" : temp1
											.getString("seller_id");
									String sellername = temp1
											.isNull("seller_name") ? ""
											: temp1.getString("seller_name");
									String sellerimg = temp1
											.isNull("seller_img") ? ""
											: temp1.getString("seller_img");
									String sourcename = temp1
											.isNull("source_name") ? "" : temp1
											.getString("source_name");
									String sourceid = temp1
											.isNull("source_id") ? "" : temp1
											.getString("source_id");
									String savecount = temp1
											.isNull("save_count") ? "" : temp1
											.getString("save_count");
									String buytype = temp1.isNull("buy_type") ? ""
											: temp1.getString("buy_type");
									String affiliatelink = temp1
											.isNull("affiliate_link") ? ""
											: temp1.getString("affiliate_link");
									String collectionid = temp1
											.isNull("collection_id") ? ""
											: temp1.getString("collection_id");
									String collection = temp1
											.isNull("collections") ? ""
											: temp1.getString("collections");
									String republishname = temp1
											.isNull("republisher_name") ? ""
											: temp1.getString("republisher_name");
									String republishid = temp1
											.isNull("republisher_id") ? ""
											: temp1.getString("republisher_id");
									String followername = temp1
											.isNull("follower_name") ? ""
											: temp1.getString("follower_name");
									String followerid = temp1
											.isNull("follower_id") ? ""
											: temp1.getString("follower_id");
									String followerimg = temp1
											.isNull("follower_url_100") ? ""
											: temp1.getString("follower_url_100");
									String savedtime = temp1
											.isNull("saved_time") ? "" : temp1
											.getString("saved_time");
									String commentcount = temp1
											.isNull("comment_count") ? ""
											: temp1.getString("comment_count");
									String approve = temp1.isNull("approve") ? ""
											: temp1.getString("approve");
									String republishUrl100 = temp1
											.isNull("republisher_url_100") ? ""
											: temp1.getString("republisher_url_100");
									// Both stay null when photos is absent or empty, so the item
									// map then holds null for the two main image URLs.
									String itemUrl150 = null;
									String itemUrlOrg = null;
									ArrayList<String> photoarray = new ArrayList<String>();
									JSONArray phjsonArray = temp1.optJSONArray("photos");
									JSONObject photoobj;
									if (phjsonArray == null) {
										map.put("photos","");
									}else {
										map.put("photos", phjsonArray.toString());
										for (int k = 0; k < phjsonArray.length(); k++) {
											photoobj = phjsonArray.getJSONObject(k);
											// Only the first photo supplies the main image URLs;
											// later photos remain only in the raw photos JSON
											// text.
											if (k == 0) {
												itemUrl150 = photoobj.isNull("item_url_main_150") ? ""
														: photoobj.getString("item_url_main_150");
												itemUrlOrg = photoobj.isNull("item_url_main_original") ? ""
														: photoobj.getString("item_url_main_original");
											}
											photoarray.add(itemUrlOrg);
										}
									}


									JSONArray commentArray = temp1.optJSONArray("recent_comment");
									if (commentArray == null) {
										map.put("comment","");
									}else {
										map.put("comment", commentArray.toString());
									}
									map.put("id", id);
									// item_title is stored as received, without the percent
									// stripping and URL decoding that the home item parser
									// applies.
									map.put("item_title", item_title);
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
									map.put("republisher_url_100",
											republishUrl100);
									map.put("item_url_main_150", itemUrl150);
									map.put("item_url_main_original", itemUrlOrg);

									// One map per element of the person's items array, in the same
									// order.
									HomePageItems.add(map);
								}
							}

							// The user map's keys match the reply's keys except for user_img,
							// which is kept with its original name.
							smap.put("disabled", disabled);
							smap.put("userId", userId);
							smap.put("userName", userName);
							smap.put("user_img", userImg);
							smap.put("status", status1);

							peoples.add(smap);
							// Callers read the single user map as get("people").get(0) and the
							// items as get("items").
							hashmap.put("people", peoples);
							hashmap.put("items", HomePageItems);
							peoplesAry.add(hashmap);
						}
					}
				}
			} else if (status.equalsIgnoreCase("error")) {
				// getString throws a JSONException when the reply has no message, which lands in
				// the catch below, and then no dialog is shown.
				String message = jobj.getString("message");
				WineloApplication.disabledialog(context, message);
			}
		} catch (JSONException e) {
			// A failure inside one person's items also discards that person, since the entry is
			// only added after all items are read.
			e.printStackTrace();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned even after an exception, holding every person fully parsed before it.
		return peoplesAry;

	}
}
