package t3.utils.export.ui.wizard.options;

/**
 * Options chosen in the export wizard, handed to the view that performs the export. The export
 * wizard fills in the individual settings.
 */
public class ExportOptions {
}
