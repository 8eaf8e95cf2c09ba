/*
 * Contract between a long operation and its progress display: the worker updates the message,
 * polls for a cancel and closes the display when done.
 */
package app.utils.connman;

/**
 * The visible progress of a connect or other long operation, as handed out by a
 * {@link ConnectionHost}: its message can change, and it is closed when the operation ends.
 */
public interface ConnectionProgress {

	void setMessage(String message);

	/** True once the user cancelled. */
	boolean isCancelled();

	/** Ends the progress display. */
	void close();
}
