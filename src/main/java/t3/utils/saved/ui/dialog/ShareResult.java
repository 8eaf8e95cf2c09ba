/*
 * Immutable outcome of a query save, built only through saved() and failed(message). saved()
 * leaves the message null, so tell the cases apart with isSaved() and not by a null message, since
 * failed(null) is also allowed.
 */
package t3.utils.saved.ui.dialog;

/**
 * Outcome of saving a query: saved, or not saved with the reason.
 */
public final class ShareResult {

	private final boolean saved;
	private final String message;

	private ShareResult(boolean saved, String message) {
		this.saved = saved;
		this.message = message;
	}

	public static ShareResult saved() {
		return new ShareResult(true, null);
	}

	public static ShareResult failed(String message) {
		return new ShareResult(false, message);
	}

	public boolean isSaved() {
		return saved;
	}

	/**
	 * Returns why the query was not saved, or null when it was.
	 */
	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return saved ? "SAVED" : "FAILED: " + message;
	}
}
