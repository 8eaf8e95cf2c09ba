package t3.schema.engine.analysis;

import t3.schema.result.SchemaReport;

/**
 * Told once how a schema analysis ended; called on the analysis thread. Each call gets the report
 * as far as it got.
 */
public interface AnalysisListener {

	/** The analysis read all the documents it was to read. */
	void onSuccess(SchemaReport report);

	/** The analysis was cancelled; the report covers the documents read until then. */
	void onAborted(SchemaReport report, String reason);

	/** Reading failed. */
	void onError(SchemaReport report, String error, Throwable t);
}
