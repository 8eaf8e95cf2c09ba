/*
 * A one-way cancel flag shared between the thread that starts an operation and the thread that
 * runs it.
 */
package app.utils.docsview;

/**
 * Handle of an operation running in the background (a query, a copy, an explain). Views keep the
 * handle of their current operation; results that arrive for another handle are stale and are
 * dropped, and cancelling the handle tells the operation to stop.
 */
public class CopyHandler {

	/**
	 * volatile, so a cancel made on the UI thread is seen by the worker that polls it.
	 */
	private volatile boolean cancelled;

	/** Asks the operation to stop; it checks {@link #isCancelled()} between steps. */
	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
