/*
 * Handles each incoming push message on the IntentService worker thread. Every message raises a
 * stored notification counter and updates the launcher badge. The service then checks the
 * notification mode saved by the settings screen: "1" always notifies, "3" notifies only from
 * 08:00 up to 21:59 device time, and other modes stay silent. A "gcm" message with number 1 and
 * event NEW yields a pair-specific notification, and any other number yields a count notification.
 * sendNotification applies the sound preference and posts under a random id, and the receiver's
 * wake lock is released at the end of every path.
 */
package com.Elmelia.signals_strategies2018;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Calendar;
import java.util.Random;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	/**
	 * Assigned by sendNotification each time it posts.
	 */
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	public static final String TAG = "GCM Demo";

	public GcmIntentService() {
		// The name given here is used for the worker thread.
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		Bundle extras = intent.getExtras();

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		
		String messageType = gcm.getMessageType(intent);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		//get last app settings preference
		String option=prefs.getString("notifications_settings", "1");
		
	    // get current notification count
	    int count = prefs.getInt("notification_count", 0);

	    // increment count
	    count++;

	    // save back new count
	    SharedPreferences.Editor editor = prefs.edit();
	    // The counter rises for every message, even when no notification is shown or the type is
	    // not "gcm". commit writes it synchronously before the badge is set to the same value.
	    editor.putInt("notification_count", count);
	    editor.commit();
	    Badge.setBadge(getApplicationContext(), count);
		
		Debug.output("DEBUG GCM INTENT SAVED PREFERENCE: "+option);
		
		boolean showNotification=false;
		
		//scheduled notifications are only shown between 8:00 and 22:00
		if(option.equals("3")) {
			Calendar c = Calendar.getInstance();
			int hours = c.get(Calendar.HOUR_OF_DAY);
		    
			Debug.output("DEBUG HOUR OF DAY: "+hours);
			
		    // The window runs from 8 inclusive to 22 exclusive, so 21:59 passes and 22:00 is
		    // silenced. Calendar uses the device's default time zone.
		    if(hours>=8 && hours<22) {
		    	
		    	Debug.output("DEBUG SHOW NOTIFICATION ACCORDING TO TIME: ");
		    	
		    	showNotification=true;
		    	
		    } else {
		    	
		    	Debug.output("DEBUG NIGHT SILENCE");
		    }
		}

		//notify only if notifications are enabled, or scheduled and within the allowed hours
		if(option.equals("1") || (option.equals("3") && showNotification)) {
			
			// Empty extras post nothing, but the wake lock is still released below.
			if (!extras.isEmpty()) {  // has effect of unparcelling Bundle

				/*
				 * Filter messages based on message type. Since it is likely that GCM will
				 * be extended in the future with new message types, just ignore any
				 * message types you're not interested in, or that you don't recognize.
				 */

				if ("gcm".equals(messageType)) {
					
					//Get String number of notifications
					
					String stringNumber=extras.getString("number");
					
					int number=0;
					
					try {
					// A missing or non-numeric value leaves number at 0. That falls into the
					// multiple-signals branch below and yields a message that starts with 0.
					number=Integer.parseInt(stringNumber);
					
					} catch (NumberFormatException ex) {
						
						ex.printStackTrace();
						
					}
					
					Debug.output("DEBUG NUMBER "+number);
					
					String pair=extras.getString("pair");
					
					String event=extras.getString("event");
					
					// A single signal notifies only for event NEW, with the pair value prefixed to
					// the new-signal text. Any other event, or a null event, posts nothing.
					if(number==1) {
						
						if(event!=null) {
						if(event.equals("NEW")) {
							
							String message=new StringBuilder().append(pair).append(": ").append(getString(R.string.gcm_message_new_signal)).toString();
							sendNotification(message);
							
						}
						}
						
					} else {
						
						//multiple signals
						String message=new StringBuilder().append(number).append(" ").append(getString(R.string.gcm_message_new_signals)).toString();
						// The message is the count, a space and the plural text, for example 3
						// followed by the new-signals string.
						sendNotification(message);
						
					}

				} 		
			}			
		} else {

			Debug.output("DEBUG NOTIFICATIONS DISABLED");
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
		
	}

	// Put the message into a notification and post it.
	private void sendNotification(String msg) {
		
		boolean silence_notifications=false;
				
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// The sound choice defaults to "4". Only "5" silences; every other value plays the default
		// notification sound.
		String notificationsSound=prefs.getString("notifications_settings_sound", "4");
		
		
		if(notificationsSound.equals("5")) {
		 silence_notifications=true; 
		}
		
		Debug.output("DEBUG SILENCE "+silence_notifications);

		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE); 

		// Tapping any of these notifications opens Launcher.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, Launcher.class), 0); 


		NotificationCompat.Builder mBuilder;
		
		// The two builders differ only in the sound. Both auto-cancel on tap and show the full
		// message as big text.
		if(silence_notifications)
		{
			mBuilder =
			new NotificationCompat.Builder(this)
			.setSmallIcon(R.drawable.ic_stat_gcm)
			.setAutoCancel(true)
			.setContentTitle(getString(R.string.app_name))
			.setStyle(new NotificationCompat.BigTextStyle()
			.bigText(msg))
			.setContentText(msg);
		} else {
			
			mBuilder =
			new NotificationCompat.Builder(this)
			.setSmallIcon(R.drawable.ic_stat_gcm)
			.setContentTitle(getString(R.string.app_name))
			.setStyle(new NotificationCompat.BigTextStyle()
			.bigText(msg))
			.setAutoCancel(true)
			.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
			.setContentText(msg);
		}
		
		// Set pending intent
		mBuilder.setContentIntent(contentIntent);
		
		Random r = new Random();
		
		// nextInt(high-low) returns 0 to 899998, so ids range from 100000 to 999998. Because ids
		// differ, earlier notifications are kept instead of being replaced, although the same id
		// can come up again.
		int low = 100000;
		int high = 999999;

		// random id so that each notification is shown separately
		int notificationId=r.nextInt(high-low) + low;

		// Post the notification
		mNotificationManager.notify(notificationId, mBuilder.build());
	}
}
