/*
 * Selection listener that, whenever its widget is selected, asks the owning table view's
 * controller to clear the current sort; the event itself is ignored.
 */
package app.utils.docsview.tableview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearSortListener extends SelectionAdapter {
    /**
     * Owner.
     */
    final TableView owner;

    /**
     * Construct listener.
     *
     * @param view Owner.
     */
    ClearSortListener ( final TableView view ) {

        this.owner = view;
    }

    /**
     * {@inheritDoc}
     *
     * @param e
     * @see
     * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetSelected ( SelectionEvent e ) {

        // No sort state is kept here; clearing is left entirely to the controller.
        this.owner.controller.clearSort();
    }
}
