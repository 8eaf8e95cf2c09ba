/*
 * Runs the runnable held by the given EditTaskListener each time the widget is selected, reading
 * that field at selection time rather than at construction.
 */
package t3.utils.operations;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {
    final TaskQueue panel;
    final EditTaskListener action;

    RunnableSelectionListener(TaskQueue panel, EditTaskListener action) {
        this.panel = panel;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        action.runnable.run();
    }
}
