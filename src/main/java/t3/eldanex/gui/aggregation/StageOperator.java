/*
 * Lists the aggregation stage operators in a fixed catalogue order, each with its operator name,
 * the lowest server version that runs it and its body templates. getCompatibleOperators filters
 * the catalogue by server version, and fromOperatorName maps a name such as "$match" back to its
 * constant. getCursorPosition places the caret in the first template, and isTemplateDescription
 * tells an untouched body from an edited one. isLastStageMergeOrOutAndAtlasSpecific looks only at
 * a pipeline's last stage.
 */
package t3.eldanex.gui.aggregation;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.connman.version.ServerVersion;

/**
 * The aggregation stage operators the editor knows, by their operator name.
 */
public enum StageOperator {

	/**
	 * Each constant gives the operator name, the major and minor parts of its lowest server
	 * version and at least one template. getCursorPosition reads templates.get(0), so every
	 * constant must keep at least one template.
	 */
	MATCH("$match", 3, 6, new OperatorTemplate("Query", "{\n    \n}"), new OperatorTemplate("Field equals value", "{\n    field: \"value\"\n}"), new OperatorTemplate("Field in range", "{\n    field: { $gte: 0, $lt: 10 }\n}")),
	PROJECT("$project", 3, 6, new OperatorTemplate("Include fields", "{\n    field: 1\n}"), new OperatorTemplate("Exclude fields", "{\n    field: 0\n}")),
	ADD_FIELDS("$addFields", 3, 6, new OperatorTemplate("New field", "{\n    newField: \"$field\"\n}")),
	SET("$set", 4, 2, new OperatorTemplate("New field", "{\n    newField: \"$field\"\n}")),
	UNSET("$unset", 4, 2, new OperatorTemplate("One field", "\"field\""), new OperatorTemplate("Several fields", "[ \"field1\", \"field2\" ]")),
	GROUP("$group", 3, 6, new OperatorTemplate("Count by field", "{\n    _id: \"$field\",\n    count: { $sum: 1 }\n}"), new OperatorTemplate("Sum by field", "{\n    _id: \"$field\",\n    total: { $sum: \"$amount\" }\n}")),
	SORT("$sort", 3, 6, new OperatorTemplate("Ascending", "{\n    field: 1\n}"), new OperatorTemplate("Descending", "{\n    field: -1\n}")),
	LIMIT("$limit", 3, 6, new OperatorTemplate("Limit", "10")),
	SKIP("$skip", 3, 6, new OperatorTemplate("Skip", "10")),
	UNWIND("$unwind", 3, 6, new OperatorTemplate("Array field", "\"$field\""), new OperatorTemplate("With options", "{\n    path: \"$field\",\n    preserveNullAndEmptyArrays: false\n}")),
	LOOKUP("$lookup", 3, 6, new OperatorTemplate("Equality match", "{\n    from: \"collection\",\n    localField: \"field\",\n    foreignField: \"field\",\n    as: \"result\"\n}"), new OperatorTemplate("Sub-pipeline", "{\n    from: \"collection\",\n    let: { value: \"$field\" },\n    pipeline: [ { $match: { $expr: { $eq: [ \"$field\", \"$$value\" ] } } } ],\n    as: \"result\"\n}")),
	GRAPH_LOOKUP("$graphLookup", 3, 6, new OperatorTemplate("Graph lookup", "{\n    from: \"collection\",\n    startWith: \"$field\",\n    connectFromField: \"field\",\n    connectToField: \"field\",\n    as: \"result\"\n}")),
	COUNT("$count", 3, 6, new OperatorTemplate("Count", "\"count\"")),
	SORT_BY_COUNT("$sortByCount", 3, 6, new OperatorTemplate("Sort by count", "\"$field\"")),
	BUCKET("$bucket", 3, 6, new OperatorTemplate("Bucket", "{\n    groupBy: \"$field\",\n    boundaries: [ 0, 10, 100 ],\n    default: \"other\"\n}")),
	BUCKET_AUTO("$bucketAuto", 3, 6, new OperatorTemplate("Bucket auto", "{\n    groupBy: \"$field\",\n    buckets: 5\n}")),
	FACET("$facet", 3, 6, new OperatorTemplate("Facet", "{\n    facet: [ { $count: \"count\" } ]\n}")),
	REPLACE_ROOT("$replaceRoot", 3, 6, new OperatorTemplate("Replace root", "{\n    newRoot: \"$field\"\n}")),
	REPLACE_WITH("$replaceWith", 4, 2, new OperatorTemplate("Replace with", "\"$field\"")),
	SAMPLE("$sample", 3, 6, new OperatorTemplate("Sample", "{\n    size: 10\n}")),
	REDACT("$redact", 3, 6, new OperatorTemplate("Redact", "{\n    $cond: { if: { $eq: [ \"$level\", 1 ] }, then: \"$$DESCEND\", else: \"$$PRUNE\" }\n}")),
	GEO_NEAR("$geoNear", 3, 6, new OperatorTemplate("Geo near", "{\n    near: { type: \"Point\", coordinates: [ 0, 0 ] },\n    distanceField: \"distance\",\n    spherical: true\n}")),
	UNION_WITH("$unionWith", 4, 4, new OperatorTemplate("Union with", "{\n    coll: \"collection\",\n    pipeline: []\n}")),
	SET_WINDOW_FIELDS("$setWindowFields", 5, 0, new OperatorTemplate("Running total", "{\n    sortBy: { field: 1 },\n    output: { total: { $sum: \"$amount\", window: { documents: [ \"unbounded\", \"current\" ] } } }\n}")),
	DENSIFY("$densify", 5, 1, new OperatorTemplate("Densify", "{\n    field: \"field\",\n    range: { step: 1, bounds: \"full\" }\n}")),
	FILL("$fill", 5, 3, new OperatorTemplate("Fill", "{\n    output: { field: { value: 0 } }\n}")),
	COLL_STATS("$collStats", 3, 6, new OperatorTemplate("Collection statistics", "{\n    count: {}\n}")),
	INDEX_STATS("$indexStats", 3, 6, new OperatorTemplate("Index statistics", "{}")),
	OUT("$out", 3, 6, new OperatorTemplate("Out", "\"collection\"")),
	MERGE("$merge", 4, 2, new OperatorTemplate("Merge", "{\n    into: \"collection\",\n    whenMatched: \"merge\",\n    whenNotMatched: \"insert\"\n}"));

	/** The empty line of a template, where the caret goes. */
	private static final String CURSOR = "\n    \n";

	private final String operatorName;
	private final ServerVersion minVersion;
	private final List<OperatorTemplate> templates;

	/**
	 * List.of makes the template list unmodifiable and rejects a null template, so a constant with
	 * a null template fails when the enum class is first loaded.
	 */
	StageOperator(String operatorName, int major, int minor, OperatorTemplate... templates) {
		this.operatorName = operatorName;
		this.minVersion = ServerVersion.of(major, minor);
		this.templates = List.of(templates);
	}

	/**
	 * The operators a server of the version runs, in catalogue order; an unknown version gets them
	 * all.
	 */
	public static List<StageOperator> getCompatibleOperators(ServerVersion version, String database, String collection) {
		List<StageOperator> operators = new ArrayList<>();
		for (StageOperator node : values()) {
			// A null version counts as unknown and lets every operator through; otherwise an
			// operator stays when version.isAtLeast returns true for its minimum. The result
			// follows declaration order, since values() does.
			if (version == null || version.isAtLeast(node.minVersion)) {
				operators.add(node);
			}
		}
		return operators;
	}

	/** The body templates of the operator; the first is the body of a new stage. */
	public List<OperatorTemplate> getOperatorSpecificationTemplates(ServerVersion version, String database, String collection) {
		// Returns the same unmodifiable list whatever version, database or collection is passed.
		return templates;
	}

	/** Tells whether the body is still one of the operator's templates, unchanged. */
	public boolean isTemplateDescription(String specification) {
		// The comparison is exact, so a body that differs from a template only in spacing counts
		// as changed.
		return templates.stream().anyMatch(t -> t.getValue().equals(specification));
	}

	/** Where the caret goes in the first template: its empty line, else its end. */
	public int getCursorPosition() {
		// Only the first template counts. For MATCH, "{\n    \n}" has CURSOR at index 1, giving 1
		// + 6 - 1 = 6, the end of the indented empty line just before the second line break.
		// LIMIT's "10" has no CURSOR, so the result is its length, 2.
		String body = templates.get(0).getValue();
		int empty = body.indexOf(CURSOR);
		return empty < 0 ? body.length() : empty + CURSOR.length() - 1;
	}

	public String getOperatorName() {
		return operatorName;
	}

	/** Returns the operator with the name (e.g. "$match"), or null for an unknown one. */
	public static StageOperator fromOperatorName(String name) {
		// Scans the constants in order and compares names exactly, case included; a null or
		// unknown name gives null.
		for (StageOperator node : values()) {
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
		// A null or empty pipeline has no last stage and gives false.
		if (stages == null || stages.isEmpty()) {
			return false;
		}
		Document last = stages.get(stages.size() - 1);
		// Only the last stage's keys are checked, so an $out or $merge earlier in the list does
		// not count.
		return last.containsKey(OUT.operatorName) || last.containsKey(MERGE.operatorName);
	}
}
