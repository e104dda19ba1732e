/*
 * Simulates GCM under Robolectric. One test covers registration on launch, first with no dashboard
 * and then with one. Other tests send push broadcasts that go through the wakeful receiver into
 * GcmIntentService, post a notification and update the launcher badge. push sends the RECEIVE
 * broadcast and idles the looper so the receiver runs. It checks that a wake lock is held, runs
 * the started service by hand, waits for the lock to be released, and returns the one notification
 * that appeared. The default shared preferences choose whether and how notifications sound, and
 * they keep the running notification_count.
 */
package com.Elmelia.signals_strategies2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import dashboard.DashboardServer;
import host.AndroidHost;

import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds the notification options and notification_count. Registration data is kept in myprefs
	 * instead.
	 */
	private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);

	// waits for the push tasks queued so far, and for those that they queue in turn
	private static void drain() throws InterruptedException {
		// SERIAL_EXECUTOR runs tasks one at a time in order, so each marker fires only after
		// everything queued before it. Chains deeper than two rounds are not waited for.
		for (int i = 0; i < 2; i++) {
			CountDownLatch drained = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
			// A stall of ten seconds fails the test instead of hanging it.
			assertTrue(drained.await(10, TimeUnit.SECONDS));
		}
	}

	@Test
	public void registrationSendsTheRegidAndStoresItForThisVersion() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences("myprefs", 0);
		AndroidHost.launch(); // the dashboard is down, so it never hears of this regid
		drain();
		// A failed send stores no regid, so the next launch registers again.
		assertEquals("", prefs.getString("registration_id", ""));

		DashboardServer dashboard = new DashboardServer(Paths.get("stubs/signals.xml"), 80);
		try {
			AndroidHost.launch();
			// Matches only a call whose regid equals the stored one, so the id must be both sent
			// and stored.
			BooleanSupplier sent = () -> dashboard.registrations.stream().anyMatch(call -> call.get("regid").equals(prefs.getString("registration_id", "")));
			AndroidHost.runUntil(sent);
			assertTrue(sent.getAsBoolean());
			String regid = prefs.getString("registration_id", "");
			// appVersion 1 is saved with the regid. The third launch below shows that the same
			// version reuses it.
			assertEquals(1, prefs.getInt("appVersion", 0));

			AndroidHost.launch();
			drain();
			// The version is unchanged, so the stored regid is kept, not replaced.
			assertEquals(regid, prefs.getString("registration_id", ""));
		} finally {
			dashboard.stop();
		}
	}

	private Notification push(String number, String pair) throws Exception {
		List<Notification> before = notifications();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("number", number).putExtra("pair", pair).putExtra("event", "NEW"));
		// The broadcast is delivered on the main looper, so idling it runs GcmBroadcastReceiver.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Robolectric only records started services. This call creates the service and hands it
		// the intent.
		AndroidHost.startService(started);
		AndroidHost.runUntil(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		List<Notification> posted = notifications();
		// Removing the earlier list leaves only what this push posted. null means it posted
		// nothing.
		posted.removeAll(before);
		return posted.isEmpty() ? null : posted.get(0);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private int badge() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Takes the most recent broadcast, which must be the badge update for Launcher.
		Intent last = sent.get(sent.size() - 1);
		assertEquals("android.intent.action.BADGE_COUNT_UPDATE", last.getAction());
		assertEquals(Launcher.class.getName(), last.getStringExtra("badge_count_class_name"));
		// -1 when the count extra is missing.
		return last.getIntExtra("badge_count", -1);
	}

	@Test
	public void oneSignalAndSeveralSignalsPostTheirTextsAndCount() throws Exception {
		Notification one = push("1", "EUR/USD");
		assertEquals("EUR/USD: new signal", one.extras.getString(Notification.EXTRA_TEXT));
		assertNotNull(one.sound);
		assertEquals(Launcher.class.getName(), shadowOf(one.contentIntent).getSavedIntent().getComponent().getClassName());
		// The badge counts pushes, not signals: number 1 and then number 3 give badges 1 and 2.
		assertEquals(1, badge());

		Notification several = push("3", "GBP/USD");
		// With number "3", the text is "3 new signals" instead of the pair text.
		assertEquals("3 new signals", several.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(2, badge());
		assertEquals(2, settings.getInt("notification_count", 0));
	}

	@Test
	public void offPostsNothingAndSilentPostsWithoutSound() throws Exception {
		settings.edit().putString("notifications_settings", "2").commit();
		assertNull(push("1", "EUR/USD"));
		// Option "2" posts nothing, but the push is still counted on the badge.
		assertEquals(1, badge());

		settings.edit().putString("notifications_settings", "1").putString("notifications_settings_sound", "5").commit();
		Notification silent = push("1", "EUR/USD");
		assertEquals("EUR/USD: new signal", silent.extras.getString(Notification.EXTRA_TEXT));
		// Sound "5" posts the same text with no sound attached.
		assertNull(silent.sound);
	}
}
