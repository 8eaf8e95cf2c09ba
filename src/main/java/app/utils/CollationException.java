/*
 * Checked exception with a message; its constant holds the text for a collation strength outside 1
 * to 5.
 */
package app.utils;

public class CollationException extends Exception {
	public CollationException(String message) {
		super(message);
	}

	public static final String INVALID_STRENGTH_MESSAGE =
		"Collation's \"strength\" option value must be an integer value between 1 and 5";
}
