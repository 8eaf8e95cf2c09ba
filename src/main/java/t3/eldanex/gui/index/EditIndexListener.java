/*
 * Forwards the button's selection to onEditIndex of the owning index manager tab, which does all
 * the work.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/*
 * "Edit index" of the index manager.
 */
class EditIndexListener extends SelectionAdapter {
	final IndexManagerTab owner;

	EditIndexListener(IndexManagerTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.onEditIndex();
	}
}
