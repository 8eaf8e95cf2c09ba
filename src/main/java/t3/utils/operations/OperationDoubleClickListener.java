/*
 * On a double click, activates the queue's selected task, but only when a task is selected and the
 * queue allows activating it.
 */
package t3.utils.operations;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

import t3.utils.tasks.ProgressTask;

class OperationDoubleClickListener extends MouseAdapter {
    final TaskQueue queue;

    OperationDoubleClickListener(TaskQueue queue) {
        this.queue = queue;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        ProgressTask task = queue.getSelectedTask();
        // A double click with no selected task yields null and does nothing.
        if(task != null) {
            if(queue.canActivate(task))
                queue.activate(task);
        }
    }
}
