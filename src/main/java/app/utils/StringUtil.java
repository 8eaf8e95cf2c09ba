/*
 * Null handling for shown text with opposite rules: asIs never returns null, while toText passes
 * null through for callers to test.
 */
package app.utils;

/**
 * Text helpers for values shown to the user.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/** The text as it is; "" for null. */
	public static String asIs(String text) {
		return text == null ? "" : text;
	}

	/** The value's text; null for null. */
	public static String toText(Object value) {
		return value == null ? null : value.toString();
	}
}
