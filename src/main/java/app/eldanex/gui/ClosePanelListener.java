/*
 * Selection listener that calls disconnectSelected on its connection tree panel whenever its
 * widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClosePanelListener extends SelectionAdapter {
    final ConnectionTreePanel panel;

    ClosePanelListener(ConnectionTreePanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        panel.disconnectSelected();
    }
}
