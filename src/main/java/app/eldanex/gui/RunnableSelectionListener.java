package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that executes a runnable callback when a menu item is selected.
 * 
 * Simple wrapper that defers execution to the owner's associated runnable.
 */
class RunnableSelectionListener extends SelectionAdapter {
    final ActionHolder owner;

    RunnableSelectionListener(ActionHolder actionHolder) {
        this.owner = actionHolder;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent selectionEvent) {
        // Execute the associated runnable if present
        if (this.owner.action != null) {
            this.owner.action.run();
        }
    }
}
