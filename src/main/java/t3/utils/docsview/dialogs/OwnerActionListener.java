/*
 * Selection listener that forwards every selection of its widget to the owning ValueDialog's
 * performAction, without using the event details.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerActionListener extends SelectionAdapter {
    /**
     * Owner.
     */
    final ValueDialog owner;

    /**
     * Construct listener.
     *
     * @param owner Owner.
     */
    OwnerActionListener ( final ValueDialog owner ) {

        this.owner = owner;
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

        // performAction runs on the UI thread that delivered the selection event.
        owner.performAction();
    }
}
