/*
 * Selection listener for a SourcePanel control whose every selection calls the onSwitch callback
 * of its ConnectionActions. The panel is stored with it.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SwitchActionListener2 extends SelectionAdapter {
    final ConnectionActions listener;
    final SourcePanel owner;

    SwitchActionListener2(SourcePanel owner, ConnectionActions listener2) {
        this.owner = owner;
        this.listener = listener2;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.listener.onSwitch();
    }
}
