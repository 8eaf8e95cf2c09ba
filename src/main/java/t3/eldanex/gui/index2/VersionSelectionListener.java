/*
 * When the text index version drop-down changes, writes all of the text page's settings into the
 * index held by the dialog model.
 */
package t3.eldanex.gui.index2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Text index version drop-down: saves the text options.
 */
class VersionSelectionListener extends SelectionAdapter {

	final TextIndexPage page;
	final IndexDialogModel model;

	VersionSelectionListener(TextIndexPage page, IndexDialogModel model) {
		this.page = page;
		this.model = model;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		page.saveSettings(model.getIndexInfo());
	}
}
