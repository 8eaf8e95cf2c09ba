/*
 * Callback interface through which a long-running operation reports when each task starts and
 * ends, writes log lines and polls for cancellation. Only beginTask and endTask must be
 * implemented; the other methods default to doing nothing or to never cancelled.
 */
package app.utils.connman;

/**
 * Receives the steps of a long operation such as connecting or starting a shell. Each task is
 * begun, then ended with its outcome.
 */
public interface ProgressMonitor {

	void beginTask(String task);

	/**
	 * A monitor that does not override this shows a sub-task as an ordinary task.
	 */
	default void beginSubTask(String task) {
		beginTask(task);
	}

	/**
	 * @param success whether the task ended well
	 * @param warning whether it ended with a warning
	 */
	void endTask(String task, boolean success, boolean warning);

	/** A line for the log of the operation. */
	default void log(String message) {
	}

	/** True once the user cancelled the operation. */
	default boolean isCancelled() {
		return false;
	}

	/** A monitor that ignores everything. */
	ProgressMonitor NONE = new ProgressMonitor() {
		@Override
		public void beginTask(String task) {
		}

		@Override
		public void endTask(String task, boolean success, boolean warning) {
		}
	};
}
