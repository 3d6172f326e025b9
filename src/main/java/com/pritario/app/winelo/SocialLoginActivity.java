package com.pritario.app.winelo;

import android.app.Activity;

/**
 * Logs in with email and password (extra "fromGCM" opens the Alerts tab afterwards).
 */
public class SocialLoginActivity extends Activity {
}
