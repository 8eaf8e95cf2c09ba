/*
 * Selection listener that forwards any selection event to the owning panel's disconnectSelected
 * method, ignoring the event's details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectListener extends SelectionAdapter {

    final ConnectionTreePanel owner;

    ActionSelectListener(ConnectionTreePanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.disconnectSelected();
    }
}
