/*
 * Checks the Launcher's signal list end to end against a DashboardServer fed from a temporary copy
 * of stubs/signals.xml, made for each test, which tests rewrite to change what the app downloads.
 * loaded waits until the adapter exists and every row has a view, so rows can be read by position.
 * The feed is read here as three signals: a EUR/USD buy first, a USD/JPY sell second, and a
 * GBP/USD sell third that shows as closed. The tests cover row texts and colours, the periodic
 * refresh on the scheduler thread, the detail screen a tap opens, starting with no network or with
 * the server unreachable, and the ad helpers.
 */
package com.Elmelia.signals_strategies2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import dashboard.DashboardServer;
import host.AndroidHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignalJobsTest {

	private Path feed;
	private DashboardServer dashboard;

	@Before
	public void startDashboard() throws Exception {
		// A fresh copy for each test lets a test edit the feed without touching the shared file.
		feed = Files.createTempFile("signals", ".xml");
		Files.copy(Paths.get("stubs/signals.xml"), feed, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// The server rereads the file on every request, so edits show up on the next download.
		dashboard = new DashboardServer(feed, 80);
	}

	@After
	public void stopDashboard() {
		dashboard.stop();
	}

	// waits until the feed is loaded and every row of the list is laid out
	private static Launcher loaded(Launcher launcher) throws Exception {
		ListView list = launcher.findViewById(R.id.list);
		// A ListView only makes child views for rows it lays out. This wait holds only when every
		// row fits, and otherwise it runs out after ten seconds.
		AndroidHost.runUntil(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
		return launcher;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsTheFeedWhileProgressDialogGoesAway() throws Exception {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// A stale count of 5 must be reset to 0 once the Launcher shows the list.
		settings.edit().putInt("notification_count", 5).commit();
		Launcher launcher = (Launcher) AndroidHost.launch();
		// The first dialog shown is the loading progress dialog, taken before it is dismissed.
		Dialog progress = ShadowDialog.getShownDialogs().get(0);
		assertTrue(progress instanceof ProgressDialog);
		ListView list = loaded(launcher).findViewById(R.id.list);
		assertEquals(3, list.getChildCount());
		assertFalse(progress.isShowing());

		View buy = list.getChildAt(0);
		assertEquals("EUR/USD", text(buy, R.id.pair));
		assertEquals("BUY", text(buy, R.id.order_type));
		// Buy text is #3fb03f and sell text is #e50202. Open rows have a black background and
		// closed rows a grey one.
		assertEquals(Color.parseColor("#3fb03f"), ((TextView) buy.findViewById(R.id.order_type)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((ColorDrawable) buy.getBackground()).getColor());
		View closedSell = list.getChildAt(2);
		assertEquals("GBP/USD", text(closedSell, R.id.pair));
		assertEquals("SELL", text(closedSell, R.id.order_type));
		assertEquals(Color.parseColor("#e50202"), ((TextView) closedSell.findViewById(R.id.order_type)).getCurrentTextColor());
		assertEquals(Color.GRAY, ((ColorDrawable) closedSell.getBackground()).getColor());

		assertEquals(Config.STATS_URL, shadowOf((WebView) launcher.findViewById(R.id.webViewStats)).getLastLoadedUrl());
		// The AdView on this classpath sets "Ad" only in loadAd, so this shows the Launcher
		// requested a banner.
		assertEquals("Ad", text(launcher.getWindow().getDecorView(), R.id.adView));
		assertFalse(launcher.isFirstRun());
		assertEquals(0, settings.getInt("notification_count", -1));
	}

	@Test
	public void scheduledRefreshReloadsAChangedFeed() throws Exception {
		Launcher launcher = loaded((Launcher) AndroidHost.launch());
		ListView list = launcher.findViewById(R.id.list);
		Object before = list.getAdapter();
		// Deletes the first signal element. (?s) lets .*? span lines, and the lazy match stops at
		// its close tag, which leaves two rows.
		Files.writeString(feed, Files.readString(feed).replaceFirst("(?s)<signal>.*?</signal>", ""));

		// The head of the Launcher's pool queue is the refresh, which must still be more than 290
		// seconds away.
		RunnableScheduledFuture<?> refresh = (RunnableScheduledFuture<?>) ((ScheduledThreadPoolExecutor) launcher.scheduledThreadPool).getQueue().peek();
		assertTrue(refresh.getDelay(TimeUnit.SECONDS) > 290);
		Thread scheduler = new Thread(refresh); // the refresh runs on the scheduler's thread
		scheduler.start();
		// join waits for that one download to end on its own thread.
		scheduler.join();
		assertEquals(3, list.getAdapter().getCount()); // the shown rows change only on the UI thread
		// A new adapter object replaces the old one, so identity shows that the refresh reached
		// the UI.
		AndroidHost.runUntil(() -> list.getAdapter() != before && list.getChildCount() == 2);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("USD/JPY", text(list.getChildAt(0), R.id.pair));
	}

	@Test
	public void tappingARowShowsTheInterstitialThenTheSignal() throws Exception {
		Launcher launcher = loaded((Launcher) AndroidHost.launch());
		ListView list = launcher.findViewById(R.id.list);
		// The InterstitialAd here calls onAdClosed as soon as show runs, so the started activity
		// is checked right after the click.
		list.performItemClick(list.getChildAt(1), 1, 1);

		Intent signal = shadowOf(launcher).getNextStartedActivity();
		assertEquals(ActivitySignal.class.getName(), signal.getComponent().getClassName());
		assertEquals("USD", signal.getStringExtra("currency_1"));
		assertEquals("JPY", signal.getStringExtra("currency_2"));
		assertEquals("SELL", signal.getStringExtra("action"));
		assertEquals("151.20", signal.getStringExtra("price"));
		// Every field travels as a String extra, so "151.20" keeps its trailing zero.
		assertEquals("0", signal.getStringExtra("take_profit"));
		assertEquals("152.00", signal.getStringExtra("stop_loss"));
		assertEquals("2099-12-31 21:00:00", signal.getStringExtra("to_time"));
	}

	@Test
	public void signalScreenShowsBuyOpenAndSellExpired() throws Exception {
		// Removes only the first occurrence of that close time.
		Files.writeString(feed, Files.readString(feed).replaceFirst("2099-12-31 21:00:00", ""));
		Launcher launcher = loaded((Launcher) AndroidHost.launch());
		ListView list = launcher.findViewById(R.id.list);
		assertEquals(Color.BLACK, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor()); // open, no close time yet

		list.performItemClick(list.getChildAt(0), 0, 0);
		// The Launcher only records the intent, and AndroidHost.start builds the ActivitySignal it
		// names.
		ActivitySignal open = (ActivitySignal) AndroidHost.start(shadowOf(launcher).getNextStartedActivity());
		assertEquals("EUR/USD", text(open.getWindow().getDecorView(), R.id.pair_title));
		// An open signal hides the warning and shows an empty close date.
		assertEquals(View.GONE, open.findViewById(R.id.warning).getVisibility());
		assertEquals("", text(open.getWindow().getDecorView(), R.id.date_to));
		assertEquals("BUY", text(open.getWindow().getDecorView(), R.id.action_text));
		// The detail screen uses Color.GREEN and Color.RED, not the list's custom shades.
		assertEquals(Color.GREEN, ((TextView) open.findViewById(R.id.action_text)).getCurrentTextColor());
		assertEquals("buy at", text(open.getWindow().getDecorView(), R.id.action_price));
		assertEquals("1.1000", text(open.getWindow().getDecorView(), R.id.buy_price));

		list.performItemClick(list.getChildAt(2), 2, 2);
		ActivitySignal expired = (ActivitySignal) AndroidHost.start(shadowOf(launcher).getNextStartedActivity());
		// The third signal counts as expired, so the warning shows.
		assertEquals(View.VISIBLE, expired.findViewById(R.id.warning).getVisibility());
		assertEquals("SELL", text(expired.getWindow().getDecorView(), R.id.action_text));
		assertEquals(Color.RED, ((TextView) expired.findViewById(R.id.action_text)).getCurrentTextColor());
		assertEquals("sell at", text(expired.getWindow().getDecorView(), R.id.action_price));
	}

	@Test
	public void noConnectionDialogFinishes() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the Launcher asks the no-internet question instead of loading.
		shadowOf(cm).setActiveNetworkInfo(null);
		Launcher launcher = (Launcher) AndroidHost.launch();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(launcher.getString(R.string.no_internet_dialog_question), shadowOf(dialog).getMessage());
		// The positive answer finishes the Launcher once the looper has run.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AndroidHost.runUntil(launcher::isFinishing);
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void unreachableDashboardLeavesAnEmptyList() throws Exception {
		// The download then fails, yet the list still gets an empty adapter and the Launcher stays
		// open.
		dashboard.stop();
		Launcher launcher = loaded((Launcher) AndroidHost.launch());
		assertEquals(0, ((ListView) launcher.findViewById(R.id.list)).getAdapter().getCount());
		assertFalse(launcher.isFinishing());
	}

	@Test
	public void adHelpersLoadIntoTheViewAndInterstitialTheyAreGiven() {
		AdView banner = new AdView(RuntimeEnvironment.getApplication(), null);
		// loadAds must call loadAd on the banner it is given.
		Ads.loadAds(banner);
		assertEquals("Ad", banner.getText().toString());
		InterstitialAd interstitial = new InterstitialAd(RuntimeEnvironment.getApplication());
		interstitial.setAdUnitId("unit");
		// isLoaded turns true only through loadAd.
		Ads.loadInterstitialAd(interstitial);
		assertTrue(interstitial.isLoaded());
	}
}
