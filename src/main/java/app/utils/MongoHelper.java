/*
 * Turns query options entered by the user into MongoDB driver objects. parseCollation copies each
 * set field of a collation document into the driver's builder. It checks strength itself and turns
 * the driver's IllegalArgumentException into a CollationException, so callers see a single error
 * type. toBsonValue normalises a hint given as a map, JSON text, an index name or an existing BSON
 * value, and parseHint applies it to an options document.
 */
package app.utils;

import com.mongodb.MongoClientSettings;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CollationAlternate;
import com.mongodb.client.model.CollationCaseFirst;
import com.mongodb.client.model.CollationMaxVariable;
import com.mongodb.client.model.CollationStrength;

import java.util.Map;
import java.util.Optional;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;

/**
 * Conversions of option values entered by the user (collation, index hint) into driver types.
 */
public final class MongoHelper {

	private MongoHelper() {
	}

	/**
	 * Builds a collation from its document form ({locale, strength, caseLevel, ...}); fields that are
	 * not set stay unset. Returns null for a null or empty document.
	 *
	 * @throws CollationException if a field has a value the server would refuse
	 */
	public static Collation parseCollation(Document document) throws CollationException {
		// A null or empty document gives no collation at all, rather than a collation with no
		// fields.
		if (document == null || document.isEmpty()) {
			return null;
		}
		try {
			Collation.Builder builder = Collation.builder();
			if (document.get("locale") != null) {
				builder.locale(document.get("locale").toString());
			}
			Object strength = document.get("strength");
			if (strength != null) {
				// Strength must be a number from 1 to 5; a string such as "3", or a value of 0 or
				// 6, is refused before the builder sees it. A fractional number is truncated, so
				// 2.7 counts as 2.
				if (!(strength instanceof Number) || ((Number) strength).intValue() < 1 || ((Number) strength).intValue() > 5) {
					throw new CollationException(CollationException.INVALID_STRENGTH_MESSAGE);
				}
				builder.collationStrength(CollationStrength.fromInt(((Number) strength).intValue()));
			}
			if (document.get("caseLevel") != null) {
				builder.caseLevel(toBoolean(document.get("caseLevel")));
			}
			if (document.get("caseFirst") != null) {
				// An unknown caseFirst, alternate or maxVariable text makes the driver's
				// fromString fail, and the catch below turns that failure into a
				// CollationException.
				builder.collationCaseFirst(CollationCaseFirst.fromString(document.get("caseFirst").toString()));
			}
			if (document.get("numericOrdering") != null) {
				builder.numericOrdering(toBoolean(document.get("numericOrdering")));
			}
			if (document.get("alternate") != null) {
				builder.collationAlternate(CollationAlternate.fromString(document.get("alternate").toString()));
			}
			if (document.get("maxVariable") != null) {
				builder.collationMaxVariable(CollationMaxVariable.fromString(document.get("maxVariable").toString()));
			}
			if (document.get("normalization") != null) {
				builder.normalization(toBoolean(document.get("normalization")));
			}
			if (document.get("backwards") != null) {
				builder.backwards(toBoolean(document.get("backwards")));
			}
			return builder.build();
		}
		catch (IllegalArgumentException e) {
			throw new CollationException(e.getMessage());
		}
	}

	private static boolean toBoolean(Object value) {
		// Values that are not Booleans go through their text: "true" in any letter case gives
		// true, while "yes" or the number 1 give false.
		return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(value.toString());
	}

	/**
	 * Converts an index hint to a BSON value: an index name gives a string, a key pattern (a map,
	 * or text starting with "{") a document; BSON values are returned as they are, null stays null.
	 */
	@SuppressWarnings("unchecked")
	public static BsonValue toBsonValue(Object value) {
		if (value == null || value instanceof BsonValue) {
			return (BsonValue) value;
		}
		if (value instanceof Map) {
			// A plain map is wrapped in a Document so the default codec registry can encode it,
			// nested values included.
			Document document = value instanceof Document ? (Document) value : new Document((Map<String, Object>) value);
			return document.toBsonDocument(BsonDocument.class, MongoClientSettings.getDefaultCodecRegistry());
		}
		String text = value.toString().trim();
		if (text.startsWith("{")) {
			// After trimming, text that starts with a brace is parsed as JSON, so "{ a: 1 }"
			// becomes a key pattern and malformed JSON throws from the parser; any other text,
			// such as "a_1", is kept as an index name.
			return BsonDocument.parse(text);
		}
		return new BsonString(text);
	}

	/**
	 * The index hint of a query's options document (its "hint" field), empty when there is none.
	 */
	public static Optional<BsonValue> parseHint(Document options) {
		return Optional.ofNullable(toBsonValue(options.get("hint")));
	}
}
