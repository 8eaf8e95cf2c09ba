/*
 * Static rule for which indexes the manager must leave alone: an index named _id_ or of type
 * Clustered; null never counts.
 */
package t3.eldanex.gui.index.rules;

import t3.eldanex.gui.index.model.IndexModel;

/**
 * Which indexes the index manager may change.
 */
public final class IndexRules {

	private IndexRules() {
	}

	/** Whether the index is one the server keeps itself (the _id index); false for null. */
	public static boolean isSystemIndex(IndexModel index) {
		return index != null && ("_id_".equals(index.getName()) || "Clustered".equals(index.getType()));
	}
}
