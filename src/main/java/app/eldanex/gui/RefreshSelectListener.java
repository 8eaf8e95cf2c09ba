/*
 * Selection listener that calls the owning tab's refresh method on each selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectListener extends SelectionAdapter {

    final BaseTab owner;

    RefreshSelectListener(BaseTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        owner.refresh();
    }
}
