/*
 * Exposes ErrorAwareRunnable's hasError() under the name hasFailed(), adding no state or behaviour
 * of its own.
 */
package t3.utils.tasks.ui;

import t3.utils.operations.tasks.ErrorAwareRunnable;

/**
 * The UI-thread half of a background operation that reports whether it failed, see
 * {@link ErrorAwareRunnable}.
 */
public abstract class ResultRunnable extends ErrorAwareRunnable {

	/** Whether the operation failed. */
	public boolean hasFailed() {
		return hasError();
	}
}
