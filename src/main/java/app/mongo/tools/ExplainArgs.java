package app.mongo.tools;

/**
 * Arguments of the explain tool as the client sent them; filter, sort and projection are JSON
 * text. Any may be null.
 */
record ExplainArgs(String connectionId, String database, String collection, String filter, String sort,
		String projection) {
}
