// Stands in for com.google.android.gcm.GCMBroadcastReceiver of Google's GCM client library
// (gcm.jar), which no repository serves: the receiver the manifest names for the push service's
// RECEIVE and REGISTRATION broadcasts.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	/** Hands the broadcast to the app's GCMIntentService, in the app's own package. */
	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}
}
