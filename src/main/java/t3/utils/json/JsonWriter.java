/*
 * Runs the text printer over a node, can collapse the printed layout to one line, and wraps the
 * result. The format method reuses write, then strips the field-name prefix that a document's
 * field carries. It rebuilds that prefix locally and removes it only on an exact match.
 */
package t3.utils.json;

import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.ObjectField;
import t3.utils.print.TextPrinter;

/**
 * Writes nodes of the document model as shell-style JSON text. A field inside a document is
 * written as {@code "name" : value}. By default the text is indented over several lines;
 * {@link #singleLine()} puts it on one line.
 */
public class JsonWriter {

	/**
	 * Once set, this stays set for the instance, so every later write is flattened.
	 */
	private boolean singleLine;

	/**
	 * Makes the writer put each node on a single line; returns this writer.
	 */
	public JsonWriter singleLine() {
		singleLine = true;
		return this;
	}

	/**
	 * Writes the node, preceded by its quoted name when it is a field of a document.
	 */
	public Written write(DocumentEventListener node) {
		String text = new TextPrinter().print(node);
		return new Written(singleLine ? toSingleLine(text) : text);
	}

	/**
	 * Returns the text of the node's value alone, without its name.
	 */
	public String format(DocumentEventListener node) {
		String text = write(node).text;
		// Only nodes whose parent is an object field and that have a name get the prefix check;
		// every other node is returned as written.
		if (node != null && node.getParent() instanceof ObjectField && node.getName() != null) {
			String prefix = quote(node.getName()) + " : ";
			// If the printed text does not start with the rebuilt prefix, the text is returned
			// whole.
			if (text.startsWith(prefix)) {
				text = text.substring(prefix.length());
			}
		}
		return text;
	}

	/**
	 * Joins the lines of indented text with single spaces. Line breaks inside string values are
	 * escaped by the printer, so only the layout is changed.
	 */
	private static String toSingleLine(String text) {
		// Each line break, together with the whitespace around it, becomes one space, e.g. "{\n
		// "a" : 1\n}" becomes "{ "a" : 1 }". Runs of blank lines also collapse to a single space.
		return text.replaceAll("\\s*\\R\\s*", " ");
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Escapes quote, backslash, newline, carriage return and tab, e.g. a"b becomes "a\"b";
			// other characters are copied as they are.
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default: sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	/**
	 * The written text.
	 */
	public static final class Written {

		/** The text. */
		public final String text;

		Written(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			// Returning the text lets a Written be used directly in string concatenation.
			return text;
		}
	}
}
