package com.pritario.app.winelo;

import android.app.Activity;

/**
 * The user's settings.
 */
public class SettingsActivity extends Activity {
}
