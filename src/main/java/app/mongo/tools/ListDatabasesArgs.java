package app.mongo.tools;

/**
 * Arguments of the list-databases tool; either may be null when the client left it out.
 */
record ListDatabasesArgs(String connectionId, Boolean includeCollectionCounts) {
}
