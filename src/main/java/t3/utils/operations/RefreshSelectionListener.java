/*
 * Refreshes the task queue whenever the widget this listener is attached to is selected.
 */
package t3.utils.operations;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
    final TaskQueue queue;

    RefreshSelectionListener(TaskQueue queue) {
        this.queue = queue;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        queue.refresh();
    }
}
