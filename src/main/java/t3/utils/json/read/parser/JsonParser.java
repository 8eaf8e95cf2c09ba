/*
 * Parses text with the shell interpreter and turns the resulting document into a tree. On a
 * validation failure, it converts the character position in the error message into a 1-based line
 * and column and rethrows a syntax exception.
 */
package t3.utils.json.read.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.Document;

import app.utils.connman.StatsService;
import dbdoc.utils.document.DocumentRoot;
import t3.utils.exceptions.JsonSyntaxException;
import t3.utils.mongo.shell.parser.ShellInterpreter;
import t3.utils.validation.ValidationException;

/**
 * Reads a JSON document (with the shell's value constructors) into a document tree.
 */
public class JsonParser {

	/**
	 * Captures the character offset that a validation message reports.
	 */
	private static final Pattern POSITION = Pattern.compile("Position: (\\d+)");

	/**
	 * @param allowBlank true to read blank text as an empty document
	 * @throws JsonSyntaxException when the text is not a document, with the place of the fault
	 */
	public DocumentRoot parse(String text, boolean allowBlank) throws JsonSyntaxException {
		try {
			Document document = new ShellInterpreter().parseDocument(text, allowBlank);
			return StatsService.toDocumentRoot(document);
		} catch (ValidationException e) {
			String source = text == null ? "" : text;
			Matcher m = POSITION.matcher(String.valueOf(e.getMessage()));
			// The offset is clamped to the text length; when the message has no position, the
			// fault is placed at the end of the text.
			int offset = m.find() ? Math.min(Integer.parseInt(m.group(1)), source.length()) : source.length();
			String before = source.substring(0, offset);
			int line = before.split("\n", -1).length;
			int column = offset - before.lastIndexOf('\n');
			throw new JsonSyntaxException(e.getMessage(), offset, line, column);
		}
	}
}
