package t3.common.oidc;

/**
 * Result of an authentication attempt: either a success flag or the error that occurred.
 */
public class AuthOutcome {

	/**
	 * Built either from an error or from a flag, so an error outcome always reports not succeeded.
	 */
	private boolean succeeded;
	private Throwable error;

	public AuthOutcome(Throwable error) {
		this.error = error;
	}

	public AuthOutcome(boolean succeeded) {
		this.succeeded = succeeded;
	}

	public boolean isSucceeded() {
		return succeeded;
	}

	public Throwable getError() {
		return error;
	}

	public boolean hasError() {
		return error != null;
	}
}
