/*
 * Forwards the button's selection to onAddIndex of the owning index manager tab, which does all
 * the work.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/*
 * "Add index" of the index manager.
 */
class AddIndexListener extends SelectionAdapter {
	final IndexManagerTab owner;

	AddIndexListener(IndexManagerTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.onAddIndex();
	}
}
