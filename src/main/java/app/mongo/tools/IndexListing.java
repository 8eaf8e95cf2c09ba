package app.mongo.tools;

import java.util.List;

import org.bson.Document;

/**
 * The index documents read from one collection.
 */
record IndexListing(List<Document> indexes, String database, String collection) {
}
