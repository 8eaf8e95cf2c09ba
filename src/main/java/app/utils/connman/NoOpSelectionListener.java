/*
 * Selection listener that accepts events and does nothing with them; the editor reference it keeps
 * is never read.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NoOpSelectionListener extends SelectionAdapter {

    final ConnectionEditor owner;

    NoOpSelectionListener(final ConnectionEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {}
}
