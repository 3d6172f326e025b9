/*
 * Receives push messages through the GCM client library and turns each one into a status-bar
 * notification that reopens FragmentMainActivity on its alerts screen. The registration callbacks
 * store the id in Constants.Register_Id and pass registration and unregistration to
 * WineloApplication, while the error and deleted-message callbacks only log. Every callback first
 * fetches the application object into aController if it has not been fetched yet.
 */
package com.pritario.app.winelo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.pritario.app.utils.Constants;

public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("hiding")
	private static final String TAG = "GCMIntentService";
	private WineloApplication aController = null;

	public GCMIntentService() {
		// The string given to the superclass is the sender id the library uses when registering.
		super("YOUR_GCM_SENDER_ID");
	}


	/**
	 * Method called on device registered
	 * */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		if (aController == null) {
            aController = (WineloApplication) getApplicationContext();
        }
		Constants.Register_Id = registrationId;
		Log.i(TAG, "Device registered: regId = " + registrationId);
		aController.register(context);
	}

	/**
	 * Method called on device un registred
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		if (aController == null) {
            aController = (WineloApplication) getApplicationContext();
        }
		Constants.Register_Id = registrationId;
		Log.i(TAG, "Device unregistered");
		WineloApplication.unregister(context);
	}

	/**
	 * Method called on Receiving a new message
	 * */
	@Override
	protected void onMessage(Context context, Intent intent) {
		if (aController == null) {
            aController = (WineloApplication) getApplicationContext();
        }
		Log.i(TAG, "Received message");

		 // The notification text comes from the "price" extra. When that extra is missing, message
		 // is null and the call below throws; the catch logs the exception and no notification is
		 // posted.
		 String message =  intent.getExtras().getString("price");
		 
		 Log.v("messsage",""+message); 
		 
		 try {
			if(!message.equals(null)){
				 generateNotification(context, message);
			 }
		} catch (Exception e) {
			Log.v("Exception in GCMIntentService",""+e);
		}
		
	}

	/**
	 * Method called on receiving a deleted message
	 * */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		if (aController == null) {
            aController = (WineloApplication) getApplicationContext();
        }
		Log.i(TAG, "Received deleted messages notification");
	}

	/**
	 * Method called on Error
	 * */
	@Override
	public void onError(Context context, String errorId) {
		if (aController == null) {
            aController = (WineloApplication) getApplicationContext();
        }
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		if (aController == null) {
            aController = (WineloApplication) getApplicationContext();
        }
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String message) {
		int icon = R.drawable.appicon;
		long when = System.currentTimeMillis();

		// Message text may contain HTML; fromHtml renders it and toString drops the markup.
		String msg = stripHtml(message);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = context.getString(R.string.app_name);
		
		FragmentMainActivity.resumeAlert = true;
		Intent notificationIntent = new Intent(context, FragmentMainActivity.class);	
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
			      Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// set intent so it does not start a new activity

		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(msg)
				.setContentTitle(title).setContentText(msg).setContentIntent(intent).setWhen(when).build();
		// Tapping removes the notification, and arrival plays the default sound and vibration.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// The fixed id 0 means each new message replaces the notification already shown.
		notificationManager.notify(0, notification);
	}

	
	public static String stripHtml(String html) {
		return Html.fromHtml(html).toString();
	}

	@Override
	public  void startActivity(Intent intent) {
	      super.startActivity(intent);
	}
}
