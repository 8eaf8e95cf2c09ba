package t3.utils.connman.reporting;

/**
 * Reports errors and warnings to the user, for example in dialogs.
 */
public interface ErrorReporter {

	/** Reports an error with its title, message and the exception behind it. */
	void reportError(String title, String message, Exception exception);

	/** Reports a warning with its title and message. */
	void reportWarning(String title, String message);
}
