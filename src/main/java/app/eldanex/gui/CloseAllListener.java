/*
 * Forwards a selection to the owning QuickActionsPanel's closeAll method; the panel reference is
 * fixed at construction.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseAllListener extends SelectionAdapter {

    final QuickActionsPanel owner;

    CloseAllListener(QuickActionsPanel k) {

        this.owner = k;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        owner.closeAll();
    }
}
