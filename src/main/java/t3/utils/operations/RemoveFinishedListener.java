/*
 * Removes the selected operation from the queue once it has finished, then redraws the tree and
 * disables the four per-task toolbar buttons, which have nothing left to act on.
 */
package t3.utils.operations;

import java.util.Optional;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.utils.tasks.ProgressTask;

class RemoveFinishedListener extends SelectionAdapter {
    final OperationsTab tab;
    final ToolItem cancelItem;
    final ToolItem statusLogItem;
    final ToolItem revealItem;
    final ToolItem removeItem;
    final AppWindow appWindow;

    RemoveFinishedListener(OperationsTab tab, AppWindow appWindow, ToolItem cancelItem, ToolItem statusLogItem, ToolItem revealItem, ToolItem removeItem) {
        this.tab = tab;
        this.appWindow = appWindow;
        this.cancelItem = cancelItem;
        this.statusLogItem = statusLogItem;
        this.revealItem = revealItem;
        this.removeItem = removeItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The selection comes from the task manager; an empty Optional or an unfinished task
        // leaves everything unchanged, so a running operation is never removed here.
        Optional<ProgressTask> task = appWindow.getTaskManager().getSelectedOperation();
        task.ifPresent(progressTask->{
            if(progressTask.isFinished()) {
                appWindow.getTaskQueue().remove(progressTask);
                // The tree is redrawn after the removal so the viewer drops the row.
                appWindow.getTaskQueue().refreshTree();
                disableButtons();
            }
        });
    }

    /**
     * Disables exactly the four buttons given to the constructor; remove-all is not among them.
     */
    private void disableButtons() {
        cancelItem.setEnabled(false);
        statusLogItem.setEnabled(false);
        revealItem.setEnabled(false);
        removeItem.setEnabled(false);
    }
}
