/*
 * Forwards any selection event on its widget to ProgressPanel.connect; the event's details are not
 * read.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectSelectionListener extends SelectionAdapter {

    final ProgressPanel owner;

    ConnectSelectionListener(final ProgressPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        owner.connect();
    }
}
