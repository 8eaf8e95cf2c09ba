/*
 * The contract between a view and its QueryTask. The task reads the run id and page bounds when it
 * is built, then reports back through showResult, onQueryCompleted or onQueryFailed.
 */
package app.utils.docsview;

import app.utils.QueryResult;

/**
 * A view that query tasks read documents for: it says which run and page it wants, and is told
 * the result, the end of the run or its failure.
 */
public interface DocumentsProvider {

	/** The view's current run; results of older runs are dropped. */
	long getRunId();

	/** Where the shown page starts in the result. */
	int getPageOffset();

	/**
	 * How many documents a page task asks for.
	 */
	int getPageSize();

	/** Shows a result; with {@code useCache} it adds to the documents read before. Called on the UI thread. */
	void showResult(QueryResult result, boolean useCache);

	/** The run ended (after its result was handed over). */
	void onQueryCompleted();

	void onQueryFailed(String query, Throwable exception);
}
