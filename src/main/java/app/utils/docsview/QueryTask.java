/*
 * Runs on a worker thread. It turns the view's page request into a server skip and limit, reads
 * every matching document into a list, then posts the result to the UI thread tagged with the run
 * id captured at construction, so the view can drop stale results. A failure is logged and passed
 * to the optional listener and to the provider, and it ends the run without a result. The nested
 * Factory builds tasks for the different ways a view asks for documents.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Collation;

import app.utils.CollationException;
import app.utils.MongoHelper;
import app.utils.ProgressListener;
import app.utils.QueryResult;
import app.utils.connman.Connection2;
import t3.utils.queries.find.NamespaceKey;
import t3.utils.query.model.ParsedQuery;
import t3.utils.validation.ValidationException;
import t3.utils.swt.SwtUtils;

/**
 * Reads one page of a find query's result on a background thread and hands it to the view that
 * asked for it. The page is counted from the query's own skip and ends at its limit.
 */
public class QueryTask implements Runnable {

	private final NamespaceKey query;
	private final int offset;
	private final int count;
	private final boolean append;
	/**
	 * Taken when the task is built, not when it runs, so a newer run started in the meantime makes
	 * this result stale.
	 */
	private final long runId;
	private final DocumentsProvider provider;
	private final ProgressListener<Throwable, String, Object> listener;

	QueryTask(NamespaceKey query, int offset, int count, boolean append, DocumentsProvider provider,
			ProgressListener<Throwable, String, Object> listener) {
		this.query = query;
		// Negative page offsets are clamped to 0.
		this.offset = Math.max(0, offset);
		this.count = count;
		this.append = append;
		this.runId = provider.getRunId();
		this.provider = provider;
		this.listener = listener;
	}

	/** The server's skip and limit for {@code count} documents from {@code offset} of a query with its own skip and limit (0: none). */
	public static int[] window(int skip, int limit, int offset, int count) {
		// Reads at most count documents and, when there is a limit, never past it. With skip 10,
		// limit 30, offset 25 and count 10, this gives server skip 35 and limit 5. Offset 40 gives
		// -10, which is clamped to 0.
		int readLimit = limit > 0 ? Math.min(count, limit - offset) : count;
		return new int[] { skip + offset, Math.max(0, readLimit) };
	}

	@Override
	public void run() {
		final List<Document> documents = new ArrayList<>();
		try {
			int[] window = window(query.getSkip(), query.getLimit(), offset, count);
			// A limit of 0 means none to the server, so a page past the query's limit reads nothing
			if (window[1] > 0) {
				FindIterable<Document> find = query.getConnection().getMongoDatabase(query.getDatabase())
						.getCollection(query.getCollection()).find(query.getFilter()).skip(window[0]).limit(window[1]);
				if (query.hasProjection()) {
					find = find.projection(query.getProjection());
				}
				if (query.hasSort()) {
					find = find.sort(query.getSort());
				}
				if (query.isAllowDiskUse()) {
					find = find.allowDiskUse(true);
				}
				// The collation is parsed here, so a bad collation fails the run in the same way
				// as a query error.
				Collation collation = MongoHelper.parseCollation(query.getCollation());
				if (collation != null) {
					find = find.collation(collation);
				}
				// try-with-resources closes the cursor even when reading fails partway through.
				try (MongoCursor<Document> cursor = find.iterator()) {
					while (cursor.hasNext()) {
						documents.add(cursor.next());
					}
				}
			}
		} catch (RuntimeException | CollationException e) {
			Logger.warn(e, "Query on {}.{} failed", query.getDatabase(), query.getCollection());
			if (listener != null) {
				listener.accept(e, query.getQueryText(), null);
			}
			// A failed run reaches neither showResult nor onQueryCompleted.
			provider.onQueryFailed(query.getQueryText(), e);
			return;
		}
		// The page records the requested offset and count, not the number of documents returned;
		// the list can be shorter.
		QueryResult result = new QueryResult(runId, query, new QueryResult.Page(offset, count, documents));
		// posted only to a display that still runs: a query ending after the window closed makes no new display
		Display display = SwtUtils.findDisplay();
		if (display != null) {
			// With append set, showResult adds these documents to the ones already shown;
			// otherwise it replaces them.
			SwtUtils.asyncExec(display, () -> provider.showResult(result, append));
		}
		// Runs on this thread right after the post, so it can come before showResult has run. When
		// no display is found, the result is dropped but completion is still reported.
		provider.onQueryCompleted();
	}

	/** Builds the tasks of a collection view from its inputs. */
	public static class Factory {

		/** The find query of the inputs, reading {@code count} documents from {@code offset}. */
		public QueryTask createFindTask(Connection2 connection, String database, String collection, String filter,
				String projection, String sort, int skip, int limit, boolean allowDiskUse, Collation collation,
				int count, int offset, DocumentsProvider provider) throws ValidationException {
			// Skip and limit belong to the query itself, while offset and count choose the page
			// inside it, as worked out by window.
			NamespaceKey query = NamespaceKey.builder(connection, database, collection).query(filter, projection).sort(sort)
					.skip(skip).limit(limit);
			query.setAllowDiskUse(allowDiskUse);
			query.setCollation(collation);
			return new QueryTask(query, offset, count, false, provider, null);
		}

		/** The first document the filter matches. */
		public QueryTask createFindOneTask(Connection2 connection, String database, String collection, String filter,
				String projection, DocumentsProvider provider) throws ValidationException {
			// Offset 0 and count 1 with limit 1 give server skip 0 and limit 1.
			NamespaceKey query = NamespaceKey.builder(connection, database, collection).query(filter, projection).limit(1);
			return new QueryTask(query, 0, 1, false, provider, null);
		}

		/** The filter alone with a skip and limit, reading the page the view shows. */
		public QueryTask createQueryTask(Connection2 connection, String database, String collection, String filter,
				int skip, int limit, DocumentsProvider provider, ProgressListener<Throwable, String, Object> listener)
				throws ValidationException {
			NamespaceKey query = NamespaceKey.builder(connection, database, collection).query(filter, null).skip(skip)
					.limit(limit);
			// The page position is read from the provider now, when the task is built, not when it
			// runs.
			return new QueryTask(query, provider.getPageOffset(), provider.getPageSize(), false, provider, listener);
		}

		/** The query run last, again, reading the page the view shows. */
		public QueryTask createTask(ParsedQuery lastQuery, DocumentsProvider provider,
				ProgressListener<Throwable, String, Object> listener) {
			// The last query must be a NamespaceKey, or this cast throws ClassCastException.
			return new QueryTask((NamespaceKey) lastQuery, provider.getPageOffset(), provider.getPageSize(), false,
					provider, listener);
		}

		/**
		 * The {@code missing} documents from {@code from} of the shown result's query, added to those
		 * read before; null when none are missing.
		 */
		public QueryTask createNextPageTask(Connection2 connection, ParsedQuery query, int skip, int from, int missing,
				DocumentsProvider provider) {
			// A zero or negative count gives no task, so callers must handle null.
			if (missing <= 0) {
				return null;
			}
			return new QueryTask(((NamespaceKey) query).on(connection), from, missing, true, provider, null);
		}
	}
}
