/*
 * Handles the add button of the fields page. It reads the typed name and the chosen type label,
 * ignores the click when either is missing or unknown, then adds the field through the panel and
 * refreshes and clears the name combo.
 */
package t3.eldanex.gui.index2;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.index.IndexManagerTab;
import t3.eldanex.gui.index.validation.IndexType;

/**
 * "Add field" of the fields page: adds the typed field with the chosen type.
 */
class AddFieldListener extends SelectionAdapter {

	final IndexFieldsPanel panel;
	final IndexDialogModel model;

	AddFieldListener(IndexFieldsPanel panel, IndexDialogModel model) {
		this.panel = panel;
		this.model = model;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		String name = panel.fieldCombo.getText().trim();
		IndexType type = IndexType.fromDescription(panel.typeCombo.getText());
		if (StringUtils.isBlank(name) || type == null) {
			return;
		}
		// The combo's all-fields wildcard entry is stored as the key "$**"; any other text is used
		// as typed after trimming.
		panel.addField(IndexManagerTab.ALL_FIELDS_WILDCARD.equals(name) ? "$**" : name, type);
		panel.updateFieldCombo();
		panel.fieldCombo.setText("");
	}
}
