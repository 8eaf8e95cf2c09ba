/*
 * A checked exception with only a message, so callers must catch it or declare it.
 */
package app.utils.sql.parser.errors;

/**
 * The selected text is not a single SQL statement.
 */
public class InvalidSelectionException extends Exception {

	public InvalidSelectionException(String message) {
		super(message);
	}
}
