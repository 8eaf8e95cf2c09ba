/*
 * Adapts a BSON Document to the DocumentRoot model by delegating to StatsService, giving this
 * package one static entry point.
 */
package t3.utils.operations;

import org.bson.Document;

import app.utils.connman.StatsService;
import dbdoc.utils.document.DocumentRoot;

/**
 * Turns documents the server returned for a shell-like command into the document model the views
 * show.
 */
public final class ShellValueConverter {

	/**
	 * The private constructor prevents instances; only the static method is meant to be called.
	 */
	private ShellValueConverter() {
	}

	/** The document as a document-model tree (null for null). */
	public static DocumentRoot toDocumentRoot(Document document) {
		return StatsService.toDocumentRoot(document);
	}
}
