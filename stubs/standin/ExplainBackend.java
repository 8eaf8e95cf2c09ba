/*
 * Answers explain for a find with a fixed collection-scan plan. It takes both counts from the
 * backend's own count command and passes every other command to UserRoleBackend.
 */
package standin;

import java.util.List;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

/**
 * Stand-in for the explain command of a MongoDB server, which the in-memory backend lacks: a find
 * is explained as a collection scan (COLLSCAN) whose counts come from the stored documents, in the
 * shape a server sends (queryPlanner, and executionStats unless only the planner is asked for).
 * Otherwise it is the database server stand-in ({@link UserRoleBackend}).
 */
public class ExplainBackend extends UserRoleBackend {

	public static MongoServer start(int port) {
		MongoServer server = new MongoServer(new ExplainBackend());
		server.bind("127.0.0.1", port);
		return server;
	}

	@Override
	public synchronized Document handleCommand(Channel channel, String database, String command, Document query) {
		if (!"explain".equals(command)) {
			return super.handleCommand(channel, database, command, query);
		}
		Document find = (Document) query.get("explain");
		// A real server also explains aggregate, count, distinct, update and delete; this stub
		// rejects everything but find.
		if (find == null || !find.containsKey("find")) {
			throw new MongoServerError(2, "BadValue", "Only a find can be explained");
		}
		String collection = (String) find.get("find");
		Document filter = find.get("filter") instanceof Document f ? f : new Document();
		long examined = count(channel, database, collection, new Document());
		long returned = count(channel, database, collection, filter);
		if (find.get("limit") instanceof Number limit && limit.longValue() > 0) {
			returned = Math.min(returned, limit.longValue());
		}
		Document reply = new Document("explainVersion", "1");
		reply.put("queryPlanner", new Document("namespace", database + "." + collection).append("parsedQuery", filter)
				.append("winningPlan", new Document("stage", "COLLSCAN").append("filter", filter).append("direction", "forward"))
				.append("rejectedPlans", List.of()));
		if (!"queryPlanner".equals(query.get("verbosity"))) {
			// Unlike a real server, the timing is always 0, no keys are ever examined, and works
			// is simply examined + 1.
			reply.put("executionStats", new Document("executionSuccess", true).append("nReturned", (int) returned)
					.append("executionTimeMillis", 0).append("totalKeysExamined", 0).append("totalDocsExamined", (int) examined)
					.append("executionStages", new Document("stage", "COLLSCAN").append("filter", filter)
							.append("nReturned", (int) returned).append("executionTimeMillisEstimate", 0)
							.append("works", (int) examined + 1).append("advanced", (int) returned)
							.append("needTime", (int) (examined - returned)).append("needYield", 0).append("isEOF", 1)
							.append("direction", "forward").append("docsExamined", (int) examined)));
		}
		reply.put("command", find);
		reply.put("ok", 1.0);
		return reply;
	}

	private long count(Channel channel, String database, String collection, Document filter) {
		Document reply = super.handleCommand(channel, database, "count", new Document("count", collection).append("query", filter));
		return ((Number) reply.get("n")).longValue();
	}
}
