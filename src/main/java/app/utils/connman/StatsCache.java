/*
 * Keeps one future per database name in a concurrent map. The first getStatsFuture for a name
 * inserts the future and queues a StatsService.databaseStats call on the connection's background
 * executor; later callers share that future. Failed loads remove themselves so that they are
 * retried, while successful ones stay until invalidate, refreshDatabase, refreshCollection or
 * clear. Collection statistics are not cached: each fetchCollectionStats runs its own call.
 */
package app.utils.connman;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import dbdoc.utils.document.DocumentRoot;

/**
 * Per-database storage statistics of a connection, loaded in the background on first request and
 * kept until invalidated. Readers that must not block check {@code isDone()} on the future.
 */
public class StatsCache {

	/** Server-side time limit of one dbStats call. */
	private static final long STATS_TIMEOUT_MS = 10_000L;

	private final Connection2 connection;
	private final StatsService service;
	private final Map<String, SettableFuture<DocumentRoot>> stats = new ConcurrentHashMap<>();

	/**
	 * @param connection the connection whose background threads run the loads
	 * @param service the service that reads the statistics
	 */
	public StatsCache(Connection2 connection, StatsService service) {
		this.connection = Objects.requireNonNull(connection);
		this.service = Objects.requireNonNull(service);
	}

	/**
	 * Returns the statistics future of a database, starting the load if there is none yet. The
	 * future completes with the dbStats tree (null if the server refused), or fails with the
	 * error.
	 *
	 * @param database the database name
	 * @return the future, or null for a null name
	 */
	public ListenableFuture<DocumentRoot> getStatsFuture(String database) {
		if (database == null) {
			return null;
		}
		SettableFuture<DocumentRoot> created = SettableFuture.create();
		// putIfAbsent makes the insert atomic: when two threads ask at once, only one starts a
		// load and the other gets the winner's future.
		SettableFuture<DocumentRoot> present = stats.putIfAbsent(database, created);
		if (present != null) {
			return present;
		}
		try {
			connection.executeAsync(() -> {
				org.apache.commons.math3.util.Pair<DocumentRoot, Throwable> result = service.databaseStats(database, STATS_TIMEOUT_MS);
				if (result.getSecond() != null) {
					// not kept: the next request tries again
					stats.remove(database, created);
					created.setException(result.getSecond());
				} else {
					created.set(result.getFirst());
				}
			});
		} catch (RuntimeException e) {
			// the connection's threads are gone (closed connection)
			stats.remove(database, created);
			created.setException(e);
		}
		return created;
	}

	/**
	 * Returns the loaded statistics of a database without waiting.
	 *
	 * @param database the database name
	 * @return the statistics, or null when not loaded (yet) or failed
	 */
	public DocumentRoot getIfLoaded(String database) {
		SettableFuture<DocumentRoot> f = database == null ? null : stats.get(database);
		// Checking isDone first means get never blocks; a failed future makes get throw, and that
		// is turned into null.
		if (f == null || !f.isDone()) {
			return null;
		}
		try {
			return f.get();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Forgets the statistics of a database so that the next request reloads them.
	 */
	public void invalidate(String database) {
		if (database != null) {
			// An in-flight load is not cancelled: it still completes the future already handed
			// out, but that future is no longer in the map.
			stats.remove(database);
		}
	}

	/**
	 * Forgets all statistics.
	 */
	public void clear() {
		stats.clear();
	}

	/** A database was refreshed in the tree: its cached contents and statistics are reloaded on next use. */
	public void refreshDatabase(String database) {
		// Clears the connection's cached data and this cache's statistics for the whole database.
		connection.invalidate(database);
		invalidate(database);
	}

	/** A collection was refreshed in the tree: the cached contents and statistics of its database are reloaded on next use. */
	public void refreshCollection(String database, String collection) {
		connection.invalidate(database);
		invalidate(database);
	}

	/**
	 * Loads the collStats of a collection in the background. The future completes with the
	 * statistics tree, or fails with the error.
	 */
	public ListenableFuture<DocumentRoot> fetchCollectionStats(String database, String collection) {
		// Creates a fresh future on each call; nothing is stored, so repeated calls query the
		// server each time.
		SettableFuture<DocumentRoot> result = SettableFuture.create();
		try {
			connection.executeAsync(() -> {
				org.apache.commons.math3.util.Pair<DocumentRoot, Throwable> stats = service.collectionStats(database, collection, STATS_TIMEOUT_MS);
				if (stats.getSecond() != null) {
					result.setException(stats.getSecond());
				} else {
					result.set(stats.getFirst());
				}
			});
		} catch (RuntimeException e) {
			result.setException(e);
		}
		return result;
	}
}
