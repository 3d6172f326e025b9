// Stands in for com.paypal.android.MEP.PayPal of PayPal's Mobile Payments Library (MPL) for
// Android, which no repository serves: a billing stand-in holding the settings the app gives it.
// No payment can be made here, so a checkout answers unpaid unless a test made it answer paid.
package com.paypal.android.MEP;

import android.content.Context;

public class PayPal {
	private static PayPal instance;
	private static boolean answersPaid;

	private String language;
	private int feesPayer;
	private boolean shippingEnabled;
	private boolean dynamicAmountCalculationEnabled;

	private PayPal() {
	}

	/** The library, or null before initWithAppID. */
	public static PayPal getInstance() {
		return instance;
	}

	public static PayPal initWithAppID(Context context, String appId, int server) {
		instance = new PayPal();
		return instance;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setFeesPayer(int feesPayer) {
		this.feesPayer = feesPayer;
	}

	public void setShippingEnabled(boolean shippingEnabled) {
		this.shippingEnabled = shippingEnabled;
	}

	public void setDynamicAmountCalculationEnabled(boolean enabled) {
		this.dynamicAmountCalculationEnabled = enabled;
	}

	/** Bills the amount and answers whether it was paid: unpaid, unless a test called answerPaidForTests(true). */
	public boolean checkout(String amount) {
		return answersPaid;
	}

	/** For tests only: makes every later checkout answer paid (true) or unpaid (false). */
	public static void answerPaidForTests(boolean paid) {
		answersPaid = paid;
	}
}
