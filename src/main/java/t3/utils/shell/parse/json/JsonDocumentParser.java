/*
 * Parses with the BSON Document.parse and converts the result into the document model through
 * ShellValueConverter; both values of the flag take the same path.
 */
package t3.utils.shell.parse.json;

import org.bson.Document;

import dbdoc.utils.document.DocumentRoot;

/**
 * Reads the JSON the shell prints (Extended JSON allowed) into the document model.
 */
public class JsonDocumentParser {

	/**
	 * @param lenient unused: the shell's JSON is read as Extended JSON either way
	 * @throws org.bson.json.JsonParseException when the text is no JSON document
	 */
	public DocumentRoot parse(String json, boolean lenient) {
		return t3.utils.operations.ShellValueConverter.toDocumentRoot(Document.parse(json));
	}
}
