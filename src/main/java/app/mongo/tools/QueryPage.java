package app.mongo.tools;

import java.util.List;
import java.util.Map;

/**
 * One page of find results converted for JSON output, with the limit applied, the skip asked for
 * (null when none) and how many documents were shortened.
 */
record QueryPage(List<Map<String, Object>> documents, int limit, Integer skip, int truncatedCount) {
}
