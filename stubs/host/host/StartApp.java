// The README start command's driver (the host's part, not app code): starts the dashboard replacement
// with a feed, launches the app as Android's launcher would, lets the feed load, prints the rows that
// the list shows and writes a PNG of the screen to target/screen.png.
package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Elmelia.signals_strategies2018.R;

import dashboard.DashboardServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		DashboardServer dashboard = new DashboardServer(Paths.get(System.getProperty("feed", "stubs/signals.xml")), 80);
		try {
			Activity launcher = AndroidHost.launch();
			ListView list = launcher.findViewById(R.id.list);
			AndroidHost.runUntil(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				System.out.println("row " + i + ": " + text(row, R.id.pair) + "  " + text(row, R.id.order_type) + "  " + text(row, R.id.lc_time)
						+ "  " + (((ColorDrawable) row.getBackground()).getColor() == Color.GRAY ? "closed" : "open"));
			}
			View screen = launcher.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			try (OutputStream out = new FileOutputStream("target/screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen: target/screen.png");
		} finally {
			dashboard.stop();
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
