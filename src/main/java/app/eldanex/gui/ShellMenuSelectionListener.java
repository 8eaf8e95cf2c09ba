package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener for the shell menu item.
 * 
 * Delegates to the application window's shell opener, passing the
 * connection's key and the "shellMenu" source identifier.
 */
class ShellMenuSelectionListener extends SelectionAdapter {
    final ShellMenuBuilder owner;

    /**
     * Constructor.
     *
     * @param shellMenuBuilder parent menu builder
     */
    ShellMenuSelectionListener(ShellMenuBuilder shellMenuBuilder) {
        this.owner = shellMenuBuilder;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent selectionEvent) {
        // Delegate to the shell opener with connection key and source identifier
        this.owner.appWindow.openShell(this.owner.connection.getKey(), "shellMenu");
    }
}
