package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/*
 * "Paste" of the index manager.
 */
class UserNode extends SelectionAdapter {
	final IndexManagerTab owner;

	UserNode(IndexManagerTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.onPasteIndex();
	}
}
