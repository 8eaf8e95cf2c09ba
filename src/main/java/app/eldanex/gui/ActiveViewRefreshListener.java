/*
 * Menu selection handler that, on each selection, reads the owner's document supplier as a
 * ConnectionPicker and refreshes its active view only when that view implements Refreshable; other
 * views are left alone.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.Refreshable;
import t3.utils.swt.tabs.ActiveView;
import t3.utils.swt.tabs.ConnectionPicker;

class ActiveViewRefreshListener extends SelectionAdapter {

    final ViewMenuBuilder owner;

    ActiveViewRefreshListener(final ViewMenuBuilder ztq) {
        super();
        owner = ztq;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        ActiveView akv = ((ConnectionPicker) owner.documentSupplier.get()).getActiveView();
        if (akv instanceof Refreshable) {
            ((Refreshable) akv).refresh();
        }

    }
}
