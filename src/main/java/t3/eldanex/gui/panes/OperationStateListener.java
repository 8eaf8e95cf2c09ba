/*
 * Keeps the operations toolbar in step with the event hub. Adding a task turns Remove all on. Any
 * queue change turns all five task buttons off until a refresh or selection enables some again.
 * Updates and removals of single tasks change nothing here.
 */
package t3.eldanex.gui.panes;

import t3.utils.swt.SwtUtils;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskListener;

class OperationStateListener implements TaskListener {
    final OperationsPane pane;

    OperationStateListener(OperationsPane pane) {
        this.pane = pane;
    }

    @Override public void onTaskAdded(ProgressTask task) {
        if (!SwtUtils.isDisposed(this.pane.removeAllButton)) {
            // The enable goes through runInUi, while onQueueChanged sets its buttons directly.
            SwtUtils.runInUi(() -> this.pane.removeAllButton.setEnabled(true));
        }
    }

    @Override public void onTaskUpdated(ProgressTask task) {}

    @Override public void onTaskRemoved(ProgressTask task) {}

    @Override public void onQueueChanged() {
        // All five buttons must still exist. If any one is disposed, none of them is touched.
        if (!SwtUtils.isAnyDisposed(this.pane.removeOneButton, this.pane.removeAllButton, this.pane.revealButton, this.pane.showLogButton, this.pane.cancelButton)) {
            this.pane.removeOneButton.setEnabled(false);
            this.pane.removeAllButton.setEnabled(false);
            this.pane.revealButton.setEnabled(false);
            this.pane.showLogButton.setEnabled(false);
            this.pane.cancelButton.setEnabled(false);
        }
    }
}
