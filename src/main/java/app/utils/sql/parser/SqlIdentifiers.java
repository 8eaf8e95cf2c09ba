/*
 * Keyword set and the test for names that may appear unquoted; SqlParser uses the same set to keep
 * keywords from being read as names or aliases.
 */
package app.utils.sql.parser;

import java.util.Locale;
import java.util.Set;

/**
 * Rules for names in SQL text.
 */
public final class SqlIdentifiers {

	/** Words that cannot be used as plain names. */
	static final Set<String> KEYWORDS = Set.of("SELECT", "DISTINCT", "FROM", "WHERE", "GROUP", "BY", "HAVING", "ORDER",
			"ASC", "DESC", "LIMIT", "OFFSET", "AS", "AND", "OR", "NOT", "IN", "LIKE", "IS", "NULL", "BETWEEN", "TRUE",
			"FALSE");

	private SqlIdentifiers() {
	}

	/** Whether the name can be written without brackets: letters, digits, _ and $, not starting with a digit, no keyword. */
	public static boolean isPlainIdentifier(String name) {
		// The keyword check ignores case: select and Select both count.
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_$]*")
				&& !KEYWORDS.contains(name.toUpperCase(Locale.ROOT));
	}
}
