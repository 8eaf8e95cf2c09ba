/*
 * Enables the worker's action button on any selection event. It never disables the button, so the
 * button stays enabled afterwards.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EnableButtonSelectionListener extends SelectionAdapter {

    final WorkerThread owner;

    EnableButtonSelectionListener(final WorkerThread owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        owner.actionButton.setEnabled(true);
    }
}
