/*
 * Forwards a selection of the paste control to the index manager tab's onPasteIndex and keeps no
 * state beyond the tab it calls.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/*
 * "Paste" of the index manager.
 */
class PasteIndexListener extends SelectionAdapter {
	final IndexManagerTab owner;

	PasteIndexListener(IndexManagerTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.onPasteIndex();
	}
}
