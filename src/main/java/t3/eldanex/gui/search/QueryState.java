/*
 * Holds one query of the search tab as an immutable value, except for the name. It is given a
 * random id, which lets a saved-query store keep it under that id.
 */
package t3.eldanex.gui.search;

import java.util.UUID;

import t3.eldanex.gui.bookmarks.BookmarkItem;

/**
 * A query of the search tab, as saved or run: query, projection, sort, skip, limit, whether the
 * cursor is kept active and the collation (JSON, or null).
 */
public class QueryState implements BookmarkItem {

	/**
	 * Generated per instance, so two states with identical query text still have different ids.
	 */
	private final String id = UUID.randomUUID().toString();

	/**
	 * The only mutable field, set when the query is named.
	 */
	private String name;

	private final String query;

	private final String projection;

	private final String sort;

	private final int skip;

	private final int limit;

	private final boolean activeCursor;

	private final String collation;

	public QueryState(String query, String projection, String sort, int skip, int limit, boolean activeCursor,
			String collation) {
		this.query = query;
		this.projection = projection;
		this.sort = sort;
		this.skip = skip;
		this.limit = limit;
		this.activeCursor = activeCursor;
		this.collation = collation;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getParentFolder() {
		// Always null, so a query state never lives in a folder.
		return null;
	}

	public String getQuery() {
		return query;
	}

	public String getProjection() {
		return projection;
	}

	public String getSort() {
		return sort;
	}

	public int getSkip() {
		return skip;
	}

	public int getLimit() {
		return limit;
	}

	public boolean isActiveCursor() {
		return activeCursor;
	}

	public String getCollation() {
		return collation;
	}

	/** The query as lists show it. */
	@Override
	public String toString() {
		// A list shows the raw query text, and a null query gives null.
		return query;
	}
}
