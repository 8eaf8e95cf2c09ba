package app.utils;

import java.util.ArrayList;
import java.util.List;

import app.utils.docsview.CopyHandler;
import dbdoc.utils.document.DocumentRoot;

/**
 * The documents a query (or command) returned for one page of a view, and the handle of the
 * operation that produced them: views drop results whose handle is not their current one.
 */
public class QueryResult {

	/** The documents of a result, in server order. */
	public static class Documents extends ArrayList<DocumentRoot> {

		private static final long serialVersionUID = 1L;

		/** The first document, or null when there is none. */
		public DocumentRoot getFirst() {
			return isEmpty() ? null : get(0);
		}

		/** A copy of the documents as a plain list. */
		public List<DocumentRoot> toList() {
			return new ArrayList<>(this);
		}
	}

	private final Documents documents = new Documents();

	private volatile CopyHandler copyHandler;

	/** Adds a document at the end of the result. */
	public void addDocument(DocumentRoot document) {
		documents.add(document);
	}

	public Documents getDocuments() {
		return documents;
	}

	/** Binds the result to the handle of the operation that produced it. */
	public void bindHandler(CopyHandler handler) {
		this.copyHandler = handler;
	}

	public void setCopyHandler(CopyHandler handler) {
		bindHandler(handler);
	}

	public CopyHandler getCopyHandler() {
		return copyHandler;
	}
}
