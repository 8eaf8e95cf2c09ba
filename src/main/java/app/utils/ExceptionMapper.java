/*
 * Builds one user-facing text from an exception. unwrap skips carrier exceptions down the cause
 * chain, describeOne phrases a single exception, and describe walks the causes until one yields
 * text. combine then joins a caller's message with that text without repeating it. Every walk
 * stops after MAX_DEPTH steps, so a cyclic cause chain cannot loop forever.
 */
package app.utils;

import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.NoSuchFileException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

/**
 * Turns exceptions into text for the user: the most telling message in the cause chain, with a
 * short explanation for exceptions whose own message is only a host or file name.
 */
public final class ExceptionMapper {

	/** Longest cause chain followed, against cycles. */
	private static final int MAX_DEPTH = 20;

	private ExceptionMapper() {
	}

	/**
	 * The description of {@code error}, or "" for null.
	 */
	public static String describe(Throwable error) {
		Throwable current = unwrap(error);
		int depth = 0;
		// depth++ < MAX_DEPTH allows 20 passes. A longer chain in which no exception has any text
		// ends with "".
		while (current != null && depth++ < MAX_DEPTH) {
			String text = describeOne(current);
			if (!text.isEmpty()) {
				return text;
			}
			// Nothing to say about this one: try its cause, else fall back to the type name.
			if (current.getCause() == null || current.getCause() == current) {
				// A bare NullPointerException with no cause ends here as "Null pointer exception".
				return humanize(current.getClass().getSimpleName());
			}
			// The cause is unwrapped again, since it may itself be a wrapper or repeat its own
			// cause's text.
			current = unwrap(current.getCause());
		}
		return "";
	}

	/**
	 * {@code message} followed by the description of {@code cause} on a new paragraph. A blank
	 * message gives the description alone; a null cause, or a description already contained in the
	 * message, gives the message alone.
	 */
	public static String describe(String message, Throwable cause) {
		return combine(message, describe(cause));
	}

	/**
	 * As {@link #describe(String, Throwable)}, for a cause that arrives untyped (e.g. from a raw
	 * future); a value that is not an exception contributes its text.
	 */
	public static String toMessage(String message, Object cause) {
		return combine(message, toText(cause));
	}

	private static String combine(String message, String description) {
		if (message == null || message.isBlank()) {
			return description;
		}
		// The containment check avoids repeats. ("Connection refused", "Connection refused") gives
		// the message once, while ("Could not connect", "Connection refused") gives both,
		// separated by a blank line.
		if (description.isEmpty() || message.contains(description)) {
			return message;
		}
		return message + "\n\n" + description;
	}

	/**
	 * Text for a value that may be an exception: its description, the value's text otherwise, ""
	 * for null.
	 */
	public static String toText(Object details) {
		if (details == null) {
			return "";
		}
		if (details instanceof Throwable) {
			return describe((Throwable) details);
		}
		return details.toString();
	}

	/**
	 * Skips the wrappers that only carry another exception (execution, completion, reflection),
	 * and any exception whose message is just its cause's toString.
	 */
	private static Throwable unwrap(Throwable error) {
		Throwable current = error;
		int depth = 0;
		// A self-referencing cause stops the walk, as does reaching MAX_DEPTH.
		while (current != null && current.getCause() != null && current.getCause() != current && depth++ < MAX_DEPTH) {
			Throwable cause = current.getCause();
			boolean wrapper = current instanceof ExecutionException
					|| current instanceof CompletionException
					|| current instanceof InvocationTargetException
					|| current instanceof UndeclaredThrowableException;
			String message = current.getMessage();
			// The Throwable(Throwable) constructor sets the message to cause.toString(), so such a
			// message adds nothing and the cause is used. For example, an ExecutionException
			// around a ConnectException with no message unwraps to the ConnectException, which
			// describeOne turns into "Connection refused".
			if (wrapper || message == null || message.isBlank() || message.equals(cause.toString())) {
				current = cause;
			} else {
				// An exception that is not a wrapper and has its own message is kept, even if its
				// cause says more.
				break;
			}
		}
		return current;
	}

	/**
	 * The message of one exception, explained where the message alone would not be clear; "" when
	 * it has no message.
	 */
	private static String describeOne(Throwable error) {
		String message = error.getMessage();
		boolean blank = message == null || message.isBlank();
		// Host and file exceptions get a prefix naming the problem. ConnectException and
		// SocketTimeoutException keep their message unchanged and get a fixed text only when it is
		// blank.
		if (error instanceof UnknownHostException) {
			return blank ? "Unknown host" : "Unknown host: " + message;
		}
		if (error instanceof NoRouteToHostException) {
			return blank ? "No route to host" : "No route to host: " + message;
		}
		if (error instanceof ConnectException) {
			return blank ? "Connection refused" : message;
		}
		if (error instanceof SocketTimeoutException) {
			return blank ? "The connection timed out" : message;
		}
		if (error instanceof NoSuchFileException || error instanceof FileNotFoundException) {
			return blank ? "File not found" : "File not found: " + message;
		}
		if (error instanceof AccessDeniedException) {
			return blank ? "Access denied" : "Access denied: " + message;
		}
		if (error instanceof FileAlreadyExistsException) {
			return blank ? "File already exists" : "File already exists: " + message;
		}
		// OutOfMemoryError is an Error, not an Exception, but describe accepts any Throwable, so
		// it is named here too.
		if (error instanceof OutOfMemoryError) {
			return "Out of memory" + (blank ? "" : ": " + message);
		}
		// Returning "" tells describe to move on to the cause.
		if (blank) {
			return "";
		}
		return message.trim();
	}

	/**
	 * "NullPointerException" becomes "Null pointer exception".
	 */
	private static String humanize(String typeName) {
		// Only a lower-case letter or digit before a capital starts a new word, so IOException
		// becomes "Ioexception". An empty name gives "Unknown error".
		String words = typeName.replaceAll("([a-z0-9])([A-Z])", "$1 $2").toLowerCase();
		return words.isEmpty() ? "Unknown error" : Character.toUpperCase(words.charAt(0)) + words.substring(1);
	}
}
