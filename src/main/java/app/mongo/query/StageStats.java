package app.mongo.query;

/**
 * Figures of one stage of an executed query plan: its name, the documents and index keys it
 * examined, the documents it returned, its own time in milliseconds and the index it used (or
 * null).
 */
public record StageStats(String stage, long docsExamined, long keysExamined, long returned, long executionTimeMs,
		String indexName) {
}
