/*
 * Adapts a Runnable to SWT selection events: each selection of the widget runs the action once, on
 * the thread that delivers the event.
 */
package app.common.licensing.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionAdapter extends SelectionAdapter {

    final Runnable action;
    final VerificationDialog dialog;

    RunnableSelectionAdapter(VerificationDialog dialog, Runnable action) {
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        action.run();
    }
}
