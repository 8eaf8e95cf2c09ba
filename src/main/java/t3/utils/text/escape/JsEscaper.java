/*
 * Static entry point that hands JavaScript string escaping to Escapes.JAVASCRIPT_STRING, so
 * callers need no escaper instance.
 */
package t3.utils.text.escape;

import t3.utils.text.Escapes;

/**
 * Escapes text for use inside a JavaScript string literal in a generated script.
 */
public final class JsEscaper {

	private JsEscaper() {
	}

	/**
	 * Returns the text with quotes, backslashes and control characters escaped; null stays null.
	 */
	public static String escape(String text) {
		return text == null ? null : Escapes.JAVASCRIPT_STRING.escape(text);
	}
}
