/*
 * Formats a Document or a DocumentRoot by asking JsonWriters for a writer with the chosen layout
 * and wrapping the resulting text in Printed. Both format overloads go through print, so they
 * differ only in the static type they accept. A null argument is passed on to the writer
 * unchanged.
 */
package t3.utils.serial.bson.printer;

import org.bson.Document;

import dbdoc.utils.document.DocumentRoot;
import t3.utils.serial.bson.JsonWriters;
import t3.utils.serial.bson.config.AppWindows;

/**
 * Formats a BSON document or a document tree in shell syntax with the default JSON writer, for
 * logs and text views.
 */
public class BsonPrinter {

	private final boolean indent;

	/** Creates a printer that indents its output. */
	public BsonPrinter() {
		this(true);
	}

	/**
	 * @param indent true for one field per line, false for a single line
	 */
	public BsonPrinter(boolean indent) {
		this.indent = indent;
	}

	/**
	 * @param document the document (null prints as "null")
	 * @return the formatted text
	 */
	public Printed format(Document document) {
		return print(document);
	}

	/**
	 * @param root a document tree (null prints as "null")
	 * @return the formatted text
	 */
	public Printed format(DocumentRoot root) {
		return print(root);
	}

	private Printed print(Object value) {
		// indent true picks defaultWindow, four spaces per level. False picks singleLineWindow,
		// which writes spaces in place of line breaks.
		return new Printed(JsonWriters.createJsonWriterForSettings(
				indent ? AppWindows.defaultWindow() : AppWindows.singleLineWindow()).toJson(value));
	}

	/** The result of a format call. */
	public static final class Printed {
		/** The formatted text. */
		public final String text;

		/**
		 * The package-private constructor keeps creation inside the printer's package, and the
		 * final text makes a result unchangeable.
		 */
		Printed(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			// Returning the text lets a Printed go straight into logging or string concatenation.
			return text;
		}
	}
}
