package com.pritario.app.winelo;

import android.app.Activity;

/**
 * One merchant's part of the cart: items, total, shipping address, note to the seller and
 * payment.
 */
public class CartDetail extends Activity {
}
