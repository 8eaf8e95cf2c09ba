package app.utils.connman;

/**
 * Shows the progress of an operation (e.g. a connect) and keeps a log of its steps.
 */
public interface ProgressReporter {

	/** The log of the steps so far. */
	String getLog();

	/** Logs the step and shows it as the current status. */
	void logAndShow(String text);

	/** Logs a step (a sub-step is indented; a cause is added; an error is marked) without showing it. */
	void log(String text, boolean isSubStep, Throwable cause, boolean isError);

	/** The operation is over: the progress display goes away. */
	void close();
}
