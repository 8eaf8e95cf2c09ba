package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that delegates to the owner's secondary action.
 */
class SecondaryActionListener extends SelectionAdapter {
    final ConnectionSelection owner;

    SecondaryActionListener(ConnectionSelection connectionSelection) {
        this.owner = connectionSelection;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent selectionEvent) {
        // The click is forwarded without using the event; the owner decides what the secondary
        // action does.
        this.owner.runSecondaryAction();
    }
}
