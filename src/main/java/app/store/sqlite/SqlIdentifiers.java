/*
 * Builds double-quoted SQL identifiers so that table and column names can be spliced into
 * statement text.
 */
package app.store.sqlite;

/**
 * Quotes table and column names for SQL text: identifiers cannot be bound as parameters, so they
 * are written as quoted identifiers with any embedded quote doubled.
 */
final class SqlIdentifiers {

	private SqlIdentifiers() {
	}

	/** {@code name} as a quoted SQL identifier, e.g. {@code abc} becomes {@code "abc"}. */
	static String quote(String name) {
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("Empty table name");
		}
		// Example: a"b becomes "a""b".
		return '"' + name.replace("\"", "\"\"") + '"';
	}
}
