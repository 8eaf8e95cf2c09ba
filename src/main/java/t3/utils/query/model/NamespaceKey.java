/*
 * Builds and runs a find on one collection of a connection; each with* method returns a copy that
 * differs in one setting. find assembles the driver's FindIterable from whichever settings are
 * set, and both explain and the lazily opened cursor use it. Cursor state belongs to one instance:
 * copies never carry it, the first read opens it, and close releases it so a later read starts a
 * fresh cursor from the beginning.
 */
package t3.utils.query.model;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.bson.Document;

import com.mongodb.ExplainVerbosity;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;

import app.utils.connman.Connection2;
import t3.utils.explain.ExecutionPlan;

/**
 * A find query on one collection of a connection: filter, projection, sort, skip, limit and time
 * limit. The {@code with*} methods return changed copies. The query can be explained, or read as
 * a cursor ({@link #hasNext()}, {@link #next()}, {@link #close()}), which is opened on the first
 * read.
 */
public class NamespaceKey implements AutoCloseable, ParsedQuery {

	private final Connection2 connection;
	private final String database;
	private final String collection;
	private Document filter;
	private Document projection;
	private Document sort;
	private int skip;
	private int limit;
	private long maxTimeMillis;
	/**
	 * Opened by the first hasNext or next; null while closed.
	 */
	private MongoCursor<Document> cursor;

	private NamespaceKey(Connection2 connection, String database, String collection) {
		// All three parts are required; a null one throws NullPointerException with its name.
		this.connection = Objects.requireNonNull(connection, "connection");
		this.database = Objects.requireNonNull(database, "database");
		this.collection = Objects.requireNonNull(collection, "collection");
	}

	/**
	 * Creates a query for all documents of a collection.
	 */
	public static NamespaceKey of(Connection2 connection, String database, String collection) {
		return new NamespaceKey(connection, database, collection);
	}

	private NamespaceKey copy() {
		NamespaceKey k = new NamespaceKey(connection, database, collection);
		// Copies share the same filter, projection and sort Document objects, so changing one of
		// those documents changes it in every copy.
		k.filter = filter;
		k.projection = projection;
		k.sort = sort;
		k.skip = skip;
		k.limit = limit;
		k.maxTimeMillis = maxTimeMillis;
		return k;
	}

	/**
	 * @param aFilter the query filter, null for all documents
	 * @param aProjection the projection, null for whole documents
	 */
	public NamespaceKey withFilter(Document aFilter, Document aProjection) {
		NamespaceKey k = copy();
		k.filter = aFilter;
		k.projection = aProjection;
		return k;
	}

	/** @param aSort the sort order, null for natural order */
	public NamespaceKey withSort(Document aSort) {
		NamespaceKey k = copy();
		k.sort = aSort;
		return k;
	}

	/** @param aSkip the number of documents to skip, 0 for none */
	public NamespaceKey withSkip(int aSkip) {
		NamespaceKey k = copy();
		// Negative values are clamped to 0, meaning no skip.
		k.skip = Math.max(0, aSkip);
		return k;
	}

	/** @param aLimit the maximum number of documents, 0 for no limit */
	public NamespaceKey withLimit(int aLimit) {
		NamespaceKey k = copy();
		k.limit = Math.max(0, aLimit);
		return k;
	}

	/** @param millis the server-side time limit, 0 for none */
	public NamespaceKey withMaxTimeMillis(long millis) {
		NamespaceKey k = copy();
		k.maxTimeMillis = Math.max(0, millis);
		return k;
	}

	public Connection2 getConnection() {
		return connection;
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}

	public Document getFilter() {
		return filter;
	}

	public Document getProjection() {
		return projection;
	}

	public Document getSort() {
		return sort;
	}

	public int getSkip() {
		return skip;
	}

	public int getLimit() {
		return limit;
	}

	public long getMaxTimeMillis() {
		return maxTimeMillis;
	}

	private FindIterable<Document> find() {
		FindIterable<Document> find = connection.getMongoDatabase(database).getCollection(collection)
				.find(filter == null ? new Document() : filter);
		if (projection != null) {
			find = find.projection(projection);
		}
		if (sort != null) {
			find = find.sort(sort);
		}
		// Zero values are left out, so 0 means no skip, no limit or no time limit; withLimit(-3)
		// stores 0, and find then applies no limit.
		if (skip > 0) {
			find = find.skip(skip);
		}
		if (limit > 0) {
			find = find.limit(limit);
		}
		if (maxTimeMillis > 0) {
			find = find.maxTime(maxTimeMillis, TimeUnit.MILLISECONDS);
		}
		return find;
	}

	/**
	 * Runs explain for this query.
	 *
	 * @param verbosity the explain verbosity, null for execution statistics
	 * @return the parsed plan
	 */
	@Override
	public ExecutionPlan explain(ExplainVerbosity verbosity) {
		// null picks EXECUTION_STATS, which runs the query on the server to collect statistics.
		ExplainVerbosity v = verbosity == null ? ExplainVerbosity.EXECUTION_STATS : verbosity;
		return new ExecutionPlan(find().explain(Document.class, v));
	}

	private MongoCursor<Document> cursor() {
		// Reuses the open cursor, so successive next calls continue where the previous one
		// stopped.
		if (cursor == null) {
			cursor = find().iterator();
		}
		return cursor;
	}

	/**
	 * @return true when the cursor has another document (opens the cursor on first use)
	 */
	public boolean hasNext() {
		return cursor().hasNext();
	}

	/**
	 * @return the next document of the cursor
	 */
	public Document next() {
		return cursor().next();
	}

	/**
	 * Closes the cursor, if it was opened.
	 */
	@Override
	public void close() {
		if (cursor != null) {
			cursor.close();
			// Resetting to null lets a later read open a new cursor and makes a second close do
			// nothing.
			cursor = null;
		}
	}
}
