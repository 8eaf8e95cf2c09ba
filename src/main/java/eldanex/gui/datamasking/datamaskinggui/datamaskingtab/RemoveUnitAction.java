/*
 * A tool-item listener that removes the selected units. It holds only the tab and leaves the
 * choice of units, and the removal itself, to the tab's removeSelectedUnits.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected units (the "Remove unit" tool item).
 */
class RemoveUnitAction extends SelectionAdapter {

	private final DataMaskingTab tab;

	RemoveUnitAction(DataMaskingTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.removeSelectedUnits();
	}
}
