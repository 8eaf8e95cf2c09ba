/*
 * Answers /healthCheck with 200 and status UP, and every other request with 403 and an
 * access_denied error, so no sign-in through it succeeds.
 */
package standin;

import java.io.IOException;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for an access-manager server. A sign-in there is itself an enterprise licence, so this
 * stand-in REFUSES: its health check ({@code /healthCheck}) answers 200, and everything else - the
 * sign-in realm's discovery and token endpoints, the project and connection lists - answers 403.
 * A sign-in against it ends in the program's own error message and grants nothing.
 * <p>
 * Start: {@code mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=standin.AccessManagerStandIn [-Dexec.args=PORT]} (port 8768 by default), then
 * enter {@code http://127.0.0.1:8768} as the access-manager address in the activation wizard.
 */
public class AccessManagerStandIn {

	public static final int DEFAULT_PORT = 8768;

	public static HttpServer start(int port) throws IOException {
		return StandInHttp.start(port, exchange -> {
			if ("/healthCheck".equals(exchange.getRequestURI().getPath())) {
				JsonObject body = new JsonObject();
				body.addProperty("status", "UP");
				StandInHttp.json(exchange, 200, body);
				return;
			}
			StandInHttp.json(exchange, 403,
					StandInHttp.oauthError("access_denied", "This access-manager stand-in refuses every sign-in and request"));
		});
	}

	public static void main(String[] args) throws Exception {
		int port = StandInHttp.port(args, DEFAULT_PORT);
		HttpServer server = start(port);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> server.stop(0)));
		System.out.println("Access-manager stand-in (refuses every sign-in) on http://127.0.0.1:" + port);
		Thread.currentThread().join();
	}
}
