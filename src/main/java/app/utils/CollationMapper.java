/*
 * Turns saved collation JSON into a driver Collation by parsing it and passing it to
 * AggregationController.
 */
package app.utils;

import org.bson.Document;

import com.mongodb.client.model.Collation;

import t3.eldanex.gui.aggregation.AggregationController;

/**
 * Reads a collation from its JSON form, as saved with a query.
 */
public final class CollationMapper {

	private CollationMapper() {
	}

	/** The collation the JSON describes; null for blank text or an empty document. */
	public static Collation toCollation(String json) {
		// Blank text never reaches the parser, and malformed JSON makes Document.parse throw.
		return json == null || json.isBlank() ? null : AggregationController.toCollation(Document.parse(json));
	}
}
