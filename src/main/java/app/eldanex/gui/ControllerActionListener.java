package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tree menu "Open View Tab": opens the selected view.
 */
class ControllerActionListener extends SelectionAdapter {
    final ConnectionSelection owner;

    ControllerActionListener(ConnectionSelection connectionSelection) {
        this.owner = connectionSelection;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent selectionEvent) {
        // All behaviour lives in the owner; this listener only forwards the click and ignores the
        // event itself.
        this.owner.openSelectedView();
    }
}
