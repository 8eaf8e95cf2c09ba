/*
 * Pretty-prints shell-style JSON by reading it into a BSON Document and writing it back with the
 * shell-mode JSON writer.
 */
package t3.utils.editor.code;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

/**
 * Lays out JSON code (a document, an array or a single value, as the shell writes it) one field a
 * line.
 */
public final class CodeFormatter {

	private CodeFormatter() {
	}

	/**
	 * Returns the value indented by {@code indent} per level; text that does not read as one value
	 * comes back as it is.
	 */
	public static String format(String text, String indent) {
		try {
			// The value is read as the field of a wrapper document, so that arrays and single values
			// can be formatted too; the wrapper's own line and indent are taken off again.
			String json = Document.parse("{\"v\": " + text + "\n}")
					.toJson(JsonWriterSettings.builder().outputMode(JsonMode.SHELL).indent(true).indentCharacters(indent).build());
			// For text {"a":1} and indent "  ", the cut starts after the wrapper's "v": (always
			// the first colon), ends before the wrapper's closing brace, and dropping one indent
			// after each newline leaves the value's lines at depth zero.
			return json.substring(json.indexOf(':') + 2, json.lastIndexOf('}')).stripTrailing().replace("\n" + indent, "\n");
		} catch (RuntimeException e) {
			return text;
		}
	}
}
