/*
 * When selected, asks the application window of the owning QuickActionsPanel to show the log.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowLogListener extends SelectionAdapter {

    final QuickActionsPanel owner;

    ShowLogListener(QuickActionsPanel k) {

        this.owner = k;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        owner.appWindow.showLog();
    }
}
