/*
 * Turns an SWT selection event into a call to onChoose on the ConnectionActions it was given; the
 * event itself is not read, and the ConnectionLabel passed in is only kept in a field.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards the "select a connection" link of a connection label to onChoose of the chooser panel.
 */
class SelectConnectionListener extends SelectionAdapter {
    final ConnectionActions chooserPanel;
    final ConnectionLabel connectionLabel;

    SelectConnectionListener(ConnectionLabel connectionLabel2, ConnectionActions chooserPanel2) {
        this.connectionLabel = connectionLabel2;
        this.chooserPanel = chooserPanel2;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.chooserPanel.onChoose();
    }
}
