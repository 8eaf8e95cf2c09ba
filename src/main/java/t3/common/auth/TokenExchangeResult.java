/*
 * Holds the tokens from a sign-in code exchange. fromJson reads them from the token endpoint's
 * JSON, requires an access token, and treats missing or non-primitive fields as absent.
 */
package t3.common.auth;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The tokens the sign-in provider gave in exchange for a sign-in code.
 */
public final class TokenExchangeResult {

	private final String accessToken;
	private final String refreshToken;
	private final String idToken;
	private final long expiresIn;

	public TokenExchangeResult(String accessToken, String refreshToken, String idToken, long expiresIn) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.idToken = idToken;
		this.expiresIn = expiresIn;
	}

	/**
	 * Reads the token endpoint's JSON answer (access_token, refresh_token, id_token, expires_in).
	 *
	 * @throws IllegalArgumentException if it holds no access token
	 */
	public static TokenExchangeResult fromJson(JsonObject json) {
		String accessToken = text(json, "access_token");
		// A missing, non-primitive or blank access token rejects the whole answer.
		if (accessToken == null || accessToken.isBlank()) {
			throw new IllegalArgumentException("The sign-in provider sent no access token");
		}
		JsonElement expires = json.get("expires_in");
		// A missing or non-primitive expires_in gives 0; a primitive that is not a number makes
		// getAsLong throw a NumberFormatException.
		long expiresIn = expires != null && expires.isJsonPrimitive() ? expires.getAsLong() : 0;
		return new TokenExchangeResult(accessToken, text(json, "refresh_token"), text(json, "id_token"), expiresIn);
	}

	private static String text(JsonObject json, String name) {
		JsonElement element = json.get(name);
		// Numbers and booleans come back as their text; JSON null, objects and arrays give null.
		return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** The refresh token, or null when none was given. */
	public String getRefreshToken() {
		return refreshToken;
	}

	/** The ID token, or null when none was given. */
	public String getIdToken() {
		return idToken;
	}

	/** Seconds the access token stays valid, or 0 when not said. */
	public long getExpiresIn() {
		return expiresIn;
	}
}
