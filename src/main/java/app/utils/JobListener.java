/*
 * Both callbacks do nothing by default, so a listener overrides only what it needs.
 */
package app.utils;

/**
 * Told when a job (e.g. a data masking job) starts and finishes a run.
 */
public interface JobListener {

	default void onJobStarted(Object job) {
	}

	/**
	 * @param error the failure, or null when the run succeeded
	 */
	default void onJobFinished(Object job, Throwable error) {
	}
}
