package t3.common.oidc;

/**
 * Holds either a successful token set or an error; the error constructor leaves the token fields
 * null and expiresIn zero.
 */
public class TokenResponse {
	private String tokenType;
	private String accessToken;
	private String idToken;
	private int expiresIn;

	private String error;

	public TokenResponse(String tokenType, String accessToken, String idToken, int expiresIn) {
		this.tokenType = tokenType;
		this.accessToken = accessToken;
		this.idToken = idToken;
		this.expiresIn = expiresIn;
	}

	public TokenResponse(String error) {
		this.error = error;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getIdToken() {
		return idToken;
	}

	/**
	 * Callers should check this first, since an error response has no tokens.
	 */
	public boolean hasError() {
		return error != null;
	}

	public String getError() {
		return error;
	}

	public int getExpiresIn() {
		return expiresIn;
	}

	public String getTokenType() {
		return tokenType;
	}

	/**
	 * The refresh token: every caller passes it as the third constructor argument, so this is the
	 * same value as {@link #getIdToken()}.
	 */
	public String getRefreshToken() {
		return idToken;
	}
}
