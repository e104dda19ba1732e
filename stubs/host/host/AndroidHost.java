// Stand-in for Android's launcher and main thread under Robolectric (the host's part, not app code):
// starts activities and services as Android does from their intents, and runs the main looper while the app works.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AndroidHost {

	/** Starts the activity that the manifest names for MAIN/LAUNCHER. */
	public static Activity launch() throws ClassNotFoundException {
		Context app = RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Starts the activity that an intent resolves to, through to its resumed and visible state. */
	public static Activity start(Intent intent) throws ClassNotFoundException {
		Intent resolved = new Intent(intent).setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
		Class<? extends Activity> type = Class.forName(resolved.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, resolved).setup().get();
	}

	/** Runs the service that an intent started, as Android does: created, then handed the intent. */
	public static Service startService(Intent intent) throws ClassNotFoundException {
		Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
		return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
	}

	/** Runs the main looper until done holds, for ten seconds at the most. */
	public static void runUntil(BooleanSupplier done) throws InterruptedException {
		// Unlike Android, whose main looper runs all the time, posted main-thread work runs here
		// only while this loop idles the looper, and a timeout returns without failing.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
