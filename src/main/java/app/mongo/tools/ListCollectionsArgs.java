package app.mongo.tools;

/**
 * Arguments of the list-collections tool as the client sent them; any may be null.
 */
record ListCollectionsArgs(String connectionId, String database, Boolean includeStats) {
}
