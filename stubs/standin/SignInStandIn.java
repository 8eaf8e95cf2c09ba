/*
 * Serves an OAuth 2.0 and OpenID Connect provider on the loopback address. Its endpoints share the
 * maps of issued codes, device codes and tokens, so a code from authorize or deviceCode is spent
 * at token, and an access token made by tokens is later checked by userInfo.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the account sign-in provider, and a plain OpenID Connect identity provider for the
 * MONGODB-OIDC database sign-in. It signs in one made-up user without asking
 * ({@value #EMAIL}) and hands out unsigned tokens for that user. What it returns is NOT a
 * licence: the licence still comes from the licence server, whose stand-in refuses.
 * <p>
 * Endpoints (all on 127.0.0.1):
 * <ul>
 * <li>{@code /authorize}: authorization-code request (with PKCE); redirects at once to
 * {@code redirect_uri} with {@code code} and {@code state}.</li>
 * <li>{@code /signed-in}: the page the account sign-in returns the browser to; shows the code to
 * type into the program and a link that hands it to the program's local callback
 * ({@code s3t_callback}).</li>
 * <li>{@code /oauth/token} (also {@code /token}): code exchange (checks the PKCE verifier and the
 * redirect address), refresh, and device-code polling; GET with query or POST form.</li>
 * <li>{@code /device/code}: device authorization; the first poll answers
 * {@code authorization_pending}, the next gives the tokens.</li>
 * <li>{@code /userinfo}: the signed-in user for a bearer token.</li>
 * <li>{@code /.well-known/openid-configuration}: discovery (issuer = the base address).</li>
 * <li>{@code /logout}: end-session page.</li>
 * </ul>
 * Start: {@code mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=standin.SignInStandIn [-Dexec.args="PORT --auto-continue"]} (port 8766 by
 * default; with {@code --auto-continue} the return page sends the browser straight on to the
 * program instead of showing the code to type), then run the
 * program with {@code -Dmongoclient.accountServer=http://127.0.0.1:8766}. For MONGODB-OIDC, the
 * database server's identity-provider issuer is {@code http://127.0.0.1:8766}.
 */
public class SignInStandIn {

	public static final int DEFAULT_PORT = 8766;
	public static final String EMAIL = "stand-in.user@example.com";
	public static final String GIVEN_NAME = "Stand-in";
	public static final String FAMILY_NAME = "User";
	static final int EXPIRES_IN_SECONDS = 3600;

	private final SecureRandom random = new SecureRandom();
	private final String baseUrl;
	/** Whether the return page sends the browser straight on to the program's callback. */
	private final boolean autoContinue;
	/** Issued authorization codes, each usable once. */
	private final Map<String, CodeGrant> codes = new ConcurrentHashMap<>();
	/** Device codes and how often each has been polled. */
	private final Map<String, Integer> deviceCodes = new ConcurrentHashMap<>();
	/** Access and refresh tokens handed out. */
	private final Map<String, Boolean> accessTokens = new ConcurrentHashMap<>();
	private final Map<String, Boolean> refreshTokens = new ConcurrentHashMap<>();

	private SignInStandIn(int port, boolean autoContinue) {
		this.baseUrl = "http://127.0.0.1:" + port;
		this.autoContinue = autoContinue;
	}

	private static final class CodeGrant {
		final String redirectUri;
		final String challenge;
		final String method;
		final String nonce;

		CodeGrant(String redirectUri, String challenge, String method, String nonce) {
			this.redirectUri = redirectUri;
			this.challenge = challenge;
			this.method = method;
			this.nonce = nonce;
		}
	}

	public static HttpServer start(int port) throws IOException {
		return start(port, false);
	}

	/**
	 * @param autoContinue the return page redirects the browser straight to the program's
	 *            callback (for a browser that does not click), instead of showing the code
	 */
	public static HttpServer start(int port, boolean autoContinue) throws IOException {
		SignInStandIn standIn = new SignInStandIn(port, autoContinue);
		return StandInHttp.start(port, standIn::handle);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		switch (path) {
			case "/authorize":
				authorize(exchange);
				break;
			case "/signed-in":
				signedIn(exchange);
				break;
			case "/oauth/token":
			case "/token":
				token(exchange);
				break;
			case "/device/code":
				deviceCode(exchange);
				break;
			case "/device":
				StandInHttp.html(exchange, 200, page("Device sign-in",
						"<p>The stand-in approves every device code; return to the program.</p>"));
				break;
			case "/userinfo":
				userInfo(exchange);
				break;
			case "/.well-known/openid-configuration":
				StandInHttp.json(exchange, 200, discovery());
				break;
			case "/logout":
				StandInHttp.html(exchange, 200, page("Signed out", "<p>You are signed out of the stand-in.</p>"));
				break;
			default:
				StandInHttp.json(exchange, 404, StandInHttp.oauthError("not_found", "No such endpoint: " + path));
		}
	}

	private void authorize(HttpExchange exchange) throws IOException {
		Map<String, String> params = StandInHttp.params(exchange);
		String redirectUri = params.get("redirect_uri");
		if (redirectUri == null || redirectUri.isBlank()) {
			StandInHttp.html(exchange, 400, page("Sign-in refused", "<p>The request names no redirect_uri.</p>"));
			return;
		}
		if (!"code".equals(params.get("response_type"))) {
			String target = StandInHttp.addParam(redirectUri, "error", "unsupported_response_type");
			StandInHttp.redirect(exchange, params.get("state") == null ? target : StandInHttp.addParam(target, "state", params.get("state")));
			return;
		}
		String code = newToken(18);
		codes.put(code, new CodeGrant(redirectUri, params.get("code_challenge"), params.get("code_challenge_method"),
				params.get("nonce")));
		String target = StandInHttp.addParam(redirectUri, "code", code);
		if (params.get("state") != null) {
			target = StandInHttp.addParam(target, "state", params.get("state"));
		}
		StandInHttp.redirect(exchange, target);
	}

	private void signedIn(HttpExchange exchange) throws IOException {
		Map<String, String> params = StandInHttp.params(exchange);
		String code = params.get("code");
		String callback = params.get("s3t_callback");
		if (autoContinue && callback != null && code != null) {
			StandInHttp.redirect(exchange, StandInHttp.addParam(callback, "code", code));
			return;
		}
		StringBuilder body = new StringBuilder();
		body.append("<p>Signed in as <b>").append(StandInHttp.escapeHtml(EMAIL)).append("</b>.</p>");
		if (code != null) {
			body.append("<p>Activation code:</p><pre id=\"code\">").append(StandInHttp.escapeHtml(code)).append("</pre>");
		}
		if (callback != null && code != null) {
			String link = StandInHttp.addParam(callback, "code", code);
			body.append("<p><a id=\"continue\" href=\"").append(StandInHttp.escapeHtml(link))
					.append("\">Continue in the program</a>, or type the code above into it.</p>");
		}
		StandInHttp.html(exchange, 200, page("Signed in", body.toString()));
	}

	private void token(HttpExchange exchange) throws IOException {
		Map<String, String> params = StandInHttp.params(exchange);
		String grant = params.getOrDefault("grant_type", "");
		switch (grant) {
			case "authorization_code": {
				// No client_id or client authentication is checked, and authorization codes never
				// expire until used, unlike a real provider.
				CodeGrant codeGrant = params.get("code") == null ? null : codes.remove(params.get("code"));
				if (codeGrant == null) {
					StandInHttp.json(exchange, 400, StandInHttp.oauthError("invalid_grant", "Unknown or used code"));
					return;
				}
				// A token request without redirect_uri is accepted here, though OAuth 2.0 requires
				// it when the authorization request named one.
				if (params.get("redirect_uri") != null && !codeGrant.redirectUri.equals(params.get("redirect_uri"))) {
					StandInHttp.json(exchange, 400, StandInHttp.oauthError("invalid_grant", "redirect_uri does not match"));
					return;
				}
				if (codeGrant.challenge != null && !verifierMatches(params.get("code_verifier"), codeGrant)) {
					StandInHttp.json(exchange, 400, StandInHttp.oauthError("invalid_grant", "PKCE verifier does not match"));
					return;
				}
				StandInHttp.json(exchange, 200, tokens(codeGrant.nonce));
				return;
			}
			case "refresh_token": {
				String refreshToken = params.get("refresh_token");
				if (refreshToken == null || refreshTokens.remove(refreshToken) == null) {
					StandInHttp.json(exchange, 400, StandInHttp.oauthError("invalid_grant", "Unknown refresh token"));
					return;
				}
				StandInHttp.json(exchange, 200, tokens(null));
				return;
			}
			case "urn:ietf:params:oauth:grant-type:device_code": {
				String deviceCode = params.get("device_code");
				// Device codes are approved on the second poll without anyone entering the
				// user_code, and neither the 300-second expires_in nor the polling interval is
				// enforced.
				Integer polls = deviceCode == null ? null : deviceCodes.get(deviceCode);
				if (polls == null) {
					StandInHttp.json(exchange, 400, StandInHttp.oauthError("expired_token", "Unknown device code"));
					return;
				}
				if (polls == 0) {
					deviceCodes.put(deviceCode, 1);
					StandInHttp.json(exchange, 400, StandInHttp.oauthError("authorization_pending", "Waiting for the user"));
					return;
				}
				deviceCodes.remove(deviceCode);
				StandInHttp.json(exchange, 200, tokens(null));
				return;
			}
			default:
				StandInHttp.json(exchange, 400, StandInHttp.oauthError("unsupported_grant_type", "Unsupported grant: " + grant));
		}
	}

	private void deviceCode(HttpExchange exchange) throws IOException {
		String deviceCode = newToken(18);
		deviceCodes.put(deviceCode, 0);
		JsonObject body = new JsonObject();
		body.addProperty("device_code", deviceCode);
		body.addProperty("user_code", newUserCode());
		body.addProperty("verification_uri", baseUrl + "/device");
		body.addProperty("expires_in", 300);
		body.addProperty("interval", 1);
		StandInHttp.json(exchange, 200, body);
	}

	private void userInfo(HttpExchange exchange) throws IOException {
		String token = StandInHttp.bearerToken(exchange);
		// The exp claim is never checked, so an access token stays valid for userinfo for as long
		// as this process runs.
		if (token == null || !accessTokens.containsKey(token)) {
			StandInHttp.json(exchange, 401, StandInHttp.oauthError("invalid_token", "Unknown access token"));
			return;
		}
		JsonObject body = new JsonObject();
		body.addProperty("sub", EMAIL);
		body.addProperty("email", EMAIL);
		body.addProperty("email_verified", true);
		body.addProperty("given_name", GIVEN_NAME);
		body.addProperty("family_name", FAMILY_NAME);
		body.addProperty("name", GIVEN_NAME + " " + FAMILY_NAME);
		StandInHttp.json(exchange, 200, body);
	}

	private JsonObject discovery() {
		JsonObject body = new JsonObject();
		body.addProperty("issuer", baseUrl);
		body.addProperty("authorization_endpoint", baseUrl + "/authorize");
		body.addProperty("token_endpoint", baseUrl + "/oauth/token");
		body.addProperty("device_authorization_endpoint", baseUrl + "/device/code");
		body.addProperty("userinfo_endpoint", baseUrl + "/userinfo");
		body.addProperty("end_session_endpoint", baseUrl + "/logout");
		body.add("scopes_supported", array("openid", "profile", "email", "offline_access"));
		// The document names no jwks_uri, subject_types_supported or
		// id_token_signing_alg_values_supported, all of which OpenID Connect discovery requires.
		body.add("claims_supported", array("sub", "email", "name", "given_name", "family_name", "nonce"));
		body.add("response_types_supported", array("code"));
		body.add("code_challenge_methods_supported", array("S256", "plain"));
		return body;
	}

	private JsonObject tokens(String nonce) {
		long now = Instant.now().getEpochSecond();
		JsonObject claims = new JsonObject();
		claims.addProperty("iss", baseUrl);
		claims.addProperty("sub", EMAIL);
		claims.addProperty("email", EMAIL);
		claims.addProperty("given_name", GIVEN_NAME);
		claims.addProperty("family_name", FAMILY_NAME);
		claims.addProperty("iat", now);
		claims.addProperty("exp", now + EXPIRES_IN_SECONDS);
		claims.addProperty("jti", newToken(9));
		// The claims carry no aud, which OpenID Connect requires in an ID token, so a client that
		// checks the audience will refuse these tokens.
		String accessToken = unsignedJwt(claims);
		JsonObject idClaims = claims.deepCopy();
		if (nonce != null) {
			idClaims.addProperty("nonce", nonce);
		}
		String refreshToken = newToken(24);
		accessTokens.put(accessToken, Boolean.TRUE);
		refreshTokens.put(refreshToken, Boolean.TRUE);
		JsonObject body = new JsonObject();
		body.addProperty("access_token", accessToken);
		body.addProperty("id_token", unsignedJwt(idClaims));
		body.addProperty("refresh_token", refreshToken);
		body.addProperty("token_type", "Bearer");
		body.addProperty("expires_in", EXPIRES_IN_SECONDS);
		return body;
	}

	/**
	 * A token in JWT form without a signature ("alg": "none"): the program only reads its claims.
	 */
	private static String unsignedJwt(JsonObject claims) {
		Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
		String header = encoder.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
		String payload = encoder.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
		return header + "." + payload + ".";
	}

	private static boolean verifierMatches(String verifier, CodeGrant grant) {
		if (verifier == null) {
			return false;
		}
		// With no code_challenge_method the verifier is checked as S256, whereas PKCE makes plain
		// the default.
		if ("plain".equals(grant.method)) {
			return verifier.equals(grant.challenge);
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(digest).equals(grant.challenge);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private String newToken(int bytes) {
		byte[] value = new byte[bytes];
		random.nextBytes(value);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(value);
	}

	private String newUserCode() {
		String letters = "BCDFGHJKLMNPQRSTVWXZ";
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			if (i == 4) {
				code.append('-');
			}
			code.append(letters.charAt(random.nextInt(letters.length())));
		}
		return code.toString();
	}

	private static JsonArray array(String... values) {
		JsonArray array = new JsonArray();
		for (String value : values) {
			array.add(value);
		}
		return array;
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html lang=\"en\"><head><meta charset=\"UTF-8\"><title>" + StandInHttp.escapeHtml(title)
				+ "</title></head><body style=\"font-family:sans-serif;margin:3em\"><h1>" + StandInHttp.escapeHtml(title)
				+ "</h1><p><i>Sign-in stand-in: what it gives is not a licence.</i></p>" + body + "</body></html>";
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 && !args[0].startsWith("--") ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		boolean autoContinue = java.util.Arrays.asList(args).contains("--auto-continue");
		HttpServer server = start(port, autoContinue);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> server.stop(0)));
		System.out.println("Sign-in stand-in on http://127.0.0.1:" + port + " (signs in " + EMAIL + "; grants no licence)");
		Thread.currentThread().join();
	}
}
