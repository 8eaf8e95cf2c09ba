/*
 * Runs the selected operation's own action when the reveal button is pressed. With no selection,
 * or a task with no action, nothing happens. Any exception from the action is logged as a warning
 * instead of propagating.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

import app.utils.ThrowingRunnable;

class RevealInExplorerListener extends SelectionAdapter {
    final OperationsPane pane;

    RevealInExplorerListener(OperationsPane pane) {
        this.pane = pane;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.pane.getSelectedOperation().ifPresent((task) -> {
            if (task.getAction() != null) {
                try {
                    // ThrowingRunnable.toRunnable adapts the task's action so it can be run directly.
                    ThrowingRunnable.toRunnable(task.getAction()).run();
                } catch (Exception ex) {
                    Logger.warn(ex);
                }
            }
        });
    }
}
