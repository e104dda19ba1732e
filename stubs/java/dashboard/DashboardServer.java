// Replacement of the app's dashboard server (a small working one, on loopback): serves the signals
// feed from the file it is given and records each push registration that register.php receives.
package dashboard;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DashboardServer {

	/** Each register.php call as its parameters: regid, and status where the app sends one. */
	public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<Map<String, String>>();

	private final HttpServer server;

	public DashboardServer(Path feed, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/xml/signals.xml", exchange -> reply(exchange, "text/xml", Files.readAllBytes(feed)));
		server.createContext("/gcmserver/register.php", exchange -> {
			Map<String, String> params = new HashMap<String, String>();
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			registrations.add(params);
			System.out.println("dashboard: register.php regid=" + params.get("regid") + " status=" + params.get("status"));
			reply(exchange, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
