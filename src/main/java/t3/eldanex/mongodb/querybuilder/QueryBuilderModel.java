/*
 * Holds the builder's editable lists and match mode, and turns them into three BSON documents on
 * each run call. The UI changes the lists it gets from the getters in place, calls run, then reads
 * the documents or getError. Each condition value is read through ConditionViewState.read, and the
 * first failure stops the run. toJson and toFindCall render the last built documents as shell
 * text.
 */
package t3.eldanex.mongodb.querybuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import t3.eldanex.mongodb.querybuilder.ui.state.ConditionViewState;
import t3.eldanex.mongodb.querybuilder.ui.state.ConditionViewState.Operator;
import t3.eldanex.mongodb.querybuilder.ui.state.FieldViewState;
import t3.eldanex.mongodb.ui.MatchMode;
import t3.utils.docsview.editor.ValidationResult;

/**
 * The query the visual query builder builds: its conditions joined by the match mode, the
 * projection and the sort fields. {@link #run()} builds the filter, projection and sort documents
 * from them, or the message of the first value that cannot be read.
 */
public class QueryBuilderModel {

	/**
	 * Shell mode writes types the way the shell reads them, for example ObjectId(...) and
	 * ISODate(...).
	 */
	private static final JsonWriterSettings SHELL = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build();

	private final List<ConditionViewState> conditions = new ArrayList<>();

	private final List<FieldViewState> projection = new ArrayList<>();

	private final List<FieldViewState> sort = new ArrayList<>();

	private MatchMode matchMode = MatchMode.AND;

	private boolean readOnly;

	private Document filterDocument = new Document();

	private Document projectionDocument = new Document();

	private Document sortDocument = new Document();

	private String error;

	public List<ConditionViewState> getConditions() {
		return conditions;
	}

	public List<FieldViewState> getProjection() {
		return projection;
	}

	public List<FieldViewState> getSort() {
		return sort;
	}

	public MatchMode getMatchMode() {
		return matchMode;
	}

	public void setMatchMode(MatchMode matchMode) {
		this.matchMode = matchMode;
	}

	/** Whether fields may not be dropped onto the builder. */
	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/** Empties the conditions, projection and sort and goes back to matching all. */
	public void reset() {
		conditions.clear();
		projection.clear();
		sort.clear();
		matchMode = MatchMode.AND;
		run();
	}

	/** Builds the filter, projection and sort documents; sets the error of an unreadable value. */
	public void run() {
		// Cleared first so that a successful run reports no error.
		error = null;
		List<Document> parts = new ArrayList<>();
		for (ConditionViewState c : conditions) {
			// A condition without a field path is skipped, not reported.
			if (StringUtils.isBlank(c.getPath())) {
				continue;
			}
			Document part = condition(c);
			// An unreadable value stops the run here: getError holds its message, and the filter,
			// projection and sort documents from the previous run stay as they were.
			if (part == null) {
				return;
			}
			parts.add(part);
		}
		// One condition is used as it is, and none gives {}, which matches every document. More
		// conditions are wrapped under the match mode's internal name, so two parts become {name:
		// [part1, part2]}.
		filterDocument = parts.size() == 1 ? parts.get(0)
				: parts.isEmpty() ? new Document() : new Document(matchMode.getInternalName(), parts);
		projectionDocument = new Document();
		for (FieldViewState p : projection) {
			if (StringUtils.isNotBlank(p.getPath())) {
				// Document keeps insertion order, and a repeated path overwrites its earlier entry
				// in place.
				projectionDocument.put(p.getPath(), 1);
			}
		}
		sortDocument = new Document();
		for (FieldViewState s : sort) {
			if (StringUtils.isNotBlank(s.getPath())) {
				// Direction index 0 gives 1 (ascending) and any other index gives -1; the order of
				// the rows becomes the sort order.
				sortDocument.put(s.getPath(), s.getIndex() == 0 ? 1 : -1);
			}
		}
	}

	private Document condition(ConditionViewState c) {
		Operator op = c.getOperator();
		// EXISTS gives {path: {$exists: true}} and NOT_EXISTS gives {path: {$exists: false}};
		// neither reads a value.
		if (op == Operator.EXISTS || op == Operator.NOT_EXISTS) {
			return new Document(c.getPath(), new Document(op.getName(), op == Operator.EXISTS));
		}
		ValidationResult value = read(c, c.getValue());
		if (value == null) {
			return null;
		}
		// Both bounds are inclusive: 5 and 10 give {path: {$gte: 5, $lte: 10}}. An unreadable
		// upper bound stops the run just as an unreadable lower bound does.
		if (op == Operator.BETWEEN) {
			ValidationResult upper = read(c, c.getUpperValue());
			return upper == null ? null
					: new Document(c.getPath(), new Document("$gte", value.getValue()).append("$lte", upper.getValue()));
		}
		// Equality uses the short form {path: value}; every other operator gives {path: {$op:
		// value}}.
		return new Document(c.getPath(), op == Operator.EQ ? value.getValue() : new Document(op.getName(), value.getValue()));
	}

	private ValidationResult read(ConditionViewState c, String text) {
		ValidationResult r = c.read(text);
		if (!r.isValid()) {
			error = r.getError();
			return null;
		}
		return r;
	}

	/** The message of the value that could not be read by the last {@link #run()}, or null. */
	public String getError() {
		return error;
	}

	public Document getFilterDocument() {
		return filterDocument;
	}

	public Document getProjectionDocument() {
		return projectionDocument;
	}

	public Document getSortDocument() {
		return sortDocument;
	}

	/** A document as the query fields and the shell read it. */
	public static String toJson(Document document) {
		return document.toJson(SHELL);
	}

	/** The built query as a shell {@code find} call on the collection. */
	public String toFindCall(String collection) {
		// For collection people, filter {} and sort {age: -1}, this gives
		// db.getCollection("people").find({}).sort({"age": -1}). An empty filter is still written,
		// while an empty projection or sort is left out.
		StringBuilder sb = new StringBuilder("db.getCollection(\"").append(collection).append("\").find(")
				.append(toJson(filterDocument));
		if (!projectionDocument.isEmpty()) {
			sb.append(", ").append(toJson(projectionDocument));
		}
		sb.append(')');
		if (!sortDocument.isEmpty()) {
			sb.append(".sort(").append(toJson(sortDocument)).append(')');
		}
		return sb.toString();
	}
}
