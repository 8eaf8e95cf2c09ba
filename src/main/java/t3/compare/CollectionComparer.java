/*
 * Runs in two passes. The first streams the source in batches, fetches the matching target
 * documents for each batch with one OR query, and compares the pairs, recording source-only and
 * differing documents. The second pass, skipped after a cancel, scans only the match fields of the
 * whole target and records keys the source never had. Documents are paired by the text from key(),
 * so both passes and fetchTargets rely on the same key format. Counters, id lists and difference
 * texts are gathered locally and written to the summary at the end, whether cancelled or not.
 */
package t3.compare;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.bson.conversions.Bson;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Filters;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.ComparisonSummary;
import app.compare.FieldList;
import app.compare.FieldMatch;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import dbdoc.utils.document.DiffKind;
import t3.compare.sync.diff.DiffEntry;
import t3.utils.document.compare.DocComparer;

/**
 * Compares a source and a target collection as a {@link ComparisonConfig} describes: documents
 * are paired on the match fields (by default _id), read in batches of the configured size, and
 * each pair is compared with {@link DocComparer}. Documents found on one side only are reported
 * too. Each difference is also kept as a {@link DiffEntry} (the summary's records).
 */
public class CollectionComparer {

	private final ComparisonConfig config;

	public CollectionComparer(ComparisonConfig config) {
		this.config = config;
	}

	/**
	 * Runs the comparison, connecting to the saved connections of both sides where needed.
	 *
	 * @param cancelled asked between documents; true stops the comparison (the summary says so)
	 */
	public ComparisonSummary compare(BooleanSupplier cancelled) throws InterruptedException, ExecutionException {
		CollectionConfig src = config.getSourceConfig();
		CollectionConfig tgt = config.getTargetConfig();
		// Both sides are opened before anything is read. A connection that is not saved throws
		// IllegalStateException before any summary exists.
		MongoCollection<Document> source = collection(src);
		MongoCollection<Document> target = collection(tgt);
		FieldList matchFields = config.getEffectiveMatchFields();

		ComparisonSummary summary = new ComparisonSummary(config);
		summary.setStartTime(Instant.now());
		List<String> differences = new ArrayList<>();
		List<DiffEntry> entries = new ArrayList<>();
		// A list, so a key shared by several source documents appears once per document. targetIds
		// and mismatchIds are insertion-ordered sets without repeats.
		List<String> sourceIds = new ArrayList<>();
		Set<String> targetIds = new LinkedHashSet<>();
		Set<String> mismatchIds = new LinkedHashSet<>();
		long processed = 0;
		long matched = 0;
		long mismatched = 0;
		// A configured size of zero or less becomes 1, so each document then forms its own batch.
		int batchSize = Math.max(1, config.getBatchSize());

		List<Document> batch = new ArrayList<>();
		try (MongoCursor<Document> cursor = source.find().batchSize(batchSize).iterator()) {
			while (cursor.hasNext()) {
				// Checked before each document is read. On cancel, documents already in an
				// unflushed batch are neither compared nor counted.
				if (cancelled != null && cancelled.getAsBoolean()) {
					summary.setCancelled(true);
					break;
				}
				batch.add(cursor.next());
				// Flushes when the batch is full or the cursor has no more documents. For example,
				// 250 documents with a size of 100 give batches of 100, 100 and 50.
				if (batch.size() >= batchSize || !cursor.hasNext()) {
					Map<String, Document> targets = fetchTargets(target, batch, matchFields);
					for (Document doc : batch) {
						String key = key(doc, matchFields);
						sourceIds.add(key);
						processed++;
						// Pairing is by key text, so a source value 5 and a target value "5" do
						// not pair and the source document counts as missing in the target.
						Document other = targets.get(key);
						if (other == null) {
							mismatched++;
							mismatchIds.add(key);
							differences.add(key + ": missing in target");
							entries.add(new DiffEntry(DiffKind.SOURCE_ONLY, keyDocument(doc, matchFields), null, key, null));
							continue;
						}
						targetIds.add(key);
						// The comparison settings go along with the pair, so which fields count as
						// differing is decided by DocComparer and the config.
						List<String> fields = DocComparer.differingFields(doc, other, config);
						if (fields.isEmpty()) {
							matched++;
						} else {
							mismatched++;
							mismatchIds.add(key);
							differences.add(key + ": differs in " + String.join(", ", fields));
							Document id = keyDocument(doc, matchFields);
							entries.add(new DiffEntry(DiffKind.DIFFERING, id, id, key, String.join(", ", fields)));
						}
					}
					batch.clear();
				}
			}
		}

		if (!summary.isCancelled()) {
			// A set copy of the source keys gives constant-time lookups while the whole target is
			// scanned.
			Set<String> seen = new java.util.HashSet<>(sourceIds);
			Document projection = new Document();
			for (FieldMatch fm : matchFields) {
				// Only the match fields are read, because target-only documents are reported by
				// key alone.
				projection.append(fm.fieldName, 1);
			}
			try (MongoCursor<Document> cursor = target.find().projection(projection).batchSize(batchSize).iterator()) {
				while (cursor.hasNext()) {
					if (cancelled != null && cancelled.getAsBoolean()) {
						summary.setCancelled(true);
						break;
					}
					Document doc = cursor.next();
					String key = key(doc, matchFields);
					if (!seen.contains(key)) {
						entries.add(new DiffEntry(DiffKind.TARGET_ONLY, null, keyDocument(doc, matchFields), null, key));
						targetIds.add(key);
						mismatchIds.add(key);
						// Target-only documents add to mismatched but not to processed, so
						// processed, and the docCount set from it, count source documents only.
						mismatched++;
						differences.add(key + ": missing in source");
					}
				}
			}
		}

		summary.setProcessed(processed);
		summary.setMatched(matched);
		summary.setMismatched(mismatched);
		summary.setDocCount(processed);
		summary.setSourceIds(sourceIds);
		summary.setTargetIds(targetIds);
		summary.setMismatchIds(mismatchIds);
		summary.setDifferences(differences);
		summary.setRecords(entries);
		summary.setEndTime(Instant.now());
		return summary;
	}

	/** The target documents of the batch, keyed like {@link #key}. */
	private Map<String, Document> fetchTargets(MongoCollection<Document> target, List<Document> batch, FieldList matchFields) {
		List<Bson> ors = new ArrayList<>();
		for (Document doc : batch) {
			List<Bson> ands = new ArrayList<>();
			for (FieldMatch fm : matchFields) {
				// One equality per match field, joined with AND when there are several fields; a
				// single field is used on its own.
				ands.add(Filters.eq(fm.fieldName, DocComparer.getValue(doc, fm.fieldName)));
			}
			ors.add(ands.size() == 1 ? ands.get(0) : Filters.and(ands));
		}
		Map<String, Document> ret = new HashMap<>();
		// Reached only for an empty batch; no query is sent then.
		if (ors.isEmpty()) {
			return ret;
		}
		for (Document doc : target.find(Filters.or(ors))) {
			// putIfAbsent keeps the first target document found for each key, so when several
			// target documents share a key, only that one is paired.
			ret.putIfAbsent(key(doc, matchFields), doc);
		}
		return ret;
	}

	/** The match field values of a document as text, e.g. {@code _id: 5}; strings quoted, so that "5" and 5 stay apart. */
	static String key(Document doc, FieldList matchFields) {
		StringBuilder sb = new StringBuilder();
		for (FieldMatch fm : matchFields) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			Object value = DocComparer.getValue(doc, fm.fieldName);
			// Nested documents print as JSON, strings in quotes, and other values through
			// String.valueOf. For example, match fields a and b with values 1 and "x" give a: 1,
			// b: "x".
			sb.append(fm.fieldName).append(": ").append(value instanceof Document ? ((Document) value).toJson()
					: value instanceof String ? '"' + (String) value + '"' : String.valueOf(value));
		}
		return sb.toString();
	}

	/** The match field values of a document, by field name: the filter that finds it again. */
	public static Document keyDocument(Document doc, FieldList matchFields) {
		Document ret = new Document();
		for (FieldMatch fm : matchFields) {
			ret.append(fm.fieldName, DocComparer.getValue(doc, fm.fieldName));
		}
		return ret;
	}

	static MongoCollection<Document> collection(CollectionConfig side) throws InterruptedException, ExecutionException {
		// A null connection id also ends here, because connect returns null for it.
		Connection2 connection = connect(side.getConnectionId());
		if (connection == null) {
			throw new IllegalStateException("The connection of " + side + " is not saved in the Connection Manager");
		}
		return connection.getMongoDatabase(side.getDatabase()).getCollection(side.getCollection());
	}

	/** The open connection with this id, connecting the saved one if needed; null if none is saved. */
	public static Connection2 connect(UUID id) throws InterruptedException, ExecutionException {
		if (id == null) {
			return null;
		}
		// An already open connection is reused before the saved settings are looked up.
		Connection2 open = ConnectionRegistry.getInstance().getConnection(id);
		if (open != null) {
			return open;
		}
		ConnectionInfo info = ConnectionRegistry.getInstance().findConnection(id);
		if (info == null) {
			return null;
		}
		// Blocks on the future until the connection is made. A failed connect surfaces as
		// ExecutionException, and an interrupt as InterruptedException.
		return ConnectionRegistry.getInstance().connect(info, ConnectionAction.CONNECT, null).get();
	}
}
