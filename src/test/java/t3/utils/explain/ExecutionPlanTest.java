/*
 * Checks that ExecutionPlan turns an explain reply into a tree of PlanStage nodes with their
 * statistics, first from a fixed find reply and then from a real error reply. The error reply
 * comes from an in-process MongoDB server asked to explain a distinct; the driver's exception
 * carries the raw reply, which is handed to ExecutionPlan unchanged.
 */
package t3.utils.explain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.MongoCommandException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import standin.MongoStandIn;
import t3.utils.explain.plan.IndexScanPlan;

/** The explain model: a find explain reply (executionStats) read into the stage tree, and an error reply. */
class ExecutionPlanTest {

	/** A find explain with executionStats in the shape a MongoDB server sends (classic engine). */
	private static final String FIND_EXPLAIN = """
			{"explainVersion": "1",
			 "queryPlanner": {"namespace": "shop.orders", "parsedQuery": {"status": {"$eq": "A"}},
			   "winningPlan": {"stage": "FETCH", "inputStage": {"stage": "IXSCAN", "keyPattern": {"status": 1},
			     "indexName": "status_1"}}, "rejectedPlans": []},
			 "executionStats": {"executionSuccess": true, "nReturned": 2, "executionTimeMillis": 7,
			   "totalKeysExamined": 2, "totalDocsExamined": 2,
			   "executionStages": {"stage": "FETCH", "nReturned": 2, "executionTimeMillisEstimate": 5, "works": 3,
			     "advanced": 2, "needTime": 0, "needYield": 0, "docsExamined": 2,
			     "inputStage": {"stage": "IXSCAN", "nReturned": 2, "executionTimeMillisEstimate": 4, "works": 3,
			       "advanced": 2, "needTime": 0, "needYield": 0, "keyPattern": {"status": 1}, "indexName": "status_1",
			       "keysExamined": 2}}},
			 "command": {"find": "orders", "filter": {"status": "A"}, "$db": "shop"},
			 "ok": 1.0}
			""";

	@Test
	void findExplainBecomesTheStageTreeAndAnErrorReplyFails() {
		ExecutionPlan plan = new ExecutionPlan(Document.parse(FIND_EXPLAIN));
		assertFalse(plan.isFailed());
		// The plan-wide time is executionStats.executionTimeMillis (7), not the root stage's
		// estimate (5).
		assertEquals(7, plan.getExecutionTimeMillis());
		PlanStage fetch = plan.getRootStage();
		assertEquals("FETCH", fetch.getLabel());
		assertEquals(2, fetch.getNReturned());
		assertEquals(2, fetch.getTotalDocsExamined());
		assertEquals(5, fetch.getExecutionTimeMillis());
		assertEquals(3, fetch.getWorks());
		// FETCH carries no keysExamined field, so the getter returns -1, which tells an absent
		// count apart from a zero.
		assertEquals(-1, fetch.getTotalKeysExamined());
		assertEquals(1, fetch.getChildren().size());
		// The cast shows that an IXSCAN child is built as an IndexScanPlan.
		IndexScanPlan ixscan = (IndexScanPlan) fetch.getChildren().get(0);
		assertEquals("IXSCAN", ixscan.getLabel());
		assertEquals(2, ixscan.getTotalKeysExamined());
		// For an index scan, the display name is the index name.
		assertEquals("status_1", ixscan.getDisplayName());

		// The MongoDB stand-in explains finds only: its error reply to another explain is what the plan is given.
		MongoServer server = MongoStandIn.start(0);
		// try-with-resources closes the client, and the finally block shuts the server down even
		// when an assertion fails.
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:"
				+ ((InetSocketAddress) server.getLocalAddress()).getPort())) {
			Document command = new Document("explain", new Document("distinct", "orders").append("key", "status"))
					.append("verbosity", "executionStats");
			// runCommand throws MongoCommandException for a reply with ok 0; getResponse keeps
			// that reply as a BsonDocument.
			MongoCommandException refused = assertThrows(MongoCommandException.class,
					() -> client.getDatabase("shop").runCommand(command));
			// Passing through JSON turns the BsonDocument into the org.bson.Document that
			// ExecutionPlan takes.
			ExecutionPlan failed = new ExecutionPlan(Document.parse(refused.getResponse().toJson()));
			assertTrue(failed.isFailed());
			// The plan's error text is the server's error message, taken over exactly.
			assertEquals(refused.getErrorMessage(), failed.getError());
		} finally {
			server.shutdownNow();
		}
	}
}
