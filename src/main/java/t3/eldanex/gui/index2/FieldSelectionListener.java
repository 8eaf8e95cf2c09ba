/*
 * Keeps the remove button of the text options in step with the selection: it is enabled only while
 * a row is selected.
 */
package t3.eldanex.gui.index2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Enables "Remove weight" while one field of the text options is selected.
 */
class FieldSelectionListener extends SelectionAdapter {

	final TextIndexPage page;
	final ToolItem removeItem;

	FieldSelectionListener(TextIndexPage page, ToolItem removeItem) {
		this.page = page;
		this.removeItem = removeItem;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// A disposed item is skipped, because setEnabled on a disposed SWT widget throws.
		if (!removeItem.isDisposed()) {
			removeItem.setEnabled(page.getSelectedItem() != null);
		}
	}
}
