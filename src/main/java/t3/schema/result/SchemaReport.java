/*
 * Gathers the documents read by an analysis into a field tree rooted at a FieldNode named after
 * the collection. It also holds the counters and flags that the task sets as it runs.
 */
package t3.schema.result;

import t3.schema.analysis.FieldNode;
import t3.schemaexplorer.model.DataTable;

/**
 * The outcome of a schema analysis of one collection: how many documents were read out of how
 * many, how long it took, whether it was cut short, and the field tree ({@link #root}, whose
 * object type holds the top-level fields).
 */
public class SchemaReport extends DataTable {

	/** The node standing for the whole document. */
	public final FieldNode root;

	private final String databaseName;

	private final String collectionName;

	private long docsAnalyzed;

	private long totalDocs = -1;

	private long durationMs;

	private boolean aborted;

	public SchemaReport(String databaseName, String collectionName) {
		// the node of the whole document is named after the collection, as the inspector's first page shows it
		super(new FieldNode(collectionName, null));
		// rootItem is the FieldNode handed to super just above, so this cast always holds, and
		// root and rootItem are the same object.
		this.root = (FieldNode) rootItem;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getCollectionName() {
		return collectionName;
	}

	/** The number of documents read. */
	@Override
	public long getDocsAnalyzed() {
		return docsAnalyzed;
	}

	/** The number of documents in the collection (matching the query), -1 when not counted. */
	public long getTotalDocs() {
		return totalDocs;
	}

	public void setTotalDocs(long totalDocs) {
		this.totalDocs = totalDocs;
	}

	public long getDurationMs() {
		return durationMs;
	}

	public void setDurationMs(long durationMs) {
		this.durationMs = durationMs;
	}

	public boolean isAborted() {
		return aborted;
	}

	public void setAborted(boolean aborted) {
		this.aborted = aborted;
	}

	/** Adds one document to the field tree. */
	public void addDocument(org.bson.Document document) {
		// Each document is recorded at depth 0 into the root, whose object entry then holds the
		// top-level fields. The counter rises only after recording returns, so a document whose
		// recording throws is not counted.
		root.record(document, 0);
		docsAnalyzed++;
	}
}
