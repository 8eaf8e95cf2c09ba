/*
 * Callback side of a tree view for work done off the UI thread. A background operation posts
 * through asyncExecOnUiThread and, once on the UI thread, checks isDisposed and isCurrent before
 * reporting results, errors or replacements.
 */
package app.utils.docsview;

import dbdoc.utils.document.DocumentRoot;

/**
 * The tree view a background operation reports to. Calls other than
 * {@link #asyncExecOnUiThread(Runnable)} are made on the UI thread.
 */
public interface AsyncTreeTarget {

	/** Runs {@code runnable} on the UI thread, later. */
	void asyncExecOnUiThread(Runnable runnable);

	/**
	 * Lets a late callback skip a view that has already been closed.
	 */
	boolean isDisposed();

	/** Whether {@code handler} is the handle of the view's current operation. */
	boolean isCurrent(CopyHandler handler);

	/** Shows an error about {@code title}. */
	void showError(String title, Throwable error);

	/** Shows a message about {@code title}. */
	void showMessage(String title, String message);

	/** Puts {@code replacement} in the place of {@code document}. */
	void replaceDocument(DocumentRoot document, DocumentRoot replacement);

	/** Marks the current operation as finished (stops the busy state). */
	void finishOperation();

	/** Shows the documents again. */
	void refresh();
}
