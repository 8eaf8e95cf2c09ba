/*
 * Copies the options panel's hidden checkbox state into its index on each selection, then has the
 * panel announce the change.
 */
package t3.eldanex.gui.index2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionRefreshListener extends SelectionAdapter {

    final IndexOptionsPanel owner;

    SelectionRefreshListener(IndexOptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.index.setHidden(owner.hiddenButton.getSelection());
        owner.notifyChanged();
    }
}
