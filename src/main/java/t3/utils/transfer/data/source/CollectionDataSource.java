/*
 * Streams one collection's documents through the MongoDB driver for exports and schema scans. The
 * constructors store either a query object (a find or an aggregation) or reading options taken
 * from export options or a column layout. On the first hasNext or next, cursor() builds the driver
 * call and opens the cursor. close ends reading for good. The source is read once and is not
 * thread-safe, because the cursor and closed fields are plain mutable state.
 */
package t3.utils.transfer.data.source;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.BsonDocument;
import org.bson.Document;

import com.mongodb.AggregationOptions;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Aggregates;

import app.mongo.query.Namespace;
import app.utils.connman.Connection2;
import t3.eldanex.gui.layout.ColumnLayout;
import t3.eldanex.gui.layout.ExportMode;
import t3.utils.connman.session.DatabaseConnection;
import t3.utils.export.ui.wizard.options.ExportOptions;
import t3.utils.query.spec.AggregationSpec;
import t3.utils.query.spec.NamespaceKey;

/**
 * Reads the documents of one collection (or view) through the MongoDB driver. The query is sent
 * on the first {@link #hasNext()}: a find query or an aggregation ({@link #query}), or else the
 * reading options: a filter, projection and sort, a limit (0 for none), or a random sample of a
 * given size instead of a find.
 */
public class CollectionDataSource implements DataSource {

	/**
	 * The connection the queries run on, taken from the lease when a lease is given.
	 */
	private final Connection2 connection;

	/**
	 * Set only by the DatabaseConnection constructors and null for the Connection2 ones. Here it
	 * is only handed out through getDatabaseConnection.
	 */
	private final DatabaseConnection lease;

	private final String database;

	private final String collection;

	/**
	 * filter, projection, sort, limit and sampleSize apply only when query is neither a
	 * NamespaceKey nor an AggregationSpec. A sampleSize above 0 replaces the find, so filter,
	 * projection, sort and limit are then ignored.
	 */
	private Document filter;

	private Document projection;

	private Document sort;

	private int limit;

	private int sampleSize;

	private ExportOptions exportSettings;

	/**
	 * The query run instead of the reading options: a find ({@link NamespaceKey}) or an
	 * aggregation ({@link AggregationSpec}); null to read with the options. It can be changed
	 * until reading starts.
	 */
	public Object query;

	/** Whether binary values are kept in the documents (true) or may be left out by a writer. */
	private boolean inlineMedia = true;

	/** Whether the whole result is wanted (a full scan or export) rather than a first look. */
	private boolean fullResultSet = true;

	/**
	 * Opened lazily by cursor(). It is null before the first read and again after close.
	 */
	private MongoCursor<Document> cursor;

	/**
	 * Stays true after close so that cursor() never opens a new query on a closed source.
	 */
	private boolean closed;

	private CollectionDataSource(Connection2 connection, DatabaseConnection lease, String database, String collection) {
		this.connection = connection;
		this.lease = lease;
		this.database = database;
		this.collection = collection;
	}

	/**
	 * A collection of a database export.
	 *
	 * @param collectionOptions the find options applied to every collection: "filter",
	 *            "projection", "sort" (documents) and "limit" (a number), each optional; null
	 *            reads all documents
	 * @param exportSettings the options chosen for the export, kept for the writer; may be null
	 */
	public CollectionDataSource(DatabaseConnection connection, Namespace namespace, Document collectionOptions,
			ExportOptions exportSettings) {
		this(connection.getConnection(), connection, namespace.getDatabase(), namespace.getCollection());
		if (collectionOptions != null) {
			this.filter = collectionOptions.get("filter", Document.class);
			this.projection = collectionOptions.get("projection", Document.class);
			this.sort = collectionOptions.get("sort", Document.class);
			Object max = collectionOptions.get("limit");
			// A missing or non-numeric "limit" means no limit, and a fractional number is
			// truncated, so 10.7 gives 10.
			this.limit = max instanceof Number ? ((Number) max).intValue() : 0;
		}
		this.exportSettings = exportSettings;
	}

	/**
	 * The documents a schema scan reads, as the layout says: the first or last documents in natural
	 * order, a random sample (also for a quick look), or all of them.
	 */
	public CollectionDataSource(Connection2 connection, String database, String collection, ColumnLayout layout) {
		this(connection, null, database, collection);
		// A null layout reads everything. FIRST and LAST are only reached with a non-null layout,
		// so the getWeight calls there cannot see null.
		ExportMode mode = layout == null ? ExportMode.FULL : layout.getMode();
		switch (mode) {
			case FIRST:
				this.limit = layout.getWeight();
				break;
			case LAST:
				// Reverse natural order with a limit gives the last N documents, newest in natural
				// order first. For example, a weight of 100 gives the last 100.
				this.sort = new Document("$natural", -1);
				this.limit = layout.getWeight();
				break;
			case RANDOM:
			case QUICK:
				// RANDOM and QUICK both become a $sample of weight documents, so neither keeps a
				// natural order.
				this.sampleSize = layout.getWeight();
				break;
			default:
				break;
		}
	}

	/**
	 * A find query's result on a connection.
	 *
	 * @param inlineMedia whether binary values are kept in the documents
	 * @param fullResultSet whether the whole result is wanted rather than a first look
	 */
	public CollectionDataSource(Connection2 connection, NamespaceKey query, boolean inlineMedia, boolean fullResultSet) {
		this(connection, null, query.getDatabase(), query.getCollection());
		this.query = query;
		this.inlineMedia = inlineMedia;
		this.fullResultSet = fullResultSet;
	}

	/** An aggregation's result on a connection. */
	public CollectionDataSource(Connection2 connection, AggregationSpec query, boolean inlineMedia, boolean fullResultSet) {
		this(connection, null, query.getDatabaseName(), query.getCollectionName());
		this.query = query;
		this.inlineMedia = inlineMedia;
		this.fullResultSet = fullResultSet;
	}

	/**
	 * A find query's result for an export.
	 *
	 * @param streaming whether the export writes while it reads (the whole result is read)
	 * @param includeMetadata whether binary values are kept in the documents
	 */
	public CollectionDataSource(DatabaseConnection connection, NamespaceKey query, boolean streaming, boolean includeMetadata) {
		this(connection.getConnection(), connection, query.getDatabase(), query.getCollection());
		this.query = query;
		this.inlineMedia = includeMetadata;
		// Export sources always read the whole result, whatever the caller passes.
		this.fullResultSet = true;
	}

	/** An aggregation's result for an export. */
	public CollectionDataSource(DatabaseConnection connection, AggregationSpec query, boolean streaming, boolean includeMetadata) {
		this(connection.getConnection(), connection, query.getDatabaseName(), query.getCollectionName());
		this.query = query;
		this.inlineMedia = includeMetadata;
		this.fullResultSet = true;
	}

	public boolean isInlineMedia() {
		return inlineMedia;
	}

	public boolean isFullResultSet() {
		return fullResultSet;
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}

	/** The lease the documents are read through; null when reading through a plain connection. */
	public DatabaseConnection getDatabaseConnection() {
		return lease;
	}

	public ExportOptions getExportSettings() {
		return exportSettings;
	}

	private MongoCursor<Document> cursor() {
		if (cursor == null) {
			if (closed) {
				// Once closed, no cursor is returned, so hasNext reports false and next throws
				// NoSuchElementException.
				return null;
			}
			MongoCollection<Document> target = connection.getMongoDatabase(database).getCollection(collection);
			// query is checked first, so a query set after construction wins over the options.
			// Once the cursor is open, later changes to query or the options have no effect.
			if (query instanceof NamespaceKey) {
				cursor = find(target, (NamespaceKey) query).iterator();
			} else if (query instanceof AggregationSpec) {
				cursor = aggregate(target, (AggregationSpec) query).iterator();
			} else if (sampleSize > 0) {
				// allowDiskUse lets a large $sample spill to disk on the server instead of failing
				// on its memory limit.
				cursor = target.aggregate(List.of(Aggregates.sample(sampleSize))).allowDiskUse(true).iterator();
			} else {
				// A null filter becomes an empty document, which matches every document.
				FindIterable<Document> find = target.find(filter == null ? new Document() : filter);
				if (projection != null) {
					find = find.projection(projection);
				}
				if (sort != null) {
					find = find.sort(sort);
				}
				// Only a positive limit is sent, so 0 or a negative value reads everything.
				if (limit > 0) {
					find = find.limit(limit);
				}
				cursor = find.iterator();
			}
		}
		return cursor;
	}

	private static FindIterable<Document> find(MongoCollection<Document> target, NamespaceKey key) {
		FindIterable<Document> find = target.find(key.getFilter());
		if (key.getProjection() != null) {
			find = find.projection(key.getProjection());
		}
		if (key.getSort() != null) {
			find = find.sort(key.getSort());
		}
		// Skip and limit are sent only when positive, so 0 keeps the driver defaults.
		if (key.getSkip() > 0) {
			find = find.skip(key.getSkip());
		}
		if (key.getLimit() > 0) {
			find = find.limit(key.getLimit());
		}
		return find;
	}

	private static AggregateIterable<Document> aggregate(MongoCollection<Document> target, AggregationSpec spec) {
		AggregateIterable<Document> aggregate = target.aggregate(spec.getPipeline());
		AggregationOptions options = spec.getAggregationOptions();
		if (options != null) {
			// Only options that are set are copied; a null keeps the driver's default.
			if (options.getAllowDiskUse() != null) {
				aggregate = aggregate.allowDiskUse(options.getAllowDiskUse());
			}
			if (options.getBatchSize() != null) {
				aggregate = aggregate.batchSize(options.getBatchSize());
			}
			// A max time of 0 means none was set, so no server time limit is applied.
			if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
				aggregate = aggregate.maxTime(options.getMaxTime(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);
			}
			if (options.getBypassDocumentValidation() != null) {
				aggregate = aggregate.bypassDocumentValidation(options.getBypassDocumentValidation());
			}
			if (options.getCollation() != null) {
				aggregate = aggregate.collation(options.getCollation());
			}
		}
		// Variables are passed as let only when they are already a BsonDocument; any other type is
		// not sent.
		if (spec.getVariables() instanceof BsonDocument) {
			aggregate = aggregate.let((BsonDocument) spec.getVariables());
		}
		return aggregate;
	}

	@Override
	public boolean hasNext() {
		MongoCursor<Document> c = cursor();
		return c != null && c.hasNext();
	}

	@Override
	public Document next() {
		MongoCursor<Document> c = cursor();
		if (c == null) {
			// Reached only after close, because cursor() opens a query on any other call.
			throw DocumentListDataSource.noMore();
		}
		return c.next();
	}

	@Override
	public void close() {
		// The flag is set before the cursor is dropped, so a later hasNext cannot open a new
		// query.
		closed = true;
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}

	@Override
	public String getName() {
		// For example, "shop.orders".
		return database + "." + collection;
	}
}
