/*
 * Carries one run's output to a view: a document list for display, a Page for find results, the
 * parsed query, and offsets for paging. The view compares its current run id through belongsTo and
 * drops stale results. The copy handler field is volatile, so a handler bound on one thread is
 * seen by reads on another.
 */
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
			// Returns null on an empty list instead of throwing.
			return isEmpty() ? null : get(0);
		}

		/** A copy of the documents as a plain list. */
		public List<DocumentRoot> toList() {
			return new ArrayList<>(this);
		}
	}

	/** The documents of a find page: where the page starts in the result and how many were asked for. */
	public static class Page {

		private final int offset;
		private final int requested;
		private final List<org.bson.Document> documents;

		public Page(int offset, int requested, List<org.bson.Document> documents) {
			this.offset = offset;
			this.requested = requested;
			this.documents = documents;
		}

		public int getOffset() {
			return offset;
		}

		/** Whether the result ends with this page: it holds fewer documents than were asked for. */
		public boolean isLast() {
			// If 50 were asked for and 12 came back, the end was reached; exactly 50 counts as not
			// last even when nothing follows. The default empty page is 0 of 0, so it is not last.
			return documents.size() < requested;
		}

		public List<org.bson.Document> getDocuments() {
			return documents;
		}
	}

	private final Documents documents = new Documents();

	/** The run of the view that asked for this result. */
	private long runId;

	private t3.utils.query.model.ParsedQuery query;

	/**
	 * Starts as an empty page at offset 0, so a result made with the no-argument constructor never
	 * returns a null page.
	 */
	private Page page = new Page(0, 0, new ArrayList<>());

	public QueryResult() {
	}

	/** The page a find query read in the view's run {@code runId}. */
	public QueryResult(long runId, t3.utils.query.model.ParsedQuery query, Page page) {
		this.runId = runId;
		this.query = query;
		this.page = page;
	}

	/** Whether the result was read for the run {@code runId} (a later run drops it). */
	public boolean belongsTo(long runId) {
		// A result made with the no-argument constructor keeps runId 0, so it matches only a run
		// numbered 0.
		return this.runId == runId;
	}

	public t3.utils.query.model.ParsedQuery getQuery() {
		return query;
	}

	public void setQuery(t3.utils.query.model.ParsedQuery query) {
		this.query = query;
	}

	/** Where the page to show starts in the whole result. */
	private int pageOffset;

	/** Where the documents of a batch read from a cursor start in the whole result; -1 for none. */
	private int fetchOffset = -1;

	public int getPageOffset() {
		return pageOffset;
	}

	public void setPageOffset(int pageOffset) {
		this.pageOffset = pageOffset;
	}

	public int getFetchOffset() {
		return fetchOffset;
	}

	public void setFetchOffset(int fetchOffset) {
		this.fetchOffset = fetchOffset;
	}

	public Page getPage() {
		return page;
	}

	/** Whether the query that read the result had a projection. */
	public boolean hasProjection() {
		// False when no query is set or when the query is not a NamespaceKey.
		return query instanceof t3.utils.queries.find.NamespaceKey && ((t3.utils.queries.find.NamespaceKey) query).hasProjection();
	}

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
		// Same effect as bindHandler.
		bindHandler(handler);
	}

	public CopyHandler getCopyHandler() {
		return copyHandler;
	}
}
