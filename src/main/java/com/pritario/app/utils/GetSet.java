package com.pritario.app.utils;

/**
 * Holds the signed-in user's session for the whole process. The values are restored from the
 * "WineloPref" preferences at start and cleared by reset() on sign-out.
 */
public class GetSet {
	private static boolean isLogged = false;
	private static boolean isSeller = false;
	private static String userId = null;
	private static String userName = null;
	private static String email = null;
	private static String password = null;
	private static String fullName = null;
	private static String imageUrl = null;
	private static String storeId = null;

	public static boolean isLogged() {
		return isLogged;
	}

	public static void setLogged(boolean logged) {
		isLogged = logged;
	}

	public static boolean isSeller() {
		return isSeller;
	}

	public static void setSeller(boolean seller) {
		isSeller = seller;
	}

	public static String getUserId() {
		return userId;
	}

	public static void setUserId(String id) {
		userId = id;
	}

	public static void setUserName(String name) {
		userName = name;
	}

	public static void setEmail(String mail) {
		email = mail;
	}

	public static void setPassword(String pass) {
		password = pass;
	}

	public static void setFullName(String name) {
		fullName = name;
	}

	public static void setImageUrl(String url) {
		imageUrl = url;
	}

	public static String getStoreId() {
		return storeId;
	}

	public static void setStoreId(String id) {
		storeId = id;
	}

	/** Clears the whole session, as on sign-out. */
	public static void reset() {
		isLogged = false;
		isSeller = false;
		userId = null;
		userName = null;
		email = null;
		password = null;
		fullName = null;
		imageUrl = null;
		storeId = null;
	}
}
