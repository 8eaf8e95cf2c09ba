/*
 * Shared construction for query-planner stages. After PlanStage stores the document, the
 * constructor sets the label, reads the counters with fallbacks between field names, and parses
 * child documents recursively through PlanStage.parse. The helpers turn missing or non-numeric
 * fields into -1 and lists into their document elements.
 */
package t3.utils.explain.plan;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExecutionContext;
import t3.utils.explain.PlanStage;

/**
 * Common parsing for the query-planner stages: reads the label, the counters of the execution
 * statistics and the child stages (inputStage, inputStages, shards) of a stage document.
 */
public abstract class PlanBase extends PlanStage {

	/**
	 * @param cx the execution context
	 * @param stageDoc the stage document; its "stage" field is the label
	 */
	protected PlanBase(ExecutionContext cx, Document stageDoc) {
		this(cx, stageDoc.getString("stage"), stageDoc);
	}

	/**
	 * @param cx the execution context
	 * @param label the stage label
	 * @param stageDoc the stage document
	 */
	protected PlanBase(ExecutionContext cx, String label, Document stageDoc) {
		super(cx, stageDoc);
		setLabel(label == null ? "" : label);
		readCounters(stageDoc);
		// Children are parsed inside this constructor, so the whole subtree exists by the time a
		// subclass constructor body runs.
		readChildren(cx, stageDoc);
	}

	private void readCounters(Document doc) {
		setNReturned(number(doc, "nReturned"));
		// The estimate is preferred, and executionTimeMillis is used only when there is none:
		// {executionTimeMillisEstimate: 12, executionTimeMillis: 15} gives 12.
		long millis = number(doc, "executionTimeMillisEstimate");
		if (millis < 0) {
			millis = number(doc, "executionTimeMillis");
		}
		setExecutionTimeMillis(millis);
		long keys = number(doc, "totalKeysExamined");
		// A reported 0 is kept; only a missing or non-numeric totalKeysExamined falls back to
		// keysExamined.
		setTotalKeysExamined(keys >= 0 ? keys : number(doc, "keysExamined"));
		long docs = number(doc, "totalDocsExamined");
		setTotalDocsExamined(docs >= 0 ? docs : number(doc, "docsExamined"));
		setWorks(number(doc, "works"));
		// The readers of a stage (its explain step, ExplainAnalyzer, the total time) take advanced
		// as its time, needTime as the keys and needYield as the documents it examined.
		setAdvanced(millis);
		setNeedTime(getTotalKeysExamined());
		setNeedYield(getTotalDocsExamined());
	}

	private void readChildren(ExecutionContext cx, Document doc) {
		// All three sources are read and may add children together: a single inputStage, each
		// document in inputStages, and one plan per shard.
		Object input = doc.get("inputStage");
		if (input instanceof Document) {
			addChild(PlanStage.parse(cx, (Document) input));
		}
		for (Document d : documents(doc.get("inputStages"))) {
			addChild(PlanStage.parse(cx, d));
		}
		for (Document shard : documents(doc.get("shards"))) {
			// executionStages is preferred over winningPlan for a shard, and a shard with neither
			// is skipped.
			Document plan = shard.get("executionStages", Document.class);
			if (plan == null) {
				plan = shard.get("winningPlan", Document.class);
			}
			if (plan != null) {
				addChild(PlanStage.parse(cx, plan));
			}
		}
	}

	/**
	 * @return the name of what the stage reads: the index name, else the namespace
	 */
	public String getDisplayName() {
		Document doc = getRawDocument();
		String index = doc == null ? null : doc.getString("indexName");
		if (index != null) {
			return index;
		}
		String ns = doc == null ? null : doc.getString("namespace");
		// Without a namespace of its own, the stage uses the innermost namespace on the shared
		// context at the time of the call.
		if (ns == null) {
			ns = getContext() == null ? null : getContext().getNamespace();
		}
		return ns == null ? "" : ns;
	}

	/**
	 * @return the estimated number of bytes the stage read, or -1 when the plan does not say
	 */
	public long getDetails() {
		Document doc = getRawDocument();
		if (doc == null) {
			return -1;
		}
		long size = number(doc, "totalDataSizeSorted");
		return size >= 0 ? size : number(doc, "memUsage");
	}

	/**
	 * @return true when the stage applies a filter of its own
	 */
	protected boolean hasFilter() {
		Document doc = getRawDocument();
		return doc != null && doc.get("filter") instanceof Document && !((Document) doc.get("filter")).isEmpty();
	}

	/**
	 * Reads a number field.
	 *
	 * @return the value, or -1 when absent or not a number
	 */
	protected static long number(Document doc, String key) {
		Object v = doc == null ? null : doc.get(key);
		// longValue truncates, so 3.9 becomes 3; strings and other types give -1.
		return v instanceof Number ? ((Number) v).longValue() : -1;
	}

	private static List<Document> documents(Object value) {
		// Returns a new list each time; a null or non-list value gives an empty list, and
		// non-document elements are dropped.
		List<Document> res = new ArrayList<>();
		if (value instanceof List) {
			for (Object o : (List<?>) value) {
				if (o instanceof Document) {
					res.add((Document) o);
				}
			}
		}
		return res;
	}
}
