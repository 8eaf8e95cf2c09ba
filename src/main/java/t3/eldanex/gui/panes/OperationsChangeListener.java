/*
 * Listens on the pane's event hub and answers each task add, update and removal by calling
 * refreshPane. onQueueChanged is not overridden here.
 */
package t3.eldanex.gui.panes;

import t3.utils.swt.SwtUtils;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskListener;

class OperationsChangeListener implements TaskListener {
    final OperationsPane pane;

    OperationsChangeListener(OperationsPane pane) {
        this.pane = pane;
    }

    @Override public void onTaskAdded(ProgressTask task) {
        this.refreshPane();
    }

    @Override public void onTaskUpdated(ProgressTask task) {
        this.refreshPane();
    }

    @Override public void onTaskRemoved(ProgressTask task) {
        this.refreshPane();
    }

    // Queues an empty action on the UI thread
    private void refreshPane() {
        SwtUtils.runInUi(() -> {});
    }
}
