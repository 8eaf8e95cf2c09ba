/*
 * Adapts a Runnable into an SWT selection listener: each selection runs the action and ignores the
 * event's details.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {
    final Runnable action;

    RunnableSelectionListener(Runnable runnable) {
        this.action = runnable;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.action.run();
    }
}
