/*
 * Parses user-typed shell-syntax text into a BSON Document with the driver's JsonReader and
 * DocumentCodec. Every public method goes through parseDocument, and parse then turns the Document
 * into a DocumentRoot through StatsService. The handling of blank text and the mapping of parse
 * errors to ValidationException happen only in parseDocument.
 */
package t3.utils.mongo.shell.parser;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.math3.util.Pair;
import org.bson.BsonInvalidOperationException;
import org.bson.Document;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;
import org.bson.json.JsonParseException;
import org.bson.json.JsonReader;

import app.utils.connman.StatsService;
import dbdoc.utils.document.DocumentRoot;
import t3.utils.validation.ValidationException;

/**
 * Reads a document written in MongoDB shell syntax, such as a query filter typed by the user:
 * unquoted or single-quoted keys, and the shell's value constructors ({@code ObjectId("...")},
 * {@code ISODate("...")}, {@code NumberLong(...)}, {@code NumberDecimal("...")}, {@code /regex/},
 * ...), as the driver's JSON reader accepts them. The result is the document tree of the program.
 */
public class ShellInterpreter {

	/**
	 * One codec is shared by all instances; each call decodes with its own reader and a new
	 * DecoderContext.
	 */
	private static final DocumentCodec CODEC = new DocumentCodec();

	/**
	 * @param text the document text
	 * @param allowBlank true to read blank (or null) text as an empty document, false to refuse it
	 * @return the document tree, keyed by "_id"
	 * @throws ValidationException when the text is not a document
	 */
	public DocumentRoot parse(String text, boolean allowBlank) throws ValidationException {
		return StatsService.toDocumentRoot(parseDocument(text, allowBlank));
	}

	/** Same as {@link #parse(String, boolean)}, giving the BSON document. */
	public Document parseDocument(String text, boolean allowBlank) throws ValidationException {
		// Blank means null, empty or whitespace only; with allowBlank set, an empty Document is
		// returned instead of an error.
		if (text == null || text.isBlank()) {
			if (allowBlank) {
				return new Document();
			}
			throw new ValidationException("A document is expected, the text is empty");
		}
		try (JsonReader reader = new JsonReader(text)) {
			return CODEC.decode(reader, DecoderContext.builder().build());
		} catch (JsonParseException | BsonInvalidOperationException | IllegalStateException e) {
			throw new ValidationException("Not a valid document: " + e.getMessage(), e);
		}
	}

	/** Reads a value (a document, an array, a number...) written in shell syntax. */
	public Object parseValue(String text) throws ValidationException {
		// Wraps the text as the value of key v and reads it back; for example, 5 becomes {"v": 5 }
		// and gives 5. Blank text is never refused as blank here, because the wrapper is not
		// blank; it fails to parse and still raises ValidationException.
		return parseDocument("{\"v\": " + text + "\n}", false).get("v");
	}

	/** Checks that the text is a document in shell syntax. */
	public void validate(String text, boolean allowBlank) throws ValidationException {
		parseDocument(text, allowBlank);
	}

	/**
	 * Reads a document in shell syntax for a query: the script variables it refers to (none, as
	 * this reader takes literals only) and its tree.
	 *
	 * @param relaxed accepted for the callers; the reader takes the same forms either way
	 */
	public Pair<Set<String>, DocumentRoot> evaluate(String text, boolean allowBlank, boolean relaxed) throws ValidationException {
		// The variable set is always a new empty set, and relaxed is not used.
		return new Pair<>(new HashSet<>(), parse(text, allowBlank));
	}
}
