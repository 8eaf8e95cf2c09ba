package app.mongo.tools;

/**
 * Arguments of the list-indexes tool; null when the client left one out.
 */
record ListIndexesArgs(String connectionId, String database, String collection) {
}
