/*
 * Forwards the button's selection to onCopyIndex of the owning index manager tab, which does all
 * the work.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/*
 * "Copy" of the index manager.
 */
class CopyIndexListener extends SelectionAdapter {
	final IndexManagerTab owner;

	CopyIndexListener(IndexManagerTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.onCopyIndex();
	}
}
