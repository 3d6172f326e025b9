package com.pritario.app.winelo;

import android.app.Activity;

/**
 * Makes the user a seller.
 */
public class SellerSignup extends Activity {
	/** FragmentMainActivity opens this screen only while true, and clears it when it does. */
	public static boolean startActivity = true;
}
