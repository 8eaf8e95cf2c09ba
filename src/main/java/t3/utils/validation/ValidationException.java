package t3.utils.validation;

/**
 * Thrown when text the user typed (a query, projection, sort or pipeline) is not valid.
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}

	public ValidationException(String message, Throwable cause) {
		super(message, cause);
	}
}
