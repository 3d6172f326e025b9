/*
 * Turns a store-detail JSON response string into a list with one map per store, each holding a
 * single-element "store" list of user fields and an "items" list of per-item string maps. Only a
 * response whose status is "true" (any letter case) is parsed; any other status, or a missing
 * "result" object or "store" array, yields an empty list. Absent or JSON-null scalar fields become
 * "", while the nested "size", "photos" and "recent_comment" arrays are stored as their raw JSON
 * text. Every exception is caught and printed, and the list built so far is returned.
 */
package com.pritario.app.utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailParsing {
	/**
	 * Defaults to the empty string; only the one-argument constructor sets it.
	 */
	String from="";
    // Constructor
	public StoreDetailParsing() {

	}
	public StoreDetailParsing(String from) {
		this.from=from;
	}

	// function to parse the JSON response
	public ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> parsing(String jsonString) {
		// A single accumulator that is returned on every path, including after a caught exception,
		// so callers get an empty or partly filled list and never null.
		ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> StoreAry = new ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>();
		try {
			JSONObject json = new JSONObject(jsonString);
			// A missing or JSON-null status is treated as "false", so such a response falls
			// through to the empty-list branch.
			String response = json.isNull("status")? "false" : json.getString("status");
			if (response.equalsIgnoreCase("true")) {
                JSONObject result = json.optJSONObject("result");
                // optJSONObject returns null both when "result" is absent and when it is not an
                // object, so either case ends parsing with an empty list.
                if (result == null) {
                    return StoreAry;
                }
				JSONArray people = result.optJSONArray("store");
                if (people == null) {
                    return StoreAry;
                }
				// Each element of the "store" array becomes one outer entry, in array order.
				for (int x = 0; x < people.length(); x++) {
					ArrayList<HashMap<String, String>> peoples = new ArrayList<HashMap<String, String>>();
					HashMap<String, ArrayList<HashMap<String, String>>> hashmap = new HashMap<String, ArrayList<HashMap<String, String>>>();
					JSONObject value = people.getJSONObject(x);
					
					HashMap<String, String> smap = new HashMap<String, String>();
					// isNull is true for an absent key as well as for JSON null, so both cases map
					// to "" rather than throwing.
					String userId = value.isNull("userId")? "" : value.getString("userId");
					String userName = value.isNull("userName")? "" : value.getString("userName");
					String userImg = value.isNull("user_img")? "" : value.getString("user_img");
					String status = value.isNull("status")? "" : value.getString("status");
					
					JSONArray items = value.optJSONArray("items");
					ArrayList<HashMap<String, String>> HomePageItems = new ArrayList<HashMap<String, String>>();
                    // A missing or non-array "items" leaves this store's item list empty instead
                    // of failing the whole store.
                    if (items != null) {
                        for (int i = 0; i < items.length(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject temp = items.getJSONObject(i);
                            String id = temp.isNull("id") ? "" : temp.getString("id");
                            String item_title = temp.isNull("item_title") ? "" : temp.getString("item_title");
                            String prourl = temp.isNull("product_url") ? "" : temp.getString("product_url");
                            String description = temp.isNull("item_description") ? "" : temp.getString("item_description");
                            String shippingtime = temp.isNull("shipping_time") ? "" : temp.getString("shipping_time");
                            String price = temp.isNull("price") ? "" : temp.getString("price");
                            String quantity = temp.isNull("quantity") ? "" : temp.getString("quantity");

                            // The sizes are kept as JSON text, e.g. ["S","M"], so readers of the
                            // "size" key must parse it again; the value is "" when the array is
                            // absent.
                            JSONArray size = temp.optJSONArray("size");
                            if (size == null) {
                                map.put("size","");
                            } else {
                                map.put("size", size.toString());
                            }

                            String sellerid = temp.isNull("seller_id") ? "" : temp.getString("seller_id");
                            String sellername = temp.isNull("seller_name") ? "" : temp.getString("seller_name");
                            String sellerimg = temp.isNull("seller_img") ? "" : temp.getString("seller_img");
                            String sourcename = temp.isNull("source_name") ? "" : temp.getString("source_name");
                            String sourceid = temp.isNull("source_id") ? "" : temp.getString("source_id");
                            String savecount = temp.isNull("save_count") ? "" : temp.getString("save_count");
                            String buytype = temp.isNull("buy_type") ? "" : temp.getString("buy_type");
                            String affiliatelink = temp.isNull("affiliate_link") ? "" : temp.getString("affiliate_link");
                            String collectionid = temp.isNull("collection_id") ? "" : temp.getString("collection_id");
                            String collection = temp.isNull("collections") ? "" : temp.getString("collections");
                            String republishname = temp.isNull("republisher_name") ? "" : temp.getString("republisher_name");
                            String republishid = temp.isNull("republisher_id") ? "" : temp.getString("republisher_id");
                            String followername = temp.isNull("follower_name") ? "" : temp.getString("follower_name");
                            String followerid = temp.isNull("follower_id") ? "" : temp.getString("follower_id");
                            String followerimg = temp.isNull("follower_url_100") ? "" : temp.getString("follower_url_100");
                            String savedtime = temp.isNull("saved_time") ? "" : temp.getString("saved_time");
                            String commentcount = temp.isNull("comment_count") ? "" : temp.getString("comment_count");
                            String approve = temp.isNull("approve") ? "" : temp.getString("approve");
                            String republishUrl100 = temp.isNull("republisher_url_100") ? "" : temp.getString("republisher_url_100");
                            // These stay null when there is no "photos" array, so the two image
                            // URL keys below then map to null rather than "".
                            String itemUrlOrg = null, itemUrl150 = null;

                            ArrayList<String> photoarray = new ArrayList<String>();
                            JSONArray photos = temp.optJSONArray("photos");
                            if (photos == null) {
                                map.put("photos","");
                            } else {
                                map.put("photos", photos.toString());
                                for (int j = 0; j < photos.length(); j++) {
                                    JSONObject phtemp = photos.getJSONObject(j);
                                    // Only the first photo supplies the main 150 and original
                                    // URLs; later photos are not read for them.
                                    if (j == 0) {
                                        itemUrl150 = phtemp.isNull("item_url_main_150") ? "" : phtemp.getString("item_url_main_150");
                                        itemUrlOrg = phtemp.isNull("item_url_main_original") ? "" : phtemp.getString("item_url_main_original");
                                    }
                                    photoarray.add(itemUrlOrg);
                                }
                            }

                            // Recent comments are stored like sizes, as JSON array text or "".
                            JSONArray comment = temp.optJSONArray("recent_comment");
                            if (comment == null) {
                                map.put("comment","");
                            } else {
                                map.put("comment", comment.toString());
                            }

                            map.put("id", id);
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
                            map.put("republisher_url_100", republishUrl100);
                            map.put("item_url_main_150", itemUrl150);
                            map.put("item_url_main_original", itemUrlOrg);

                            // One map per item, in the order of the "items" array.
                            HomePageItems.add(map);
                        }
                    }

					smap.put("userId", userId);
					smap.put("userName", userName);
					smap.put("user_img", userImg);
					smap.put("status", status);

					// The user fields always sit at index 0 of a one-element list, so consumers
					// read get("store").get(0).
					peoples.add(smap);
					hashmap.put("store", peoples);

					hashmap.put("items", HomePageItems);
					
					// A store is added only after all its items have parsed; if an exception
					// occurs partway through, that store is dropped but earlier stores stay in the
					// returned list.
					StoreAry.add(hashmap);
				}
				return StoreAry;
			} else {
				return StoreAry;
			}
		} catch (JSONException e) {
			// None of the handlers rethrows; each prints the trace and control reaches the final
			// return.
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return StoreAry;
	}

}
