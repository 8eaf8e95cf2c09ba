/*
 * Gives folders and saved queries one shape for the saved-queries tree. The defaults describe a
 * folder: no stored query and an immediately completed null load. A saved query overrides them.
 */
package t3.queries.bookmarks.model;

import java.util.concurrent.CompletableFuture;

import t3.utils.query.QueryModel;

/**
 * A node of the saved-queries tree: a query or a folder of queries.
 */
public interface BookmarkNode {

	/** The name shown in the tree. */
	String getName();

	/** The folder the node sits in, or null for the root. */
	QueryFolder getFolder();

	/** The saved query as it is stored; null for a folder. */
	default QueryModel getBookmark() {
		return null;
	}

	/** Reads a copy of the saved query, to be put in a tab. */
	default CompletableFuture<QueryModel> loadItem() {
		return CompletableFuture.completedFuture(null);
	}

	/** True when the node holds no query to load (a folder). */
	default boolean isLoaded() {
		// Derived from getBookmark, so an implementation that returns a query there reports false
		// here unless it also overrides this.
		return getBookmark() == null;
	}
}
