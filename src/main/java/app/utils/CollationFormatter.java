/*
 * Normalises a query's collation text for writing into query text, so that no collation and an
 * empty collation both come out as null.
 */
package app.utils;

/**
 * The collation of a query as it is written into query text: the user's collation document
 * trimmed, or null when there is none.
 */
public final class CollationFormatter {

	private CollationFormatter() {
	}

	/** @return the trimmed collation text, null for null, blank or an empty document */
	public static String format(String collation) {
		if (collation == null) {
			return null;
		}
		String text = collation.trim();
		// Whitespace is removed only for the emptiness test, so "{ }" gives null, while "{ locale:
		// 'fr' }" is returned trimmed with its inner spaces intact.
		return text.isEmpty() || text.replaceAll("\\s", "").equals("{}") ? null : text;
	}
}
