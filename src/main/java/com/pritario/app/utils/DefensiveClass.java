package com.pritario.app.utils;

import org.json.JSONObject;

/**
 * Reads JSON fields as text without throwing.
 */
public class DefensiveClass {

	/** The field as a whole number in text; "0" when it is missing or not a number. */
	public static String optInt(JSONObject object, String name) {
		return String.valueOf(object.optInt(name));
	}

	/** The field as text; "" when it is missing or JSON null. */
	public static String optString(JSONObject object, String name) {
		if (object.isNull(name)) {
			return "";
		}
		return object.optString(name);
	}
}
