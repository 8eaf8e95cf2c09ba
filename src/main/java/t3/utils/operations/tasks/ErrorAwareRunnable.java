/*
 * Holds a background operation's error and affected-document count in volatile fields, so values
 * set on one thread are visible to the run method on another; the run method itself is left to
 * subclasses.
 */
package t3.utils.operations.tasks;

/**
 * The UI-thread half of a background operation: the background half records the outcome (the
 * error, if any, and how many documents were affected) and then runs this on the UI thread, where
 * {@link #run()} reports it.
 */
public abstract class ErrorAwareRunnable implements Runnable {

	/** The error the operation failed with, or null. */
	private volatile Throwable error;

	/** How many documents the operation affected. */
	protected volatile long count;

	/** Records the error the operation failed with. */
	public void setError(Throwable error) {
		this.error = error;
	}

	public Throwable getError() {
		return error;
	}

	public boolean hasError() {
		return error != null;
	}

	/** Records how many documents the operation affected. */
	public void setCount(long count) {
		// The count field is protected, so a subclass can also read it directly in run.
		this.count = count;
	}

	public long getCount() {
		return count;
	}
}
