/*
 * Thread-safe line buffer in which all methods share the instance lock. record formats one entry
 * and passes it to append. close turns later appends into no-ops while getText still returns what
 * was kept.
 */
package app.utils.connman;

/**
 * The text log of an operation's steps, one line each: sub-steps are indented, errors marked, and
 * a cause's message follows its step. Once closed, nothing more is added.
 */
class ProgressLog {

	private final StringBuilder text = new StringBuilder();
	/**
	 * Set by close, after which append drops lines.
	 */
	private boolean closed;

	synchronized void append(String line) {
		if (!closed) {
			text.append(line).append(System.lineSeparator());
		}
	}

	/**
	 * record("Connecting", true, new IOException("refused"), true) gives "  Error: Connecting:
	 * refused". A cause without a message shows its class name instead, e.g. IOException.
	 */
	synchronized void record(String line, boolean isSubStep, Throwable cause, boolean isError) {
		StringBuilder entry = new StringBuilder();
		if (isSubStep) {
			entry.append("  ");
		}
		if (isError) {
			entry.append("Error: ");
		}
		entry.append(line);
		if (cause != null) {
			entry.append(": ").append(cause.getMessage() == null ? cause.getClass().getSimpleName() : cause.getMessage());
		}
		// append takes the same lock again, which the reentrant monitor allows, and drops the
		// entry after close.
		append(entry.toString());
	}

	synchronized String getText() {
		return text.toString();
	}

	synchronized void close() {
		closed = true;
	}
}
