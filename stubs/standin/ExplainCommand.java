/*
 * Builds an explain reply by running the find itself with an unlimited batch, counting all
 * documents, and listing indexes. From these it nests stage documents, each wrapping the previous
 * one as inputStage. withoutCounts strips the counts from that tree for the winningPlan.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.bwaldvogel.mongo.MongoBackend;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

/**
 * The {@code explain} command of a find, which the in-memory backend of the MongoDB stand-in
 * lacks. It runs the find on the stand-in's data and describes how: an index scan with fetch when
 * a visible index starts with a field of the filter, else a collection scan, then sort, skip,
 * limit and projection stages as the find asks. With the "executionStats" verbosity (or
 * "allPlansExecution") the counts of the run come along.
 */
final class ExplainCommand {

	private ExplainCommand() {
	}

	static Document explain(MongoBackend backend, Channel channel, String database, Document query) {
		Document find = (Document) query.get("explain");
		if (find == null || !find.containsKey("find")) {
			throw new MongoServerError(72, "InvalidOptions", "the stand-in explains only find commands");
		}
		String collection = (String) find.get("find");
		Document filter = find.get("filter") instanceof Document ? (Document) find.get("filter") : new Document();
		long started = System.nanoTime();
		Document run = new Document(find);
		run.remove("batchSize");
		run.remove("singleBatch");
		run.put("batchSize", Integer.MAX_VALUE);
		List<?> returned = (List<?>) ((Document) backend.handleCommand(channel, database, "find", run).get("cursor")).get("firstBatch");
		long millis = (System.nanoTime() - started) / 1_000_000;
		Document all = new Document("find", collection).append("batchSize", Integer.MAX_VALUE);
		int total = ((List<?>) ((Document) backend.handleCommand(channel, database, "find", all).get("cursor")).get("firstBatch")).size();
		Document index = null;
		Document listed = (Document) backend.handleCommand(channel, database, "listIndexes", new Document("listIndexes", collection)).get("cursor");
		// The first visible index whose first key is a filter field wins outright. A real planner
		// compares candidate plans, but here rejectedPlans is always empty.
		for (Document i : (List<Document>) listed.get("firstBatch")) {
			String first = ((Document) i.get("key")).keySet().iterator().next();
			if (index == null && filter.containsKey(first) && !Boolean.TRUE.equals(i.get("hidden"))) {
				index = i;
			}
		}
		int n = returned.size();
		Document stage;
		if (index != null) {
			Document scan = new Document("stage", "IXSCAN").append("keyPattern", index.get("key"))
					.append("indexName", index.get("name")).append("nReturned", n).append("keysExamined", n);
			stage = new Document("stage", "FETCH").append("nReturned", n).append("docsExamined", n).append("inputStage", scan);
		} else {
			stage = new Document("stage", "COLLSCAN").append("filter", filter).append("direction", "forward")
					.append("nReturned", n).append("docsExamined", total);
		}
		if (find.get("sort") instanceof Document && !((Document) find.get("sort")).isEmpty()) {
			stage = new Document("stage", "SORT").append("sortPattern", find.get("sort")).append("nReturned", n).append("inputStage", stage);
		}
		for (Map.Entry<String, String> e : Map.of("skip", "SKIP", "limit", "LIMIT").entrySet()) {
			if (find.get(e.getKey()) instanceof Number && ((Number) find.get(e.getKey())).intValue() > 0) {
				stage = new Document("stage", e.getValue()).append(e.getKey() + "Amount", find.get(e.getKey()))
						.append("nReturned", n).append("inputStage", stage);
			}
		}
		if (find.get("projection") instanceof Document && !((Document) find.get("projection")).isEmpty()) {
			stage = new Document("stage", "PROJECTION_SIMPLE").append("transformBy", find.get("projection"))
					.append("nReturned", n).append("inputStage", stage);
		}
		Document planner = new Document("namespace", database + "." + collection).append("parsedQuery", filter)
				.append("winningPlan", withoutCounts(stage)).append("rejectedPlans", new ArrayList<>());
		Document reply = new Document("queryPlanner", planner);
		if (!"queryPlanner".equals(query.get("verbosity"))) {
			reply.append("executionStats", new Document("executionSuccess", true).append("nReturned", n)
					.append("executionTimeMillis", millis).append("totalKeysExamined", index != null ? n : 0)
					.append("totalDocsExamined", index != null ? n : total).append("executionStages", stage));
		}
		return reply.append("ok", 1.0);
	}

	private static Document withoutCounts(Document stage) {
		Document plan = new Document();
		stage.forEach((k, v) -> {
			if ("inputStage".equals(k)) {
				plan.put(k, withoutCounts((Document) v));
			} else if (!List.of("nReturned", "docsExamined", "keysExamined").contains(k)) {
				plan.put(k, v);
			}
		});
		return plan;
	}
}
