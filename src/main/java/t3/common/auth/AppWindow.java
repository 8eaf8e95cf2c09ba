package t3.common.auth;

import java.io.IOException;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import t3.common.account.AccountDetails;
import t3.common.http.HttpRequestFactory;
import t3.common.http.HttpResponse;

/**
 * Talks to the account sign-in provider: exchanges a sign-in code (with its PKCE verifier) for
 * tokens, and reads the signed-in account.
 */
public class AppWindow {

	private final PanelHost config;

	public AppWindow(PanelHost config) {
		this.config = config;
	}

	/**
	 * Exchanges the code for tokens; the verifier and redirect address must be those of the
	 * authorize request that produced the code.
	 *
	 * @throws IOException if the provider cannot be reached or refuses the code
	 */
	public TokenExchangeResult exchangeToken(String verifier, String redirectUri, String code) throws IOException {
		if (code == null || code.isBlank()) {
			throw new IOException("No sign-in code received");
		}
		Map<String, String> params = new LinkedHashMap<>();
		params.put("grant_type", "authorization_code");
		params.put("client_id", config.getClientId());
		params.put("code_verifier", verifier);
		params.put("code", code.trim());
		params.put("redirect_uri", redirectUri);
		HttpResponse response = HttpRequestFactory.getInstance().getWithParams(URI.create(config.getTokenUrl()), params)
				.execute();
		if (!response.isSuccessful()) {
			throw new IOException("The sign-in provider refused the code: " + describe(response));
		}
		try {
			return TokenExchangeResult.fromJson(response.getJson());
		} catch (JsonParseException | IllegalArgumentException e) {
			throw new IOException("Unreadable answer from the sign-in provider: " + e.getMessage(), e);
		}
	}

	/**
	 * Reads the account the access token belongs to.
	 *
	 * @throws IOException if the provider cannot be reached, refuses the token, or names no e-mail
	 */
	public AccountDetails fetchAccount(String accessToken) throws IOException {
		HttpResponse response = HttpRequestFactory.getInstance().get(URI.create(config.getUserInfoUrl()))
				.bearerToken(accessToken)
				.header("Accept", "application/json")
				.execute();
		if (!response.isSuccessful()) {
			throw new IOException("The sign-in provider refused the account request: " + describe(response));
		}
		try {
			JsonObject json = response.getJson();
			String email = text(json, "email");
			if (email == null || email.isBlank()) {
				throw new IOException("The sign-in provider named no e-mail address");
			}
			String name = text(json, "name");
			if (name == null || name.isBlank()) {
				String given = text(json, "given_name");
				String family = text(json, "family_name");
				name = ((given != null ? given : "") + " " + (family != null ? family : "")).trim();
			}
			return new AccountDetails(name, email);
		} catch (JsonParseException e) {
			throw new IOException("Unreadable answer from the sign-in provider: " + e.getMessage(), e);
		}
	}

	private static String describe(HttpResponse response) {
		try {
			JsonObject json = response.getJson();
			String error = text(json, "error_description");
			if (error == null) {
				error = text(json, "error");
			}
			if (error != null) {
				return error + " (" + response + ")";
			}
		} catch (RuntimeException e) {
			// not JSON: the status line is all there is to say
		}
		return response.toString();
	}

	private static String text(JsonObject json, String name) {
		JsonElement element = json.get(name);
		return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
	}
}
