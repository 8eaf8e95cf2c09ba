package app.mongo.tools;

import java.util.List;
import java.util.Map;

/**
 * The list-databases answer before it is written as JSON: one map per database and the total of
 * the known sizes.
 */
record DatabaseSummary(List<Map<String, Object>> databases, long totalSizeOnDisk, boolean includeCollectionCounts) {
}
