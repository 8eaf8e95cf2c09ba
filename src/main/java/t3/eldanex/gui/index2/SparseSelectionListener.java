/*
 * Copies the state of the sparse check box into the options panel's index, then tells the panel
 * that the options changed.
 */
package t3.eldanex.gui.index2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * "Sparse" of the options page.
 */
class SparseSelectionListener extends SelectionAdapter {

	final IndexOptionsPanel owner;
	final Composite container;

	SparseSelectionListener(IndexOptionsPanel owner, Composite container) {
		this.owner = owner;
		this.container = container;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.index.setSparse(owner.sparseButton.getSelection());
		owner.notifyChanged();
	}
}
