package com.pritario.app.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Values shared across screens.
 */
public class Constants {
	/** The push registration id of this device. */
	public static String Register_Id;
	/** The device's Settings.Secure.ANDROID_ID. */
	public static String android_id;
	/**
	 * The ids and the image URLs of what a story will show, index-aligned: itemImgs.get(i) is the
	 * image of itemIds.get(i).
	 */
	public static List<String> itemIds = new ArrayList<String>();
	public static List<String> itemImgs = new ArrayList<String>();
}
