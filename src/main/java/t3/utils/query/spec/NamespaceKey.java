/*
 * Holds a find query as the parts a data source needs to run it. The database and collection names
 * are fixed at creation. The filter starts as an empty document, while projection and sort start
 * as null and skip and limit as 0. The text setters parse shell-syntax input through
 * ShellInterpreter and turn an empty projection or sort into null, so null means "none" for both.
 * describe renders the same parts as one shell-like call chain.
 */
package t3.utils.query.spec;

import java.util.UUID;

import org.bson.Document;

import t3.utils.mongo.shell.parser.ShellInterpreter;
import t3.utils.validation.ValidationException;

/**
 * A find query on a collection, built from the texts the user typed: filter, projection and sort
 * (shell syntax), skip and limit (0 for none). The connection is not part of it; a data source
 * runs it on one.
 */
public class NamespaceKey {

	/**
	 * Null when the query was made by the two-argument create or by of.
	 */
	private final UUID uuid;
	private final String database;
	private final String collection;
	/**
	 * Starts empty, so a query whose texts were never set matches all documents.
	 */
	private Document filter = new Document();
	private Document projection;
	private Document sort;
	/**
	 * skip and limit default to 0, and describe leaves them out unless they are positive.
	 */
	private int skip;
	private int limit;

	private NamespaceKey(UUID uuid, String database, String collection) {
		this.uuid = uuid;
		this.database = database;
		this.collection = collection;
	}

	/** A query for all documents of a collection. */
	public static NamespaceKey create(String database, String collection) {
		return new NamespaceKey(null, database, collection);
	}

	/** Same as {@link #create(String, String)}. */
	public static NamespaceKey of(String database, String collection) {
		return create(database, collection);
	}

	/** Sets the limit (0 for none) and returns this query. */
	public NamespaceKey limit(int limit) {
		setLimit(limit);
		return this;
	}

	/** A query for all documents of a collection of the given saved connection. */
	public static NamespaceKey create(UUID connectionId, String database, String collection) {
		return new NamespaceKey(connectionId, database, collection);
	}

	/** The id of the saved connection the query was made for; null when not known. */
	public UUID getUuid() {
		return uuid;
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}

	/**
	 * @param query the filter text, blank for all documents
	 * @param projection the projection text, blank for whole documents
	 */
	public void setQueryAndProjection(String query, String projection) throws ValidationException {
		// One interpreter parses both texts. The filter is kept as parsed even when empty, while
		// an empty projection becomes null.
		ShellInterpreter interpreter = new ShellInterpreter();
		this.filter = interpreter.parseDocument(query, true);
		// If parsing the projection fails, the filter has already been replaced by the newly
		// parsed one.
		Document fields = interpreter.parseDocument(projection, true);
		this.projection = fields.isEmpty() ? null : fields;
	}

	/** @param sort the sort text, blank for natural order */
	public void setSort(String sort) throws ValidationException {
		Document order = new ShellInterpreter().parseDocument(sort, true);
		this.sort = order.isEmpty() ? null : order;
	}

	/** Replaces the sort order. */
	public void sortBy(Document sort) {
		// Unlike setSort, an empty document is stored as given rather than turned into null, so
		// describe would still print it.
		this.sort = sort;
	}

	public void setSkip(int skip) {
		this.skip = skip;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	/** The filter; an empty document for all documents. */
	public Document getFilter() {
		return filter;
	}

	/** The projection; null for whole documents. */
	public Document getProjection() {
		return projection;
	}

	/** The sort order; null for natural order. */
	public Document getSort() {
		return sort;
	}

	public int getSkip() {
		return skip;
	}

	/** The limit; 0 for none. */
	public int getLimit() {
		return limit;
	}

	/** The query as one line of text, for logs. */
	public String describe() {
		// Example: "shop", "orders", filter {"a": 1}, sort {"b": -1} and limit 10 give
		// shop.orders.find({"a": 1}).sort({"b": -1}).limit(10).
		StringBuilder text = new StringBuilder(database).append('.').append(collection).append(".find(").append(filter.toJson());
		if (projection != null) {
			text.append(", ").append(projection.toJson());
		}
		text.append(')');
		if (sort != null) {
			text.append(".sort(").append(sort.toJson()).append(')');
		}
		// Zero or negative values mean none and are left out of the text.
		if (skip > 0) {
			text.append(".skip(").append(skip).append(')');
		}
		if (limit > 0) {
			text.append(".limit(").append(limit).append(')');
		}
		return text.toString();
	}
}
