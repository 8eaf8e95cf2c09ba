/*
 * Converts collations, queries and documents between JSON text, BSON documents and driver
 * Collation objects. The collation parsers turn bad input into null instead of throwing, so
 * callers treat null as "no usable collation". The JSON writers use relaxed mode, and fromDocument
 * fills absent query parts with "{}". The only state is one writer setting shared by every
 * conversion.
 */
package app.utils;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import com.mongodb.client.model.Collation;

/**
 * Converts the parts of a collection query between their text, document and driver forms.
 */
public final class QueryConverters {

	/**
	 * Relaxed extended JSON writes numbers and other values plainly instead of as type wrappers;
	 * the setting is built once and reused by every call.
	 */
	private static final JsonWriterSettings RELAXED = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

	private QueryConverters() {
	}

	/** The collation of its JSON form; null for blank text, or text that is not a valid collation. */
	public static Collation parseCollation(String json) {
		if (json == null || json.isBlank()) {
			return null;
		}
		// Document.parse throws a RuntimeException for malformed JSON such as "{locale:", and this
		// catch turns that into null; any RuntimeException from the document overload is caught
		// here as well.
		try {
			return parseCollation(Document.parse(json));
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The collation of its document form; null for none or an invalid one. */
	public static Collation parseCollation(Document document) {
		try {
			// Only CollationException becomes null here; other runtime exceptions reach the
			// caller, unless the call came from the text overload, which catches them.
			return MongoHelper.parseCollation(document);
		} catch (CollationException e) {
			return null;
		}
	}

	/** The collation's JSON form, null for none. */
	public static String collationToJson(Collation collation) {
		return collation == null ? null : collation.asDocument().toJson(RELAXED);
	}

	/** The document as relaxed JSON, "{}" for null. */
	public static String toJson(Document document) {
		return document == null ? "{}" : document.toJson(RELAXED);
	}

	/** A query's document form with the parts it leaves out set to their defaults. */
	public static Document fromDocument(Document document) {
		// Copies the entries into a new Document so the caller's document is left unchanged; the
		// copy is shallow, so nested values are shared.
		Document query = new Document(document);
		// Each of the three parts is expected to hold text, and a missing, null or blank one
		// becomes "{}": {filter: " "} turns into {filter: "{}", projection: "{}", sort: "{}"}. A
		// non-string value makes getString throw ClassCastException.
		for (String key : new String[] { "filter", "projection", "sort" }) {
			if (query.getString(key) == null || query.getString(key).isBlank()) {
				query.put(key, "{}");
			}
		}
		return query;
	}
}
