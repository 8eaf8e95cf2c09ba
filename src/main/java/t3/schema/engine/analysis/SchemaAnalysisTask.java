/*
 * Runs one schema analysis on the calling thread. It parses the filter and projection, may count
 * the matching documents, opens a cursor chosen by the sample method and feeds each document into
 * a SchemaReport. Cancellation is a volatile flag, checked between documents together with the
 * thread's interrupt status. Each ending sets the duration and then calls exactly one listener
 * method.
 */
package t3.schema.engine.analysis;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import t3.schema.CollectionTarget;
import t3.schema.SampleMethod;
import t3.schema.result.SchemaReport;

/**
 * Reads a sample of a collection's documents (or all of them) and builds a {@link SchemaReport}
 * of the fields and types found. Run it on a thread of its own; {@link #cancel()} stops it after
 * the document being read, and the listener is then told of the abort with the partial report.
 */
public class SchemaAnalysisTask implements Runnable {

	private final CollectionTarget target;

	private final String query;

	private final String projection;

	private final SampleMethod method;

	private final int sampleSize;

	private final boolean countTotal;

	private final AnalysisListener listener;

	/**
	 * Volatile, so a cancel made on another thread is seen by the reading loop.
	 */
	private volatile boolean cancelled;

	/**
	 * @param query the filter as JSON text ({@code "{}"} or blank for all documents)
	 * @param projection the projection as JSON text ({@code "{}"} or blank for whole documents)
	 * @param sampleSize how many documents to read (not used by {@link SampleMethod#ALL_DOCS})
	 * @param countTotal whether the number of matching documents is counted for the report
	 */
	public SchemaAnalysisTask(CollectionTarget target, String query, String projection, SampleMethod method,
			int sampleSize, boolean countTotal, AnalysisListener listener) {
		this.target = Objects.requireNonNull(target, "target must not be null");
		this.query = query;
		this.projection = projection;
		// A null method means random sampling.
		this.method = method == null ? SampleMethod.RANDOM_DOCS : method;
		this.sampleSize = sampleSize;
		this.countTotal = countTotal;
		this.listener = Objects.requireNonNull(listener, "listener must not be null");
	}

	/** Asks the analysis to stop; it ends after the current document. */
	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void run() {
		SchemaReport report = new SchemaReport(target.getDatabaseName(), target.getCollectionName());
		long start = System.currentTimeMillis();
		try {
			Document filter = parse(query);
			Document fields = parse(projection);
			MongoCollection<Document> collection = target.getMongoCollection();
			// Counting is skipped if the task was cancelled before it starts. An empty filter uses
			// the metadata estimate, which cannot apply a filter; any other filter counts the
			// matching documents.
			if (countTotal && !cancelled) {
				report.setTotalDocs(filter.isEmpty() ? collection.estimatedDocumentCount() : collection.countDocuments(filter));
			}
			// try-with-resources closes the cursor on every exit, including cancellation and
			// exceptions.
			try (MongoCursor<Document> cursor = open(collection, filter, fields)) {
				while (!cancelled && !Thread.currentThread().isInterrupted() && cursor.hasNext()) {
					report.addDocument(cursor.next());
				}
			}
		} catch (RuntimeException e) {
			report.setDurationMs(System.currentTimeMillis() - start);
			// An exception thrown after cancel is reported as an abort, not as an error.
			if (cancelled) {
				report.setAborted(true);
				listener.onAborted(report, "Analysis cancelled");
			} else {
				Logger.debug(e, "Schema analysis of {} failed", target);
				// Some exceptions carry no message, and their toString is sent instead.
				listener.onError(report, e.getMessage() == null ? e.toString() : e.getMessage(), e);
			}
			return;
		}
		report.setDurationMs(System.currentTimeMillis() - start);
		// An interrupt ends the loop without an exception, so it is also reported here as an
		// abort.
		if (cancelled || Thread.currentThread().isInterrupted()) {
			report.setAborted(true);
			listener.onAborted(report, "Analysis cancelled");
		} else {
			listener.onSuccess(report);
		}
	}

	private MongoCursor<Document> open(MongoCollection<Document> collection, Document filter, Document fields) {
		// A sample size below 1 becomes 1, so a size of 0 reads one document.
		int limit = Math.max(1, sampleSize);
		switch (method) {
			case RANDOM_DOCS: {
				List<Document> pipeline = new ArrayList<>();
				// $match comes before $sample, so the sample is drawn only from matching
				// documents. An empty filter or projection stage is left out.
				if (!filter.isEmpty()) {
					pipeline.add(new Document("$match", filter));
				}
				pipeline.add(new Document("$sample", new Document("size", limit)));
				if (!fields.isEmpty()) {
					pipeline.add(new Document("$project", fields));
				}
				// allowDiskUse lets pipeline stages spill to disk instead of failing at the
				// server's memory limit.
				return collection.aggregate(pipeline).allowDiskUse(true).iterator();
			}
			case LAST_DOCS:
				if (target.isCollection()) {
					// Sorting by $natural descending reads the most recently stored documents
					// first.
					return collection.find(filter).projection(emptyToNull(fields))
							.sort(new Document("$natural", -1)).limit(limit).iterator();
				}
				// A view has no natural order to reverse: read its first documents instead.
				return collection.find(filter).projection(emptyToNull(fields)).limit(limit).iterator();
			case ALL_DOCS:
				return collection.find(filter).projection(emptyToNull(fields)).iterator();
			case FIRST_DOCS:
			default:
				return collection.find(filter).projection(emptyToNull(fields)).limit(limit).iterator();
		}
	}

	private static Document emptyToNull(Document doc) {
		// An empty projection is passed as null, so find returns whole documents.
		return doc.isEmpty() ? null : doc;
	}

	private static Document parse(String json) {
		// Null or blank text means no filter or no projection.
		if (json == null || json.isBlank()) {
			return new Document();
		}
		return Document.parse(json);
	}
}
