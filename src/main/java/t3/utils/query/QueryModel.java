/*
 * Adapts the collection bookmark type for query rows and stores. It adds parsing from a Gson JSON
 * object whose fields are read leniently as text.
 */
package t3.utils.query;

import t3.utils.collectionview.CollectionBookmark;

/**
 * The find query of a collection tab's query row and of the collection queries' stores.
 */
public class QueryModel extends CollectionBookmark {

	public QueryModel() {
		super(null);
	}

	/** A copy of another query, with its id, name and folder. */
	public QueryModel(CollectionBookmark other) {
		super(null);
		copyFrom(other);
	}

	/**
	 * Reads the shared form of a find query: {@code {"id", "name", "parentFolder", "filter",
	 * "projection", "sort", "skip", "limit", "allowDiskUse", "collation"}}; missing parts are empty
	 * (a missing id gives a new one).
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
		// Missing text, or any text other than "true", gives false; case is ignored, so "TRUE"
		// counts.
		model.setAllowDiskUse(Boolean.parseBoolean(string(json, "allowDiskUse")));
		model.setCollationJson(string(json, "collation"));
		return model;
	}

	private static String string(com.google.gson.JsonObject json, String key) {
		com.google.gson.JsonElement e = json == null ? null : json.get(key);
		if (e == null || e.isJsonNull()) {
			return null;
		}
		// Primitive values give their text, while objects and arrays give their JSON. So a filter
		// stored as the object {"a":1} is read as the string {"a":1}.
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static int number(com.google.gson.JsonObject json, String key) {
		try {
			String value = string(json, key);
			// Missing, non-integer or decimal text all give 0; "5.5" fails parseInt and yields 0,
			// while " 7 " gives 7 after trimming.
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Whether the query parts (not its name or folder) equal those of another query. */
	public boolean sameQueryAs(QueryModel other) {
		// Delegates to the inherited comparison.
		return isSameQuery(other);
	}
}
