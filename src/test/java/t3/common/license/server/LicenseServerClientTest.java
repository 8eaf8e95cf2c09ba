/*
 * Starts two local licence servers with LicenseServerStandIn: one passes the connection check and
 * one fails it. LicenseServerClient must turn every refusal into a LicenseServerException that
 * carries the HTTP status.
 */
package t3.common.license.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URI;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import standin.LicenseServerStandIn;

/** The licence-server client's reachability check and its refusal handling, against the licence-server stand-in. */
class LicenseServerClientTest {

	private static LicenseServerClient clientOf(HttpServer server) {
		// The base URI must include /v1; the port is the one the system picked when the server
		// started.
		return new LicenseServerClient(URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/v1"));
	}

	@Test
	void reachableServerRefusesEveryLicenceRequest() throws Exception {
		HttpServer up = LicenseServerStandIn.start(0, false);
		HttpServer down = LicenseServerStandIn.start(0, true);
		try {
			LicenseServerClient client = clientOf(up);
			// Returns normally when the server is up; a failure would throw and end the test.
			client.checkConnection(5000);
			assertEquals(403, assertThrows(LicenseServerException.class,
					() -> client.activate(new ActivationRequest("stand-in.user@example.com", "licence-1", "signature")))
					.getStatusCode());
			// Activation and the verification fetch are both refused with status 403.
			assertEquals(403, assertThrows(LicenseServerException.class, client::fetchVerificationResponse).getStatusCode());

			// The server started with true fails the connection check with status 503.
			assertEquals(503, assertThrows(LicenseServerException.class, () -> clientOf(down).checkConnection(5000))
					.getStatusCode());
		} finally {
			// Both servers are stopped even when an assertion fails.
			up.stop(0);
			down.stop(0);
		}
	}
}
