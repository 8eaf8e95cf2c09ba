/*
 * Forwards each selection event to its IndexManagerTab's updateSelection, ignoring the event's
 * contents.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/*
 * Selection listener that updates the owner's selection.
 */
class RefreshSelectionListener extends SelectionAdapter {
	final IndexManagerTab owner;

	RefreshSelectionListener(IndexManagerTab owner2) {
		super();
		this.owner = owner2;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.updateSelection();
	}
}
