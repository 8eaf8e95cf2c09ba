/*
 * Immutable summary of an executed query plan's figures, with a check that flags plans which read
 * documents without using an index.
 */
package app.mongo.query;

import java.util.List;
import java.util.Set;

/**
 * What an executed query plan says about the query: whether it scanned the whole collection (and
 * the warnings about that), the indexes it used, the documents and keys examined, the time taken
 * and the figures of each stage, root first.
 */
public record ExplainStats(boolean hasCollscan, List<String> warnings, Set<String> indexesUsed, long docsExamined,
		long keysExamined, long executionTimeMs, List<StageStats> stages) {

	/** True when the query scanned the collection, or examined documents without any index. */
	public boolean hasPerformanceIssue() {
		// For example, no index used with 10 documents examined is flagged even without a
		// collection scan. No index with 0 documents examined is not flagged.
		return hasCollscan || (indexesUsed.isEmpty() && docsExamined > 0);
	}
}
