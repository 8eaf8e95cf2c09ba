/*
 * Creates a FieldComparePanel for the field table and lets it take spare space in both directions
 * of its parent's grid. getPanel hands the panel to the dialog.
 */
package t3.eldanex.gui.chatGPT.aihelper;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.chatGPT.model.FieldFilterTable;
import t3.utils.swt.GridDataBuilder;

/**
 * The body of one source's section in {@link SourceFieldsDialog}: the checkable field list of the
 * collection, kept in step with the collection's field table.
 */
class SourceFieldsSection {

	private final FieldComparePanel panel;

	SourceFieldsSection(Composite parent, FieldFilterTable table) {
		panel = new FieldComparePanel(parent, table);
		panel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
	}

	FieldComparePanel getPanel() {
		return panel;
	}
}
