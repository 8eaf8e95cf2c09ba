/*
 * Forwards the button's selection to onDropIndex of the owning index manager tab, which does all
 * the work.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/*
 * "Drop index" of the index manager.
 */
class DropIndexListener extends SelectionAdapter {
	final IndexManagerTab owner;

	DropIndexListener(IndexManagerTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.onDropIndex();
	}
}
