// Stands in for com.paypal.android.MEP.PayPal of PayPal's Mobile Payments Library (MPL) for
// Android, which no repository serves: a billing stand-in holding the settings the app gives it.
package com.paypal.android.MEP;

import android.content.Context;

public class PayPal {
	private static PayPal instance;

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
}
