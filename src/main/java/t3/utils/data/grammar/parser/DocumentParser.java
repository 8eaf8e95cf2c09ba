/*
 * Parses the text of one document with the driver's Document.parse, then converts the result into
 * the DocumentRoot model through ShellValueConverter.
 */
package t3.utils.data.grammar.parser;

import org.bson.Document;

import dbdoc.utils.document.DocumentRoot;
import t3.utils.operations.ShellValueConverter;
import t3.utils.text.ParseFailure;

/**
 * Reads a document written as (extended or shell-style relaxed) JSON into the document model.
 */
public class DocumentParser {

	/**
	 * @param text      the JSON text of one document
	 * @param keepOrder unused: fields always keep their order
	 */
	public DocumentRoot parse(String text, boolean keepOrder) throws ParseFailure {
		try {
			return ShellValueConverter.toDocumentRoot(Document.parse(text));
		} catch (RuntimeException e) {
			// Any runtime failure, in parsing or in conversion, becomes a checked ParseFailure
			// that quotes the whole input.
			throw new ParseFailure("Not a JSON document: " + text, e);
		}
	}
}
