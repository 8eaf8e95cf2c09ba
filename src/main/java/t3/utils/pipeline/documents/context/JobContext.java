/*
 * Collects a run's output documents and its final error so that another thread can read them. The
 * list is synchronized and the error field is volatile, so writes made on the run thread are
 * visible to readers.
 */
package t3.utils.pipeline.documents.context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bson.Document;

/**
 * What a document pipeline run produced: the output documents, in order, and the error that
 * stopped the run, if any. Written by the run's thread, read once the run has finished.
 */
public class JobContext {

	private final List<Document> documents = Collections.synchronizedList(new ArrayList<>());

	private volatile Throwable error;

	/** Adds an output document. */
	public void addDocument(Document document) {
		documents.add(document);
	}

	/** The output documents so far. */
	public List<Document> getDocuments() {
		synchronized (documents) {
			// The copy is taken while holding the list's lock, so callers get a snapshot that
			// later additions do not change.
			return new ArrayList<>(documents);
		}
	}

	/** The error that stopped the run, or null. */
	public Throwable getError() {
		return error;
	}

	public void setError(Throwable error) {
		// The last call wins, and passing null clears the error.
		this.error = error;
	}
}
