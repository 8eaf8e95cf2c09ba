/*
 * Wraps a check tool item, whose own state is the only storage, so that user clicks and toggle()
 * change the same value.
 */
package app.utils.docsview.tableview;

import org.eclipse.swt.widgets.ToolItem;

/**
 * The table's "Select Values" check: on, the selection is the values of the focused column in the
 * selected rows (what a drag carries); off, it is the documents of the selected rows.
 */
class SelectionToggle {

	final ToolItem item;

	SelectionToggle(ToolItem item) {
		this.item = item;
	}

	boolean isSelected() {
		return item.getSelection();
	}

	void toggle() {
		item.setSelection(!item.getSelection());
	}
}
