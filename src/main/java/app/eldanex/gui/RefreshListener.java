/*
 * Forwards a selection to the owning QuickActionsPanel's refresh method; the panel reference is
 * fixed at construction.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {

    final QuickActionsPanel owner;

    RefreshListener(QuickActionsPanel k) {

        this.owner = k;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        owner.refresh();
    }
}
