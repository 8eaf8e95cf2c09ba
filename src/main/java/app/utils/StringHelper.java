/*
 * Static text helpers for query input: an emptiness test for JSON, a trimmed null-safe ordering,
 * and cleanup of pasted punctuation.
 */
package app.utils;

import java.util.Objects;

/**
 * Text helpers of the query inputs.
 */
public final class StringHelper {

	private StringHelper() {
	}

	/** Whether the JSON text is blank or an empty document ("{}", spaces allowed). */
	public static boolean isEmptyJson(String json) {
		// All whitespace is removed first, so "", "  " and "{ \n }" count as empty, while "{a:1}"
		// does not.
		return json == null || json.replaceAll("\\s", "").isEmpty() || json.replaceAll("\\s", "").equals("{}");
	}

	/** Compares two texts, leading and trailing spaces aside; null comes first. */
	public static int compare(String a, String b) {
		// Null sorts before any text: compare(null, "x") is -1, and compare(" b", "a ") compares
		// "b" with "a" and is positive.
		return Objects.compare(a == null ? null : a.trim(), b == null ? null : b.trim(),
				(x, y) -> x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y));
	}

	/**
	 * Text typed or pasted into a query input, with the typographic quotes and non-breaking spaces
	 * that editors and web pages put in turned into plain ones.
	 */
	public static String sanitize(String text) {
		if (text == null) {
			return null;
		}
		return text.replace('\u201C', '"').replace('\u201D', '"').replace('\u2018', '\'').replace('\u2019', '\'')
				.replace('\u00A0', ' ');
	}
}
