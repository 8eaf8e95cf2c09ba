/*
 * Turns the reply of an explain command into a tree of PlanStage nodes once, in the constructor,
 * and keeps the raw reply beside it. The constructor tells apart an error reply, a pipeline reply
 * with a stages list and a find-style reply, then records either a root stage or an error message.
 * All later calls only read those fields.
 */
package t3.utils.explain;

import java.util.List;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

/**
 * The result of an explain command: the raw reply and the tree of {@link PlanStage}s parsed from
 * it. Handles find/count replies (queryPlanner / executionStats, also sharded ones) and
 * aggregation replies (a "stages" list, whose stages are chained so that the last one is the root).
 */
public class ExecutionPlan {

	private final Document rawDocument;
	private final PlanStage rootStage;
	private final String error;

	/**
	 * Parses an explain reply.
	 *
	 * @param rawDocument the reply of the explain command
	 */
	public ExecutionPlan(Document rawDocument) {
		this.rawDocument = rawDocument;
		PlanStage root = null;
		String failure = null;
		if (rawDocument == null) {
			failure = "No explain result";
		} else {
			Object ok = rawDocument.get("ok");
			// A missing ok field or an ok of 1 counts as success. Any other number, such as 0,
			// marks the reply as failed, and the server's errmsg is used when present.
			if (ok instanceof Number && ((Number) ok).doubleValue() != 1.0) {
				failure = rawDocument.getString("errmsg") != null ? rawDocument.getString("errmsg") : "Explain failed";
			} else {
				try {
					root = parseRoot(rawDocument);
					if (root == null) {
						failure = "The explain result holds no plan";
					}
				} catch (RuntimeException e) {
					// Exceptions thrown while building stages end up as the error text instead of
					// escaping the constructor.
					failure = e.getMessage() != null ? e.getMessage() : e.toString();
				}
			}
		}
		this.rootStage = root;
		this.error = failure;
	}

	private static PlanStage parseRoot(Document doc) {
		String namespace = doc.getEmbedded(List.of("queryPlanner", "namespace"), String.class);
		ExecutionContext cx = new ExecutionContext(namespace);
		Object stages = doc.get("stages");
		if (stages instanceof List) {
			PlanStage previous = null;
			for (Object o : (List<?>) stages) {
				if (!(o instanceof Document)) {
					continue;
				}
				PlanStage stage = PlanStage.parse(cx, (Document) o);
				// Each pipeline stage becomes the parent of the stage before it, so stages [A, B,
				// C] give the chain C over B over A, and C is returned as the root.
				if (previous != null) {
					stage.addChild(previous);
				}
				previous = stage;
			}
			// An empty list, or one holding no documents, returns null, and the constructor then
			// reports that no plan was found.
			return previous;
		}
		// Execution statistics are tried before the winning plan because only they carry runtime
		// counters.
		Document plan = doc.getEmbedded(List.of("executionStats", "executionStages"), Document.class);
		if (plan == null) {
			plan = doc.getEmbedded(List.of("queryPlanner", "winningPlan"), Document.class);
			// Some winning plans wrap the tree in a queryPlan document; the inner document is used
			// in that case.
			if (plan != null && plan.get("queryPlan") instanceof Document) {
				plan = plan.get("queryPlan", Document.class);
			}
		}
		if (plan == null) {
			return null;
		}
		return PlanStage.parse(cx, plan);
	}

	/**
	 * @return the raw explain reply
	 */
	public Document rawDocument() {
		return rawDocument;
	}

	/**
	 * @return the stage that produces the query result, or null when parsing failed
	 */
	public PlanStage getRootStage() {
		return rootStage;
	}

	/**
	 * @return the stage whose output is the query result (the root stage)
	 */
	public PlanStage getResultStage() {
		return rootStage;
	}

	/**
	 * @return true when the reply is an error or holds no plan
	 */
	public boolean isFailed() {
		return rootStage == null;
	}

	/**
	 * @return why the plan could not be read, or null
	 */
	public String getError() {
		return error;
	}

	/**
	 * @return the total execution time reported by the server, or -1
	 */
	public long getExecutionTimeMillis() {
		Object v = rawDocument == null ? null : rawDocument.getEmbedded(List.of("executionStats", "executionTimeMillis"), Object.class);
		return v instanceof Number ? ((Number) v).longValue() : -1;
	}

	/**
	 * @return the raw reply as indented relaxed JSON
	 */
	public String getJson() {
		if (rawDocument == null) {
			return "";
		}
		return rawDocument.toJson(JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true).build());
	}
}
