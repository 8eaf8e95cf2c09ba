/*
 * Separates refusals by the server from IOException transport failures. Only the constructor
 * taking a message and a code sets a status; the other two leave it at -1.
 */
package t3.common.license.server;

/**
 * The licence server answered, but refused or failed the request.
 */
public class LicenseServerException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int statusCode;

	public LicenseServerException(String message) {
		this(message, -1);
	}

	public LicenseServerException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public LicenseServerException(String message, Throwable cause) {
		super(message, cause);
		this.statusCode = -1;
	}

	/**
	 * The HTTP status of the answer, or -1 when there was none.
	 */
	public int getStatusCode() {
		return statusCode;
	}
}
