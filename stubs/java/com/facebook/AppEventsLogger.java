// Stand-in for the Facebook SDK's AppEventsLogger (analytics service, not rebuilt): does nothing.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

	/**
	 * Empty here, whereas the Facebook SDK logs an app activation event.
	 */
	public static void activateApp(Context context, String applicationId) {
	}
}
