/*
 * Keeps a session-wide, size-capped history of search queries in one synchronized list; add pushes
 * to the front and get hands out copies.
 */
package t3.utils.query;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Supplier;

import t3.eldanex.gui.search.QueryState;

/**
 * The queries run in search tabs during this session, newest first, at most {@link #MAX_ENTRIES}.
 */
public final class QueryStore implements Supplier<List<QueryState>> {

	public static final int MAX_ENTRIES = 100;

	private static final QueryStore INSTANCE = new QueryStore();

	private final LinkedList<QueryState> queries = new LinkedList<>();

	public static QueryStore getInstance() {
		return INSTANCE;
	}

	public synchronized void add(QueryState query) {
		queries.addFirst(query);
		// The 101st add drops the oldest entry, so the size never exceeds the cap.
		while (queries.size() > MAX_ENTRIES) {
			queries.removeLast();
		}
	}

	@Override
	public synchronized List<QueryState> get() {
		// Returns a snapshot, so callers can iterate while other threads add.
		return new ArrayList<>(queries);
	}
}
