package t3.utils.collectionview;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bson.Document;

import t3.eldanex.gui.scope.QueryScope;
import t3.eldanex.gui.store.Bookmark;

/**
 * The find query of a collection tab: filter, projection and sort (JSON text), skip, limit,
 * allowDiskUse and collation, and, once it was saved, the name and folder it is saved under.
 */
public class CollectionBookmark implements Bookmark {

	/**
	 * A fresh random id, so a query built from nothing, or from a document without an id, still
	 * has one; the Document constructor replaces it when an id is stored.
	 */
	private String id = UUID.randomUUID().toString();

	private String queryName;

	private String parentFolder;

	/**
	 * Filter, projection and sort start as empty strings, not null, and their setters turn null
	 * into the empty string.
	 */
	private String filter = "";

	private String projection = "";

	private String sort = "";

	private int skip;

	private int limit;

	private boolean allowDiskUse;

	/** The collation as JSON, null for none. */
	private String collationJson;

	/** Where the query was saved from. */
	private QueryScope sessionContext;

	/** When the query was run, for an entry of the history; 0 otherwise. */
	private long timestamp;

	/**
	 * A query read from its document form ({@link QueryFieldName}); null gives an empty query.
	 */
	public CollectionBookmark(Document document) {
		// A null document leaves every field at its default: a random id, empty strings, zeros, no
		// name, folder or collation.
		if (document == null) {
			return;
		}
		// The id is replaced only when the document has one, because setId rejects null.
		if (document.getString(QueryFieldName.ID.getFieldValue()) != null) {
			setId(document.getString(QueryFieldName.ID.getFieldValue()));
		}
		queryName = document.getString(QueryFieldName.NAME.getFieldValue());
		parentFolder = document.getString(QueryFieldName.PARENT_FOLDER.getFieldValue());
		// Filter, projection and sort go through their setters so that missing fields become empty
		// strings.
		setFilter(document.getString(QueryFieldName.QUERY.getFieldValue()));
		setProjection(document.getString(QueryFieldName.PROJECTION.getFieldValue()));
		setSort(document.getString(QueryFieldName.SORT.getFieldValue()));
		// Skip and limit are read as any Number, so a stored Integer, Long or Double all work;
		// intValue then truncates and the setter clamps to 0 or more. A stored -3 gives 0 and 7.9
		// gives 7, and a long beyond int range wraps in intValue before the clamp.
		setSkip(document.get(QueryFieldName.SKIP.getFieldValue(), Number.class) == null ? 0
				: document.get(QueryFieldName.SKIP.getFieldValue(), Number.class).intValue());
		setLimit(document.get(QueryFieldName.LIMIT.getFieldValue(), Number.class) == null ? 0
				: document.get(QueryFieldName.LIMIT.getFieldValue(), Number.class).intValue());
		Number time = document.get(QueryFieldName.TIMESTAMP.getFieldValue(), Number.class);
		// A missing timestamp reads as 0, the value for a query that is not a history entry.
		timestamp = time == null ? 0 : time.longValue();
		// A missing allowDiskUse field gives false; only a stored true enables it.
		allowDiskUse = Boolean.TRUE.equals(document.getBoolean(QueryFieldName.ALLOW_DISK_USE.getFieldValue()));
		collationJson = document.getString(QueryFieldName.COLLATION.getFieldValue());
	}

	/**
	 * A copy of a query's document form; {@code changed} is set when the document needed
	 * completing.
	 */
	public static CollectionBookmark fromDocument(Document document, AtomicBoolean changed) {
		// changed is true exactly when the document lacks an id, because the constructor then
		// keeps its random id, which differs from anything stored in the document.
		changed.set(document.getString(QueryFieldName.ID.getFieldValue()) == null);
		return new CollectionBookmark(document);
	}

	/** The document form {@link #CollectionBookmark(Document)} reads. */
	public Document toDocument() {
		// Writes every field, null ones included, under the same names the constructor reads.
		// sessionContext is not written, so it comes back null after a round trip.
		return new Document(QueryFieldName.ID.getFieldValue(), id)
				.append(QueryFieldName.NAME.getFieldValue(), queryName)
				.append(QueryFieldName.PARENT_FOLDER.getFieldValue(), parentFolder)
				.append(QueryFieldName.QUERY.getFieldValue(), filter)
				.append(QueryFieldName.PROJECTION.getFieldValue(), projection)
				.append(QueryFieldName.SORT.getFieldValue(), sort)
				.append(QueryFieldName.SKIP.getFieldValue(), skip)
				.append(QueryFieldName.LIMIT.getFieldValue(), limit)
				.append(QueryFieldName.TIMESTAMP.getFieldValue(), timestamp)
				.append(QueryFieldName.ALLOW_DISK_USE.getFieldValue(), allowDiskUse)
				.append(QueryFieldName.COLLATION.getFieldValue(), collationJson);
	}

	/** How the saved-query dialogs name this kind of query. */
	public static String getTypeName() {
		return "query";
	}

	/** Copies another query, with its id, name and folder. */
	protected void copyFrom(CollectionBookmark other) {
		// Every field is overwritten, the id included, so both objects then report the same id;
		// the sessionContext reference is shared, not duplicated.
		id = other.id;
		queryName = other.queryName;
		parentFolder = other.parentFolder;
		filter = other.filter;
		projection = other.projection;
		sort = other.sort;
		skip = other.skip;
		limit = other.limit;
		timestamp = other.timestamp;
		allowDiskUse = other.allowDiskUse;
		collationJson = other.collationJson;
		sessionContext = other.sessionContext;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		// Rejects null with a NullPointerException, so getId never returns null.
		this.id = Objects.requireNonNull(id);
	}

	@Override
	public void setId(UUID id) {
		setId(id.toString());
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/** The name the query is saved under, or null for a query not saved yet. */
	public String getQueryName() {
		return queryName;
	}

	public void setQueryName(String queryName) {
		this.queryName = queryName;
	}

	@Override
	public String getName() {
		return queryName;
	}

	@Override
	public void setName(String name) {
		this.queryName = name;
	}

	@Override
	public String getParentFolder() {
		return parentFolder;
	}

	public void setParentFolder(String parentFolder) {
		this.parentFolder = parentFolder;
	}

	/** The filter, as the query box shows it. */
	public String getQuery() {
		return filter;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter == null ? "" : filter;
	}

	public String getProjection() {
		return projection;
	}

	public void setProjection(String projection) {
		this.projection = projection == null ? "" : projection;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort == null ? "" : sort;
	}

	public int getSkip() {
		return skip;
	}

	public void setSkip(int skip) {
		// Negative values are stored as 0; for example, setSkip(-5) leaves skip at 0.
		this.skip = Math.max(0, skip);
	}

	/** The most documents to return, 0 for no limit. */
	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		// Negative limits become 0, which toString and getLimit treat as no limit.
		this.limit = Math.max(0, limit);
	}

	public boolean isAllowDiskUse() {
		return allowDiskUse;
	}

	public void setAllowDiskUse(boolean allowDiskUse) {
		this.allowDiskUse = allowDiskUse;
	}

	public String getCollationJson() {
		return collationJson;
	}

	public void setCollationJson(String collationJson) {
		this.collationJson = collationJson;
	}

	public String getFolderId() {
		return parentFolder;
	}

	public void setFolderId(String folderId) {
		this.parentFolder = folderId;
	}

	public QueryScope getSessionContext() {
		return sessionContext;
	}

	public void setSessionContext(QueryScope sessionContext) {
		this.sessionContext = sessionContext;
	}

	/** Sets the timestamp to now. */
	public void updateTimestamp() {
		// Milliseconds since the epoch, the unit that the timestamp field stores.
		timestamp = Instant.now().toEpochMilli();
	}

	/** The name, or the query itself while it has none. */
	public String getTitle() {
		// A null or blank name, such as one of only spaces, falls back to the toString text, for
		// example find({a: 1}).
		return queryName == null || queryName.isBlank() ? toString() : queryName;
	}

	public String getDisplayName() {
		return "\"" + getTitle() + "\"";
	}

	/** Writes the shared form that {@code QueryModel.fromJson} reads. */
	public com.google.gson.JsonObject toJson() {
		// Uses the same keys as the document form but leaves out timestamp and sessionContext.
		// Gson stores a null name, folder or collation as a JSON null member.
		com.google.gson.JsonObject json = new com.google.gson.JsonObject();
		json.addProperty("id", id);
		json.addProperty("name", queryName);
		json.addProperty("parentFolder", parentFolder);
		json.addProperty("filter", filter);
		json.addProperty("projection", projection);
		json.addProperty("sort", sort);
		json.addProperty("skip", skip);
		json.addProperty("limit", limit);
		json.addProperty("allowDiskUse", allowDiskUse);
		json.addProperty("collation", collationJson);
		return json;
	}

	/** The query as a find call, e.g. {@code find({a: 1}).sort({b: -1}).limit(5)}, as lists show it. */
	@Override
	public String toString() {
		// A blank filter shows as {}. Other parts are trimmed so that whitespace around the input
		// does not show.
		StringBuilder text = new StringBuilder("find(").append(filter.isBlank() ? "{}" : filter.trim());
		// Projection and sort are left out when blank or exactly {}, so an empty query reads
		// find({}).
		if (!projection.isBlank() && !"{}".equals(projection.trim())) {
			text.append(", ").append(projection.trim());
		}
		text.append(')');
		if (!sort.isBlank() && !"{}".equals(sort.trim())) {
			text.append(".sort(").append(sort.trim()).append(')');
		}
		// Skip and limit appear only when positive; filter {}, skip 10 and limit 0 give
		// find({}).skip(10).
		if (skip > 0) {
			text.append(".skip(").append(skip).append(')');
		}
		if (limit > 0) {
			text.append(".limit(").append(limit).append(')');
		}
		return text.toString();
	}

	/** Whether the query parts (not its name, folder or time) equal those of another query. */
	public boolean isSameQuery(CollectionBookmark other) {
		// Compares raw strings, so {a:1} and {a: 1} count as different queries. Collation uses
		// Objects.equals because either side may be null.
		return other != null && filter.equals(other.filter) && projection.equals(other.projection)
				&& sort.equals(other.sort) && skip == other.skip && limit == other.limit
				&& allowDiskUse == other.allowDiskUse && Objects.equals(collationJson, other.collationJson);
	}
}
