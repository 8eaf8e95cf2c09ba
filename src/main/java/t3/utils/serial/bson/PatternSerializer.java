/*
 * Writes a regular expression as a shell literal /pattern/flags from either a
 * BsonRegularExpression or a java.util.regex.Pattern. toRegex, which the extended JSON writer also
 * uses, turns a Pattern's flag bits into option letters. escapeSlashes adds a backslash before
 * each bare slash in the pattern.
 */
package t3.utils.serial.bson;

import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;

import app.utils.DumpOption;

/** A regular expression as a shell literal: /pattern/flags. */
class PatternSerializer extends BsonValueSerializer {

	@Override
	public void write(Object value, StringBuilder out, DumpOption hint) {
		BsonRegularExpression regex = toRegex(value);
		append(out, "/" + escapeSlashes(regex.getPattern()) + "/" + regex.getOptions());
	}

	/** Escapes each forward slash that is not already escaped. */
	private static String escapeSlashes(String pattern) {
		StringBuilder sb = new StringBuilder(pattern.length());
		boolean escaped = false;
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '/' && !escaped) {
				sb.append('\\');
			}
			sb.append(c);
			// A backslash escapes the next character unless it is itself escaped. For \\/ the
			// second backslash resets the flag, so the slash still gets a backslash: \\\/. For
			// a\/b nothing is added.
			escaped = c == '\\' && !escaped;
		}
		return sb.toString();
	}

	/** The pattern and its option letters (i, m, s, x). */
	static BsonRegularExpression toRegex(Object value) {
		if (value instanceof BsonRegularExpression) {
			return (BsonRegularExpression) value;
		}
		// Any type other than the two handled here fails with ClassCastException.
		Pattern p = (Pattern) value;
		StringBuilder options = new StringBuilder();
		// Flags other than these four, such as UNICODE_CASE, are dropped. CASE_INSENSITIVE with
		// DOTALL gives the options "is".
		if ((p.flags() & Pattern.CASE_INSENSITIVE) != 0) {
			options.append('i');
		}
		if ((p.flags() & Pattern.MULTILINE) != 0) {
			options.append('m');
		}
		if ((p.flags() & Pattern.DOTALL) != 0) {
			options.append('s');
		}
		if ((p.flags() & Pattern.COMMENTS) != 0) {
			options.append('x');
		}
		return new BsonRegularExpression(p.pattern(), options.toString());
	}
}
