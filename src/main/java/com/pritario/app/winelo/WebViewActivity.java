package com.pritario.app.winelo;

import android.app.Activity;

/**
 * Shows the page of extra "url".
 */
public class WebViewActivity extends Activity {
}
