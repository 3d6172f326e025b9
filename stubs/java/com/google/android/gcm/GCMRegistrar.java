// Stands in for com.google.android.gcm.GCMRegistrar of Google's GCM client library (gcm.jar),
// which no repository serves. As the push service would, register hands the app's
// GCMIntentService a registration id.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	/**
	 * Registers the device for pushes from senderIds: the app's GCMIntentService receives the
	 * REGISTRATION intent carrying the new "registration_id".
	 */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra("registration_id", UUID.randomUUID().toString());
		context.startService(intent);
	}

	/** Records whether the app's server holds this device's registration. */
	public static void setRegisteredOnServer(Context context, boolean flag) {
		SharedPreferences.Editor editor = context.getSharedPreferences("com.google.android.gcm",
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("onServer", flag);
		editor.commit();
	}
}
