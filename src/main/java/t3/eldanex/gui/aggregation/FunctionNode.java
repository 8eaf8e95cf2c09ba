package t3.eldanex.gui.aggregation;

import java.util.List;

import org.bson.Document;

/**
 * The aggregation stage operators the editor knows, by their operator name.
 */
public enum FunctionNode {

	MATCH("$match"),
	PROJECT("$project"),
	ADD_FIELDS("$addFields"),
	SET("$set"),
	UNSET("$unset"),
	GROUP("$group"),
	SORT("$sort"),
	LIMIT("$limit"),
	SKIP("$skip"),
	UNWIND("$unwind"),
	LOOKUP("$lookup"),
	GRAPH_LOOKUP("$graphLookup"),
	COUNT("$count"),
	SORT_BY_COUNT("$sortByCount"),
	BUCKET("$bucket"),
	BUCKET_AUTO("$bucketAuto"),
	FACET("$facet"),
	REPLACE_ROOT("$replaceRoot"),
	REPLACE_WITH("$replaceWith"),
	SAMPLE("$sample"),
	REDACT("$redact"),
	GEO_NEAR("$geoNear"),
	UNION_WITH("$unionWith"),
	SET_WINDOW_FIELDS("$setWindowFields"),
	DENSIFY("$densify"),
	FILL("$fill"),
	COLL_STATS("$collStats"),
	INDEX_STATS("$indexStats"),
	OUT("$out"),
	MERGE("$merge");

	private final String operatorName;

	FunctionNode(String operatorName) {
		this.operatorName = operatorName;
	}

	public String getOperatorName() {
		return operatorName;
	}

	/** Returns the operator with the name (e.g. "$match"), or null for an unknown one. */
	public static FunctionNode fromOperatorName(String name) {
		for (FunctionNode node : values()) {
			if (node.operatorName.equals(name)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Tells whether the pipeline ends in a stage that writes its result to a collection ($out or
	 * $merge) instead of returning documents, so that it must be run to completion without a cursor.
	 */
	public static boolean isLastStageMergeOrOutAndAtlasSpecific(List<Document> stages) {
		if (stages == null || stages.isEmpty()) {
			return false;
		}
		Document last = stages.get(stages.size() - 1);
		return last.containsKey(OUT.operatorName) || last.containsKey(MERGE.operatorName);
	}
}
