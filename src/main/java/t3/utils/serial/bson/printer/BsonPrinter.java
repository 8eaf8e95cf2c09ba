package t3.utils.serial.bson.printer;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import dbdoc.utils.document.DocumentRoot;
import t3.utils.mongo.ShellValueConverter;

/**
 * Formats a BSON document as indented relaxed Extended JSON, for logs and text views.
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
		if (document == null) {
			return new Printed("null");
		}
		JsonWriterSettings settings = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(indent).build();
		return new Printed(document.toJson(settings));
	}

	/**
	 * @param root a document tree (null prints as "null")
	 * @return the formatted text
	 */
	public Printed format(DocumentRoot root) {
		return format(root == null ? null : ShellValueConverter.convert(root));
	}

	/** The result of a format call. */
	public static final class Printed {
		/** The formatted text. */
		public final String text;

		Printed(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}
}
