/*
 * Picks the first real screen from the "isLogged" flag that a successful login writes to
 * preferences, then finishes so back never returns here.
 */
package com.pritario.app.winelo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * The launcher screen: goes on to FragmentMainActivity when logged in, else to
 * SocialLoginActivity.
 */
public class SplashActivity extends Activity {

	SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pref = getApplicationContext().getSharedPreferences("WineloPref",
				Context.MODE_PRIVATE);

		Intent i;
		// A missing flag, as on a first launch, counts as logged out.
		if (pref.getBoolean("isLogged", false)) {
			i = new Intent(SplashActivity.this, FragmentMainActivity.class);
		} else {
			i = new Intent(SplashActivity.this, SocialLoginActivity.class);
		}
		startActivity(i);
		finish();
	}
}
