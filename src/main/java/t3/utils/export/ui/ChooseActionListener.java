/*
 * Selection listener that forwards every selection to the onChoose callback of its
 * ConnectionActions. The owning SourcePanel is kept alongside it.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ChooseActionListener extends SelectionAdapter {
    final ConnectionActions listener;
    final SourcePanel owner;

    ChooseActionListener(SourcePanel owner, ConnectionActions listener2) {
        this.owner = owner;
        this.listener = listener2;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.listener.onChoose();
    }
}
