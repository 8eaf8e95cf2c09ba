/*
 * Removes one fixed operation from the queue's task list when selected, working on the list
 * directly and without redrawing the tree.
 */
package t3.utils.operations;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tasks.ProgressTask;

class RemoveOperationListener extends SelectionAdapter {
    final TaskQueue queue;
    final ProgressTask operation;

    RemoveOperationListener(TaskQueue queue, ProgressTask operation) {
        this.queue = queue;
        this.operation = operation;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        queue.taskList.remove(operation);
    }
}
