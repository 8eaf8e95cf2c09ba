/*
 * Produces multi-line shell text for find and aggregate calls. The find builder fills the
 * positional arguments in order, then chains sort, collation, skip, limit and allowDiskUse in that
 * fixed order. The aggregate builder writes each pipeline stage on its own line and adds an
 * options document only when some option or variable is set. Values that are not text are rendered
 * through BSON shell-mode JSON.
 */
package app.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.bson.BsonDocument;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import com.mongodb.AggregationOptions;

/**
 * Writes a find or aggregate query as MongoDB shell text, such as
 * {@code db.getCollection("orders").find(\n\t{status: "A"}\n)\n.limit(10)}: one argument per line,
 * indented by a tab. Query parts given as text are written as typed.
 */
public final class QueryStringBuilder {

	private static final JsonWriterSettings SHELL = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build();

	private QueryStringBuilder() {
	}

	private static String collection(String name) {
		// Backslashes are escaped before quotes so the added escape characters are not doubled; a
		// null name throws NullPointerException.
		return "db.getCollection(\"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\")";
	}

	private static boolean isBlank(String text) {
		return text == null || text.isBlank();
	}

	/**
	 * A find query; blank parts, a skip or limit of 0 and allowDiskUse false are left out.
	 */
	public static String build(String collectionName, String query, String projection, String sort, int skip, int limit,
			boolean allowDiskUse, String collation) {
		StringBuilder text = new StringBuilder(collection(collectionName)).append(".find(");
		List<String> arguments = new ArrayList<>();
		// Projection is find's second positional argument, so a projection without a query still
		// needs the query slot: a blank query with projection "{a: 1}" gives find(\n\t{},\n\t{a:
		// 1}\n).
		if (!isBlank(query) || !isBlank(projection)) {
			arguments.add(isBlank(query) ? "{}" : query.trim());
		}
		if (!isBlank(projection)) {
			arguments.add(projection.trim());
		}
		// With neither part set the call stays find() with no line breaks inside.
		if (!arguments.isEmpty()) {
			text.append("\n\t").append(String.join(",\n\t", arguments)).append('\n');
		}
		text.append(')');
		if (!isBlank(sort)) {
			text.append("\n.sort(").append(sort.trim()).append(')');
		}
		if (!isBlank(collation)) {
			text.append("\n.collation(").append(collation.trim()).append(')');
		}
		if (skip > 0) {
			text.append("\n.skip(").append(skip).append(')');
		}
		if (limit > 0) {
			text.append("\n.limit(").append(limit).append(')');
		}
		if (allowDiskUse) {
			text.append("\n.allowDiskUse(true)");
		}
		return text.toString();
	}

	/**
	 * An aggregate query. A stage whose value is text is written as typed; the options document
	 * holds the options that are set and the variables as "let".
	 */
	public static String build(String collectionName, List pipeline, AggregationOptions options, BsonValue variables) {
		StringBuilder text = new StringBuilder(collection(collectionName)).append(".aggregate(\n\t[\n");
		List<String> stages = new ArrayList<>();
		for (Object stage : pipeline) {
			stages.add("\t\t" + stageText(stage));
		}
		// Stages are joined by ",\n", and the list gets a trailing newline only when it is
		// non-empty, so an empty pipeline yields "[\n\t]".
		text.append(String.join(",\n", stages)).append(stages.isEmpty() ? "" : "\n").append("\t]");
		Document optionsDocument = optionsDocument(options, variables);
		if (!optionsDocument.isEmpty()) {
			// Shell mode writes typed values as shell constructors such as NumberLong(...) rather
			// than extended-JSON wrappers.
			text.append(",\n\t").append(optionsDocument.toJson(SHELL));
		}
		return text.append("\n);").toString();
	}

	private static String stageText(Object stage) {
		// A stage that is not a map, such as text the user typed, is written exactly as
		// String.valueOf gives it.
		if (!(stage instanceof Map)) {
			return String.valueOf(stage);
		}
		List<String> fields = new ArrayList<>();
		for (Map.Entry<String, Object> e : ((Map<String, Object>) stage).entrySet()) {
			Object value = e.getValue();
			// A non-text value is wrapped in a one-field document so the BSON writer can render
			// any type; the key "v" holds no colon, so the first ':' ends the key. For 5 this
			// gives {"v": 5}, and cutting after that colon and before the final brace leaves "5".
			String valueText = value instanceof String ? (String) value : new Document("v", value).toJson(SHELL);
			if (!(value instanceof String)) {
				valueText = valueText.substring(valueText.indexOf(':') + 1, valueText.length() - 1).trim();
			}
			// Keys go between double quotes as they are; text values are written unquoted, as
			// typed.
			fields.add("\"" + e.getKey() + "\" : " + valueText);
		}
		return "{ " + String.join(", ", fields) + " }";
	}

	private static Document optionsDocument(AggregationOptions options, BsonValue variables) {
		Document document = new Document();
		if (options != null) {
			if (options.getAllowDiskUse() != null) {
				document.put("allowDiskUse", options.getAllowDiskUse());
			}
			if (options.getBatchSize() != null) {
				document.put("cursor", new Document("batchSize", options.getBatchSize()));
			}
			// Only a positive time limit is written, in milliseconds.
			if (options.getMaxTime(TimeUnit.MILLISECONDS) > 0) {
				document.put("maxTimeMS", options.getMaxTime(TimeUnit.MILLISECONDS));
			}
			if (options.getBypassDocumentValidation() != null) {
				document.put("bypassDocumentValidation", options.getBypassDocumentValidation());
			}
			if (options.getCollation() != null) {
				document.put("collation", options.getCollation().asDocument());
			}
		}
		// An empty variables document is skipped just like null; any other BSON value, even one
		// that is not a document, goes in as "let".
		if (variables != null && !(variables instanceof BsonDocument && ((BsonDocument) variables).isEmpty())) {
			document.put("let", variables);
		}
		return document;
	}
}
