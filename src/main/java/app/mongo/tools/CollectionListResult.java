package app.mongo.tools;

import java.util.List;
import java.util.Map;

/**
 * The list-collections answer before it is written as JSON: one map per collection and their
 * count.
 */
record CollectionListResult(String database, List<Map<String, Object>> collections, int totalCount) {
}
