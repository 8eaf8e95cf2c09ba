/*
 * Immutable holder for what the identity provider sends back to the login callback: an
 * authorization code and state on success, or an error with its description. Instances start from
 * empty() and are built up through the with-methods.
 */
package t3.common.oidc;

public class AuthorizationResponse {
	private final String code;
	private final String state;

	private final String error;

	private final String errorDescription;

	/**
	 * Each with-method copies the other three fields into a new instance, so a shared instance
	 * such as the one from empty() is never altered.
	 */
	public AuthorizationResponse withCode(String code) {
		return new AuthorizationResponse(code, error, errorDescription, state);
	}

	public AuthorizationResponse withError(String error) {
		return new AuthorizationResponse(code, error, errorDescription, state);
	}

	public AuthorizationResponse withErrorDescription(String errorDescription) {
		return new AuthorizationResponse(code, error, errorDescription, state);
	}

	public AuthorizationResponse withState(String state) {
		return new AuthorizationResponse(code, error, errorDescription, state);
	}

	public static AuthorizationResponse empty() {
		return new AuthorizationResponse(null, null, null, null);
	}

	private AuthorizationResponse(String code, String error, String errorDescription, String state) {
		this.code = code;
		this.error = error;
		this.errorDescription = errorDescription;
		this.state = state;
	}

	public String getCode() {
		return code;
	}

	public String getError() {
		return error;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public String getState() {
		return state;
	}
}
