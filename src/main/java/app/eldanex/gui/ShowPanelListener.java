package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener of the "Connect..." menu item: opens the connection manager.
 */
class ShowPanelListener extends SelectionAdapter {
    final ShellMenuBuilder owner;

    /**
     * Constructor.
     *
     * @param shellMenuBuilder parent menu builder
     */
    ShowPanelListener(ShellMenuBuilder shellMenuBuilder) {
        this.owner = shellMenuBuilder;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent selectionEvent) {
        // "Connect...": opens the connection manager.
        this.owner.appWindow.openConnectionManager();
    }
}
