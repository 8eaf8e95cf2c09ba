/*
 * Forwards a tool item selection to the tab's addUnits, ignoring the event details.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds units chosen from the source connection (the "Add unit" tool item).
 */
class InfoBarBase extends SelectionAdapter {

	private final DataMaskingTab tab;

	InfoBarBase(DataMaskingTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.addUnits();
	}
}
