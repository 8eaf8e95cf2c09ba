/*
 * Copies the unique check box into the options panel's index, then tells the panel that the
 * options changed.
 */
package t3.eldanex.gui.index2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Unique" of the options page.
 */
class UniqueSelectionListener extends SelectionAdapter {

	final IndexOptionsPanel owner;

	UniqueSelectionListener(IndexOptionsPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.index.setUnique(owner.uniqueButton.getSelection());
		owner.notifyChanged();
	}
}
