package app.utils.connman;

/**
 * Where a background connection job shows its progress and runs its UI work: a progress
 * display per job, and the UI thread.
 */
public interface ConnectionHost {

	/** Shows progress for a job with this title and message. */
	ConnectionProgress connect(String title, String message);

	/** Runs {@code runnable} when the current job ends or is cancelled. */
	void runWhenConnected(Runnable runnable);

	/** Runs {@code runnable} on the UI thread, later. */
	void runOnUiThread(Runnable runnable);
}
