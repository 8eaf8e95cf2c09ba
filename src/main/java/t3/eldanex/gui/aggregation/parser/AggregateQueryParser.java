/*
 * Turns shell text of the form db.getCollection(name).aggregate(args) into an AggregationSpec. A
 * regular expression splits off the collection name and the argument text, and the shell
 * interpreter reads the arguments as one array. The first element becomes the pipeline, and a
 * second element that is a document supplies the options and variables. Text that does not match,
 * a pipeline that is not an array and a non-document stage all raise ValidationException.
 */
package t3.eldanex.gui.aggregation.parser;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.BsonDocument;
import org.bson.Document;
import org.bson.codecs.configuration.CodecRegistry;

import com.mongodb.AggregationOptions;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;

import t3.utils.mongo.shell.parser.ShellInterpreter;
import t3.utils.query.spec.AggregationSpec;
import t3.utils.validation.ValidationException;

/**
 * Reads an aggregate query written as shell text, as {@code QueryStringBuilder} writes it:
 * {@code db.getCollection("name").aggregate([stages...], {options})}. The options document gives
 * the aggregation options (allowDiskUse, cursor.batchSize, maxTimeMS, bypassDocumentValidation,
 * collation) and the variables ("let").
 */
public class AggregateQueryParser {

	/**
	 * Group 1 is the opening quote and group 2 the name up to the same quote, with backslash
	 * escapes kept. Group 3 is everything inside aggregate(...); DOTALL lets it span lines, and
	 * being greedy it runs to the last closing parenthesis before an optional semicolon.
	 */
	private static final Pattern QUERY = Pattern.compile(
			"^\\s*db\\.getCollection\\(\\s*([\"'])((?:\\\\.|(?!\\1).)*)\\1\\s*\\)\\s*\\.\\s*aggregate\\s*\\((.*)\\)\\s*;?\\s*$",
			Pattern.DOTALL);

	private final String text;

	public AggregateQueryParser(String text) {
		this.text = text;
	}

	/** The aggregation the text describes; its database is not part of the text (null). */
	public AggregationSpec parse() throws ValidationException {
		// A null text is matched as empty, so it fails the match and ends in the same
		// ValidationException.
		Matcher matcher = QUERY.matcher(text == null ? "" : text);
		if (!matcher.matches()) {
			throw new ValidationException("Not an aggregate query: " + text);
		}
		// Undoes the escapes the pattern allows in the name: for getCollection("a\"b") the
		// captured a\"b becomes a"b.
		String collection = matcher.group(2).replace("\\\"", "\"").replace("\\'", "'").replace("\\\\", "\\");
		// Wrapping the argument text in brackets reads the comma-separated arguments as one array:
		// [{$match: {}}], {allowDiskUse: true} becomes a list of the pipeline and the options.
		Object arguments = new ShellInterpreter().parseValue("[" + matcher.group(3) + "]");
		List<?> list = (List<?>) arguments;
		AggregationSpec spec = AggregationSpec.create(null, collection);
		// Empty arguments, as in aggregate(), leave the pipeline empty and set no options.
		if (!list.isEmpty()) {
			if (!(list.get(0) instanceof List)) {
				throw new ValidationException("The pipeline must be an array of stages");
			}
			for (Object stage : (List<?>) list.get(0)) {
				if (!(stage instanceof Document)) {
					throw new ValidationException("A stage must be a document: " + stage);
				}
				spec.getPipeline().add((Document) stage);
			}
		}
		// A second argument that is not a document is ignored, and so is any further argument.
		if (list.size() > 1 && list.get(1) instanceof Document) {
			readOptions(spec, (Document) list.get(1));
		}
		return spec;
	}

	private static void readOptions(AggregationSpec spec, Document options) {
		// Each option is copied only when its value has the expected type; unknown keys and values
		// of the wrong type are skipped without error.
		AggregationOptions.Builder builder = AggregationOptions.builder();
		if (options.get("allowDiskUse") instanceof Boolean) {
			builder.allowDiskUse(options.getBoolean("allowDiskUse"));
		}
		Object cursor = options.get("cursor");
		if (cursor instanceof Document && ((Document) cursor).get("batchSize") instanceof Number) {
			builder.batchSize(((Number) ((Document) cursor).get("batchSize")).intValue());
		}
		if (options.get("maxTimeMS") instanceof Number) {
			builder.maxTime(((Number) options.get("maxTimeMS")).longValue(), TimeUnit.MILLISECONDS);
		}
		if (options.get("bypassDocumentValidation") instanceof Boolean) {
			builder.bypassDocumentValidation(options.getBoolean("bypassDocumentValidation"));
		}
		CodecRegistry registry = MongoClientSettings.getDefaultCodecRegistry();
		if (options.get("collation") instanceof Document) {
			builder.collation(collation((Document) options.get("collation")));
		}
		// setOptions is called even when no option was read, whenever an options document is
		// present.
		spec.setOptions(builder.build());
		if (options.get("let") instanceof Document) {
			// The let document is converted to a BsonDocument with the driver's default codec
			// registry and stored as the variables.
			spec.setVariables(((Document) options.get("let")).toBsonDocument(BsonDocument.class, registry));
		}
	}

	private static Collation collation(Document document) {
		// Sets only the collation keys that are present with the expected type; the rest stay
		// unset in the builder.
		Collation.Builder builder = Collation.builder();
		if (document.get("locale") instanceof String) {
			builder.locale(document.getString("locale"));
		}
		if (document.get("caseLevel") instanceof Boolean) {
			builder.caseLevel(document.getBoolean("caseLevel"));
		}
		if (document.get("caseFirst") instanceof String) {
			builder.collationCaseFirst(CollationCaseFirst.fromString(document.getString("caseFirst")));
		}
		if (document.get("strength") instanceof Number) {
			builder.collationStrength(CollationStrength.fromInt(((Number) document.get("strength")).intValue()));
		}
		if (document.get("numericOrdering") instanceof Boolean) {
			builder.numericOrdering(document.getBoolean("numericOrdering"));
		}
		if (document.get("alternate") instanceof String) {
			builder.collationAlternate(CollationAlternate.fromString(document.getString("alternate")));
		}
		if (document.get("maxVariable") instanceof String) {
			builder.collationMaxVariable(CollationMaxVariable.fromString(document.getString("maxVariable")));
		}
		if (document.get("normalization") instanceof Boolean) {
			builder.normalization(document.getBoolean("normalization"));
		}
		if (document.get("backwards") instanceof Boolean) {
			builder.backwards(document.getBoolean("backwards"));
		}
		return builder.build();
	}
}
