/*
 * Turns a store-list JSON response into a list of maps, one per store, each holding a
 * single-element "people" list of store fields and a "photos" list of one-key maps with the
 * 150-size image URL. A status of "true" (any letter case) is parsed; a status of "error" shows a
 * dialog through WineloApplication.disabledialog with the response's message, using the context
 * passed to the constructor; any other status returns an empty list. Exceptions are caught and
 * printed, and the list built so far is returned.
 */
package com.pritario.app.utils;

import android.content.Context;

import com.pritario.app.winelo.WineloApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreParsing {
	// Constructor
	Context context;
	public StoreParsing(Context acontext) {
		context = acontext;
	}
	
	// function to parse the JSON response
	public ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> parsing(String jsonString) {
		ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> peoplesAry = new ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>();
		try {
			JSONObject json = new JSONObject(jsonString);
			String response = json.isNull("status")? "false" : json.getString("status");
			if (response.equalsIgnoreCase("true")) {
                JSONObject result = json.optJSONObject("result");
                if (result == null) {
                    return peoplesAry;
                }
				// This response uses the plural key "stores"; a missing or non-array value returns
				// the empty list.
				JSONArray people = result.optJSONArray("stores");
                if (people == null) {
                    return peoplesAry;
                }
				for (int x = 0; x < people.length(); x++) {
					ArrayList<HashMap<String, String>> peoples = new ArrayList<HashMap<String, String>>();
					// photos
					ArrayList<HashMap<String, String>> photoMaps = new ArrayList<HashMap<String, String>>();
					HashMap<String, ArrayList<HashMap<String, String>>> hashmap = new HashMap<String, ArrayList<HashMap<String, String>>>();
					JSONObject value = people.getJSONObject(x);
					HashMap<String, String> smap = new HashMap<String, String>();
					// Absent or JSON-null fields become "", so every store map has all five keys.
					String storeId = value.isNull("storeId")? "" : value.getString("storeId");
					String storeName = value.isNull("storeName")? "" : value.getString("storeName");
					String storeImg = value.isNull("store_img")? "" : value.getString("store_img");
					String status = value.isNull("status")? "" : value.getString("status");
					String disabled = value.isNull("disabled")? "" : value.getString("disabled");
					
					ArrayList<String> photoarray = new ArrayList<String>();
                    JSONArray photos = value.optJSONArray("photos");
                    // Each photo becomes a map with just "item_url_main_150", set to "" when that
                    // URL is absent or null.
                    if (photos != null) {
                        for (int j = 0; j < photos.length(); j++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject phtemp = photos.getJSONObject(j);
                            String itemUrl150 = phtemp.isNull("item_url_main_150") ? "" : phtemp.getString("item_url_main_150");
                            photoarray.add(itemUrl150);
                            map.put("item_url_main_150", itemUrl150);
                            photoMaps.add(map);
                        }
                    }

					smap.put("disabled", disabled);
					smap.put("storeId", storeId);
					smap.put("storeName", storeName);
					smap.put("store_img", storeImg);
					smap.put("status", status);

					peoples.add(smap);
					// The store fields are filed under the key "people" as a one-element list, so
					// consumers read get("people").get(0).
					hashmap.put("people", peoples);
					hashmap.put("photos", photoMaps);
					peoplesAry.add(hashmap);
				}
			}else if (response.equalsIgnoreCase("error")) {
				// If "message" is absent, getString throws a JSONException that the handlers below
				// catch, so no dialog appears and the empty list is returned.
				WineloApplication.disabledialog(context, json.getString("message")); // Active Error Alert
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after the success, error and other-status branches alike, and after any caught
		// exception.
		return peoplesAry;
	}

}
