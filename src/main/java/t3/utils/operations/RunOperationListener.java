/*
 * Reveals the selected task's output file in the platform file manager when the toolbar button is
 * pressed.
 */
package t3.utils.operations;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.utils.widgets.DesktopActions;

class RunOperationListener extends SelectionAdapter {
    final OperationsTab tab;
    final AppWindow appWindow;

    RunOperationListener(OperationsTab tab, AppWindow appWindow) {
        this.tab = tab;
        this.appWindow = appWindow;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        appWindow.getSelectedTask().ifPresent(progressTask -> {
            // A task with no output file does nothing; any exception from building or running the
            // reveal action is logged as a warning and goes no further.
            if (progressTask.getOutputFile() != null) {
                try {
                    DesktopActions.revealFile(progressTask.getOutputFile()).run();
                } catch (Exception ex) {
                    Logger.warn(ex);
                }
            }
        });
    }
}
