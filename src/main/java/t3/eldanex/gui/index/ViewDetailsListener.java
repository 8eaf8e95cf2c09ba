/*
 * Forwards a selection of the view details control to the tab's onViewDetails and holds only the
 * tab it calls.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/*
 * "View details" of the index manager.
 */
class ViewDetailsListener extends SelectionAdapter {
	final IndexManagerTab owner;

	ViewDetailsListener(IndexManagerTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.onViewDetails();
	}
}
