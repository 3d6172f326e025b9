package com.pritario.app.winelo;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Picks the products of a story from the user's collections (extra "count") and fills
 * Constants.itemIds and itemImgs.
 */
public class ChooseProducts extends Activity {
	public static ArrayList<String> selectedItems = new ArrayList<String>();
	public static ArrayList<HashMap<String, String>> spinItems = new ArrayList<HashMap<String, String>>();
	public static ArrayList<String> collectionName = new ArrayList<String>();
	public static ArrayList<String> collectionId = new ArrayList<String>();
}
