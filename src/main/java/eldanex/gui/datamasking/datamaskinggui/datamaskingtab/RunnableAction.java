/*
 * Ties a tool item's selection to its data masking tab: each selection event calls
 * editSelectedUnits on the tab given at construction, and the event itself is ignored.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the selected units for editing (the "Edit unit" tool item).
 */
class RunnableAction extends SelectionAdapter {

	private final DataMaskingTab tab;

	RunnableAction(DataMaskingTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.editSelectedUnits();
	}
}
