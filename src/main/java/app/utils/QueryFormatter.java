/*
 * Builds a single-line shell statement, appending each chained call only when its part carries
 * something. Empty projection and sort documents are dropped, but the query is written as "{}",
 * because find always takes its first argument.
 */
package app.utils;

import com.mongodb.client.model.Collation;

/**
 * Writes a find query as a shell statement, as copied to the clipboard or saved in a query file.
 */
public final class QueryFormatter {

	private QueryFormatter() {
	}

	/**
	 * @param collection   the collection the query reads (blank for none named)
	 * @param activeCursor whether the cursor is kept active; held with the query, not written
	 * @return e.g. {@code db.getCollection("c").find({a: 1}).sort({b: -1}).limit(5)}
	 */
	public static String format(String collection, String query, String projection, String sort, int skip, int limit,
			boolean activeCursor, Collation collation) {
		// Backslashes are escaped before quotes so the backslash put in front of a quote is not
		// doubled: a"b becomes a\"b. A null name gives getCollection("").
		StringBuilder text = new StringBuilder("db.getCollection(\"")
				.append(collection == null ? "" : collection.replace("\\", "\\\\").replace("\"", "\\\""))
				.append("\").find(").append(orEmpty(query));
		// isEmpty treats null, blank and "{ }" alike: format("c", " {a: 1} ", "{ }", "{b: -1}", 0,
		// 5, false, null) gives db.getCollection("c").find({a: 1}).sort({b: -1}).limit(5).
		if (!isEmpty(projection)) {
			text.append(", ").append(projection.trim());
		}
		text.append(')');
		if (!isEmpty(sort)) {
			text.append(".sort(").append(sort.trim()).append(')');
		}
		if (skip > 0) {
			text.append(".skip(").append(skip).append(')');
		}
		if (limit > 0) {
			text.append(".limit(").append(limit).append(')');
		}
		if (collation != null) {
			// The collation document is written with the driver's default JSON settings, not the
			// relaxed mode used elsewhere.
			text.append(".collation(").append(collation.asDocument().toJson()).append(')');
		}
		return text.toString();
	}

	private static boolean isEmpty(String json) {
		return json == null || json.isBlank() || json.replaceAll("\\s", "").equals("{}");
	}

	private static String orEmpty(String json) {
		return json == null || json.isBlank() ? "{}" : json.trim();
	}
}
