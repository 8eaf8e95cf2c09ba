/*
 * Selection listener that, when its widget is selected, calls disconnectOthers on the connection
 * tree panel it was given.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunActionListener extends SelectionAdapter {
    final ConnectionTreePanel panel;

    RunActionListener(ConnectionTreePanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        panel.disconnectOthers();
    }
}
