package t3.eldanex.gui.index2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Unique" of the options page.
 */
class TableModel extends SelectionAdapter {

	final IndexOptionsPanel owner;

	TableModel(IndexOptionsPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.index.setUnique(owner.uniqueButton.getSelection());
		owner.notifyChanged();
	}
}
