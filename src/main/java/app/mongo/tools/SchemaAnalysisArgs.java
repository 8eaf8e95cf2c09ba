package app.mongo.tools;

/**
 * Arguments of the schema-analysis tool as the client sent them; any may be null.
 */
record SchemaAnalysisArgs(String connectionId, String database, String collection, Integer sampleSize,
		String sampleMethod) {
}
