package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that shows the application window's panel.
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
        // The panel is only set to shown, never toggled, so repeated clicks leave it visible.
        this.owner.appWindow.getPanel().setShown(true);
    }
}
