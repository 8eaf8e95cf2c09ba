/*
 * Supplies a fresh ExportDialogState that offers nothing until the view assigns its fields.
 */
package t3.utils.export.ui.wizard.model;

/**
 * Creates the export wizard's state with nothing offered beyond what the view sets.
 */
public final class ExportDefaults {

	private ExportDefaults() {
	}

	public static ExportDialogState create() {
		return new ExportDialogState();
	}
}
