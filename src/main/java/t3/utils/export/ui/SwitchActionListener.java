/*
 * Selection listener that forwards every selection to the onSwitch callback of its
 * ConnectionActions. The owning SourcePanel is kept alongside it.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SwitchActionListener extends SelectionAdapter {
    final ConnectionActions listener;
    final SourcePanel owner;

    SwitchActionListener(SourcePanel owner, ConnectionActions listener2) {
        this.owner = owner;
        this.listener = listener2;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.listener.onSwitch();
    }
}
