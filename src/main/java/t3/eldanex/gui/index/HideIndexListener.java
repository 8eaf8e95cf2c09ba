/*
 * Passes the currently selected index, possibly null, to onToggleHidden of the owning tab.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/*
 * "Hide index" of the index manager: hides or unhides the selected index.
 */
class HideIndexListener extends SelectionAdapter {
	final IndexManagerTab owner;

	HideIndexListener(IndexManagerTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The selection is read when the click happens, not when the listener is created.
		owner.onToggleHidden(owner.selectedIndex);
	}
}
