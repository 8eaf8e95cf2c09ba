/*
 * Forwards a selection to the owning QuickActionsPanel's save method; the panel reference is fixed
 * at construction.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveListener extends SelectionAdapter {

    final QuickActionsPanel owner;

    SaveListener(QuickActionsPanel k) {

        this.owner = k;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        owner.save();
    }
}
