/*
 * Handles the remove button of the text options table. It drops the selected field, disables the
 * button until a new selection, writes the text options into the index and refreshes the field
 * combo.
 */
package t3.eldanex.gui.index2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

/**
 * "Remove weight" of the text options: removes the selected field and saves.
 */
class RemoveWeightListener extends SelectionAdapter {

	final TextIndexPage page;
	final ToolItem removeItem;
	final IndexDialogModel model;

	RemoveWeightListener(TextIndexPage page, ToolItem removeItem, IndexDialogModel model) {
		this.page = page;
		this.removeItem = removeItem;
		this.model = model;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		page.removeSelectedField();
		removeItem.setEnabled(false);
		page.saveSettings(model.getIndexInfo());
		page.refreshFieldCombo();
	}
}
