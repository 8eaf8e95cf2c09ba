/*
 * Routes the ResultExporter entry point to exportWith, so an implementation only has to provide
 * exportWith.
 */
package app.utils.docsview;

import t3.utils.export.ui.wizard.options.ExportOptions;

/**
 * A view whose results can be exported, with the options asked from the user or given.
 */
public interface ExportableView extends ResultExporter {

	void exportWith(ExportOptions options);

	@Override
	default void exportResultsTo(ExportOptions options) {
		exportWith(options);
	}
}
