/*
 * Wraps filter text in a $query document and appends each option as a $-prefixed modifier, in the
 * options' insertion order.
 */
package t3.utils.json;

import java.util.Map;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

/**
 * Builds the query box text of a find query with chained options (hint, maxTimeMS, ...): the
 * filter wrapped with the options as query modifiers, e.g. {@code {$query: {a: 1}, $hint: {a: 1}}}.
 */
public final class QueryTextBuilder {

	private static final JsonWriterSettings RELAXED = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

	private QueryTextBuilder() {
	}

	/** The filter text alone when there are no options. */
	public static String combine(String queryText, Document options) {
		// Null or empty options return the filter text unchanged, without the wrapper.
		if (options == null || options.isEmpty()) {
			return queryText;
		}
		StringBuilder text = new StringBuilder("{$query: ").append(queryText);
		for (Map.Entry<String, Object> option : options.entrySet()) {
			Object value = option.getValue();
			// Document values become relaxed JSON, strings are wrapped in double quotes as they
			// are, and anything else goes through String.valueOf. For example, options {hint: {a:
			// 1}, maxTimeMS: 500} give {$query: <filter>, $hint: {"a": 1}, $maxTimeMS: 500}.
			text.append(", $").append(option.getKey()).append(": ").append(value instanceof Document
					? ((Document) value).toJson(RELAXED) : value instanceof String ? "\"" + value + "\"" : String.valueOf(value));
		}
		return text.append('}').toString();
	}
}
