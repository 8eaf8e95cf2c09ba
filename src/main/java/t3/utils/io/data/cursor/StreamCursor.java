/*
 * Adapts a server cursor into a closable iterator of document trees: each next pulls one raw
 * document, runs it through the caller's function, then converts the result. Nothing is read
 * ahead, and the caller must close this to close the underlying cursor.
 */
package t3.utils.io.data.cursor;

import java.io.Closeable;
import java.util.Iterator;
import java.util.function.UnaryOperator;

import org.bson.Document;

import com.mongodb.client.MongoCursor;

import dbdoc.utils.document.DocumentRoot;
import t3.utils.operations.ShellValueConverter;

/**
 * Documents read from the server, each passed through a function, as document trees.
 */
public class StreamCursor implements Iterator<DocumentRoot>, Closeable {

	private final MongoCursor<Document> cursor;
	private final UnaryOperator<Document> function;

	public StreamCursor(MongoCursor<Document> cursor, UnaryOperator<Document> function) {
		this.cursor = cursor;
		this.function = function;
	}

	@Override
	public boolean hasNext() {
		return cursor.hasNext();
	}

	@Override
	public DocumentRoot next() {
		// The function sees each document before conversion, once per call to next, and its return
		// value is what gets converted.
		return ShellValueConverter.toDocumentRoot(function.apply(cursor.next()));
	}

	@Override
	public void close() {
		cursor.close();
	}
}
