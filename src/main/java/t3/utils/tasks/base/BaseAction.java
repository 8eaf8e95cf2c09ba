/*
 * Keeps an action's outcome in one error slot that subclasses read inside run(); an empty slot
 * means success.
 */
package t3.utils.tasks.base;

/**
 * Work to do after an action ended, told how it ended: whoever ran the action records a failure
 * with {@link #setError(Throwable)} (or calls {@link #complete(Throwable)}) and then runs this;
 * {@link #run()} looks at {@link #isFailed()} and {@link #getError()}.
 */
public abstract class BaseAction implements Runnable {

	/**
	 * Volatile so an outcome recorded on one thread is visible to run() on another; each setError
	 * overwrites the previous value.
	 */
	private volatile Throwable error;

	/** Records that the action failed with the given error; null records success. */
	public void setError(Throwable error) {
		this.error = error;
	}

	public Throwable getError() {
		return error;
	}

	public boolean isFailed() {
		return error != null;
	}

	/** Records the outcome (null for success) and runs this. */
	public void complete(Throwable outcome) {
		setError(outcome);
		run();
	}
}
