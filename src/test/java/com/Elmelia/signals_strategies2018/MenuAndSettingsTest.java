/*
 * Drives the Launcher's options menu, its back-press rating prompt, the help screen and the two
 * preference screens under Robolectric, and checks which activity or intent each action starts. A
 * loopback DashboardServer serving stubs/signals.xml is created before every test and stopped
 * after it, so Launchers can load the feed and preference changes can reach register.php. The
 * started helper reduces the next started intent to a class name or to an action plus URI. The
 * click helper presses a dialog button and runs the main looper until the dialog closes. The
 * status helper waits for the register.php call that carries a given regid.
 */
package com.Elmelia.signals_strategies2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.webkit.WebView;

import dashboard.DashboardServer;
import host.AndroidHost;

import java.nio.file.Paths;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuAndSettingsTest {

	/**
	 * The web store address that the share text and the browser fallback must match exactly.
	 */
	private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=" + Config.PACKAGE_NAME;

	private final Application app = RuntimeEnvironment.getApplication();
	private DashboardServer dashboard;

	@Before
	public void startDashboard() throws Exception {
		// The constructor starts serving at once, so failing to bind port 80 fails the test during
		// setup.
		dashboard = new DashboardServer(Paths.get("stubs/signals.xml"), 80);
	}

	@After
	public void stopDashboard() {
		// Frees the port for the next test's server.
		dashboard.stop();
	}

	private String started(Launcher launcher) {
		Intent next = shadowOf(launcher).getNextStartedActivity();
		return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getData();
	}

	private void click(AlertDialog dialog, int button) throws InterruptedException {
		dialog.getButton(button).performClick();
		// performClick only posts the dismissal, so the looper must run before isShowing turns
		// false.
		AndroidHost.runUntil(() -> !dialog.isShowing());
	}

	@Test
	public void menuItemsOpenTheirScreensShareAndExit() throws Exception {
		Launcher launcher = (Launcher) AndroidHost.launch();
		// getNextStartedActivity pops from the shadow's queue, so each check sees only the intent
		// of the item just clicked.
		shadowOf(launcher).clickMenuItem(R.id.menu_item_preferences);
		assertEquals(AppPreferences2.class.getName(), started(launcher));
		shadowOf(launcher).clickMenuItem(R.id.menu_item_help);
		assertEquals(HelpActivity.class.getName(), started(launcher));

		shadowOf(launcher).clickMenuItem(R.id.menu_item_share);
		// The share is wrapped in a chooser, and the real share intent is its EXTRA_INTENT.
		Intent chooser = shadowOf(launcher).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(STORE_PAGE, share.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(launcher).clickMenuItem(R.id.action_exit);
		// Confirming exit must both shut down the refresh pool and finish the activity.
		click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(launcher.scheduledThreadPool.isShutdown());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void reviewOpensTheMarketThenTheWebStoreThenToasts() throws Exception {
		Launcher launcher = (Launcher) AndroidHost.launch();
		shadowOf(launcher).clickMenuItem(R.id.menu_item_review);
		// startActivity does not check resolution yet, so the market: intent counts as started.
		assertEquals(Intent.ACTION_VIEW + " market://details?id=" + Config.PACKAGE_NAME, started(launcher));

		// From here an intent that nothing resolves throws ActivityNotFoundException. The market
		// and web intents both fail, so nothing starts and the toast shows.
		shadowOf(app).checkActivities(true);
		shadowOf(launcher).clickMenuItem(R.id.menu_item_review);
		assertEquals(null, shadowOf(launcher).getNextStartedActivity());
		assertEquals(launcher.getString(R.string.no_market_warning), ShadowToast.getTextOfLatestToast());

		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Only the exact VIEW intent for STORE_PAGE resolves now. The market URI still fails, so
		// the Launcher has to fall back to the web page.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)), browser);
		shadowOf(launcher).clickMenuItem(R.id.menu_item_review);
		assertEquals(Intent.ACTION_VIEW + " " + STORE_PAGE, started(launcher));
	}

	@Test
	public void backAsksForARatingUntilReviewed() throws Exception {
		Launcher launcher = (Launcher) AndroidHost.launch();
		// "reviewed" in the myprefs file decides whether back asks for a rating.
		SharedPreferences prefs = launcher.getSharedPreferences("myprefs", 0);
		launcher.onBackPressed();
		// A positive answer sets reviewed, opens the market and keeps the Launcher open.
		click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(prefs.getBoolean("reviewed", false));
		assertEquals(Intent.ACTION_VIEW + " market://details?id=" + Config.PACKAGE_NAME, started(launcher));
		assertFalse(launcher.isFinishing());
		// With reviewed set, back finishes at once and shows no dialog.
		launcher.onBackPressed();
		assertTrue(launcher.isFinishing());

		// Clears the flag so a second Launcher asks again. commit writes synchronously.
		prefs.edit().putBoolean("reviewed", false).commit();
		ActivityController<Launcher> other = Robolectric.buildActivity(Launcher.class).setup();
		other.get().onBackPressed();
		// A negative answer also sets reviewed, but it finishes the Launcher instead of opening
		// the market.
		click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(prefs.getBoolean("reviewed", false));
		assertTrue(other.get().isFinishing());
		other.pause().stop().destroy(); // as Android does with a finished activity
		assertTrue(other.get().scheduledThreadPool.isShutdown());
	}

	@Test
	public void helpLoadsTheSpanishOrEnglishPage() throws Exception {
		// The default locale is changed for each case and restored in finally, so later tests do
		// not run in Spanish.
		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(new Locale("es"));
			// Each start creates a new HelpActivity, which reads the default locale while it is
			// created.
			HelpActivity spanish = (HelpActivity) AndroidHost.start(new Intent(app, HelpActivity.class));
			assertEquals("file:///android_asset/help_es.html", shadowOf((WebView) spanish.findViewById(R.id.webView1)).getLastLoadedUrl());
			Locale.setDefault(Locale.ENGLISH);
			HelpActivity english = (HelpActivity) AndroidHost.start(new Intent(app, HelpActivity.class));
			assertEquals("file:///android_asset/help_en.html", shadowOf((WebView) english.findViewById(R.id.webView1)).getLastLoadedUrl());
		} finally {
			Locale.setDefault(locale);
		}
		// open throws IOException for a missing asset, so these lines show that both loaded pages
		// exist.
		app.getAssets().open("help_es.html").close();
		app.getAssets().open("help_en.html").close();
	}

	// the settings screen's call to register.php (a Launcher of an earlier test may still send its own)
	private String status(String regid) throws InterruptedException {
		// runUntil gives up silently after ten seconds. If no call matched by then, removeIf
		// empties the list and remove(0) throws.
		AndroidHost.runUntil(() -> dashboard.registrations.stream().anyMatch(call -> regid.equals(call.get("regid"))));
		// Drops calls for other regids, including stale ones. Later calls for this regid stay
		// queued for the next status call.
		dashboard.registrations.removeIf(call -> !regid.equals(call.get("regid")));
		return dashboard.registrations.remove(0).get("status");
	}

	@Test
	public void notificationSettingsSwitchSoundAndTellTheDashboard() throws Exception {
		// The settings screen reads the regid from myprefs, so it must be stored before the screen
		// starts.
		app.getSharedPreferences("myprefs", 0).edit().putString("registration_id", "r1").commit();
		PreferenceActivity settings = (PreferenceActivity) AndroidHost.start(new Intent(app, AppPreferences2.class));
		ListPreference option = (ListPreference) settings.findPreference("notifications_settings");
		ListPreference sound = (ListPreference) settings.findPreference("notifications_settings_sound");
		// Option "1" and sound "4" are expected as the untouched values.
		assertEquals("1", option.getValue());
		assertEquals("4", sound.getValue());
		System.gc(); // the activity, not the preferences, must keep its listener

		// Trace: "2" disables the sound list and sends status=false, then "3" enables it again and
		// sends status=true.
		option.setValue("2");
		assertFalse(sound.isEnabled());
		assertEquals("false", status("r1"));
		option.setValue("3");
		assertTrue(sound.isEnabled());
		assertEquals("true", status("r1"));
		option.getSharedPreferences().edit().putInt("notification_count", 1).commit(); // a push while the screen is open
	}

	@Test
	public void sendNotificationsSwitchTellsTheDashboard() throws Exception {
		app.getSharedPreferences("myprefs", 0).edit().putString("registration_id", "r2").commit();
		PreferenceActivity settings = (PreferenceActivity) AndroidHost.start(new Intent(app, AppPreferences.class));
		// Clicking the first row toggles that preference, and the dashboard must then get status
		// false for r2.
		settings.getListView().performItemClick(null, 0, 0);
		assertEquals("false", status("r2"));
	}
}
