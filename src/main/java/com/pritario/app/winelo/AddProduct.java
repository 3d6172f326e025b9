package com.pritario.app.winelo;

import android.app.Activity;

/**
 * Posts a seller's product.
 */
public class AddProduct extends Activity {
	/** FragmentMainActivity opens this screen only while true, and clears it when it does. */
	public static boolean startActivity = true;
}
