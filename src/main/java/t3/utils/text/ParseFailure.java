/*
 * Checked exception for text that could not be parsed, keeping the message and the underlying
 * cause.
 */
package t3.utils.text;

/**
 * Text that could not be read as what was asked for (e.g. a JSON document).
 */
public class ParseFailure extends Exception {

	private static final long serialVersionUID = 1L;

	public ParseFailure(String message, Throwable cause) {
		super(message, cause);
	}
}
