package com.pritario.app.winelo;

import android.app.Activity;

/**
 * The launcher screen: goes on to FragmentMainActivity when logged in, else to
 * SocialLoginActivity.
 */
public class SplashActivity extends Activity {
}
