/*
 * Forwards every broadcast it receives to GcmIntentService and keeps a wake lock held meanwhile.
 */
package com.Elmelia.signals_strategies2018;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM messages and hands them on to {@code GcmIntentService},
 * holding a wake lock until the service is done.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// setComponent returns the same intent, so the service gets the original action and
		// extras.
		startWakefulService(context, intent.setComponent(new ComponentName(context, GcmIntentService.class)));
	}
}
