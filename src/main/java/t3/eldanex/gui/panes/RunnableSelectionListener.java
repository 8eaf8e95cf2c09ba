/*
 * Runs the given action each time the tool item is selected. ActionButton pairs it with a
 * RunnableMouseListener so the same action fires from either widget.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {
    final Runnable action;
    final ActionButton button;

    RunnableSelectionListener(ActionButton button, Runnable action) {
        this.button = button;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.action.run();
    }
}
