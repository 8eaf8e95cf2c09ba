package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener of the "Open IntelliShell" menu item: opens an IntelliShell tab, passing the
 * "shellMenu" source id.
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
        // "Open IntelliShell": opens an IntelliShell tab, telling the window the menu is the source.
        this.owner.appWindow.openIntelliShell("shellMenu");
    }
}
