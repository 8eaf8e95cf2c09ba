package t3.utils.operations.callbacks;

import app.utils.QueryResult;

/**
 * Told about the progress of a query running in the background. Calls come from the background
 * thread.
 */
public interface ResultCallback {

	/** Documents arrived in {@code result}. */
	void onResult(QueryResult result);

	/** The query ended; {@code result} holds everything it returned. */
	void onFinished(QueryResult result);

	/** The query failed with {@code error}. */
	void onError(QueryResult result, Throwable error);
}
