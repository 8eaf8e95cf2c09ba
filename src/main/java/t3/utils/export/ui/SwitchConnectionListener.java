/*
 * Listener on ConnectionLabel's switch link. Every click calls onSwitch on the ConnectionActions
 * passed in, and the label it belongs to is stored alongside it.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SwitchConnectionListener extends SelectionAdapter {
    final ConnectionActions chooserPanel;
    final ConnectionLabel connectionLabel;

    SwitchConnectionListener(ConnectionLabel connectionLabel2, ConnectionActions chooserPanel2) {
        this.connectionLabel = connectionLabel2;
        this.chooserPanel = chooserPanel2;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.chooserPanel.onSwitch();
    }
}
