package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/*
 * "Drop index" of the index manager.
 */
class ConnectionNode extends SelectionAdapter {
	final IndexManagerTab owner;

	ConnectionNode(IndexManagerTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.onDropIndex();
	}
}
