package app.mongo.tools;

/**
 * Arguments of the find-documents tool as the client sent them.
 */
record FindRequest(String connectionId, String database, String collection, QueryOptions options,
		PaginationArgs pagination) {
}
