/*
 * Imports a JSON file in two passes over the same file: the first only parses every document to
 * catch syntax errors, the second opens the target collection and streams the parsed documents
 * into ImportTask.writeDocuments. readDocuments decides from the first non-space character whether
 * the text is one array or a sequence of documents, and returns a lazy iterator that decodes one
 * document per hasNext call with the BSON DocumentCodec.
 */
package t3.task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.bson.BsonType;
import org.bson.Document;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;
import org.bson.json.JsonReader;

import app.task.ui.AppAction;

/**
 * Imports a JSON file into a collection: either one document after another (one per line, as
 * mongoexport writes them) or a single array of documents. MongoDB extended JSON is understood.
 */
public class JsonImportTask extends ImportTask {

	/**
	 * A file path as typed; a blank value is rejected before the file is opened.
	 */
	private String sourceFile;

	public JsonImportTask(String name) {
		super(name);
	}

	@Override
	public AppAction getType() {
		return AppAction.JSON_IMPORT;
	}

	public String getSourceFile() {
		return sourceFile;
	}

	public void setSourceFile(String sourceFile) {
		this.sourceFile = sourceFile;
	}

	@Override
	protected void execute() throws Exception {
		if (isBlank(sourceFile)) {
			throw new IllegalStateException("No JSON file selected");
		}
		// The whole file is read once before anything is written, so a bad line stops the import
		// with its line number and leaves the collection as it was.
		try (java.io.LineNumberReader reader = new java.io.LineNumberReader(Files.newBufferedReader(Path.of(sourceFile), StandardCharsets.UTF_8))) {
			try {
				// Each document is dropped as soon as it is parsed, so this pass holds only one
				// document in memory at a time.
				for (Iterator<Document> it = readDocuments(reader); it.hasNext(); it.next()) {
					// only read
				}
			} catch (org.bson.json.JsonParseException | org.bson.BSONException e) {
				// getLineNumber counts lines already finished, so adding 1 gives a 1-based line
				// number.
				throw new IllegalStateException("Line " + (reader.getLineNumber() + 1) + " of " + sourceFile + " is not valid JSON: "
						+ e.getMessage() + " Nothing was imported.", e);
			}
		}
		// Opened only after the whole file has parsed, so an invalid file never connects to the
		// target.
		var target = openTargetCollection();
		try (BufferedReader reader = Files.newBufferedReader(Path.of(sourceFile), StandardCharsets.UTF_8)) {
			writeDocuments(target, readDocuments(reader));
		}
	}

	/**
	 * The documents of a JSON text: an array of documents, or documents one after another.
	 */
	public static Iterator<Document> readDocuments(Reader in) throws IOException {
		// mark and reset need a BufferedReader; a LineNumberReader is one and is used as is, so
		// its line count follows the parsing.
		BufferedReader reader = in instanceof BufferedReader ? (BufferedReader) in : new BufferedReader(in);
		// Peek at the first character that is not white space (a byte order mark counts as space)
		int c;
		// mark(1) comes before every read so that reset can step back exactly one character, the
		// first one that is not white space.
		do {
			reader.mark(1);
			c = reader.read();
		} while (c != -1 && (Character.isWhitespace(c) || c == '\uFEFF'));
		// An empty or blank file yields no documents, but writeDocuments still runs
		// prepareCollection, so in a drop or clear mode the target is emptied anyway.
		if (c == -1) {
			return java.util.Collections.emptyIterator();
		}
		reader.reset();
		// For a file starting with "  [ {"a":1}, {"a":2} ]" the first non-space character is '[',
		// so array is true.
		boolean array = c == '[';
		JsonReader json = new JsonReader(reader);
		DocumentCodec codec = new DocumentCodec();
		DecoderContext context = DecoderContext.builder().build();
		if (array) {
			// Consumes the opening bracket so each later hasNext reads exactly one element.
			json.readStartArray();
		}
		return new Iterator<Document>() {
			private Document next;
			private boolean done;

			@Override
			public boolean hasNext() {
				if (next == null && !done) {
					if (array) {
						// readBsonType reports END_OF_DOCUMENT at the closing bracket of the
						// array, which ends the iteration.
						if (json.readBsonType() == BsonType.END_OF_DOCUMENT) {
							json.readEndArray();
							done = true;
						} else {
							next = codec.decode(json, context);
						}
					} else if (!skipSpace(reader)) {
						done = true;
					} else {
						// A new JsonReader over the same reader for each document; skipSpace also
						// skips commas, so both one document per line and {"a":1},{"b":2} are
						// read.
						next = codec.decode(new JsonReader(reader), context);
					}
				}
				// hasNext can be called repeatedly: a decoded document waits in next until next()
				// takes it.
				return next != null;
			}

			@Override
			public Document next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				Document d = next;
				// Cleared so that the next hasNext call decodes a new document instead of
				// returning this one again.
				next = null;
				return d;
			}
		};
	}

	/** Skips white space; false at the end of the text. */
	private static boolean skipSpace(BufferedReader reader) {
		try {
			int c;
			do {
				reader.mark(1);
				c = reader.read();
			} while (c != -1 && (Character.isWhitespace(c) || c == '\uFEFF' || c == ','));
			if (c == -1) {
				return false;
			}
			reader.reset();
			return true;
		} catch (IOException e) {
			// Iterator.hasNext cannot throw a checked exception, so the read error is wrapped.
			throw new java.io.UncheckedIOException(e);
		}
	}
}
