/*
 * Turns a JSON response text into a list of stories, each with its list of items, using org.json
 * to read it. The top level is accepted only when "status" reads "true" in any letter case. Each
 * story object under result.stories becomes a map with a "stories" list holding one map of story
 * fields and an "items" list holding one map per item entry. Every field value is stored as a
 * String, with "" for a key that is missing or JSON null. A status of "error" instead hands the
 * "message" text and the stored context to WineloApplication.disabledialog, and any exception ends
 * parsing with whatever stories were already collected.
 */
package com.pritario.app.utils;

import android.content.Context;

import com.pritario.app.winelo.WineloApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryParsing {
    /**
     * Set by the constructor and read only in the "error" branch, where it is passed to
     * WineloApplication.disabledialog together with the message.
     */
    Context context;
    public StoryParsing(Context con){
        context = con;
    }
    /**
     * Walks the JSON tree in one pass and builds nested maps from it; nothing else in the class
     * keeps parse state, so repeated calls on one instance are independent. Each call returns a
     * new list, and the list is empty when the input does not parse, when status is not "true", or
     * when result.stories is absent.
     */
    public ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> parsing(String jsonString) {
        ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> storyAry = new ArrayList<>();
        ArrayList<String> photoarray = new ArrayList<>();
        try {
            // Malformed text throws JSONException here, which the catch below absorbs, so the
            // caller gets the still-empty list rather than an exception.
            JSONObject json = new JSONObject(jsonString);
            // A missing or null "status" keeps "false", so such a response falls through both
            // branches and yields an empty list. Because getString turns a JSON boolean true into
            // the text "true", both true and "TRUE" pass the check below.
            String status = "false";
            if (!json.isNull("status")) {
                status = json.getString("status");
            }
            if (status.equalsIgnoreCase("true")) {
                // optJSONObject and optJSONArray return null for a missing or wrong-typed value,
                // so a response without result or result.stories gives an empty list instead of an
                // exception.
                JSONObject obj = json.optJSONObject("result");
                if (obj != null) {
                    JSONArray jarray = obj.optJSONArray("stories");
                    if (jarray != null) {
                        for (int k = 0; k < jarray.length(); k++) {
                            // These defaults are reset for every story, so a field absent from one
                            // story never carries a value over from the one before it.
                            String story_id = "", story_des = "", story_time = "", user_name = "", user_img = "", user_id = "", product_url = "", likesCount="",repostCount="";
                            HashMap<String, String> smap = new HashMap<String, String>();
                            ArrayList<HashMap<String, String>> Stories = new ArrayList<HashMap<String, String>>();
                            HashMap<String, ArrayList<HashMap<String, String>>> hashmap = new HashMap<String, ArrayList<HashMap<String, String>>>();
                            ArrayList<HashMap<String, String>> Items = new ArrayList<HashMap<String, String>>();
                            // Unlike the item loop, this uses getJSONObject, which throws when an
                            // entry is not an object; the outer catch then stops the whole parse,
                            // and only the stories before that entry are returned.
                            JSONObject tempj = jarray.getJSONObject(k);
                            // isNull is true both when the key is absent and when it holds JSON
                            // null, so either case stores "", and getString turns numbers into
                            // text.
                            if (tempj.isNull("story_id"))
                                story_id = "";
                            else
                                story_id = tempj.getString("story_id");
                            if (tempj.isNull("story_des"))
                                story_des = "";
                            else
                                story_des = tempj.getString("story_des");
                            if (tempj.isNull("story_time"))
                                story_time = "";
                            else
                                story_time = tempj.getString("story_time");
                            // The JSON key "username" is stored under the map key "user_name", so
                            // readers of the result must use the underscored name.
                            if (tempj.isNull("username"))
                                user_name = "";
                            else
                                user_name = tempj.getString("username");
                            if (tempj.isNull("user_img"))
                                user_img = "";
                            else
                                user_img = tempj.getString("user_img");
                            if (tempj.isNull("user_id"))
                                user_id = "";
                            else
                                user_id = tempj.getString("user_id");
                            if (tempj.isNull("product_url"))
                                product_url = "";
                            else
                                product_url = tempj.getString("product_url");
                            // Counts are kept as text and not parsed: a JSON number 12 is stored
                            // as "12" and a missing count as "", so callers must handle the empty
                            // string before converting it.
                            if (tempj.isNull("likesCount"))
                                likesCount = "";
                            else
                                likesCount = tempj.getString("likesCount");
                            if(tempj.isNull("repostCount"))
                                repostCount = "";
                            else
                                repostCount = tempj.getString("repostCount");
                            // smap holds exactly the nine story keys put below, all non-null
                            // Strings.
                            smap.put("story_id", story_id);
                            smap.put("story_des", story_des);
                            smap.put("story_time", story_time);
                            smap.put("user_name", user_name);
                            smap.put("user_img", user_img);
                            smap.put("user_id", user_id);
                            smap.put("product_url", product_url);
                            smap.put("likesCount", likesCount);
                            smap.put("repostCount",repostCount);
                            // A story without an "items" array still gets added, with an empty
                            // items list.
                            JSONArray jary = tempj.optJSONArray("items");
                            if (jary != null) {
                                for (int j = 0; j < jary.length(); j++) {
                                    // All item fields start as "" apart from the two first-photo
                                    // URLs, which start as null and are set only when a photos
                                    // array with at least one entry exists.
                                    String id = "", item_title = "", product_url1 = "", item_description = "", shipping_time = "", price = "", quantity = "", seller_id = "", seller_name = "", seller_img = "",
                                            source_name = "", source_id = "", save_count = "", buy_type = "", affiliate_link = "", collection_id = "", collections = "",
                                            republisher_name = "", republisher_id = "", follower_name = "", follower_id = "", saved_time = "", comment_count = "",
                                            approve = "", republisher_url_100 = "", follower_url_100 = "", item_url_main_150 = null, item_url_main_original = null;
                                    // optJSONObject returns null for an entry that is not an
                                    // object, and the check below skips that entry silently
                                    // instead of failing the story.
                                    JSONObject temp = jary.optJSONObject(j);
                                    if (temp != null) {
                                        // A missing or null "type" counts as "item"; any other
                                        // value, such as "ad", takes the short branch that keeps
                                        // only type and details.
                                        String type = "item";
                                        if (temp.isNull("type"))
                                            type = "item";
                                        else
                                            type = temp.getString("type");
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        // The comparison is case-sensitive, so "Item" is handled
                                        // as a non-item entry.
                                        if (type.equals("item")) {
                                            if (temp.isNull("id"))
                                                id = "";
                                            else
                                                id = temp.getString("id");
                                            if (temp.isNull("item_title"))
                                                item_title = "";
                                            else
                                                item_title = temp.getString("item_title");
                                            if (temp.isNull("product_url"))
                                                product_url1 = "";
                                            else
                                                product_url1 = temp.getString("product_url");
                                            if (temp.isNull("item_description"))
                                                item_description = "";
                                            else
                                                item_description = temp.getString("item_description");
                                            if (temp.isNull("shipping_time"))
                                                shipping_time = "";
                                            else
                                                shipping_time = temp.getString("shipping_time");
                                            if (temp.isNull("price"))
                                                price = "";
                                            else
                                                price = temp.getString("price");
                                            if (temp.isNull("quantity"))
                                                quantity = "";
                                            else
                                                quantity = temp.getString("quantity");
                                            // The size array is stored as its JSON text, for
                                            // example ["S","M"], and has to be parsed again by
                                            // whoever reads it; a missing array stores "".
                                            JSONArray sary = temp.optJSONArray("size");
                                            if (sary == null)
                                                map.put("size", "");
                                            else
                                                map.put("size", sary.toString());
                                            if (temp.isNull("seller_id"))
                                                seller_id = "";
                                            else
                                                seller_id = temp.getString("seller_id");
                                            if (temp.isNull("seller_name"))
                                                seller_name = "";
                                            else
                                                seller_name = temp.getString("seller_name");
                                            if (temp.isNull("seller_img"))
                                                seller_img = "";
                                            else
                                                seller_img = temp.getString("seller_img");
                                            if (temp.isNull("source_name"))
                                                source_name = "";
                                            else
                                                source_name = temp.getString("source_name");
                                            if (temp.isNull("source_id"))
                                                source_id = "";
                                            else
                                                source_id = temp.getString("source_id");
                                            if (temp.isNull("save_count"))
                                                save_count = "";
                                            else
                                                save_count = temp.getString("save_count");
                                            if (temp.isNull("buy_type"))
                                                buy_type = "";
                                            else
                                                buy_type = temp.getString("buy_type");
                                            if (temp.isNull("affiliate_link"))
                                                affiliate_link = "";
                                            else
                                                affiliate_link = temp.getString("affiliate_link");
                                            if (temp.isNull("collection_id"))
                                                collection_id = "";
                                            else
                                                collection_id = temp.getString("collection_id");
                                            if (temp.isNull("collections"))
                                                collections = "";
                                            else
                                                collections = temp.getString("collections");
                                            if (temp.isNull("republisher_name"))
                                                republisher_name = "";
                                            else
                                                republisher_name = temp.getString("republisher_name");
                                            if (temp.isNull("republisher_id"))
                                                republisher_id = "";
                                            else
                                                republisher_id = temp.getString("republisher_id");
                                            if (temp.isNull("follower_name"))
                                                follower_name = "";
                                            else
                                                follower_name = temp.getString("follower_name");
                                            if (temp.isNull("follower_id"))
                                                follower_id = "";
                                            else
                                                follower_id = temp.getString("follower_id");
                                            if (temp.isNull("follower_url_100"))
                                                follower_url_100 = "";
                                            else
                                                follower_url_100 = temp.getString("follower_url_100");
                                            if (temp.isNull("saved_time"))
                                                saved_time = "";
                                            else
                                                saved_time = temp.getString("saved_time");
                                            if (temp.isNull("comment_count"))
                                                comment_count = "";
                                            else
                                                comment_count = temp.getString("comment_count");
                                            if (temp.isNull("approve"))
                                                approve = "";
                                            else
                                                approve = temp.getString("approve");
                                            if (temp.isNull("republisher_url_100"))
                                                republisher_url_100 = "";
                                            else
                                                republisher_url_100 = temp.getString("republisher_url_100");
                                            photoarray = new ArrayList<String>();
                                            // The whole photos array is also stored as JSON text,
                                            // so later code can reach every photo and not only the
                                            // first.
                                            JSONArray phary = temp.optJSONArray("photos");
                                            if (phary == null)
                                                map.put("photos", "");
                                            else {
                                                map.put("photos", phary.toString());
                                                // getJSONObject throws on a photo entry that is not
                                                // an object, which ends the entire parse through the
                                                // outer catch.
                                                for (int ph = 0; ph < phary.length(); ph++) {
                                                    JSONObject phtemp = phary.getJSONObject(ph);
                                                    // Only the first photo supplies item_url_main_150
                                                    // and item_url_main_original; with photos
                                                    // [{A150,Aorig},{B150,Borig}] the map gets A150 and
                                                    // Aorig.
                                                    if (ph == 0) {
                                                        if (phtemp.isNull("item_url_main_150"))
                                                            item_url_main_150 = "";
                                                        else
                                                            item_url_main_150 = phtemp.getString("item_url_main_150");
                                                        if (phtemp.isNull("item_url_main_original"))
                                                            item_url_main_original = "";
                                                        else
                                                            item_url_main_original = phtemp.getString("item_url_main_original");

                                                    }
                                                    photoarray.add(item_url_main_original);
                                                }
                                            }
                                            // The JSON key "recent_comment" is stored under
                                            // "comment", as the array's JSON text or "" when it is
                                            // absent.
                                            JSONArray CArray = temp.optJSONArray("recent_comment");
                                            if (CArray == null)
                                                map.put("comment", "");
                                            else
                                                map.put("comment", CArray.toString());
                                            // The item map always gets the same set of keys in
                                            // this branch, so readers can call get on any of them
                                            // without a containsKey check.
                                            map.put("type", type);
                                            map.put("id", id);
                                            map.put("item_title", item_title);
                                            map.put("product_url", product_url1);
                                            map.put("item_description", item_description);
                                            map.put("shipping_time", shipping_time);
                                            map.put("price", price);
                                            map.put("quantity", quantity);
                                            map.put("seller_id", seller_id);
                                            map.put("seller_name", seller_name);
                                            map.put("seller_img", seller_img);
                                            map.put("source_name", source_name);
                                            map.put("source_id", source_id);
                                            map.put("save_count", save_count);
                                            map.put("buy_type", buy_type);
                                            map.put("affiliate_link", affiliate_link);
                                            map.put("collection_id", collection_id);
                                            map.put("collections", collections);
                                            map.put("republisher_name", republisher_name);
                                            map.put("republisher_id", republisher_id);
                                            map.put("follower_name", follower_name);
                                            map.put("follower_id", follower_id);
                                            map.put("saved_time", saved_time);
                                            map.put("comment_count", comment_count);
                                            map.put("approve", approve);
                                            map.put("republisher_url_100", republisher_url_100);
                                            map.put("follower_url_100", follower_url_100);
                                            // These two entries stay null, not "", when the item
                                            // has no photos array or an empty one, so callers must
                                            // check for null before using them.
                                            map.put("item_url_main_150", item_url_main_150);
                                            map.put("item_url_main_original", item_url_main_original);
                                        } else {
                                            // Entries that are not items store only "type" and
                                            // "details", so code reading these maps must branch on
                                            // "type" before asking for item keys.
                                            String details = "";
                                            if (temp.isNull("details"))
                                                details = "";
                                            else
                                                details = temp.getString("details");
                                            map.put("type", type);
                                            map.put("details", details);
                                        }
                                        // Item maps keep their order in the JSON array, minus any
                                        // entries that were not objects.
                                        Items.add(map);
                                    }
                                }
                            }
                            // Each story's "stories" list always holds exactly one map, the story
                            // fields, and sits next to its own "items" list in the same hashmap.
                            Stories.add(smap);
                            hashmap.put("stories", Stories);
                            hashmap.put("items", Items);
                            // Stories are added as they finish, so when a later story throws,
                            // those added earlier are still returned.
                            storyAry.add(hashmap);
                        }
                    }
                }
            } else if (status.equalsIgnoreCase("error")) {
                // getString throws when "message" is missing; the catch then absorbs it and the
                // dialog call is skipped.
                String errormsg = json.getString("message");
                // The context given to the constructor is used here, so an instance built with a
                // null context reaches this call with null.
                WineloApplication.disabledialog(context, errormsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is never null: in the worst case it is the empty list made at the start.
        return storyAry;
    }
}
