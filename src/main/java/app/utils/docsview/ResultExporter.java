package app.utils.docsview;

import t3.utils.export.ui.wizard.options.ExportOptions;

/**
 * A view whose results can be exported.
 */
public interface ResultExporter {

	/**
	 * Exports the results, asking the user for the options.
	 */
	void exportResults();

	/**
	 * Exports the results with the given options.
	 */
	void exportResultsTo(ExportOptions options);
}
