/*
 * Writes one tinylog error line for each error shown to the user, adding the exception's class
 * name and message when there is a cause.
 */
package t3.utils.logging;

import org.pmw.tinylog.Logger;

/**
 * Writes a line to the log for each error reported to the user, so the log shows which errors
 * the user saw; the cause's stack trace is left to whoever caught it.
 */
public final class ErrorLogger {

	private ErrorLogger() {}

	/**
	 * @param title the title of the error shown
	 * @param cause the exception behind it, or null
	 */
	public static void logError(String title, Throwable cause) {
		if (cause == null) {
			Logger.error("Error reported to the user: {}", title);
		} else {
			// The cause goes in only as its class name and message, so its stack trace is not
			// written here.
			Logger.error("Error reported to the user: {} ({}: {})", title, cause.getClass().getName(), cause.getMessage());
		}
	}
}
