package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that delegates directly to the owner's command action.
 */
class CommandSelectionListener extends SelectionAdapter {
    final ConnectionSelection owner;

    CommandSelectionListener(ConnectionSelection connectionSelection) {
        this.owner = connectionSelection;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent selectionEvent) {
        // All behaviour lives in the owner's runCommand; the event itself is ignored.
        this.owner.runCommand();
    }
}
