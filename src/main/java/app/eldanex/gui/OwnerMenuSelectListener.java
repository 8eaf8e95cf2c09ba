/*
 * Selection listener that forwards each selection to the owner's appWindow by calling
 * showCollectionStatistics.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tree menu "Collection Statistics": shows the selected collection's statistics.
 */
class OwnerMenuSelectListener extends SelectionAdapter {

    final ConnectionSelection owner;

    OwnerMenuSelectListener(ConnectionSelection owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        owner.appWindow.showCollectionStatistics();
    }
}
