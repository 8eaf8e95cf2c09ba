/*
 * Passes each selection event on to the owner view's refresher, which then refreshes its
 * selection; the event itself is not read.
 */
package t3.eldanex.gui.index2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {

	final IndexSettingsView owner;

	RefreshSelectionListener(IndexSettingsView owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.refresher.refreshSelection();
	}
}
