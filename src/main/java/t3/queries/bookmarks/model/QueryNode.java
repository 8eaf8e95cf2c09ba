/*
 * A leaf of the saved-queries tree that holds one stored query and the folder it sits in. loadItem
 * hands out a new QueryModel built from the stored one, so the node keeps its own instance.
 */
package t3.queries.bookmarks.model;

import java.util.concurrent.CompletableFuture;

import t3.utils.query.QueryModel;

/**
 * A saved query in the saved-queries tree.
 */
public class QueryNode implements BookmarkNode {

	private final QueryModel query;
	private final QueryFolder folder;

	public QueryNode(QueryModel query, QueryFolder folder) {
		this.query = query;
		this.folder = folder;
	}

	/** The saved query as it is stored. */
	public QueryModel getQuery() {
		return query;
	}

	/** Reads a copy of the saved query, to be opened in a tab. */
	public CompletableFuture<QueryModel> fetchQuery() {
		// The future is already complete, so callers chaining on it continue at once on their own
		// thread.
		return CompletableFuture.completedFuture(new QueryModel(query));
	}

	@Override
	public QueryModel getBookmark() {
		return query;
	}

	@Override
	public CompletableFuture<QueryModel> loadItem() {
		return fetchQuery();
	}

	@Override
	public String getName() {
		// The node takes its name from the query, so a node built with a null query throws here.
		return query.getName();
	}

	@Override
	public QueryFolder getFolder() {
		return folder;
	}
}
