package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/*
 * "View details" of the index manager.
 */
class BaseTab extends SelectionAdapter {
	final IndexManagerTab owner;

	BaseTab(IndexManagerTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.onViewDetails();
	}
}
