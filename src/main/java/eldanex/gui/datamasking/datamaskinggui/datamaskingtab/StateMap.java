/*
 * Forwards a tool item's selection to the tab's runUnitsIfValid, which does both the validation
 * and the run.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the enabled units (the "Run enabled units" tool item).
 */
class StateMap extends SelectionAdapter {

	private final DataMaskingTab tab;

	StateMap(DataMaskingTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.runUnitsIfValid();
	}
}
