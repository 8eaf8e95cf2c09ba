/*
 * Carries, as public fields that a view assigns, the sources an export wizard may offer.
 */
package t3.utils.export.ui.wizard.model;

import java.util.function.BooleanSupplier;

import t3.utils.export.source.ExportSource;

/**
 * What a view offers its export wizard: the whole collection, the query shown, and (when the
 * checks say so) the selected documents and the current cursor.
 */
public class ExportDialogState {

	public ExportSource collectionSource;

	public ExportSource querySource;

	/**
	 * Defaults to false, so selection export stays hidden until the view supplies a real check.
	 */
	public BooleanSupplier selectionExportEnabled = () -> false;

	public ExportSource selectionSource;

	public BooleanSupplier cursorExportEnabled = () -> false;

	public ExportSource cursorSource;
}
