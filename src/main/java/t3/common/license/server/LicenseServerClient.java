/*
 * Sends every call first through request, then through send. request resolves a path against the
 * base address and adds the timeout, the JSON accept header, the machine id and, when one is
 * supplied, a bearer account token. send maps the HTTP status to text or an exception. fetchToken
 * parses the body into a LicenseToken and verifies it before returning, activate posts a JSON
 * body, and fetchVerificationResponse reads a status and a retry delay. The default timeout and
 * the account-token supplier are static and volatile, so one setting applies to every instance and
 * is seen across threads.
 */
package t3.common.license.server;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import t3.common.lic2.Certificate3T;
import t3.common.license.EmailVerificationStatus;
import t3.common.license.LicenseException;
import t3.common.license.LicenseToken;
import t3.common.license.LicenseVerifier;

/**
 * Client of the licence server: usage tokens for this machine, licence activation, e-mail
 * verification state, and a reachability check. The server address is the system property
 * {@value #SERVER_PROPERTY}, or {@value #DEFAULT_SERVER}. A token is only returned after its
 * certificate chain has been verified.
 */
public class LicenseServerClient {

	/** System property with the base address of the licence server. */
	public static final String SERVER_PROPERTY = "mongoclient.licenseServer";

	/** The licence server's address when the property is not set. */
	public static final String DEFAULT_SERVER = "https://license.vendor.example/v1";

	/**
	 * Used by fetchToken, activate and fetchVerificationResponse; checkConnection passes its own
	 * timeout instead.
	 */
	private static volatile int defaultTimeoutMillis = 10_000;
	/**
	 * Returns null by default, which request treats as no credentials.
	 */
	private static volatile Supplier<String> accountTokenSupplier = () -> null;

	private final URI baseUri;

	public LicenseServerClient() {
		this(serverAddress());
	}

	LicenseServerClient(URI baseUri) {
		String base = baseUri.toString();
		// Adds a trailing slash so relative paths append to the base. Without it, resolving
		// "health" against a base ending in /v1 would replace v1 instead of adding a segment.
		this.baseUri = URI.create(base.endsWith("/") ? base : base + "/");
	}

	/**
	 * The licence server's base address, read from {@value #SERVER_PROPERTY} each time.
	 */
	public static URI serverAddress() {
		String address = System.getProperty(SERVER_PROPERTY);
		// An unset or blank value falls back to DEFAULT_SERVER, and surrounding spaces are
		// trimmed. A malformed address makes URI.create throw IllegalArgumentException.
		return URI.create(address == null || address.isBlank() ? DEFAULT_SERVER : address.trim());
	}

	/**
	 * Sets how long a request may take when no other timeout is given.
	 */
	public static void setDefaultTimeout(int timeoutMillis) {
		// Zero and negative values are ignored, leaving the previous default in place.
		if (timeoutMillis > 0) {
			defaultTimeoutMillis = timeoutMillis;
		}
	}

	/**
	 * Sets where the access token of the signed-in account comes from; the server identifies the
	 * account by it. Without one, requests are sent without credentials.
	 */
	public static void setAccountTokenSupplier(Supplier<String> supplier) {
		// Null restores the no-credentials supplier, so request never calls through a null
		// supplier.
		accountTokenSupplier = supplier != null ? supplier : () -> null;
	}

	/**
	 * Checks that the server answers within the time given.
	 *
	 * @throws IOException if it cannot be reached
	 * @throws LicenseServerException if it answers with an error
	 */
	public void checkConnection(int timeoutMillis) throws IOException, LicenseServerException {
		// A 204 or 404 answer also counts as reachable, because send returns empty text for both
		// instead of throwing.
		send(request("health", timeoutMillis).GET().build());
	}

	/**
	 * Fetches a usage token for this machine and the signed-in account.
	 *
	 * @param forceRefreshIntervalMs the server renews its token when the one it holds is older
	 * @return the verified token
	 * @throws LicenseServerException if the server refuses, or its token does not verify
	 */
	public LicenseToken fetchToken(int forceRefreshIntervalMs) throws IOException, LicenseServerException {
		// A negative interval is sent as 0.
		String path = "usage-token?forceRefreshAfterMs=" + Math.max(0, forceRefreshIntervalMs);
		// A 204 or 404 answer yields empty text, which parseObject rejects, so it surfaces as
		// LicenseServerException rather than as a null token.
		JsonObject body = parseObject(send(request(path, defaultTimeoutMillis).GET().build()));
		LicenseToken token = toToken(body);
		try {
			// Verification happens before the token leaves this method, so callers never receive
			// an unverified token. A failed check is rethrown as LicenseServerException with the
			// cause kept.
			LicenseVerifier.verify(token);
		} catch (LicenseException e) {
			throw new LicenseServerException("The licence server sent a token that cannot be verified", e);
		}
		return token;
	}

	/**
	 * Asks the server to attach a licence to the signed-in account.
	 */
	public void activate(ActivationRequest activation) throws IOException, LicenseServerException {
		JsonObject body = new JsonObject();
		body.addProperty("email", activation.getEmail());
		body.addProperty("licenseId", activation.getLicenseId());
		body.addProperty("signature", activation.getSignature());
		// Absent names are left out of the JSON rather than sent as null.
		if (activation.getFirstName() != null) {
			body.addProperty("firstName", activation.getFirstName());
		}
		if (activation.getLastName() != null) {
			body.addProperty("lastName", activation.getLastName());
		}
		// The response body is ignored; any 2xx, 204 or 404 answer counts as done.
		send(request("activations", defaultTimeoutMillis)
				.header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8))
				.build());
	}

	/**
	 * The e-mail verification state of the signed-in account, or null when the server has none.
	 */
	public VerificationResponse fetchVerificationResponse() throws IOException, LicenseServerException {
		String text = send(request("email-verification", defaultTimeoutMillis).GET().build());
		// 204 and 404 answers arrive here as empty text, so both mean no verification state.
		if (text.isBlank()) {
			return null;
		}
		JsonObject body = parseObject(text);
		JsonElement status = body.get("status");
		if (status == null || status.isJsonNull()) {
			return null;
		}
		try {
			EmailVerificationStatus verificationStatus = EmailVerificationStatus.valueOf(status.getAsString());
			// A missing retryDelay defaults to 2000 ms, and a negative one is raised to 0. An
			// unknown status name or a non-numeric delay throws an IllegalArgumentException, which
			// is reported below.
			long retryDelay = body.has("retryDelay") ? body.get("retryDelay").getAsLong() : 2000L;
			return new VerificationResponse(verificationStatus, Math.max(0, retryDelay));
		} catch (IllegalArgumentException | UnsupportedOperationException | IllegalStateException e) {
			throw new LicenseServerException("Unexpected verification answer from the licence server", e);
		}
	}

	private HttpRequest.Builder request(String path, int timeoutMillis) {
		// HttpRequest rejects a zero or negative timeout, so the value is raised to at least 1 ms.
		// The supplier is asked on every request, so a changed sign-in takes effect on the next
		// call.
		HttpRequest.Builder builder = HttpRequest.newBuilder(baseUri.resolve(path))
				.timeout(Duration.ofMillis(Math.max(1, timeoutMillis)))
				.header("Accept", "application/json")
				.header("X-Machine-Id", machineId());
		String accountToken = accountTokenSupplier.get();
		if (accountToken != null && !accountToken.isBlank()) {
			builder.header("Authorization", "Bearer " + accountToken);
		}
		return builder;
	}

	private String send(HttpRequest request) throws IOException, LicenseServerException {
		// A new client is built for each request, with its connect timeout taken from the
		// request's own timeout.
		HttpClient client = HttpClient.newBuilder()
				.connectTimeout(request.timeout().orElse(Duration.ofMillis(defaultTimeoutMillis)))
				.followRedirects(HttpClient.Redirect.NORMAL)
				.build();
		final HttpResponse<String> response;
		try {
			response = client.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		} catch (InterruptedException e) {
			// Restores the interrupt flag before converting to IOException, so callers further up
			// can still see the interruption.
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted while waiting for the licence server", e);
		}
		int status = response.statusCode();
		// Treated as an empty success; each caller decides what empty text means.
		if (status == 204 || status == 404) {
			return "";
		}
		// Any other status outside 200–299 raises an exception that carries the code, e.g. a 403
		// answer gives getStatusCode() 403.
		if (status < 200 || status >= 300) {
			throw new LicenseServerException("The licence server refused the request (HTTP " + status + ")", status);
		}
		return response.body() == null ? "" : response.body();
	}

	private static JsonObject parseObject(String text) throws LicenseServerException {
		try {
			JsonElement element = JsonParser.parseString(text);
			// Valid JSON that is not an object, such as an array, is rejected as well.
			if (!element.isJsonObject()) {
				throw new LicenseServerException("Unexpected answer from the licence server");
			}
			return element.getAsJsonObject();
		} catch (JsonParseException e) {
			throw new LicenseServerException("Unreadable answer from the licence server", e);
		}
	}

	private static LicenseToken toToken(JsonObject body) throws LicenseServerException {
		try {
			JsonElement token = body.get("token");
			JsonElement chain = body.get("certificateChain");
			// Both fields are required: the token as a primitive string and the chain as an array.
			if (token == null || !token.isJsonPrimitive() || chain == null || !chain.isJsonArray()) {
				throw new LicenseServerException("The licence server sent no token");
			}
			Set<Certificate3T> certificates = new HashSet<>();
			for (JsonElement certificate : chain.getAsJsonArray()) {
				// Each chain entry must be a string; any other element throws from getAsString and
				// ends in the catch below.
				certificates.add(Certificate3T.fromBase64Encoded(certificate.getAsString()));
			}
			return new LicenseToken(Certificate3T.fromBase64Encoded(token.getAsString()), certificates);
		} catch (CertificateException | IllegalStateException | UnsupportedOperationException e) {
			throw new LicenseServerException("The licence server sent an unreadable token", e);
		}
	}

	/**
	 * A stable identifier of this machine and user, so the server can count machines.
	 */
	private static String machineId() {
		// If neither variable is set, concatenation inserts the text null as the host, so the id
		// is still the same on every run.
		String host = System.getenv("COMPUTERNAME");
		if (host == null) {
			host = System.getenv("HOSTNAME");
		}
		String identity = System.getProperty("user.name") + "@" + host + "/" + System.getProperty("os.name")
				+ "/" + System.getProperty("user.home");
		// A name-based UUID gives the same id for the same inputs each time, without sending the
		// raw user name or paths.
		return UUID.nameUUIDFromBytes(identity.getBytes(StandardCharsets.UTF_8)).toString();
	}
}
