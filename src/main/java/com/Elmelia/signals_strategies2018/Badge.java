/*
 * Sends the icon count as one BADGE_COUNT_UPDATE broadcast carrying the count and the package and
 * activity the badge belongs to.
 */
package com.Elmelia.signals_strategies2018;

import android.content.Context;
import android.content.Intent;

/**
 * Sets the count shown on the launcher icon, through the launchers' badge broadcast.
 */
public class Badge {

	public static void setBadge(Context context, int count) {
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		// The count is sent unchecked, so zero or a negative value goes out too.
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", Launcher.class.getName());
		context.sendBroadcast(intent);
	}
}
