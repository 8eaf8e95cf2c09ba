/*
 * When selected, calls openPanel on the application window reached through the owning
 * QuickActionsPanel.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenPanelListener extends SelectionAdapter {

    final QuickActionsPanel owner;

    OpenPanelListener(QuickActionsPanel k) {

        this.owner = k;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        owner.appWindow.openPanel();
    }
}
