/*
 * Immutable value for one entry of a collection list, built directly or from a raw listCollections
 * document; its options are never null.
 */
package t3.utils.connman.catalog;

import org.bson.BsonDocument;
import org.bson.Document;

import com.mongodb.MongoClientSettings;

/**
 * One entry of a database's collection list: the name, the kind and the creation options
 * (capped, viewOn, pipeline, ...; empty when none).
 */
public final class CollectionInfo {

	public final String name;

	public final CollectionType type;

	public final BsonDocument options;

	public CollectionInfo(String name, CollectionType type, BsonDocument options) {
		this.name = name;
		this.type = type;
		// Null options become an empty document, so callers can read the options without a null
		// check.
		this.options = options == null ? new BsonDocument() : options;
	}

	/** The entry for one document returned by {@code listCollections}. */
	public static CollectionInfo fromListing(Document entry) {
		Document opts = entry.get("options", Document.class);
		// A missing options field gives an empty document; otherwise the driver's default codec
		// registry converts it to a BsonDocument.
		BsonDocument options = opts == null ? new BsonDocument()
				: opts.toBsonDocument(BsonDocument.class, MongoClientSettings.getDefaultCodecRegistry());
		return new CollectionInfo(entry.getString("name"),
				CollectionType.of(entry.getString("type"), options.containsKey("clusteredIndex")), options);
	}

	@Override
	public String toString() {
		return name + " (" + type + ")";
	}
}
