package t3.utils.queries.find;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import com.mongodb.ExplainVerbosity;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Collation;

import app.utils.connman.Connection2;
import t3.utils.explain.ExecutionPlan;
import t3.utils.query.model.ParsedQuery;
import t3.utils.query.model.QueryArgument;
import t3.utils.query.model.QueryBuilder;
import t3.utils.mongo.shell.parser.ShellInterpreter;
import t3.utils.validation.ValidationException;

/**
 * A find query read from a shell statement such as {@code db.c.find({a: 1}, {b: 1}).sort({b: -1}).limit(5)}:
 * its database ("db" for the shell's current one) and collection, filter, projection, sort, skip,
 * limit, allowDiskUse and collation, and the other chained options (hint, maxTimeMS...). It is
 * explained on a connection given with {@link #on}.
 */
public class NamespaceKey implements ParsedQuery {

	private static final JsonWriterSettings SHELL = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

	private final String database;
	private final String collection;
	private final Set<String> referencedNames;
	private final Document options = new Document();
	private Document filter = new Document();
	private Document projection;
	private Document sort;
	private Document collation;
	private int skip;
	private int limit;
	private boolean allowDiskUse;
	private Connection2 connection;
	/** The filter as the user typed it, for a query built from a tab's inputs; null otherwise. */
	private String queryText;
	/** The server cursor the query's last page was read from, while it is open. */
	private MongoCursor<Document> cursor;

	private NamespaceKey(String database, String collection, Set<String> referencedNames) {
		this.database = database;
		this.collection = collection;
		this.referencedNames = referencedNames;
	}

	/**
	 * @param database the database name, "db" for the shell's current database
	 * @param collection the collection name
	 * @param builder the calls of the chain
	 * @param referencedNames the script variables the arguments use
	 */
	public static NamespaceKey of(String database, String collection, QueryBuilder builder, Set<String> referencedNames) {
		final NamespaceKey key = new NamespaceKey(database, collection, referencedNames);
		for (final QueryArgument call : builder.getArguments()) {
			final Object[] args = call.getArguments();
			final Object first = args.length > 0 ? args[0] : null;
			switch (call.getName()) {
			case "find":
				key.filter = first == null ? new Document() : document(first);
				key.projection = args.length > 1 && args[1] != null ? document(args[1]) : null;
				break;
			case "sort":
				key.sort = document(first);
				break;
			case "skip":
				key.skip = ((Number) first).intValue();
				break;
			case "limit":
				key.limit = ((Number) first).intValue();
				break;
			case "allowDiskUse":
				key.allowDiskUse = first == null || Boolean.TRUE.equals(first);
				break;
			case "collation":
				key.collation = document(first);
				break;
			default:
				key.options.put(call.getName(), args.length == 1 ? first : List.of(args));
			}
		}
		return key;
	}

	@SuppressWarnings("unchecked")
	private static Document document(Object value) {
		return value instanceof Document ? (Document) value : new Document((Map<String, Object>) value);
	}

	/**
	 * A query of a collection tab on its connection, built from the tab's inputs with {@link #query},
	 * {@link #sort}, {@link #skip} and {@link #limit}.
	 */
	public static NamespaceKey builder(Connection2 connection, String database, String collection) {
		final NamespaceKey key = new NamespaceKey(database, collection, Set.of());
		key.connection = connection;
		return key;
	}

	/**
	 * Reads the filter and projection inputs (shell syntax, blank for none).
	 *
	 * @throws ValidationException naming the input that is not valid
	 */
	public NamespaceKey query(String filterText, String projectionText) throws ValidationException {
		filter = parse(filterText, ValidationException.QUERY);
		queryText = filterText == null || filterText.isBlank() ? "{}" : filterText.trim();
		final Document parsed = parse(projectionText, ValidationException.PROJECTION);
		projection = parsed.isEmpty() ? null : parsed;
		return this;
	}

	/** As {@link #query}; with {@code convertToEjson} the filter's text is its extended JSON form. */
	public NamespaceKey queryConverted(String filterText, String projectionText, boolean convertToEjson) throws ValidationException {
		query(filterText, projectionText);
		if (convertToEjson) {
			queryText = filter.toJson(SHELL);
		}
		return this;
	}

	/** Reads the sort input (shell syntax, blank for none). */
	public NamespaceKey sort(String sortText) throws ValidationException {
		final Document parsed = parse(sortText, ValidationException.SORT);
		sort = parsed.isEmpty() ? null : parsed;
		return this;
	}

	public NamespaceKey skip(int aSkip) {
		skip = Math.max(0, aSkip);
		return this;
	}

	public NamespaceKey limit(int aLimit) {
		limit = Math.max(0, aLimit);
		return this;
	}

	public void setAllowDiskUse(boolean allowDiskUse) {
		this.allowDiskUse = allowDiskUse;
	}

	public void setCollation(Collation aCollation) {
		collation = aCollation == null ? null : Document.parse(aCollation.asDocument().toJson());
	}

	public Connection2 getConnection() {
		return connection;
	}

	public Document getFilter() {
		return filter;
	}

	public boolean hasCursor() {
		return cursor != null;
	}

	public MongoCursor<Document> getCursor() {
		return cursor;
	}

	public void setCursor(MongoCursor<Document> aCursor) {
		cursor = aCursor;
	}

	private static Document parse(String text, int part) throws ValidationException {
		if (text == null || text.isBlank()) {
			return new Document();
		}
		try {
			return new ShellInterpreter().parseDocument(text, true);
		} catch (ValidationException e) {
			throw e.forPart(part);
		}
	}

	/** A copy of this query that {@link #explain} runs on the connection. */
	public NamespaceKey on(Connection2 aConnection) {
		final NamespaceKey key = of(database, collection, new QueryBuilder(), referencedNames);
		key.options.putAll(options);
		key.filter = filter;
		key.projection = projection;
		key.sort = sort;
		key.collation = collation;
		key.skip = skip;
		key.limit = limit;
		key.allowDiskUse = allowDiskUse;
		key.connection = aConnection;
		return key;
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}

	public Set<String> getReferencedNames() {
		return referencedNames;
	}

	/** The filter as shell text (as typed, for a query built from a tab's inputs). */
	public String getQueryText() {
		return queryText != null ? queryText : filter.toJson(SHELL);
	}

	/** The chained options other than projection, sort, skip, limit, allowDiskUse and collation. */
	public Document getQueryOptions() {
		return options;
	}

	public boolean hasProjection() {
		return projection != null;
	}

	public Document getProjection() {
		return projection;
	}

	public boolean hasSort() {
		return sort != null;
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

	public boolean isAllowDiskUse() {
		return allowDiskUse;
	}

	public Document getCollation() {
		return collation;
	}

	/** Explains the find with its collation, allowDiskUse and index options (hint, min, max). */
	@Override
	public ExecutionPlan explain(ExplainVerbosity verbosity) {
		FindIterable<Document> find = connection.getMongoDatabase(database).getCollection(collection).find(filter).projection(projection)
				.sort(sort).skip(skip).limit(limit).collation(app.utils.QueryConverters.parseCollation(collation));
		if (allowDiskUse) {
			find = find.allowDiskUse(true);
		}
		if (options.get("hint") instanceof Map) {
			find = find.hint(document(options.get("hint")));
		} else if (options.get("hint") instanceof String index) {
			find = find.hintString(index);
		}
		if (options.get("min") instanceof Map) {
			find = find.min(document(options.get("min")));
		}
		if (options.get("max") instanceof Map) {
			find = find.max(document(options.get("max")));
		}
		return new ExecutionPlan(find.explain(Document.class, verbosity == null ? ExplainVerbosity.EXECUTION_STATS : verbosity));
	}
}
