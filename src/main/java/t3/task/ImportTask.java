/*
 * Base class that import tasks extend: a subclass calls openTargetCollection and then
 * writeDocuments with its documents, which resolves the insertion mode, prepares the collection
 * once and writes the documents one at a time. The static prepareCollection and writeDocument hold
 * the rules of each clash mode and can be used without a task. The number written in the last run
 * is kept in a transient field.
 */
package t3.task;

import java.util.Iterator;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.ReplaceOptions;

import app.task.Task;
import app.utils.connman.Connection2;
import app.utils.export.DocumentClashMode;

/**
 * Base of the import tasks: the target ({@link ImportDestination}) and the writing of documents
 * into a collection there, following the destination's insertion mode.
 */
public abstract class ImportTask extends Task {

	/**
	 * Starts as an empty destination, so getDestination returns an object even before anything is
	 * configured.
	 */
	private ImportDestination destination = new ImportDestination();

	/** The number of documents the last run wrote. */
	private transient long lastWritten;

	protected ImportTask(String name) {
		super(name);
	}

	public ImportDestination getDestination() {
		return destination;
	}

	public void setDestination(ImportDestination destination) {
		this.destination = destination;
	}

	/** The number of documents the last run wrote. */
	public long getLastWritten() {
		return lastWritten;
	}

	/**
	 * The target connection, opened if needed.
	 */
	protected Connection2 openTarget() throws Exception {
		return destination.openConnection();
	}

	/**
	 * The target collection of the destination, with its connection opened if needed.
	 */
	protected MongoCollection<Document> openTargetCollection() throws Exception {
		// Checked before the connection is opened, so an incomplete destination never triggers a
		// connect.
		if (isBlank(destination.getDatabase()) || isBlank(destination.getCollection())) {
			throw new IllegalStateException("No target collection selected");
		}
		return openTarget().getMongoDatabase(destination.getDatabase()).getCollection(destination.getCollection());
	}

	/**
	 * Writes the documents into the collection with the destination's insertion mode.
	 *
	 * @return the number of documents written
	 */
	protected long writeDocuments(MongoCollection<Document> target, Iterator<Document> documents) {
		// A null mode is treated as overwrite, matching the default of ImportDestination.
		DocumentClashMode mode = destination.getInsertionMode() == null ? DocumentClashMode.OVERWRITE_EXISTING
				: destination.getInsertionMode();
		// Called once before the loop, so a drop or clear happens once per run and never between
		// documents.
		prepareCollection(target, mode);
		long written = 0;
		while (documents.hasNext()) {
			// Skipped documents are not counted; in SKIP mode with 10 documents of which 3 already
			// exist, written ends at 7.
			if (writeDocument(target, documents.next(), mode)) {
				written++;
			}
		}
		Logger.info("Task {} wrote {} documents into {}", getName(), written, target.getNamespace());
		// Set only when the loop finishes, so a write that throws leaves the count of the previous
		// run.
		lastWritten = written;
		return written;
	}

	/**
	 * Drops or clears the collection first when the mode asks for it.
	 */
	public static void prepareCollection(MongoCollection<Document> target, DocumentClashMode mode) {
		if (mode == DocumentClashMode.DROP_EXISTING_COLLECTION) {
			target.drop();
		} else if (mode == DocumentClashMode.CLEAR_EXISTING_COLLECTION) {
			target.deleteMany(new Document());
		}
	}

	/**
	 * Writes one document; returns false when it was skipped because its _id exists.
	 */
	public static boolean writeDocument(MongoCollection<Document> target, Document document, DocumentClashMode mode) {
		// OVERWRITE_EXISTING upserts on _id, replacing an existing document or inserting a new
		// one; ALWAYS_INSERT_WITH_NEW_ID drops the _id so the server assigns one; every other mode
		// inserts as is and decides what to do on a duplicate key.
		switch (mode) {
		case OVERWRITE_EXISTING:
			if (document.containsKey("_id")) {
				target.replaceOne(new Document("_id", document.get("_id")), document, new ReplaceOptions().upsert(true));
			} else {
				target.insertOne(document);
			}
			return true;
		case ALWAYS_INSERT_WITH_NEW_ID:
			// Changes the caller's document: its _id is gone after the call.
			document.remove("_id");
			target.insertOne(document);
			return true;
		default:
			try {
				target.insertOne(document);
				return true;
			} catch (MongoWriteException e) {
				// Only duplicate-key errors are handled; any other write error reaches the caller
				// unchanged.
				if (e.getError().getCategory() != ErrorCategory.DUPLICATE_KEY) {
					throw e;
				}
				if (mode == DocumentClashMode.SKIP) {
					return false;
				}
				if (mode == DocumentClashMode.INSERT_WITH_NEW_ID_ON_CLASH) {
					// Replaces the clashing _id in the caller's document with a fresh ObjectId
					// before the second insert.
					document.put("_id", new ObjectId());
					target.insertOne(document);
					return true;
				}
				// ABORT, and the drop/clear modes whose collection was emptied first
				throw new IllegalStateException("Import aborted: a document with _id " + document.get("_id")
						+ " already exists in " + target.getNamespace(), e);
			}
		}
	}

	/**
	 * Null and white-space-only strings both count as blank.
	 */
	static boolean isBlank(String s) {
		return s == null || s.isBlank();
	}
}
