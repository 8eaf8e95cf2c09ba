/*
 * Escapes text for one of three uses, chosen by a mode fixed at construction: JSON string content,
 * JavaScript string-literal content, or one-line display of names. The shared instances are
 * stateless after construction, so one escaper can serve any number of callers. escape walks the
 * text once and asks replacement for each character's escape sequence, or null when the character
 * is written unchanged.
 */
package t3.utils.text;

/**
 * Text escapers. {@link #INSTANCE} writes the inside of a JSON string, {@link #JAVASCRIPT_STRING}
 * the inside of a JavaScript string literal (single or double quoted), and {@link #DEFAULT} makes
 * names (field names, folder names) safe to show on one line by writing invisible and line-breaking
 * characters as escape sequences. Each escaper returns null for null.
 */
public final class Escapes {

	/** Content of a JSON string: quote, backslash and control characters escaped. */
	public static final Escapes INSTANCE = new Escapes(Mode.JSON);

	/** Content of a JavaScript string literal: as JSON, plus the single quote and line separators. */
	public static final Escapes JAVASCRIPT_STRING = new Escapes(Mode.JAVASCRIPT);

	/** Same as {@link #JAVASCRIPT_STRING}. */
	public static final Escapes JS_STRING_ESCAPER = JAVASCRIPT_STRING;

	/** Names for display: control characters and line separators written as escapes. */
	public static final Escapes DEFAULT = new Escapes(Mode.DISPLAY);

	/** Same as {@link #DEFAULT}, for field names. */
	public static final Escapes FIELD_NAME_ESCAPER = DEFAULT;

	/** Same as {@link #DEFAULT}, for labels. */
	public static final Escapes LABEL = DEFAULT;

	/** Same as {@link #DEFAULT}, for names typed by the user. */
	public static final Escapes NAME_ESCAPER = DEFAULT;

	private enum Mode {
		JSON, JAVASCRIPT, DISPLAY
	}

	private final Mode mode;

	private Escapes(Mode mode) {
		this.mode = mode;
	}

	/**
	 * The escaped text; unchanged when nothing needs escaping, null for null.
	 */
	public String escape(String text) {
		if (text == null) {
			return null;
		}
		// The builder is created only at the first character that needs escaping, so text with
		// nothing to escape comes back as the same String object with no copy made.
		StringBuilder out = null;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String replacement = replacement(c);
			if (replacement != null) {
				if (out == null) {
					out = new StringBuilder(text.length() + 16);
					// The characters before the first escaped one were skipped in the loop and are
					// copied in one step here.
					out.append(text, 0, i);
				}
				out.append(replacement);
			} else if (out != null) {
				out.append(c);
			}
		}
		return out == null ? text : out.toString();
	}

	/**
	 * The escape sequence for {@code c}, or null when it is written as it is.
	 */
	private String replacement(char c) {
		switch (c) {
		case '\n':
			return "\\n";
		case '\r':
			return "\\r";
		case '\t':
			return "\\t";
		case '\b':
			return "\\b";
		case '\f':
			return "\\f";
		case '"':
			// DISPLAY mode leaves quotes and backslashes as they are, because names are shown to
			// the user and are never parsed back.
			return mode == Mode.DISPLAY ? null : "\\\"";
		case '\\':
			return mode == Mode.DISPLAY ? null : "\\\\";
		case '\'':
			return mode == Mode.JAVASCRIPT ? "\\'" : null;
		case '\u2028':
		case '\u2029':
			return mode == Mode.JSON ? null : unicode(c);
		default:
			if (c < 0x20 || c == 0x7f || (mode == Mode.DISPLAY && Character.isISOControl(c))) {
				return unicode(c);
			}
			return null;
		}
	}

	private static String unicode(char c) {
		return String.format("\\u%04x", (int) c);
	}
}
