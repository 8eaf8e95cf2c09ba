/*
 * Records document changes made through one view of a collection into a per-database SQLite
 * history file, and reads them back. A write path calls read(filter) before the write and the new
 * state after it, then record(). record() groups the documents by _id and stores one row for each,
 * as BSON, under a new action id, plus one summary row for the action. The static actions() and
 * changes() list the summaries and the rows of one action. All file access goes through inFile(),
 * which waits for the file from DatabaseRegistry, commits the work and always releases the file.
 */
package app.history;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bson.BsonBinaryWriter;
import org.bson.Document;
import org.bson.RawBsonDocument;
import org.bson.codecs.Codec;
import org.bson.codecs.EncoderContext;
import org.bson.conversions.Bson;
import org.bson.io.BasicOutputBuffer;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoClientSettings;

import app.history.action.ActionId;
import app.history.store.model.CollectionMapping;
import app.history.store.model.action.Action2;
import app.store.sqlite.ActionDao;
import app.store.sqlite.ChildStore;
import app.store.sqlite.CollectionDao;
import app.utils.connman.Connection2;
import t3.history.config.HistoryFeatures;
import t3.history.options.HistoryOptions;
import t3.history.store.entity.HistoryRecord;
import t3.history.store.sqlite.pool.DatabaseFile;
import t3.history.store.sqlite.pool.DatabaseRegistry;

/**
 * The collection history: the changes made to a collection's documents through the program
 * (inserts, edits, deletes). Each change is one action, kept with every document it touched as it
 * was before and after, in the history file of the collection's database (one file per connection
 * and database in {@link DatabaseFile#DIRECTORY}). An instance records the writes of one view;
 * it records only while its history options allow it.
 */
public class CollectionHistory {

	/**
	 * The driver's default Document codec, used for both encode and decode so that stored rows
	 * read back with the same types.
	 */
	private static final Codec<Document> CODEC = MongoClientSettings.getDefaultCodecRegistry().get(Document.class);

	private final HistoryOptions options;
	private final Connection2 connection;
	private final String database;
	private final String collection;

	public CollectionHistory(HistoryOptions options, Connection2 connection, String database, String collection) {
		this.options = options;
		this.connection = connection;
		this.database = database;
		this.collection = collection;
	}

	/** The history options of a view of a collection: available when the licence grants the history. */
	public static HistoryOptions options() {
		return new HistoryOptions(true, HistoryFeatures.isEnabled(), true, true);
	}

	/** Whether the writes are recorded. */
	public boolean isRecording() {
		// All four option flags must hold, and a view without options or a connection never
		// records.
		return options != null && connection != null && options.isHistorySupported() && options.isHistoryAvailable()
				&& options.isHistoryEnabled() && options.isAddToHistory();
	}

	/** The documents the filter matches, as they are now; empty when nothing is recorded. */
	public List<Document> read(Bson filter) {
		List<Document> documents = new ArrayList<>();
		if (isRecording()) {
			// Read before the write, this is the before state that record is given; when recording
			// is off, the empty list makes record return early.
			connection.getMongoDatabase(database).getCollection(collection).find(filter).into(documents);
		}
		return documents;
	}

	/**
	 * Records one action: the operation ("insert", "update", "delete") and the documents it touched
	 * before and after it (matched by _id). Failures are logged; the write itself stands.
	 */
	public void record(String operation, List<Document> before, List<Document> after) {
		if (!isRecording() || (before.isEmpty() && after.isEmpty())) {
			return;
		}
		// LinkedHashMap keyed by _id keeps before-documents in their order, followed by after-only
		// ones. A document present in both lists becomes one Change with both sides, and a
		// repeated _id keeps its last document.
		Map<Object, Change> changes = new LinkedHashMap<>();
		before.forEach(d -> changes.computeIfAbsent(d.get("_id"), Change::new).before = d);
		after.forEach(d -> changes.computeIfAbsent(d.get("_id"), Change::new).after = d);
		// One timestamp shared by every row and by the summary of this action.
		LocalDateTime now = LocalDateTime.now();
		// Passing null as the fallback lets inFile create a history file that does not exist yet.
		inFile(file(connection.getId(), database), sql -> {
			CollectionDao collections = new CollectionDao(() -> sql);
			// The tables are prepared on every record, before they are used.
			collections.createTable();
			if (collections.findByName(collection).isEmpty()) {
				collections.insert(collection);
			}
			// Looked up again after an insert so the mapping's generated table ids are known.
			CollectionMapping mapping = (CollectionMapping) collections.findByName(collection).get();
			ActionDao actions = new ActionDao(() -> sql);
			actions.createTable(mapping.getCollectionId());
			ChildStore summaries = new ChildStore(() -> sql);
			summaries.createTable(mapping.getCollectionSummaryId());
			// Next id is one above the highest id recorded so far, so existing ids 3 and 7 give 8,
			// and an empty history gives 1.
			ActionId id = ActionId.fromValue(summaries.listChildren(mapping.getCollectionSummaryId()).stream()
					.mapToLong(r -> r.getActionId().value()).max().orElse(0) + 1);
			List<Action2> rows = new ArrayList<>();
			for (Change change : changes.values()) {
				Document data = new Document();
				// Only the sides that exist are stored: an insert keeps only "after", a delete
				// only "before".
				if (change.before != null) {
					data.append("before", change.before);
				}
				if (change.after != null) {
					data.append("after", change.after);
				}
				// The _id is wrapped in a document because BSON can only encode a document, not a
				// bare value.
				rows.add(new Action2(id, encode(new Document("_id", change.id)), now, encode(data)));
			}
			actions.insertAll(mapping.getCollectionId(), rows);
			// The summary counts the documents the action touched.
			summaries.insert(mapping.getCollectionSummaryId(), new HistoryRecord(id, now, operation, rows.size()));
			return null;
		}, null);
	}

	/** The recorded actions of a collection, newest first. */
	public static List<HistoryRecord> actions(UUID connectionId, String database, String collection) {
		// The empty-list fallback makes a missing file return nothing rather than create one.
		return inFile(file(connectionId, database), connection -> {
			Optional<CollectionMapping> mapping = mapping(connection, collection);
			List<HistoryRecord> records = new ArrayList<>();
			if (mapping.isPresent()) {
				records.addAll(new ChildStore(() -> connection).listChildren(mapping.get().getCollectionSummaryId()));
			}
			// Reverses the order listChildren returns.
			Collections.reverse(records);
			return records;
		}, new ArrayList<>());
	}

	/** The documents one recorded action changed, each before and after it. */
	public static List<Change> changes(UUID connectionId, String database, String collection, ActionId action) {
		return inFile(file(connectionId, database), connection -> {
			Optional<CollectionMapping> mapping = mapping(connection, collection);
			List<Change> changes = new ArrayList<>();
			ActionDao actions = new ActionDao(() -> connection);
			// A file whose action table was never created gives no changes.
			if (mapping.isPresent() && actions.tableExists(mapping.get().getCollectionId())) {
				for (Object row : actions.list(mapping.get().getCollectionId(), action, -1)) {
					// Unwraps the _id from the {_id: ...} document that record stored.
					Change change = new Change(decode(((Action2) row).getDocumentId()).get("_id"));
					Document data = decode(((Action2) row).getData());
					change.before = data.get("before", Document.class);
					change.after = data.get("after", Document.class);
					changes.add(change);
				}
			}
			return changes;
		}, new ArrayList<>());
	}

	@SuppressWarnings("unchecked")
	private static Optional<CollectionMapping> mapping(Connection connection, String collection) throws SQLException {
		CollectionDao collections = new CollectionDao(() -> connection);
		return collections.tableExists() ? collections.findByName(collection) : Optional.empty();
	}

	private static Path file(UUID connectionId, String database) {
		// For example "<connection id>_sales.db" for the database sales.
		return DatabaseFile.DIRECTORY.resolve(connectionId + "_" + database + ".db");
	}

	private static byte[] encode(Document document) {
		BasicOutputBuffer buffer = new BasicOutputBuffer();
		CODEC.encode(new BsonBinaryWriter(buffer), document, EncoderContext.builder().build());
		return buffer.toByteArray();
	}

	private static Document decode(byte[] bytes) {
		return new RawBsonDocument(bytes).decode(CODEC);
	}

	/** Work on one history file, committed. */
	private interface Work<T> {
		T run(Connection connection) throws SQLException;
	}

	/**
	 * Runs the work on the file once no one else holds it (the cleanup may, for a while); a file
	 * that does not exist is only created by a write.
	 */
	private static <T> T inFile(Path file, Work<T> work, T otherwise) {
		// Only reads give a non-null fallback, so a missing file is never created by a read.
		if (otherwise != null && !Files.exists(file)) {
			return otherwise;
		}
		String path = file.toString();
		// Polls every 20 ms for up to 5 seconds.
		long end = System.currentTimeMillis() + 5000;
		Optional<DatabaseFile> claimed;
		while ((claimed = DatabaseRegistry.lookup(path)).isEmpty() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and stops waiting; the file is treated as
				// unavailable if it was not claimed.
				Thread.currentThread().interrupt();
				break;
			}
		}
		if (claimed.isEmpty()) {
			// The file was never claimed, so there is nothing to release and the fallback is
			// returned.
			Logger.warn("The collection history file is in use: {}", path);
			return otherwise;
		}
		try (Connection connection = claimed.get().getConnection()) {
			T result = work.run(connection);
			// Commits only after the work returns normally; on an exception nothing is committed.
			connection.commit();
			return result;
		} catch (SQLException | RuntimeException e) {
			Logger.error(e, "Collection history: {}", path);
			// The failure is logged and the fallback returned: for record that is null, for reads
			// an empty list.
			return otherwise;
		} finally {
			// Releases the claim on every path once it was taken.
			DatabaseRegistry.release(path);
		}
	}

	/** One document an action changed: its _id and the document before and after (null where it did not exist). */
	public static class Change {

		private final Object id;
		/**
		 * Set directly by record and changes, which is why this field and after are not final.
		 */
		Document before;
		Document after;

		Change(Object id) {
			this.id = id;
		}

		public Object getId() {
			return id;
		}

		public Document getBefore() {
			return before;
		}

		public Document getAfter() {
			return after;
		}

		@Override
		public String toString() {
			// Shows only the _id, as JSON.
			return new Document("_id", id).toJson();
		}
	}
}
