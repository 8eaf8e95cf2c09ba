/*
 * Wraps execute so that a caller of run never sees a runtime exception. The failure is kept in a
 * volatile field, where another thread can read it after run returns.
 */
package t3.utils.operations.tasks;

/**
 * Work run in the background: {@link #run()} calls {@link #execute()} and keeps the error it fails
 * with, for the caller to report.
 */
public abstract class AbstractTask implements Runnable {

	private volatile Throwable error;

	/** Does the work; exceptions reach the caller. */
	public abstract void execute();

	@Override
	public void run() {
		try {
			execute();
		} catch (RuntimeException e) {
			// Only RuntimeException is caught here; Errors still propagate out of run.
			error = e;
		}
	}

	public Throwable getError() {
		return error;
	}

	public boolean hasError() {
		return error != null;
	}
}
