package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/*
 * "Hide index" of the index manager: hides or unhides the selected index.
 */
class FunctionNode extends SelectionAdapter {
	final IndexManagerTab owner;

	FunctionNode(IndexManagerTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.onToggleHidden(owner.selectedIndex);
	}
}
