/*
 * Serves one StandInHttp handler. It answers a path ending in /health with 200 unless down, and
 * every other request with 403, or with 503 when down.
 */
package standin;

import java.io.IOException;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the licence server (the "License Manager" the program fetches its usage token
 * from). It ALWAYS REFUSES: every request for a token, an activation or the e-mail verification
 * state is answered with 403, so no run against it ever gets a licence. Only the reachability
 * check ({@code .../health}) answers 200, so the wizard gets as far as the sign-in and then shows
 * its own no-licence or refusal page; with the argument {@code --down} that check fails too.
 * <p>
 * Start: {@code mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=standin.LicenseServerStandIn [-Dexec.args="PORT [--down]"]} (port 8767 by
 * default), then run the program with {@code -Dmongoclient.licenseServer=http://127.0.0.1:8767/v1}.
 */
public class LicenseServerStandIn {

	public static final int DEFAULT_PORT = 8767;

	public static HttpServer start(int port, boolean down) throws IOException {
		return StandInHttp.start(port, exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (!down && path.endsWith("/health")) {
				JsonObject body = new JsonObject();
				body.addProperty("status", "up");
				StandInHttp.json(exchange, 200, body);
				return;
			}
			JsonObject body = new JsonObject();
			body.addProperty("error", down ? "unavailable" : "refused");
			body.addProperty("message", "This licence server stand-in grants no licences");
			StandInHttp.json(exchange, down ? 503 : 403, body);
		});
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 && !args[0].startsWith("--") ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		boolean down = java.util.Arrays.asList(args).contains("--down");
		HttpServer server = start(port, down);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> server.stop(0)));
		System.out.println("Licence server stand-in (refuses every licence) on http://127.0.0.1:" + port + "/v1"
				+ (down ? " (reachability check fails too)" : ""));
		Thread.currentThread().join();
	}
}
