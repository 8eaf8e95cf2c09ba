package t3.utils.query;

import java.util.Objects;
import java.util.UUID;

import t3.eldanex.gui.queries.BookmarkItem;

/**
 * The find query of a collection tab: filter, projection and sort (JSON text), skip and limit,
 * and, once it was saved, the name and folder it is saved under.
 */
public class QueryModel implements BookmarkItem {

	private String id = UUID.randomUUID().toString();

	private String queryName;

	private String parentFolder;

	private String filter = "";

	private String projection = "";

	private String sort = "";

	private int skip;

	private int limit;

	/** When the query was run, for an entry of the history; 0 otherwise. */
	private long timestamp;

	public QueryModel() {
	}

	/** A copy of another query, with its id, name and folder. */
	public QueryModel(QueryModel other) {
		id = other.id;
		queryName = other.queryName;
		parentFolder = other.parentFolder;
		filter = other.filter;
		projection = other.projection;
		sort = other.sort;
		skip = other.skip;
		limit = other.limit;
		timestamp = other.timestamp;
	}

	/**
	 * Reads the shared form of a find query: {@code {"id", "name", "parentFolder", "filter",
	 * "projection", "sort", "skip", "limit"}}; missing parts are empty (a missing id gives a new one).
	 */
	public static QueryModel fromJson(com.google.gson.JsonObject json) {
		QueryModel model = new QueryModel();
		String id = string(json, "id");
		if (id != null && !id.isEmpty()) {
			model.setId(id);
		}
		model.setQueryName(string(json, "name"));
		model.setParentFolder(string(json, "parentFolder"));
		model.setFilter(string(json, "filter"));
		model.setProjection(string(json, "projection"));
		model.setSort(string(json, "sort"));
		model.setSkip(number(json, "skip"));
		model.setLimit(number(json, "limit"));
		return model;
	}

	private static String string(com.google.gson.JsonObject json, String key) {
		com.google.gson.JsonElement e = json == null ? null : json.get(key);
		if (e == null || e.isJsonNull()) {
			return null;
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static int number(com.google.gson.JsonObject json, String key) {
		try {
			String value = string(json, key);
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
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
		this.skip = Math.max(0, skip);
	}

	/** The most documents to return, 0 for no limit. */
	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = Math.max(0, limit);
	}

	/** Writes the shared form that {@link #fromJson} reads. */
	public com.google.gson.JsonObject toJson() {
		com.google.gson.JsonObject json = new com.google.gson.JsonObject();
		json.addProperty("id", id);
		json.addProperty("name", queryName);
		json.addProperty("parentFolder", parentFolder);
		json.addProperty("filter", filter);
		json.addProperty("projection", projection);
		json.addProperty("sort", sort);
		json.addProperty("skip", skip);
		json.addProperty("limit", limit);
		return json;
	}

	/** The query as a find call, e.g. {@code find({a: 1}).sort({b: -1}).limit(5)}, as lists show it. */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("find(").append(filter.isBlank() ? "{}" : filter.trim());
		if (!projection.isBlank() && !"{}".equals(projection.trim())) {
			text.append(", ").append(projection.trim());
		}
		text.append(')');
		if (!sort.isBlank() && !"{}".equals(sort.trim())) {
			text.append(".sort(").append(sort.trim()).append(')');
		}
		if (skip > 0) {
			text.append(".skip(").append(skip).append(')');
		}
		if (limit > 0) {
			text.append(".limit(").append(limit).append(')');
		}
		return text.toString();
	}

	/** Whether the query parts (not its name or folder) equal those of another query. */
	public boolean sameQueryAs(QueryModel other) {
		return other != null && filter.equals(other.filter) && projection.equals(other.projection)
				&& sort.equals(other.sort) && skip == other.skip && limit == other.limit;
	}
}
