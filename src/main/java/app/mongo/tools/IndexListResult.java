package app.mongo.tools;

import java.util.List;
import java.util.Map;

/**
 * The list-indexes answer before it is written as JSON: one map per index and their count.
 */
record IndexListResult(String database, String collection, List<Map<String, Object>> indexes, int count) {
}
